/*
 * Receives server pushes over MQTT for a logged-in user. subscribe, or subscribeIfAsked when the
 * login result carries a subscribe action, asks the API for a broker host and topic list. The
 * shared instance then connects with the uid as user name and the token as password, and
 * subscribes every topic once the connection succeeds. Messages are decoded, moved to the main
 * thread and routed by type to a popup, a marquee or a ball notice. unsub and resubscribe drop and
 * restore the subscriptions over a live connection, disconnect tears everything down, and the
 * mutable state is guarded by the instance monitor.
 */
package com.lorlenix.sdk.subscribe;

import android.text.TextUtils;

import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.net.result.ResultSubscribe.ResultSubscribeBody;
import com.lorlenix.sdk.ui.dialog.MainThreadHandler;
import com.lorlenix.sdk.utils.ApiRequestManager;
import com.lorlenix.sdk.utils.JsonUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.List;

/**
 * 消息订阅：登录后向服务端取 MQTT 地址和主题，连接后把推送交给弹窗、跑马灯或小球提示
 */
public class WyMqttService implements MqttCallback {
    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a half-built instance.
     */
    private static volatile WyMqttService sInstance;
    private MqttAsyncClient client;
    /**
     * Holds the topics of the current connection; reset to an empty array rather than null, so the
     * length checks need no null test.
     */
    private String[] topics = new String[0];
    /**
     * Set after a subscribe call on the current client returns without an exception; cleared by
     * unsub, disconnect and connectionLost, and read by resubscribe.
     */
    private boolean subscribed = false;

    private WyMqttService() {
    }

    public static WyMqttService getInstance() {
        if (sInstance == null) {
            synchronized (WyMqttService.class) {
                if (sInstance == null) {
                    sInstance = new WyMqttService();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登录成功后订阅该用户的消息
     */
    public static void subscribe(final String uid, final String token) {
        ApiRequestManager.getInstance().subscribe(RequestBuilder.getInstance().subscribeRequest(uid, token), new WyObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultSubscribeBody body = getBody(ResultSubscribeBody.class);
                    // Only a parsed body whose status is exactly "ok" leads to a connection; a
                    // null body or any other status is logged with the server's errmsg and nothing
                    // connects.
                    if (body != null && "ok".equals(body.getStatus())) {
                        getInstance().connect(body.getHost(), body.getTopics(), uid, token);
                    } else {
                        LogUtil.logError("subscribe fail:" + (body == null ? "" : body.getErrmsg()));
                    }
                } catch (Exception e) {
                    LogUtil.logError("subscribe error:" + e);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.logError("subscribe error:" + e);
            }
        });
    }

    /**
     * 登录结果带 subscribe 动作时订阅
     */
    public static void subscribeIfAsked(ResultLoginBody resultLoginBody) {
        // Without actions or a user there is no uid and token to subscribe with, so it returns
        // without a request.
        if (resultLoginBody.getActions() == null || resultLoginBody.getUser() == null) {
            return;
        }
        // Only the first subscribe action counts: the loop returns after it, so duplicate actions
        // still send one request.
        for (ResulLoginActions action : resultLoginBody.getActions()) {
            if ("subscribe".equals(action.getType())) {
                subscribe(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                return;
            }
        }
    }

    private synchronized void connect(String host, List<String> topicList, String uid, String token) {
        // Closes any earlier client and clears topics and subscribed first, so a second login
        // never leaves two connections open; the monitor is reentrant, so calling the synchronized
        // disconnect here is allowed.
        disconnect();
        try {
            topics = topicList.toArray(new String[0]);
            client = new MqttAsyncClient(host, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions between connections, so
            // topics are subscribed again in onSuccess after every connect.
            options.setCleanSession(true);
            options.setUserName(uid);
            if (!TextUtils.isEmpty(token)) {
                options.setPassword(token.toCharArray());
            }
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.log("mqtt connected");
                    // Runs on the MQTT client's callback thread; subscribeTopics takes the same
                    // monitor as the other state changes.
                    subscribeTopics();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.logError("mqtt connect fail:" + exception);
                }
            });
        } catch (Exception e) {
            LogUtil.logError("mqtt connect error:" + e);
        }
    }

    private synchronized void subscribeTopics() {
        // Returns when not connected or when the server sent no topics, leaving subscribed false
        // so a later resubscribe can try again.
        if (client == null || !client.isConnected() || topics.length == 0) {
            return;
        }
        try {
            // Every topic gets QoS 1, at-least-once delivery, so a handler may see the same
            // message twice.
            int[] qos = new int[topics.length];
            for (int i = 0; i < qos.length; i++) {
                qos[i] = 1;
            }
            client.subscribe(topics, qos);
            subscribed = true;
        } catch (Exception e) {
            LogUtil.logError("mqtt subscribe error:" + e);
        }
    }

    /**
     * 回到前台时重新订阅 unsub 取消的主题
     */
    public synchronized void resubscribe() {
        // Does nothing while still subscribed; after unsub or a lost connection it subscribes
        // again, provided the client is connected.
        if (!subscribed) {
            subscribeTopics();
        }
    }

    /**
     * 进入后台时取消订阅，连接保留
     */
    public synchronized void unsub() {
        // Keeps the connection and drops only the topic subscriptions, so resubscribe can restore
        // them without reconnecting.
        if (client == null || !client.isConnected() || !subscribed) {
            return;
        }
        try {
            client.unsubscribe(topics);
            subscribed = false;
        } catch (Exception e) {
            LogUtil.logError("mqtt unsubscribe error:" + e);
        }
    }

    /**
     * 退出登录、切换账号、退出游戏时断开
     */
    public synchronized void disconnect() {
        // State is cleared before the client check, so even with no client, later resubscribe and
        // unsub calls do nothing.
        subscribed = false;
        topics = new String[0];
        if (client == null) {
            return;
        }
        final MqttAsyncClient old = client;
        // The field is detached before the asynchronous disconnect, so a following connect builds
        // a new client instead of touching the closing one.
        client = null;
        try {
            // close runs on success, on failure and when disconnect throws, so the old client is
            // closed on every path.
            old.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    close(old);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    close(old);
                }
            });
        } catch (Exception e) {
            close(old);
        }
    }

    private void close(MqttAsyncClient old) {
        try {
            old.close();
        } catch (Exception e) {
            LogUtil.logError("mqtt close error:" + e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        LogUtil.logWarning("mqtt connection lost:" + cause);
        // Cleared so resubscribe will try again; subscribeTopics still returns early until the
        // client is connected.
        subscribed = false;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Decoded as UTF-8 on the client's thread; handleMessage is posted to the main thread
        // because its targets show UI.
        final String payload = new String(message.getPayload(), java.nio.charset.Charset.forName("UTF-8"));
        LogUtil.log("mqtt message " + topic + ":" + payload);
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                handleMessage(payload);
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * 按消息类型交给弹窗、跑马灯或小球提示，在主线程执行
     */
    private void handleMessage(String payload) {
        try {
            // A payload that is not JSON, or parses to null, throws and lands in the catch below;
            // types other than the three checked are logged and dropped.
            MqttMessageBody msg = JsonUtil.fromJson(payload, MqttMessageBody.class);
            if ("popup".equals(msg.type)) {
                WyMiddle.analysisUrl(msg.url);
            } else if ("marquee".equals(msg.type)) {
                // is_circular is true only for the exact string "1"; the other fields pass through
                // unchanged.
                WyMiddle.initMarqee(SdkUtils.getAppContext(), msg.title, msg.dominant_color, msg.font_color, msg.content,
                        msg.speed, msg.link, msg.link_text, msg.img, "1".equals(msg.is_circular), msg.start_time, msg.end_time);
            } else if ("notice".equals(msg.type)) {
                WyMiddle.centerBallNotification(msg.notify_type, msg.url);
            } else {
                LogUtil.logWarning("mqtt message ignored:" + payload);
            }
        } catch (Exception e) {
            LogUtil.logError("mqtt message error:" + payload);
        }
    }

    /**
     * 推送消息：type 为 popup(url 为弹窗地址，参数见 WyMiddle.analysisUrl)、marquee 或 notice(notify_type: show/show_once/hide)
     */
    static class MqttMessageBody {
        /**
         * Gson fills these by field name, so each name must match its JSON key exactly; keys
         * missing from a payload leave the field null.
         */
        String type;
        String url;
        String title;
        String dominant_color;
        String font_color;
        String content;
        String speed;
        String link;
        String link_text;
        String img;
        String is_circular;
        String start_time;
        String end_time;
        String notify_type;
    }
}
