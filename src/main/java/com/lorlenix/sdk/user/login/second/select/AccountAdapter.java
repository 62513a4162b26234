/*
 * Shows saved accounts as RecyclerView rows and forwards row taps and delete-button taps to an
 * AccountListener by position. The list is kept by reference, not copied, so when the listener
 * removes an item and calls notifyDataSetChanged the rows rebind against the shorter list.
 */
package com.lorlenix.sdk.user.login.second.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    private List<UserInfo> accounts;
    private AccountListener listener;

    public AccountAdapter(List<UserInfo> accounts, AccountListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the application context from SdkUtils and left unattached,
        // because RecyclerView attaches them itself.
        return new AccountViewHolder(LayoutInflater.from(SdkUtils.getAppContext())
                .inflate(SdkUtils.getResourceId("wy_item_login_account", "layout"), parent, false));
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        // The position is captured at bind time. It stays correct after a delete only because the
        // caller rebinds the whole list.
        final int fPos = position;
        final UserInfo userInfo = accounts.get(position);
        holder.bindAccount(userInfo.getAccount(), userInfo.getLoginType());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(fPos);
            }
        });
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(fPos);
            }
        });
        // With a single account the delete button is hidden, so the last entry can't be removed
        // from the list.
        if (accounts.size() == 1) {
            holder.clearButton.setVisibility(View.GONE);
        }
    }

    interface AccountListener {

        void onItemClick(int position);

        void onItemDelete(int position);

    }
}
