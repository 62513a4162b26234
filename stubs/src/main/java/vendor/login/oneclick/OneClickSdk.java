package vendor.login.oneclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tencent.tendinsv.listener.d;
import com.tencent.tendinsv.listener.f;
import com.tencent.tendinsv.listener.g;
import com.tencent.tendinsv.tool.c_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the entry point of the second one-click sign-in SDK ("qcloud" in the SDK's code);
 * only the members the SDK calls.
 *
 * The SIM is the Java system property {@value PhoneNumberAuthHelper#SIM_PHONE_PROPERTY} (the same one the other
 * one-click stand-in reads): its value is the SIM's phone number. init answers 1022 once it has an
 * app id. getPhoneInfo answers 1022 when a SIM is set, else 1023 "no SIM". openLoginAuth answers the
 * page callback with 1000 and the sign-in callback with 1000 and the token {@code "sim-" + number}
 * (the player's tap on the operator's page is taken as given; the backend stand-in reads the number
 * out of the token), or the page callback with 1023 without a SIM. Results arrive on the main thread,
 * after the call returns.
 */
public class OneClickSdk {
    public static final int CODE_OK = 1022;
    public static final int CODE_FAIL = 1023;
    public static final int CODE_AUTH_OK = 1000;

    private static volatile OneClickSdk instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;
    private c_2 authConfig;

    public static OneClickSdk getInstance() {
        if (instance == null) {
            synchronized (OneClickSdk.class) {
                if (instance == null) {
                    instance = new OneClickSdk();
                }
            }
        }
        return instance;
    }

    public void init(Context context, final String appId, final d listener) {
        this.appId = appId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.a(CODE_FAIL, result("innerDesc", "appId为空"));
                } else {
                    listener.a(CODE_OK, result("innerDesc", "初始化成功"));
                }
            }
        });
    }

    public void getPhoneInfo(final com.tencent.tendinsv.listener.c_2 listener) {
        final String phone = simPhone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (phone == null) {
                    listener.a(CODE_FAIL, result("innerDesc", "未检测到SIM卡"));
                } else {
                    listener.a(CODE_OK, result("innerDesc", "预取号成功"));
                }
            }
        });
    }

    public void setAuthConfig(c_2 config) {
        authConfig = config;
    }

    public void openLoginAuth(boolean autoFinish, final g pageListener, final f loginListener) {
        final String phone = simPhone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (phone == null) {
                    pageListener.a(CODE_FAIL, result("innerDesc", "未检测到SIM卡"));
                    return;
                }
                pageListener.a(CODE_AUTH_OK, result("innerDesc", "授权页拉起成功"));
                loginListener.a(CODE_AUTH_OK, result("token", "sim-" + phone));
            }
        });
    }

    private String simPhone() {
        String phone = System.getProperty(PhoneNumberAuthHelper.SIM_PHONE_PROPERTY);
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(appId)) {
            return null;
        }
        return phone;
    }

    private static String result(String name, String value) {
        try {
            return new JSONObject().put(name, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
