/*
 * Feeds a list of account strings into a RecyclerView. Each row is inflated from a layout resource
 * looked up by name. The same click listener is handed to every view holder, so a tapped row
 * reports its position back to whoever owns the list.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;

import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;

public class WyAccountAdapter extends RecyclerView.Adapter<WyAccountViewHolder> {
    /**
     * The caller's list is kept by reference, and getItemCount reads its size on every call.
     */
    private List<String> accounts;
    private ItemClickListener listener;

    /*
     条目点击监听
     */
    interface ItemClickListener {
        void onItemSelected(int position);
    }

    public WyAccountAdapter(List<String> accounts, ItemClickListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(WyAccountViewHolder holder, int position) {
        holder.bind(accounts.get(position), position);
    }

    @Override
    public WyAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(SdkUtils.getAppContext()).inflate(SdkUtils.getResourceId("wy_item_wk_account", "layout"), parent, false);
        return new WyAccountViewHolder(view, listener);
    }
}
