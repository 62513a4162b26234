/*
 * Declares the backend's Retrofit POST calls, each wrapping the raw ResponseBody in an RxJava
 * Observable so that the caller parses the JSON itself. Only init resolves against the base URL;
 * every other method takes a full address through @Url, and Retrofit throws when it builds a
 * request whose @Url is null. With Retrofit's RxJava adapter nothing is sent until the Observable
 * is subscribed, so an unsubscribed call has no effect.
 */
package com.lorlenix.sdk.net;

import com.lorlenix.io.reactivex.Observable;
import com.lorlenix.okhttp3.RequestBody;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.retrofit2.http.Body;
import com.lorlenix.retrofit2.http.Header;
import com.lorlenix.retrofit2.http.POST;
import com.lorlenix.retrofit2.http.Url;

/**
 * 后台接口。除 init 外都由调用方给出完整地址(@Url);
 * sign 为 ParamUtil.encode(body) 得到的签名,放在请求头 "sign" 中
 */
public interface ApiService {

    //sdk初始化,地址相对 baseUrl
    @POST("sdk/init")
    Observable<ResponseBody> init(@Header("sign") String sign, @Body RequestBody body);

    /**
     * Has the same header and body shape as init, but goes to an address the caller supplies
     * instead of the relative sdk/init path.
     */
    @POST
    Observable<ResponseBody> redirectInit(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    /**
     * One method serves every login kind. ResultInitUrl carries separate guest, account, mobile,
     * wx, token and one-click addresses, and the URL passed here decides which of them is called.
     */
    @POST
    Observable<ResponseBody> login(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    /**
     * Like the calls below, the body is an opaque RequestBody, so the JSON layout and its sign
     * both come from the caller; the interface does not tie a body type to a method.
     */
    @POST
    Observable<ResponseBody> register(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> getVerificationCode(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> bindPhone(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> wxBind(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> recoverPwd(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> changePassword(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> realName(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> accountRemove(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> sendRoleInfo(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    /**
     * createOrder and coinOrder share one signature, as do the Extra and check pairs below. Only
     * the URL and the body tell a normal order from a coin order.
     */
    @POST
    Observable<ResponseBody> createOrder(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> coinOrder(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> orderExtra(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> coinOrderExtra(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> checkOrderState(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> coinOrderCheck(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    //融合渠道服务器效验订单,明文 json,不签名
    @POST
    Observable<ResponseBody> serverNotifyCheckOrder(@Url String url, @Body RequestBody body);

    /**
     * From here to the end, the reporting calls carry the sign header the same way as the account
     * and order calls above.
     */
    @POST
    Observable<ResponseBody> openCloseApp(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> sendAplist(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> adView(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> subscribe(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> testReport(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> vivoReport(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> boostSend(@Url String url, @Header("sign") String sign, @Body RequestBody body);
}
