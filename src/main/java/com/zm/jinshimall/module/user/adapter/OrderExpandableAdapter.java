/*
 * Shows orders in an expandable list where each order is a group with exactly one child. The group
 * row sums up the order (time, name, direction icon, signed profit and status), and the child row
 * shows the details of the same order. Colours and sizes are read from resources once in the
 * constructor. Both row layouts keep their views in one holder class that is stored as the view's
 * tag, so a reused view skips the lookups.
 */
package com.zm.jinshimall.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.module.trade.entity.Order;

import java.util.List;

public class OrderExpandableAdapter extends BaseExpandableListAdapter {

    private List<Order> orders;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Colour ints are resolved once here rather than on each bind.
     */
    private int colorRed, colorGreen,colorGray;
    private int largeTextSize, smallTextSize;
    private int colorRedAlt, colorGreenAlt, colorDarkGray;
    private View.OnClickListener listener;

    public OrderExpandableAdapter(Context context, List<Order> orders, View.OnClickListener listener) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
        this.colorRed = context.getResources().getColor(R.color.color_E6423F);
        this.colorGreen = context.getResources().getColor(R.color.color_19AC18);
        this.listener = listener;
        this.colorGray = context.getResources().getColor(R.color.color_b2b2b2);
        this.colorDarkGray = context.getResources().getColor(R.color.color_7F7F7F);
        this.colorRedAlt = context.getResources().getColor(R.color.color_E6423F);
        this.colorGreenAlt = context.getResources().getColor(R.color.color_19AC18);
        this.largeTextSize = (int) context.getResources().getDimension(R.dimen.dimen_12sp);
        this.smallTextSize = (int) context.getResources().getDimension(R.dimen.dimen_8sp);
    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has a single child that shows the details of that group's order.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildOrder(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getOrder(groupPosition);
    }

    /**
     * Throws for a position outside the list, as List.get does.
     */
    public Order getOrder(int groupPosition) {
        return orders.get(groupPosition);
    }

    /**
     * The child index is ignored, so the child of a group is the order at the group's position.
     */
    public Order getChildOrder(int groupPosition, int childPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they change whenever the list is reordered or changed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are positions and do not follow an order when the list changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup viewGroup) {

        final Order o = orders.get(groupPosition);
        OrderHolder orderHolder = null;
        // A new row is inflated and its views are looked up once, then the holder is stored as the
        // tag so later binds of a reused view read it back.
        if (convertView == null) {
            if (orderHolder == null) {
                orderHolder = new OrderHolder();
            }

            convertView = inflater.inflate(R.layout.fragment_user_order_item, null);
            orderHolder.timeView = (TextView) convertView.findViewById(R.id.tv_user_order_item_time);
            orderHolder.typeView = (TextView) convertView.findViewById(R.id.tv_user_order_item_type);
            orderHolder.nameView = (TextView) convertView.findViewById(R.id.tv_user_order_item_name);
            orderHolder.stateIconView = (ImageView) convertView.findViewById(R.id.iv_user_order_item_state_iv);
            orderHolder.valueView = (TextView) convertView.findViewById(R.id.tv_user_order_item_value);
            orderHolder.arrowIconView = (ImageView) convertView.findViewById(R.id.iv_user_order_item_photo);
            orderHolder.stateView = (TextView) convertView.findViewById(R.id.tv_user_order_item_state);
            orderHolder.lineView = convertView.findViewById(R.id.view_user_order_item_line);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (OrderHolder) convertView.getTag();
        }

        // The arrow points down when the group is collapsed and up when it is open.
        if (!isExpanded) {
            orderHolder.arrowIconView.setImageResource(R.mipmap.arrow_down_iv);
        } else {
            orderHolder.arrowIconView.setImageResource(R.mipmap.arrow_up_iv);
        }
        orderHolder.timeView.setText(DateUtils.formatDate(o.addtime, "yy-MM-dd HH:mm:ss"));
        orderHolder.nameView.setText(o.name);
        // The type label is hidden for a positive fee and shown when the fee is zero or below.
        if (o.fee > 0) {
            orderHolder.typeView.setVisibility(View.GONE);
        } else {
            orderHolder.typeView.setVisibility(View.VISIBLE);
        }
        // buydirection 1 gets the down icon, and any other value gets the up icon.
        if (o.buydirection == 1) {
            orderHolder.stateIconView.setImageResource(R.mipmap.order_arrow_down_iv);
        } else {
            orderHolder.stateIconView.setImageResource(R.mipmap.order_arrow_up_iv);
        }
        // A negative amount is shown green with its own minus sign, except status 1 with is58,
        // which shows gray "0.0"; a positive amount gets a "+" and red, so 12.5 shows "+12.5";
        // zero shows gray "0.0".
        if (o.plamount < 0) {
            //判断 状态为待提货
            if (o.status == 1 && o.is58) {
                orderHolder.valueView.setText("0.0");
                orderHolder.valueView.setTextColor(colorGray);
            } else {
                orderHolder.valueView.setText("" + o.plamount);
                orderHolder.valueView.setTextColor(colorGreen);
            }

        } else if (o.plamount > 0) {
            orderHolder.valueView.setText("+" + o.plamount);
            orderHolder.valueView.setTextColor(colorRed);
        } else {
            orderHolder.valueView.setText("0.0");
            orderHolder.valueView.setTextColor(colorGray);
        }

        // Only statuses 1, 2 and 3 write a label here; any other value leaves the text the view
        // already has.
        if (o.status == 1) {
            orderHolder.stateView.setText("订单状态: 待提货");
        } else if (o.status == 2) {
            orderHolder.stateView.setText("订单状态: 已退订");
        } else if (o.status == 3) {
            orderHolder.stateView.setText("订单状态: 已取货");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout uses the same holder class but fills only the left and right value
        // fields.
        OrderHolder orderHolder = null;
        if (convertView == null) {
            if (orderHolder == null) {
                orderHolder = new OrderHolder();
            }
            convertView = inflater.inflate(R.layout.fragment_user_order_son_item, null);
            orderHolder.leftValue1 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_left_value1);
            orderHolder.leftValue2 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_left_value2);
            orderHolder.leftValue3 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_left_value3);
            orderHolder.leftValue4 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_left_value4);
            orderHolder.leftValue5 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_left_value5);
            orderHolder.leftValue6 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_left_value6);
            orderHolder.rightValue1 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_right_value1);
            orderHolder.rightValue2 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_right_value2);
            orderHolder.rightValue3 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_right_value3);
            orderHolder.rightValue4 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_right_value4);
            orderHolder.rightValue5 = (TextView) convertView.findViewById(R.id.tv_user_order_son_item_right_value5);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (OrderHolder) convertView.getTag();
        }
        Order o = orders.get(groupPosition);
        // The product price is shown when it is positive, and otherwise the buy price is shown.
        if (o.productPrice > 0) {
            orderHolder.leftValue1.setText("" + o.productPrice);
        } else {
            orderHolder.leftValue1.setText("" + o.buyprice);
        }
        orderHolder.leftValue2.setText("" + o.buymoney);
        // toplimit is a fraction shown as the nearest whole percent, so 0.29 shows "29%".
        orderHolder.leftValue3.setText(Math.round(o.toplimit * 100) + "%");
        orderHolder.leftValue4.setText("" + DateUtils.formatDate(o.addtime, "MM-dd HH:mm:ss"));
        // An order with no sell time shows "- -" in place of a date.
        orderHolder.leftValue5.setText(o.selltime == null ? "- -" : DateUtils.formatDate(o.selltime, "MM-dd HH:mm:ss"));
        orderHolder.leftValue6.setText("" + o.ordernum);

        // A status-1 order shows "- -" for the sell price; other orders show goodSellPrice when it
        // is positive, else goodsPrice.
        if (o.status == 1) {
            orderHolder.rightValue1.setText("- -");
        } else {
            if (o.goodSellPrice > 0) {
                orderHolder.rightValue1.setText("" + o.goodSellPrice);
            } else {
                orderHolder.rightValue1.setText("" + o.goodsPrice);
            }
        }

        orderHolder.rightValue2.setText("" + o.fee);
        // bottomlimit is rounded as toplimit is, so 0.5 shows "50%".
        orderHolder.rightValue3.setText(Math.round(o.bottomlimit * 100) + "%");

        // A fee of zero or less shows the buy money here; a positive fee shows "无".
        if (o.fee <= 0) {
            orderHolder.rightValue4.setText("" + o.buymoney);
        } else {
            orderHolder.rightValue4.setText("无");
        }

        orderHolder.rightValue5.setText("手动退订");

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows cannot be selected, so tapping them does nothing through the list.
        return false;
    }

    /**
     * One holder type serves both layouts, and each layout sets only its own fields.
     */
    class OrderHolder {
        TextView timeView, typeView, nameView, valueView, stateView;
        TextView leftValue1, leftValue2, leftValue3, leftValue4, leftValue5, leftValue6;
        TextView rightValue1, rightValue2, rightValue3, rightValue4, rightValue5;
        ImageView arrowIconView;
        ImageView stateIconView;
        View lineView;
    }


}
