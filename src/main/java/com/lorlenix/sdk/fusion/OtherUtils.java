/*
 * Gives a lazily created singleton with two channel helpers. checkFusionParameter maps a channel
 * code to the SdkConfig or FusionUtil values that channel needs and logs an error when they are
 * missing. checkOrderStateForChannel queries an order. Once the order reports paid, it starts the
 * channel payment through FusionUtil. While the order reports unpaid, it queries again one second
 * later. The retry count lives in the checkTotal field, which all calls share.
 */
package com.lorlenix.sdk.fusion;

import android.os.Handler;
import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.ApiRequestManager;

public class OtherUtils {
    private static volatile OtherUtils sInstance;
    /**
     * Counts consecutive unpaid results. It sits on the singleton rather than per order, so
     * overlapping checks for different orders share and reset one counter.
     */
    private int checkTotal=0;


    public static OtherUtils getInstance() {
        if (sInstance == null) {
            synchronized (OtherUtils.class) {
                if (sInstance == null) {
                    sInstance = new OtherUtils();
                }
            }
        }
        return sInstance;

    }

    /**
     * 检查渠道参数是否齐全
     * @param channelParam
     */
    public void checkFusionParameter(String channelParam){
        // Starts false, so the default branch and any failed check fall through to the error log.
        boolean isCheckPass=false;
        String checkInfo="";

        // A switch on a String calls hashCode on its argument, so a null channelParam throws
        // NullPointerException.
        switch (channelParam){
            case "1":
                checkInfo="GDT参数异常，请检查 ";
                // The check fails if either value is empty or equals the literal "0".
                if(TextUtils.isEmpty(SdkConfig.gdtUid)||SdkConfig.gdtUid.equals("0")||TextUtils.isEmpty(SdkConfig.gdtAppKey)||SdkConfig.gdtAppKey.equals("0")){
                    isCheckPass=false;
                }else {
                    isCheckPass=true;
                }
                break;

            case "2":
                checkInfo="TT参数异常，请检查 ";
                if(TextUtils.isEmpty(SdkConfig.ttAppId)||SdkConfig.ttAppId.equals("0")||TextUtils.isEmpty(SdkConfig.ttChannelId)||SdkConfig.ttChannelId.equals("0")){
                    isCheckPass=false;
                }else {
                    isCheckPass=true;
                }
                break;

            case "3":
                checkInfo="第三方参数异常，请检查 ";
                // Reads appId from the FusionUtil singleton. Only emptiness is checked here,
                // unlike the "0" test used for codes 1 and 2.
                if(TextUtils.isEmpty(FusionUtil.getInstance().appId)){
                    isCheckPass=false;
                }else {
                    isCheckPass=true;
                }
                break;

            case "4":
                checkInfo="BD参数异常，请检查 ";
                if(TextUtils.isEmpty(SdkConfig.bdAppId)){
                    isCheckPass=false;
                }else {
                    isCheckPass=true;
                }
                break;

            case "5":
                checkInfo="UC参数异常，请检查 ";
                if(TextUtils.isEmpty(SdkConfig.ucAppId)){
                    isCheckPass=false;
                }else {
                    isCheckPass=true;
                }
                break;

            case "6":
                checkInfo="其他投放渠道参数异常，请检查 ";
                if(TextUtils.isEmpty(SdkConfig.otherAdChannelId)){
                    isCheckPass=false;
                }else {
                    isCheckPass=true;
                }
                break;
            default:
                checkInfo="未知渠道参数，请检查 ";
                break;

        }
        // A failed check is only logged; the method neither throws nor returns a result to its
        // caller.
        if(!isCheckPass){
            LogUtil.logError(checkInfo);
        }
    }

    /**
     * 查询订单状态，已支付时交给渠道处理，未支付时延时重查，最多3次
     */
    public void checkOrderStateForChannel(String orderId){
        String builder = RequestBuilder.getInstance().orderQuery(orderId);
        ApiRequestManager.getInstance().checkOrder(builder, new WyObserver<ResponseBody>(){
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try{

                    // super.onNext has already consumed the response, so getBody parses what the
                    // observer kept.
                    ResultCheckOrderBody body = getBody(ResultCheckOrderBody.class);
                    if (body != null) {
                        LogUtil.log(body.getStatus());
                        // A null status throws NullPointerException here, which the catch at the
                        // end swallows without retrying.
                        if (body.getStatus().equals("ok")) {
                            String resultOrderId="";
                            String payStatus="";
                            // A missing order leaves payStatus empty, so neither branch below runs
                            // and the counter stays unchanged.
                            if(body.getOrder()!=null){
                                if(body.getOrder().getId()!=null){
                                    resultOrderId=body.getOrder().getId();
                                }
                                if(body.getOrder().getAmount()!=null){
                                    body.getOrder().getAmount();
                                }
                                if(body.getOrder().getPay_status()!=null){
                                    payStatus=body.getOrder().getPay_status();
                                }
                            }

                            // A paid order starts the channel payment with the order id from the
                            // response and the product name held in SdkConfig, and clears the
                            // retry count.
                            if(payStatus.equals("1")){
                                //说明成功
                                //开始支付
                                FusionUtil.getInstance().fusionPayAction(resultOrderId,SdkConfig.productName);
                                checkTotal=0;
                            }else if(payStatus.equals("0")){
                                // Trace: the first unpaid result sets the count to 1 and schedules
                                // a retry; the second sets it to 2 and retries again; the third
                                // reaches 3 and resets to 0. That gives three queries in total for
                                // one call.
                                checkTotal++;
                                if(checkTotal<3){
                                    int seconds = 1;
                                    // new Handler() binds to the Looper of the thread running
                                    // onNext, so that thread must have one. If it has none, the
                                    // constructor throws and the catch below ends the retries.
                                    new Handler().postDelayed(new Runnable(){
                                        public void run() {
                                            //需要延时执行的代码
                                            checkOrderStateForChannel(orderId);
                                        }
                                    }, seconds*1000);
                                }else {
                                    checkTotal=0;
                                }

                            }

                        } else {
                            // A non-"ok" status logs the server message and stops, without
                            // retrying or touching the counter.
                            LogUtil.log(body.getErrmsg());
                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // A failed request is only logged. It neither retries nor resets checkTotal, so a
                // later call continues from the old count.
                LogUtil.logError("订单查询错误，请检查");

            }

            @Override
            public void onComplete() {
                super.onComplete();

            }
        });
    }

}
