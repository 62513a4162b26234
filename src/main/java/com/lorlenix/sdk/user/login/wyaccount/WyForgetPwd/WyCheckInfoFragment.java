/*
 * Shows a diagnostic screen that prints SDK and build values as one text block. The block includes
 * server version, run mode, timestamp and ids from SdkConfig, the channel id from FusionUtil, the
 * app package name and the pretty-printed common request parameters. The screen is built once in
 * initViews during onCreateView. Its close text pops the fragment back stack.
 */
package com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.utils.JsonUtil;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class WyCheckInfoFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout rootLayout;

    private TextView infoTv,closeTv;
    /**
     * Stays "" unless the run mode is "test", so other modes add only blank separator lines.
     */
    private String extraInfo = "";

    private void initViews(View view){
        rootLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_root_ll","id"));
        infoTv = (TextView)view.findViewById(SdkUtils.getResourceId("wy_check_info_tv","id"));
        closeTv = (TextView)view.findViewById(SdkUtils.getResourceId("wy_close_check_info_tv","id"));
        closeTv.setOnClickListener(this);

        ViewStyleUtils.applyStyle(rootLayout);
        ViewStyleUtils.applyStyle(closeTv);

        // runMode must be non-null here, since equals is called on it.
        if (SdkConfig.runMode.equals("test")){
            extraInfo = SdkConfig.testEnvInfo;
        }

        // "packageId" appears twice: first SdkConfig.PACKAGE_ID, then the app's Android package
        // name.
        String content = "server_version：" + SdkConfig.serverVersion
                + "\n \n run_env：" + SdkConfig.runMode
                + "\n \ntimestamp：" + SdkConfig.timestamp
                + "\n \nproduct_id：" + SdkConfig.productId
                + "\n \nversionId：" + SdkConfig.VERSION_ID
                + "\n \npackageId：" + SdkConfig.PACKAGE_ID
                + "\n \ncampaignId：" + SdkConfig.CAMPAIGN_ID
                + "\n \notherChannelId：" + FusionUtil.getInstance().getOtherChannelId(SdkUtils.getAppContext())
                + "\n \nwySdkVersion：" + SdkConfig.SDK_VERSION
                + "\n \npackageId：" + SdkUtils.getAppContext().getPackageName()
                + "\n \n" + extraInfo
                + "\n \n" + JsonUtil.prettyPrint(RequestBuilder.getInstance().getCommonParams().toString());

        // The whole block is set once, so values that change after the view is created are not
        // shown until it is opened again.
        infoTv.setText(content);

        ViewStyleUtils.applyTextColor(infoTv);
    }


    public static WyCheckInfoFragment newInstance() {
        WyCheckInfoFragment carFragment = new WyCheckInfoFragment();
        return carFragment;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Closing pops the back stack instead of replacing a fragment.
        if (v.getId() == SdkUtils.getResourceId("wy_close_check_info_tv","id")){
           getFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touches on the root view go to this fragment through setOnTouchListener before initViews
        // fills the text.
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_check_info","layout"), container, false);
        view.setOnTouchListener(this);
        this.initViews(view);
        return view;
    }


}
