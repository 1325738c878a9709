/*
 * Shows the signed-in user's withdrawal records as a paged list with pull-up loading of further
 * pages. onCreate runs initViews, which creates the records list and the refresh layout, then
 * setupAdapter, which binds an adapter to that same list, then loadRecords for the first page.
 * Each response is parsed into MoneyDetails, replaces the list on page 1 or is appended on later
 * pages, and then the empty-state view is updated. pageIndex is shared between the load-more
 * callback, which raises it, and the failure paths, which lower it again so the same page can be
 * asked for later.
 */
package com.zm.jinshimall.module.pay;

import network.RequestParams;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.refresh.RefreshViewHolder;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.pay.entity.MoneyDetails;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private CommonRecyclerAdapter<MoneyDetails> adapter;
    private RecyclerView recyclerView;//recyclerView;
    private List<MoneyDetails> records;//RecyclerView数据
    private BGARefreshLayout refreshLayout;
    /**
     * 1-based page number sent with each request; load-more raises it before the request and a
     * failed request lowers it back.
     */
    private int pageIndex = 1;
    private View noMessageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {   //重写oncreate()方法
        super.onCreate(savedInstanceState);
        //设置布局文件
        setContentView(R.layout.activity_pay_details);
        //初始化界面
        initViews();
        //创建RecyclerView并给它分配适配器
        setupAdapter();
        //填充数据
        loadRecords();
    }

    /**
     * Must run after initViews, because it hands the adapter the records list created there and
     * sets it on recyclerView; later loads change that same list and only call
     * notifyDataSetChanged.
     */
    private void setupAdapter() {
        adapter = new CommonRecyclerAdapter<MoneyDetails>(this, records, R.layout.activity_pay_details_item) {
            // Shows the amount with a leading "-", then lets resolveStatus set the row's icon and
            // text color and return the label that follows "提现".
            @Override
            public void convert(RecyclerViewHolder holder, MoneyDetails moneyDetails, int position) {
                //获取显示钱的控件
                TextView tvPayDetailsMoney = (TextView) holder.getView(R.id.tv_pay_details_money);
                //获取显示当前时间的控件
                TextView tvPayDetailsTime = (TextView) holder.getView(R.id.tv_pay_details_time);
                //获取显示状态的控件
                TextView tv_pay_details_desc = (TextView) holder.getView(R.id.tv_pay_details_desc);
                //获取显示图片的控件
                ImageView iv_pay_details_desc = (ImageView) holder.getView(R.id.iv_pay_details_desc);
                //给显示钱的控件填充数据
                tvPayDetailsMoney.setText("-" + moneyDetails.money);
                //给显示时间的控件填充数据
                tvPayDetailsTime.setText(moneyDetails.time);
                //根据获取到的状态得到对应的状态字符串
                String status = resolveStatus(moneyDetails.desc, iv_pay_details_desc, moneyDetails.time,
                        tv_pay_details_desc);
                //给显示状态的控件填充数据
                tv_pay_details_desc.setText("提现" + status);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 根据状态设置图标和文字颜色，返回对应的状态文字
     */
    public String resolveStatus(String status, ImageView view, String time, TextView statusTv) {
        // Status codes are compared as strings, so a null status matches none of the branches.
        if ("1".equals(status)) {
            // Code "1" counts as failed once DateUtils.isExpired reports the record time as
            // expired; otherwise it counts as still processing.
            if (DateUtils.isExpired(time)) {
                view.setImageResource(R.mipmap.recharge_failure);
                statusTv.setTextColor(getResources().getColor(R.color.color_E6423F));
                status = "失败";
            } else {
                view.setImageResource(R.mipmap.recharge_processing);
                statusTv.setTextColor(getResources().getColor(R.color.color_b2b2b2));
                status = "处理中";
            }
        } else if ("3".equals(status)) {
            view.setImageResource(R.mipmap.recharge_failure);
            statusTv.setTextColor(getResources().getColor(R.color.color_E6423F));
            status = "失败";
        } else if ("2".equals(status)) {
            view.setImageResource(R.mipmap.recharge_successful);
            statusTv.setTextColor(getResources().getColor(R.color.color_19AC18));
            status = "成功";
        }
        // Any other code, for example "4", comes back unchanged and the icon and color are left as
        // they were, so the row reads "提现4".
        return status;
    }

    /**
     * 初始化界面
     */
    private void initViews() {  //第一步先获取到无消息的显示框
        noMessageView = findViewById(R.id.ll_pay_details_noMessage);
        //第二步获取到recyclerView直接给它设置线性布局，然后在给他创建一个空的数据集合
        recyclerView = (RecyclerView) findViewById(R.id.rlv_pay_details);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created here rather than in setupAdapter, so the adapter and every later load share one
        // list instance.
        records = new ArrayList<>();
        //设置加载样式
        refreshLayout = (BGARefreshLayout) findViewById(R.id.define_pay_refresh);
        // Registers this activity for the layout's refresh and load-more callbacks, which are
        // handled at the end of the class.
        refreshLayout.setDelegate(this);
        RefreshViewHolder refreshViewHolder = new RefreshViewHolder(this, true, false);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * 刷新空白界面是否显示
     */
    private void refreshEmptyState() {
        // Called after every response, success or failure; an empty list hides the whole refresh
        // layout and shows the no-message view instead.
        if (records.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            noMessageView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            noMessageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载提现消息
     */
    private void loadRecords() {  //请求提现记录
        // Each request asks for one page of 15 records at the current pageIndex.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("mobile", "" + UserPreferences.getUser(getApplicationContext()).mobileNum)
                .add("pageIndex", "" + pageIndex)
                .add("pageSize", "15").build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.tbHgFundOutUrl, params, this,
                new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            //获取到响应的json数组数据
                            JSONArray jsonArray = object.getJSONArray("data");
                            //创建一个空的list集合	用来存放得到的数据	然后在循环遍历将数据放到moneyDetails的实体类中，最后在将这个数据都添加到list集合中。
                            List<MoneyDetails> list = new ArrayList<>();
                            // getJSONArray throws rather than returning null when "data" is
                            // missing or is not an array, so such responses land in the catch
                            // block.
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    MoneyDetails moneyDetails = new MoneyDetails();
                                    moneyDetails.money = getJsonDouble(data, "amount");
                                    // createTime has each "T" replaced by spaces before
                                    // DateUtils.formatTimestamp turns it into the displayed text.
                                    String time = formatTime(data.getString("createTime"));
                                    moneyDetails.time = DateUtils.formatTimestamp(time);
                                    moneyDetails.desc = data.getString("status");
                                    list.add(moneyDetails);
                                }
                            }  //如果是第一页的话把原来的数据给清空掉在将新的数据填充进去然后更新适配器
                            // Page 1 replaces the list and later pages append, e.g. after pages 1
                            // and 2 of 15 rows the list holds 30, and a new page-1 response brings
                            // it back to at most 15.
                            if (pageIndex == 1) {
                                records.clear();
                            }
                            records.addAll(list);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that cannot be parsed rolls the page back in the same way
                            // as a network failure.
                            if (pageIndex >= 1) {
                                pageIndex--;
                            }
                        }
                        // Runs on both the parsed path and the failed-parse path, followed by the
                        // empty-state check.
                        refreshLayout.c();
                        refreshEmptyState();
                    }

                    @Override
                    public void onFailure2(String status, String message) {
                        ToastUtils.show(message);
                        refreshLayout.c();
                        refreshEmptyState();
                        // Undoes the increment made by load-more, e.g. a failed request for page 3
                        // leaves pageIndex at 2; a failed first load leaves it at 0, so the next
                        // load-more asks for page 1 again.
                        if (pageIndex >= 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * 将时间中的T替换为空格
     */
    private String formatTime(String oldTime) {
        // A null time is passed through unchanged.
        if (oldTime != null) {
            oldTime = oldTime.replace("T", "    ");
        }
        return oldTime;
    }

    /**
     * Pull-down refresh does nothing here; only load-more requests data.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    /**
     * 加载下一页
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // new Handler() is tied to the calling thread's Looper; after 1.5 seconds it raises the
        // page number and requests that page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex++;
                loadRecords();
            }
        }, 1500);
        // Returns true on every pull-up, so each one starts another page request.
        return true;
    }
}
