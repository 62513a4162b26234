/*
 * Supplies the default FusionSupport implementation as a lazily created singleton, with most hooks
 * left empty and a few carrying real logic. The package type is read from channelNum: "0" marks
 * the original package and "3" a channel package. fusionNotifyServer sends an order id to the
 * server and routes the reply to fusionNotifyResultSuccess or fusionNotifyResultFail, both empty
 * here. xxLogin passes a token to WySDK.fusionSdkLogin together with the src and appId fields,
 * then relays the outcome to WyMiddle.sLoginCallbackListener. callBackCp forwards a UserInfo's uid
 * and token to WySDK.sCallBackListenerFusionSdkLogin.
 */
package com.lorlenix.sdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.net.req.ReqNotifyServer.ReqNotifyServerBody;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginUserOauthUser;
import com.lorlenix.sdk.net.result.ResultNotifyCheckOrder.ResultNotifyCheckOrderBody;
import com.lorlenix.sdk.utils.JsonUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.ApiRequestManager;

import java.util.Map;

/**
 * 调用其他融合sdk的方法，按需继承
 */
public class FusionUtil extends FusionSupport {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance and not a partly built one.
     */
    private static volatile FusionUtil sInstance;

    /**
     * These public fields hide the same-named package-private fields of FusionSupport. Code in
     * this class, and callers holding a FusionUtil reference, read these copies and never the
     * superclass ones.
     */
    public String channelNum = "0";
    public String appId = "";
    public String appKey = "";
    public String src = "";
    public String fusionSign = "";
    public boolean isShowFloat = true;

    //融合标志，标识是否弹出实名认证或者绑定手机号
    public boolean isShowBindMobileOrRealName = false;
    /**
     * Static, so a single value is shared by every instance. It also hides the superclass's
     * per-instance orderAmount.
     */
    public static String orderAmount = "";

    /**
     * Written only by fusionLogin(Activity); no other shown code reads it.
     */
    private Activity mainActivity;
    public String serverNotifyUrl = "";

    public ResultLoginUserOauthUser resultLoginUserOauthUser = null;



    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static FusionUtil getInstance() {
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;

    }

    @Override
    public void fusionAssemblyRuleInit(Context context, String serverConfigUrl, String waySignCode, String channelData, String cmccSign, String oaidSign) {

    }

    //***************************************************************
    @Override
    public void fusionInit(Context context, String serverConfigUrl, String waySignCode, String channelData, String cmccSign, String oaidSign) {

    }

    @Override
    public void fusionAfterInit() {

    }

    /**
     * 是否渠道包
     *
     * @return boolean
     */
    @Override
    public boolean isChannelPackage() {
        // Compares channelNum against the literal, so a channelNum of null would throw
        // NullPointerException.
        return channelNum.equals("3");
    }

    /**
     * 是否原包、自有渠道
     *
     * @return boolean
     */
    @Override
    public boolean isOriginalPackage() {
        return channelNum.equals("0");
    }


    //***************************************************************

    @Override
    public boolean fusionLogin(Activity activity) {
        // Keeps the activity for later use and returns false, whatever activity is passed.
        mainActivity = activity;
        return false;
    }

    @Override
    public void callBackCp(UserInfo userInfo) {
        // Both the listener and userInfo must be non-null; otherwise the call is silently dropped
        // and no failure is reported.
        if (WySDK.sCallBackListenerFusionSdkLogin != null && userInfo!=null) {
            // Only uid and token are carried over; any other UserInfo data is not passed to the
            // listener.
            WyUserInfo wyUserInfo=new WyUserInfo(userInfo.getUid(),userInfo.getToken());
            WySDK.sCallBackListenerFusionSdkLogin.onSuccess(wyUserInfo);
        }
    }

    @Override
    public void fusionLogin() {

    }

    @Override
    public void fusionSwitchAccount(Activity activity) {

    }

    public void fusionRegister(String loginType, String uid) {

    }

    @Override
    public void fusionNotifyServer(String orderId) {
        // A null or empty orderId sends no request and calls neither result hook, so the caller
        // gets no signal at all.
        if (!TextUtils.isEmpty(orderId)) {
            ReqNotifyServerBody reqNotifyServerBody = new ReqNotifyServerBody();
            reqNotifyServerBody.setOrderId(orderId);
            // The request body carries only the order id; RequestBuilder.notifyServer turns it
            // into the payload for serverNotifyCheckOrder.
            ApiRequestManager.getInstance().serverNotifyCheckOrder(RequestBuilder.getInstance().notifyServer(reqNotifyServerBody), new WyObserver<ResponseBody>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        // super.onNext has already read the body; parse what it kept.
                        ResultNotifyCheckOrderBody result = getBody(ResultNotifyCheckOrderBody.class);
                        // Only a parsed body whose status equals "ok" counts as success. A null
                        // status throws NullPointerException, which the catch below also turns
                        // into the fail hook.
                        if (result != null && result.getStatus().equals("ok")) {
                            fusionNotifyResultSuccess();
                        } else {
                            fusionNotifyResultFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fusionNotifyResultFail();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Transport or server errors end in the fail hook, so exactly one of the two
                    // result hooks runs per non-empty order id, unless a hook itself throws.
                    super.onError(e);
                    e.printStackTrace();
                    fusionNotifyResultFail();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }
    }

    @Override
    public void fusionNotifyResultSuccess() {

    }

    @Override
    public void fusionNotifyResultFail() {

    }

    //***************************************************************
    @Override
    public void fusionPayAction(String productID, String productName) {

    }

    /**
     * Returns false without using either argument.
     */
    @Override
    public boolean fusionPayAction(Activity activity, WyPayInfo wyPayInfo) {
        return false;
    }


//***************************************************************

    /**
     * 游戏角色信息采集 完成角色创建
     *
     * @param wyRoleInfo WyRoleInfo
     */
    @Override
    public void fusionCreateRole(WyRoleInfo wyRoleInfo) {

    }

    @Override
    public void fusionSendRoleInfo(WyRoleInfo wyRoleInfo) {

    }

    //***************************************************************

    @Override
    public void fusionEnterGame(WyRoleInfo wyRoleInfo) {

    }

    @Override
    public void fusionSelectServer(String serverId, String serverName, String roleId) {

    }

    //***************************************************************

    @Override
    public void fusionExitGame(Activity activity) {


    }

    @Override
    public void fusionLogout(Activity activity) {

    }

    //***************************************************************

    @Override
    public void fusionShowAds(Activity activity, String adType, String adPosition) {

    }

    //***************************************************************
    @Override
    public boolean exitGame(Activity activity) {




        // Returns false whatever activity is passed.
        return false;
    }

//***************************************************************

    /**
     * on create
     *
     * @param activity Activity
     */
    @Override
    public void fusionOnCreate(Activity activity) {

    }

    @Override
    public void fusionOnStart(Activity activity) {

    }

    @Override
    public void fusionOnResume(Activity activity) {

    }

    @Override
    public void fusionOnPause(Activity activity) {

    }

    @Override
    public void fusionOnStop(Activity activity) {

    }

    @Override
    public void fusionOnRestart(Activity activity) {

    }

    @Override
    public void fusionOnDestroy(Activity activity) {

    }

    @Override
    public void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void fusionOnConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void fusionOnNewIntent(Activity activity, Intent intent) {

    }


    @Override
    public String getOtherChannelId(Context context) {
        // The local value is always empty, so this method always returns an empty string.
        String channelId="";
        if(TextUtils.isEmpty(channelId)){
            return  "";
        }else{
            return  channelId;
        }

    }

    @Override
    public boolean isChannelSdk(String className) {
        // Class.forName also initialises the class when it is found, so its static initialisers
        // run on the first successful check.
        try {
            // True when the named class can be loaded in the current class loader.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否支持方法
     *
     * @return boolean
     */
    @Override
    public boolean isSupportFunction(String functionName) {
        // getMethod sees only public methods, inherited ones included. It first looks for a
        // one-argument Map overload, then for a no-argument one. For example, "fusionLogin" finds
        // no Map overload and then matches the no-argument fusionLogin(), giving true.
        // "fusionLogout" gives false, because its only form takes an Activity.
        try {
            this.getClass().getMethod(functionName, Map.class);
            return true;
        } catch (NoSuchMethodException e) {
            try {
                this.getClass().getMethod(functionName);
                return true;

            } catch (NoSuchMethodException e1) {
                return false;
            }
        }

    }

    @Override
    public void setOaid(String oaid) {

    }


    @Override
    public void xxLogin(String token, String wayName) {
        // A freshly constructed extension object is sent, with no fields set here.
        ReqLoginOauthUserExtend reqLoginOauthUserExtend=new ReqLoginOauthUserExtend();
        // src and appId come from this instance's public fields, so they must be filled before
        // this call for the login request to carry them.
        WySDK.fusionSdkLogin(src,appId, token,wayName, reqLoginOauthUserExtend, new CallBackListener<WyUserInfo>() {
            @Override
            public void onSuccess(WyUserInfo result) {
                // The listener is optional. When it is null, the result is only logged.
                if (null != WyMiddle.sLoginCallbackListener) {
                    WyMiddle.sLoginCallbackListener.onSuccess(result);
                }
                LogUtil.log("登录成功");
            }

            @Override
            public void onFail(String errMsg) {
                // The failure message goes to the listener, when one is set, and is logged either
                // way.
                if (null != WyMiddle.sLoginCallbackListener) {
                    WyMiddle.sLoginCallbackListener.onFail(errMsg);
                }
                LogUtil.log(errMsg);
            }
        });

    }
}
