package com.lorlenix.sdk.net.result.ResultNotifyCheckOrder;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

//融合渠道服务器效验订单返回
public class ResultNotifyCheckOrderBody extends ResultPublicBody {
}
