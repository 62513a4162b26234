/*
 * Adds an MQTT host and a list of topics to the shared result fields. topics may be null or empty,
 * and host stays unparsed text.
 */
package com.lorlenix.sdk.net.result.ResultSubscribe;

import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;

import java.util.List;

//消息订阅返回: mqtt 服务地址和要订阅的主题
public class ResultSubscribeBody extends ResultPublicBody {
    private String host;
    private List<String> topics;

    public String getHost() {
        return host;
    }

    public List<String> getTopics() {
        return topics;
    }
}
