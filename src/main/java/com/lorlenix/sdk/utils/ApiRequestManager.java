/*
 * Sends every SDK network call through one lazily built Retrofit client and one ApiService proxy,
 * using the same steps each time. Most public methods first pick a target URL with resolveBaseUrl,
 * which prefers a compiled default and otherwise falls back to a cached value. Next they turn the
 * caller's parameter string into bytes with ParamUtil.encode and wrap those bytes as a JSON body.
 * If the URL is empty they show a toast or write a log line; otherwise they run the call on the IO
 * scheduler, deliver results on the Android main thread and usually add RetryWithDelay. Callers
 * get results only through the Observer they pass in; no method returns a value.
 */
package com.lorlenix.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.lorlenix.google.gson.Gson;
import com.lorlenix.google.gson.GsonBuilder;
import com.lorlenix.io.reactivex.Observable;
import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.android.schedulers.AndroidSchedulers;
import com.lorlenix.io.reactivex.schedulers.Schedulers;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.okhttp3.MediaType;
import com.lorlenix.okhttp3.OkHttpClient;
import com.lorlenix.okhttp3.RequestBody;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.retrofit2.Retrofit;
import com.lorlenix.retrofit2.converter.gson.GsonConverterFactory;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.ApiService;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import wyretrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiRequestManager {
    /**
     * http请求方法类
     */

    //base_url没有配置，则用默认的第一个
    public final static String baseUrl;

    /**
     * Built once in the private constructor; apiService is created from it and is the only object
     * the request methods call.
     */
    private Retrofit retrofit;
    private ApiService apiService;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed manager.
     */
    private volatile static ApiRequestManager instance;

    final X509TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Public and mutable, but baseUrl is read from it only once in the static block, so later
     * edits to the list do not change the client's base URL.
     */
    public static List<String> baseUrls;

    static {
        baseUrls = new ArrayList<>(Arrays.asList("https://api.host1.example/", "https://api.host2.example/", "https://api.host3.example/", "https://api.host4.example/", "https://api.host5.example/"));
        // The cached index is parsed as a decimal string and used to pick from baseUrls. For
        // example, a stored "2" gives the third entry, and a missing key gives "0", the first
        // entry. A value that is not a number, or is outside 0 to 4, throws during class
        // initialisation.
        baseUrl = baseUrls.get(Integer.parseInt(CacheUtils.getInstance().getString("base_url_index", "0")));
    }

    /**
     * Runs only once, through getInstance. It builds the OkHttp client, sets timeouts and
     * converters, and creates the ApiService proxy that every request method shares.
     */
    private ApiRequestManager() {
        // The builder is first passed through RetrofitUrlManager.with and then copied with
        // newBuilder, so settings added later keep what that library installed.
        OkHttpClient mOkHttpClient = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();
        // Read, write and connect each get 8000 ms. With RetryWithDelay's three retries, one call
        // can take about four attempts' worth of timeouts plus 3000 ms of delays before the
        // observer sees an error.
        mOkHttpClient = mOkHttpClient.newBuilder().readTimeout(8000, TimeUnit.MILLISECONDS)//读取超时
                .writeTimeout(8000, TimeUnit.MILLISECONDS)//写入超时
                .connectTimeout(8000, TimeUnit.MILLISECONDS)//连接超时
                .build();
        //android api 19 需要ssl支持
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            mOkHttpClient.newBuilder().sslSocketFactory(new TlsSocketFactory(trustAllManager), trustAllManager)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return true;
                        }
                    }).build();
        }

        // Lenient parsing lets the Gson converter accept JSON that strict mode would reject.
        // Responses here are raw ResponseBody, so this converter matters only for ApiService
        // methods that declare other types.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient.newBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Uses double-checked locking: the unsynchronised null check keeps later calls lock-free, and
     * the second check inside the lock stops two threads from both building a client.
     */
    public static ApiRequestManager getInstance() {
        if (instance == null) {
            synchronized (ApiRequestManager.class) {
                if (instance == null) {
                    instance = new ApiRequestManager();
                }
            }
        }
        return instance;
    }

    //登录模块
    public void login(String param, String type, Observer<ResponseBody> observer) {

        // Stays empty for any type value that no case handles, such as "2", so the call ends in
        // the parameter-error toast.
        String baseUrl = "";
        // Integer.valueOf throws NumberFormatException if type is null or not a number; nothing
        // here catches it.
        switch (Integer.valueOf(type)) {
            case 0://游客登录
                baseUrl = resolveBaseUrl("BaseUrlGuestLogin", SdkConfig.GUEST_LOGIN_DEFAULT_URL);
                break;
            case 1://普通账号登录
                baseUrl = resolveBaseUrl("BaseUrlLogin", SdkConfig.LOGIN_DEFAULT_URL);
                break;
            case 3://手机号登录接口
                baseUrl = resolveBaseUrl("BaseUrlMobileLogin", SdkConfig.MOBILE_LOGIN_DEFAULT_URL);
                break;
            case 5://微信登录接口
                baseUrl = resolveBaseUrl("BaseUrlWxLogin", SdkConfig.WX_LOGIN_DEFAULT_URL);
                break;
            // Token login uses its own URL if one resolves. If not, it falls back to the normal
            // login URL, provided that one is not empty.
            case 4://token登录
                baseUrl = resolveBaseUrl("BaseUrlTokenLogin", SdkConfig.TOKEN_LOGIN_DEFAULT_URL);
                if (TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(resolveBaseUrl("BaseUrlLogin", SdkConfig.LOGIN_DEFAULT_URL))) {
                    baseUrl = resolveBaseUrl("BaseUrlLogin", SdkConfig.LOGIN_DEFAULT_URL);
                }
                break;
            case 6://一键登录接口
                baseUrl = resolveBaseUrl("BaseUrlOneClickLogin", SdkConfig.ONE_CLICK_LOGIN_DEFAULT_URL);
                break;
        }
        // The encoded bytes are used twice: as the JSON request body, and as input to a second
        // ParamUtil.encode call whose result is passed to ApiService as a separate argument. The
        // same pattern repeats in most methods below.
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        // The body is built before this check, so an empty URL still costs one encoding pass but
        // sends nothing.
        if (!TextUtils.isEmpty(baseUrl)) {
            // subscribeOn moves the network call off the caller's thread, and observeOn makes the
            // observer's callbacks run on the main thread. RetryWithDelay resubscribes up to three
            // times before the error reaches the observer.
            Observable<ResponseBody> subscribe = apiService
                    .login(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            // The message text comes from a string resource looked up by name at run time, not
            // from a compiled R reference.
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")));
        }
    }

    //sdk初始化接口
    public void init(String param, Observer<ResponseBody> observer) {
        // Unlike the other methods, init does not resolve a URL and does not retry; a single
        // failure goes straight to the observer.
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        Observable<ResponseBody> subscribe =
                apiService.init(ParamUtil.encode(encode), body2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
        subscribe.subscribe(observer);
    }

    //下单扩展字段接口
    public void orderExtra(String param, Observer<ResponseBody> observer) {
        Observable<ResponseBody> subscribe;

        // WyMiddle.mIsCoinPay chooses between the coin endpoints and the normal endpoints. The
        // same flag is checked again in createOrder and checkOrder.
        if (WyMiddle.mIsCoinPay) {
            final String baseUrl;
            baseUrl = resolveBaseUrl("BaseUrlCoinOrderExtra", SdkConfig.COIN_ORDER_EXTRA_DEFAULT_URL);
            byte[] encode = ParamUtil.encode(param);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
            if (!TextUtils.isEmpty(baseUrl)) {
                subscribe = apiService
                        .coinOrderExtra(baseUrl, ParamUtil.encode(encode), body2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RetryWithDelay());
                subscribe.subscribe(observer);
                // Returning here skips the shared toast below, which is reached only when the
                // chosen branch resolved an empty URL.
                return;
            }
        } else {
            final String baseUrl;
            baseUrl = resolveBaseUrl("BaseUrlOrderExtra", SdkConfig.ORDER_EXTRA_DEFAULT_URL);
            byte[] encode = ParamUtil.encode(param);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
            if (!TextUtils.isEmpty(baseUrl)) {
                subscribe = apiService
                        .orderExtra(baseUrl, ParamUtil.encode(encode), body2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RetryWithDelay());
                subscribe.subscribe(observer);
                return;
            }
        }
        // Shared failure path for both branches: only an empty URL gets here.
        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_extra_parameter_error", "string")));
    }

    //创建订单接口
    public void createOrder(String param, Observer<ResponseBody> observer) {
        Observable<ResponseBody> subscribe;

        // In the coin branch an empty URL is only logged and no toast is shown, unlike the normal
        // branch below.
        if (WyMiddle.mIsCoinPay) {
            final String baseUrl;
            baseUrl = resolveBaseUrl("BaseUrlCoinOrder", SdkConfig.COIN_ORDER_DEFAULT_URL);
            byte[] encode = ParamUtil.encode(param);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
            if (!TextUtils.isEmpty(baseUrl)) {
                subscribe = apiService
                        .coinOrder(baseUrl, ParamUtil.encode(encode), body2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new RetryWithDelay());
                subscribe.subscribe(observer);
            } else {
                LogUtil.logError("subscribe error");
            }
        } else {
            final String baseUrl;
            baseUrl = resolveBaseUrl("BaseUrlCreateOrder", SdkConfig.CREATE_ORDER_DEFAULT_URL);
            byte[] encode = ParamUtil.encode(param);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
            // The normal branch checks for the empty URL first and returns early; the other
            // methods put the request inside the if instead.
            if (TextUtils.isEmpty(baseUrl)) {
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_create_order_parameter_error", "string")));
                return;
            }
            subscribe = apiService
                    .createOrder(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        }

    }

    //效验订单
    public void checkOrder(String param, Observer<ResponseBody> observer) {
        Observable<ResponseBody> subscribe;

        // Order checks do not retry in either branch, so one failure reaches the observer at once.
        if (WyMiddle.mIsCoinPay) {
            String baseUrl = resolveBaseUrl("BaseUrlCoinOrderCheck", SdkConfig.COIN_ORDER_CHECK_DEFAULT_URL);
            byte[] encode = ParamUtil.encode(param);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
            if (!TextUtils.isEmpty(baseUrl)) {
                subscribe = apiService
                        .coinOrderCheck(baseUrl, ParamUtil.encode(encode), body2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                subscribe.subscribe(observer);
                return;
            }
        } else {
            String baseUrl = resolveBaseUrl("BaseUrlCheckOrder", SdkConfig.CHECK_ORDER_DEFAULT_URL);
            byte[] encode = ParamUtil.encode(param);
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
            if (!TextUtils.isEmpty(baseUrl)) {
                subscribe = apiService
                        .checkOrderState(baseUrl, ParamUtil.encode(encode), body2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                subscribe.subscribe(observer);
                return;
            }
        }
        ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_order_fail_parameter_error", "string")));
    }

    //服务器效验订单
    public void serverNotifyCheckOrder(String param, Observer<ResponseBody> observer) {
        // The URL comes from FusionUtil's serverNotifyUrl field and not from resolveBaseUrl, so
        // there is no cached fallback for it.
        String baseUrl = FusionUtil.getInstance().serverNotifyUrl;
        // The parameter string is sent as the body without ParamUtil encoding, and no second
        // encoded value is passed to ApiService.
        RequestBody body1 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .serverNotifyCheckOrder(baseUrl, body1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show("效验订单参数异常，请重启游戏");
        }
    }

    //提交注册接口
    public void register(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlRegister", SdkConfig.REGISTER_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .register(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_register_fail_parameter_error", "string")));
        }
    }

    //默认地址为空时从缓存中读取
    private String resolveBaseUrl(String baseUrlRegister, String defaultUrl) {
        String baseUrl = defaultUrl;
        if (TextUtils.isEmpty(baseUrl)) {
            if (!TextUtils.isEmpty(CacheUtils.getInstance().getString(baseUrlRegister))) {
                baseUrl = CacheUtils.getInstance().getString(baseUrlRegister);
            } else {
                baseUrl = "";
            }
        }
        return baseUrl;
    }

    //绑定手机号接口
    public void bindPhone(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlBindPhone", SdkConfig.BIND_PHONE_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .bindPhone(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_parameter_error", "string")));
        }
    }

    //绑定微信接口
    public void wxBind(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlWxBind", SdkConfig.WX_BIND_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .wxBind(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_bind_fail_parameter_error", "string")));
        }
    }

    //请求验证码
    public void getVerificationCode(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlSmscode", SdkConfig.SMS_CODE_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .getVerificationCode(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_get_code_parameter_error", "string")));
        }
    }

    //重置密码
    public void resetPassword(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlResetPassword", SdkConfig.RESET_PASSWORD_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .recoverPwd(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_reset_pwd_parameter_error", "string")));
        }
    }

    //修改密码
    public void changePassword(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlChangePassword", SdkConfig.CHANGE_PASSWORD_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .changePassword(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_change_pwd_parameter_error", "string")));
        }
    }

    //账号注销接口
    public void accountRemove(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlAccountRemove", SdkConfig.ACCOUNT_REMOVE_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .accountRemove(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());

            subscribe.subscribe(observer);
        } else {
            ToastUtil.show("账号注销接口参数异常,url is null" );
        }
    }

    //上报角色信息
    public void sendRoleInfo(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlSendRoleInfo", SdkConfig.SEND_ROLE_INFO_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .sendRoleInfo(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            // Reporting failures such as this one are logged and not shown to the user; adView,
            // subscribe, boostSend, sendAplist and openCloseApp do the same.
            LogUtil.logError("上报角色信息参数异常");
        }
    }

    //上报应用启动、关闭
    public void openCloseApp(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlOpenCloseApp", SdkConfig.OPEN_CLOSE_APP_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .openCloseApp(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            LogUtil.logError("openClose error");
        }
    }

    //实名认证接口
    public void realName(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlRealName", SdkConfig.REAL_NAME_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .realName(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail_parameter_error", "string")));
        }
    }

    //向指定url上报aplist
    public void sendAplist(String url, String param, Observer<ResponseBody> observer) {
        // The caller supplies the URL directly, so resolveBaseUrl and its cache fallback are
        // bypassed.
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(url)) {
            Observable<ResponseBody> subscribe = apiService
                    .sendAplist(url, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            LogUtil.logError("send apl error");
        }
    }

    //广告展示上报
    public void adView(String param, Observer<ResponseBody> observer) {
        String url = resolveBaseUrl("BaseUrlAdView", SdkConfig.AD_VIEW_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(url)) {
            Observable<ResponseBody> subscribe = apiService
                    .adView(url, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            LogUtil.logError("adView error");
        }
    }

    //订阅接口
    public void subscribe(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlSubscribe", SdkConfig.SUBSCRIBE_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .subscribe(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            LogUtil.logError("subscribe error");
        }
    }

    //提交测试日志日志上报
    public void testReport(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlTestReport", SdkConfig.TEST_REPORT_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .testReport(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            // Logged with LogUtil.log and not logError; vivoReport does the same below.
            LogUtil.log("测试日志上报参数异常,url is null" );
        }
    }

    //vivo上报渠道来源接口
    public void vivoReport(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlVivoReport", SdkConfig.VIVO_REPORT_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .vivoReport(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            LogUtil.log("vivo上报渠道来源接口参数异常,url is null" );
        }
    }

    //boost上报接口
    public void boostSend(String param, Observer<ResponseBody> observer) {
        String baseUrl = resolveBaseUrl("BaseUrlBoost", SdkConfig.BOOST_DEFAULT_URL);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            Observable<ResponseBody> subscribe = apiService
                    .boostSend(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay());
            subscribe.subscribe(observer);
        } else {
            LogUtil.logError("boostSend error");
        }
    }

    //初始化重定向
    public void redirectInit(String param, Observer<ResponseBody> observer) {
        // The cache key here is "wyRedirectUrl", which does not follow the BaseUrl prefix the
        // other keys use, so it must be stored under exactly that name.
        String baseUrl = resolveBaseUrl("wyRedirectUrl", SdkConfig.REDIRECT_URL_DEFAULT);
        byte[] encode = ParamUtil.encode(param);
        RequestBody body2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encode);
        if (!TextUtils.isEmpty(baseUrl)) {
            // There is no retryWhen here, so a failed redirect request reaches the observer after
            // one attempt.
            Observable<ResponseBody> subscribe = apiService
                    .redirectInit(baseUrl, ParamUtil.encode(encode), body2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            subscribe.subscribe(observer);
        } else {
            ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_init_parameter_error", "string")));
        }
    }
}
