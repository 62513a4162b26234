package com.lorlenix.sdk.net.req.ReqCreateOrder;

//融合支付: 下单扩展信息,由游戏传入,原样发给服务器
public class ReqCreateOrderExtend {
}
