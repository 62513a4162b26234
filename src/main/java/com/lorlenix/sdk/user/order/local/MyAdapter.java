/*
 * Backs the payment-method ListView with rows read from maps keyed by view resource names, and
 * tracks which row is selected. Each row shows a title, an optional three-part note, a remote left
 * icon, and a checked or unchecked right icon. Tapping a row reports its position to the
 * OnSelectListener, moves the selection and redraws the list.
 */
package com.lorlenix.sdk.user.order.local;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.sdk.utils.BitmapUtils;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getView reads each row's map from it on every call.
     */
    private List<Map<String, Object>> dataList;
    private Context context;
    private int itemLayoutId;

    public MyAdapter(List<Map<String, Object>> dataList, Context context, int itemLayoutId) {
        this.dataList = dataList;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    @Nullable
    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, since the maps carry no id of their own.
        return i;
    }

    /**
     * Starts at 0 so the first row is highlighted before any tap; only a row click changes it.
     */
    private int selectedPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its child views cached in a ViewHolder on the tag; recycled
        // rows reuse that holder, so every view below must be set again for each position.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters of the row's root in the XML
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, null);
            holder.title = convertView.findViewById(SdkUtils.getResourceId("wy_pay_info_type_title", "id"));
            holder.mainLayout = convertView.findViewById(SdkUtils.getResourceId("wy_pay_main_ry", "id"));
            holder.extendLayout = convertView.findViewById(SdkUtils.getResourceId("wy_pay_info_type_extend_ly", "id"));
            holder.extend1Text = convertView.findViewById(SdkUtils.getResourceId("wy_pay_info_type_extend1", "id"));
            holder.extend2Text = convertView.findViewById(SdkUtils.getResourceId("wy_pay_info_type_extend2", "id"));
            holder.extend3Text = convertView.findViewById(SdkUtils.getResourceId("wy_pay_info_type_extend3", "id"));
            holder.leftIcon = convertView.findViewById(SdkUtils.getResourceId("wy_pay_left_icon", "id"));
            holder.rightIcon = convertView.findViewById(SdkUtils.getResourceId("wy_pay_right_icon", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> data = dataList.get(position);
        holder.title.setText((String) data.get("wy_pay_info_type_title"));

        // The extend row is hidden when extend1 is empty. All three texts are shown when extend1
        // and extend2 are both set. Otherwise only extend1 is set, and extend2 and extend3 are
        // cleared of what a recycled row left in them.
        if (TextUtils.isEmpty((String) data.get("wy_pay_info_type_extend1"))) {
            holder.extendLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty((String) data.get("wy_pay_info_type_extend1"))
                && !TextUtils.isEmpty((String) data.get("wy_pay_info_type_extend2"))) {
            holder.extendLayout.setVisibility(View.VISIBLE);
            holder.extend1Text.setText((String) data.get("wy_pay_info_type_extend1"));
            holder.extend2Text.setText((String) data.get("wy_pay_info_type_extend2"));
            holder.extend3Text.setText((String) data.get("wy_pay_info_type_extend3"));
        } else if (!TextUtils.isEmpty((String) data.get("wy_pay_info_type_extend1"))) {
            holder.extendLayout.setVisibility(View.VISIBLE);
            holder.extend1Text.setText((String) data.get("wy_pay_info_type_extend1"));
            holder.extend2Text.setText("");
            holder.extend3Text.setText("");
        }

        //加载左侧图标
        BitmapUtils.loadImage((String) data.get("wy_pay_left_icon"), holder.leftIcon);

        // Both icon and background are set for every row, selected or not, so a recycled row never
        // keeps a stale highlight.
        if (position == selectedPosition) {
            holder.rightIcon.setImageDrawable(SdkUtils.getAppContext().getResources()
                    .getDrawable(SdkUtils.getResourceId("wy_iv_coupon_true", "drawable")));
            holder.mainLayout.setBackgroundResource(SdkUtils.getResourceId("wy_coupon_select_list_bg", "drawable"));
        } else {
            holder.rightIcon.setImageDrawable(SdkUtils.getAppContext().getResources()
                    .getDrawable(SdkUtils.getResourceId("wy_iv_pay_un_check", "drawable")));
            holder.mainLayout.setBackgroundResource(SdkUtils.getResourceId("wy_coupon_un_select_list_bg", "drawable"));
        }

        ImageView rightIcon = holder.rightIcon;
        RelativeLayout mainLayout = holder.mainLayout;
        // The click captures this position and these views, marks the tapped row at once, then
        // notifyDataSetChanged redraws all rows so the old selection turns unchecked; listener is
        // called without a null check, so setOnSelectListener must come before any tap.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelect(view, position, true);
                rightIcon.setImageDrawable(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_iv_coupon_true", "drawable")));
                mainLayout.setBackgroundResource(SdkUtils.getResourceId("wy_coupon_select_list_bg", "drawable"));
                selectedPosition = position; // 设置选中项
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private OnSelectListener listener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * isChecked is always true from this adapter, which reports only selections.
     */
    public interface OnSelectListener {
        void onSelect(View v, int i, boolean isChecked);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        TextView title;
        RelativeLayout mainLayout;
        View extendLayout;
        TextView extend1Text;
        TextView extend2Text;
        TextView extend3Text;
        ImageView leftIcon;
        ImageView rightIcon;
    }
}
