/*
 * Shows the forgot-password help screen, which lists customer-service contacts read from
 * SdkConfig. onCreateView inflates the layout and calls initViews to bind and style the views.
 * onActivityCreated then fills or hides each contact row depending on whether its SdkConfig value
 * is set. onClick opens the chat link, the dialer or the service URL. Three quick taps on the
 * customer icon replace this screen with WyCheckInfoFragment.
 */
package com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.FragmentUtils;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {

    private TextView serviceTitleTv;

    private LinearLayout rootLayout,qqLayout,phoneLayout;

    private TextView qqTv ,phoneTv;

    private Button contactButton;

    private ImageView serviceIv,qqIv,phoneIv,customerIconIv;

    /**
     * clickTimes keeps the last clickLimit tap times of the customer icon, oldest first. Three
     * taps must fall within clickWindowMillis (2000 ms) to count.
     */
    private int clickLimit = 3;

    private long[] clickTimes = new long[clickLimit];

    private long clickWindowMillis = 2000;

    /**
     * Only the contact button, the two contact texts and the customer icon get this class as click
     * listener. The image views and root only receive styling.
     */
    private void initViews(View view){
        rootLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_root_ll","id"));
        qqLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_ll","id"));
        phoneLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_phone_ll","id"));
        serviceTitleTv = (TextView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_service_tv","id"));
        qqTv = (TextView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_tv","id"));
        phoneTv = (TextView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_phone_tv","id"));
        customerIconIv = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_customer_icon_iv","id"));
        contactButton = (Button)view.findViewById(SdkUtils.getResourceId("wy_contact_customer","id"));
        serviceIv = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_service_iv","id"));
        qqIv = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_iv","id"));
        phoneIv = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_phone_iv","id"));

        contactButton.setOnClickListener(this);
        qqTv.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
        customerIconIv.setOnClickListener(this);

        ViewStyleUtils.applyStyle(rootLayout);
        ViewStyleUtils.applyStyle(contactButton);
        ViewStyleUtils.applyStyle(customerIconIv);
        ViewStyleUtils.applyStyle(serviceIv);
        ViewStyleUtils.applyStyle(qqIv);
        ViewStyleUtils.applyStyle(phoneIv);
        ViewStyleUtils.applyTextColor(serviceTitleTv);
        ViewStyleUtils.applyTextColor(qqTv);
        ViewStyleUtils.applyTextColor(phoneTv);
    }

    public static ForgetPwdFragment newInstance() {
        ForgetPwdFragment carFragment = new ForgetPwdFragment();
        return carFragment;
    }

    /**
     * Puts the diagnostic fragment into the wy_base_fragment container in place of this one.
     */
    private void showCheckInfo(){
        //客服图标连续点击三次后显示
        WyCheckInfoFragment wyCheckInfoFragment = WyCheckInfoFragment.newInstance();
        FragmentUtils.replaceFragment(getFragmentManager(),wyCheckInfoFragment,SdkUtils.getResourceId("wy_base_fragment","id"));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

       // An empty service URL hides the contact button, so a click on it always finds a URL. An
       // empty QQ or phone value hides its whole row.
       if (TextUtils.isEmpty(SdkConfig.customerServiceUrl)){
           contactButton.setVisibility(View.GONE);
       }

       if (!TextUtils.isEmpty(SdkConfig.serviceQq)){
           String q_head = SdkUtils.getStringById(SdkUtils.getResourceId("wy_contact_customer_q","string"));
           qqTv.setText(q_head+SdkConfig.serviceQq);
       }else {
           qqLayout.setVisibility(View.GONE);
       }

       if (!TextUtils.isEmpty(SdkConfig.servicePhone)){
           String service_head = SdkUtils.getStringById(SdkUtils.getResourceId("wy_contact_customer_service","string"));
           phoneTv.setText(service_head+SdkConfig.servicePhone);
       }else {
           phoneLayout.setVisibility(View.GONE);
       }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_back_login_btn","id")){
            //返回到登录页面

            getFragmentManager().popBackStack();
        }else if (v.getId() == SdkUtils.getResourceId("wy_please_call_customer_q_tv","id")){
            try {

                // Builds a chat link from SdkConfig.serviceQq. A device with no app for that link
                // gets the install-check toast and no crash.
                String qq = "mqqwpa://im/chat?chat_type=wpa&uin="+ SdkConfig.serviceQq + "&version=1";
                Uri qUrl = Uri.parse(qq);
                startActivity(new Intent(Intent.ACTION_VIEW, qUrl));
            }catch (ActivityNotFoundException e){
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install","string")));
            }

        }else if (v.getId() == SdkUtils.getResourceId("wy_please_call_customer_phone_tv","id")){
            //打电话
            Uri q = Uri.parse("tel:"+SdkConfig.servicePhone);
            // ACTION_DIAL only fills in the dialer, so no call permission is needed; as in the
            // branch above, a device without a dialer gets a toast.
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, q));
            }catch (ActivityNotFoundException e){
                ToastUtil.show(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install","string")));
            }
        }else if (v.getId() == SdkUtils.getResourceId("wy_customer_icon_iv","id")){
            // Shifts the window left and stores the newest tap last. With taps at 1000, 1500 and
            // 2200 ms, clickTimes[0]=1000 is at least about 2200-2000=200, so the info screen
            // opens.
            System.arraycopy(clickTimes,1,clickTimes,0,clickTimes.length-1);
            clickTimes[clickTimes.length-1] = SystemClock.uptimeMillis();
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickWindowMillis)) {
                showCheckInfo();
                // A fresh zeroed array means the next trigger needs three new taps, not the last
                // two plus one.
                clickTimes = new long[clickLimit];//数组清空
            }

        }else if (v.getId() == SdkUtils.getResourceId("wy_contact_customer","id")){
            //有网页就打开网页
            if (!TextUtils.isEmpty(SdkConfig.customerServiceUrl)){
                // Checked again here even though an empty URL already hides the button.
                SdkUtils.openUrl(SdkConfig.customerServiceUrl);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs here, before onActivityCreated, so the fields that method reads are
        // already bound.
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_forget_pwd","layout"), container, false);
        view.setOnTouchListener(this);
        this.initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
