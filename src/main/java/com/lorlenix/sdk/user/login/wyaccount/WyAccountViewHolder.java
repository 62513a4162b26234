/*
 * Holds one account row. The constructor sets a single click listener on the row view, and bind
 * stores the row's text and current position. A tap therefore reports whichever position was last
 * bound, not one fixed when the holder was created.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

public class WyAccountViewHolder extends RecyclerView.ViewHolder {
    private TextView tvAccount;
    private WyAccountAdapter.ItemClickListener listener;
    /**
     * Rewritten on each bind, because RecyclerView reuses holders for different rows.
     */
    private int position;

    public WyAccountViewHolder(View itemView, WyAccountAdapter.ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WyAccountViewHolder.this.listener.onItemSelected(position);
            }
        });

        tvAccount = itemView.findViewById(SdkUtils.getResourceId("wk_account_tv", "id"));
    }

    public void bind(String account, int position) {
        this.position = position;
        tvAccount.setText(account);
    }
}
