/*
 * Feeds a list of PayType entries into a list view as selectable payment-method rows. getView
 * recycles row views through a ViewHolder kept in the view tag. bind shows the channel name, a
 * checked or unchecked mark depending on whether the row's position equals selectedIndex, and an
 * icon chosen from the channel name. Tapping a row only reports its position to the
 * OnPayTypeSelectListener. The adapter itself never changes selectedIndex, so the marks move only
 * after setSelectedIndex and a redraw, and a listener has to be set before any row is tapped.
 */
package com.zm.jinshimall.module.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.module.pay.entity.PayType;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {

    private Context context;
    private List<PayType> payTypes;

    /**
     * Starts at 0, so the first row shows the selected mark until another index is set.
     */
    private int selectedIndex = 0;

    private OnPayTypeSelectListener listener;

    /**
     * Only stores the index; rows already on screen keep their old marks until getView runs again,
     * for example after notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public RechargeAdapter(Context context, List<PayType> payTypes) {
        this.context = context;
        this.payTypes = payTypes;
    }

    @Override
    public int getCount() {
        return payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return payTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // ViewHolder is kept in the tag; later reuse then skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_recharge_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获得数据
        holder.bind((PayType) getItem(position), position);
        // The click listener is set again on every bind because a recycled row may last have shown
        // another position; the anonymous class captures this call's position.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 通知外部选中了该选项
                listener.onPayTypeSelected(position);
            }
        });
        return convertView;
    }

    /**
     * 缓存条目控件的持有者
     */
    private class ViewHolder {
        /**
         * 整个条目的点击区域
         */
        private RelativeLayout container;

        /**
         * 标题左侧的图标
         */
        private ImageView icon;

        /**
         * 左侧的文字
         */
        private TextView titleText;

        /**
         * 右侧是否选中的标志
         */
        private ImageView selectIcon;

        public ViewHolder(View view) {
            container = (RelativeLayout) view.findViewById(R.id.activity_recharge_item_ll);
            icon = (ImageView) view.findViewById(R.id.activity_recharge_item_iv);
            titleText = (TextView) view.findViewById(R.id.activity_recharge_item_tv);
            selectIcon = (ImageView) view.findViewById(R.id.activity_recharge_item_select_iv);
        }

        public void bind(PayType item, int position) {
            // Appending an empty string makes a null channelName display as "null".
            titleText.setText(item.channelName + "");
            if (RechargeAdapter.this.selectedIndex == position) {
                selectIcon.setImageResource(R.mipmap.recharge_select);
            } else {
                selectIcon.setImageResource(R.mipmap.recharge_noselect);
            }
            // The icon is chosen by exact match against three fixed channel names; any other name
            // leaves the icon unchanged.
            if ("支付宝支付".equals(item.channelName)) {
                icon.setImageResource(R.mipmap.recharge_alipay);
            } else if ("银联支付".equals(item.channelName)) {
                icon.setImageResource(R.mipmap.recharge_unionpay);
            } else if ("微信支付".equals(item.channelName)) {
                icon.setImageResource(R.mipmap.recharge_wechat);
            }
        }
    }

    public void setListener(OnPayTypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 支付方式的选择的接口
     */
    public interface OnPayTypeSelectListener {
        void onPayTypeSelected(int position);
    }
}
