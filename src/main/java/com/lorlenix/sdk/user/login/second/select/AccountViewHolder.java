/*
 * Holds the views of one account row and sets the row's icon from its login type and its text to
 * the account name.
 */
package com.lorlenix.sdk.user.login.second.select;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewStyleUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemLayout;
    private ImageView typeIcon;
    private TextView nameText;
    public Button clearButton;

    public AccountViewHolder(View itemView) {
        super(itemView);
        // The row's root view is itself the clickable item and must be a RelativeLayout, or the
        // cast throws.
        itemLayout = (RelativeLayout) itemView;
        typeIcon = itemView.findViewById(SdkUtils.getResourceId("wy_account_type_icon_iv", "id"));
        nameText = itemView.findViewById(SdkUtils.getResourceId("wy_existing_account_tv", "id"));
        clearButton = itemView.findViewById(SdkUtils.getResourceId("wy_clear_btn", "id"));

    }


    public void bindAccount(String account, String loginType) {

        // Each login type string comes from resources and sits on the left of equals, so a null
        // loginType doesn't throw. The visitor, wk_account and wx types each get their own icon;
        // any other value, null included, gets the phone icon.
        if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")).equals(loginType)) {
            typeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_visitor_login", "drawable"));
        } else if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")).equals(loginType)) {
            typeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_account_login", "drawable"));
        } else if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")).equals(loginType)) {
            typeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_wx_login", "drawable"));
        } else {
            typeIcon.setImageResource(SdkUtils.getResourceId("wy_iv_phone_login", "drawable"));
        }
        ViewStyleUtils.applyStyle(typeIcon);
        nameText.setText(account);
    }

}
