package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the operator number-authentication SDK ("aliyun" in the SDK's code); only the members
 * the SDK calls.
 *
 * The SIM is the Java system property {@value #SIM_PHONE_PROPERTY}: its value is the SIM's phone
 * number. Without it (or without the SDK secret set by setAuthSDKInfo) every check and token
 * request fails with "no SIM". With it, the environment check answers code 600024 and
 * getLoginToken answers code 600000 with the token {@code "sim-" + number}: the player's tap on the
 * operator's page is taken as given, and the backend stand-in reads the number out of the token as
 * the operator's server would. Results arrive on the main thread, after the call returns.
 */
public class PhoneNumberAuthHelper {
    public static final String SIM_PHONE_PROPERTY = "oneclick.sim.phone";
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_ENV_OK = "600024";
    public static final String CODE_NO_SIM = "600007";

    private static volatile PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig;

    /**
     * One helper per process; each call replaces the listener that gets the token results.
     */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            synchronized (PhoneNumberAuthHelper.class) {
                if (instance == null) {
                    instance = new PhoneNumberAuthHelper();
                }
            }
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * Checks that a SIM can be authenticated; the answer goes to the token listener.
     */
    public void checkEnvAvailable(int type) {
        String phone = simPhone();
        if (phone == null) {
            post(false, result(CODE_NO_SIM, "未检测到SIM卡", null));
        } else {
            post(true, result(CODE_ENV_OK, "终端支持认证", null));
        }
    }

    /**
     * Pre-fetches the number so the page opens faster; answered on the given listener.
     */
    public void accelerateLoginPage(int timeout, final PreLoginResultListener preListener) {
        final String phone = simPhone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (phone == null) {
                    preListener.onTokenFailed(result(CODE_NO_SIM, "未检测到SIM卡", null), "");
                } else {
                    preListener.onTokenSuccess(result(CODE_SUCCESS, "预取号成功", null));
                }
            }
        });
    }

    /**
     * Signs the SIM in: the token stands for the number the operator confirmed.
     */
    public void getLoginToken(Context context, int timeout) {
        String phone = simPhone();
        if (phone == null) {
            post(false, result(CODE_NO_SIM, "未检测到SIM卡", null));
        } else {
            // The real SDK first reports 600001 when its page opens, then 600000 with the token.
            // This stub sends only the final result.
            post(true, result(CODE_SUCCESS, "获取token成功", "sim-" + phone));
        }
    }

    /**
     * No page is drawn by this stand-in, so there is nothing to close.
     */
    public void quitLoginPage() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /**
     * The body is empty because this stub registers no custom views. The real SDK removes the
     * custom views registered on its page.
     */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    private String simPhone() {
        String phone = System.getProperty(SIM_PHONE_PROPERTY);
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(sdkInfo)) {
            return null;
        }
        return phone;
    }

    private void post(final boolean success, final String ret) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener l = listener;
                if (l == null) {
                    return;
                }
                if (success) {
                    l.onTokenSuccess(ret);
                } else {
                    l.onTokenFailed(ret);
                }
            }
        });
    }

    private static String result(String code, String msg, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            if (token != null) {
                json.put("token", token);
            }
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
