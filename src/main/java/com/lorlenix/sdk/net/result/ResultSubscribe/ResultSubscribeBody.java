package com.lorlenix.sdk.net.result.ResultSubscribe;

import java.util.List;

//消息订阅返回: mqtt 服务地址和要订阅的主题
public class ResultSubscribeBody {
    private String status;
    private String errmsg;
    private String host;
    private List<String> topics;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getHost() {
        return host;
    }

    public List<String> getTopics() {
        return topics;
    }
}
