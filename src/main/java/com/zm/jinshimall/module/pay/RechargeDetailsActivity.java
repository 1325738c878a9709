/*
 * Lists the user's top-up records fifteen at a time, fetched by mobile number, showing each row's
 * status as an icon, a color and text. onCreate must call initViews before initAdapter, because
 * the adapter wraps detailsList and attaches to recyclerView, and both are set up there. Each
 * reply either replaces the list (page 1) or appends to it, then shows the list or the empty view.
 * Loading more raises pageIndex after a delay and sends a new request. A failed request lowers it
 * again, so the same page is asked for next time.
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

public class RechargeDetailsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
  private RecyclerView recyclerView;
  private List<MoneyDetails> detailsList;
  private CommonRecyclerAdapter<MoneyDetails> adapter;
  private View emptyView;
  private BGARefreshLayout refreshLayout;
  /**
   * Page number sent as "pageIndex", starting at 1.
   */
  private int pageIndex = 1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_details);
    initViews();
    initAdapter();
    loadDetails();
  }

  private void initAdapter() {
    adapter = new CommonRecyclerAdapter<MoneyDetails>(this, detailsList, R.layout.activity_pay_details_item) {
      @Override
      public void convert(RecyclerViewHolder holder, MoneyDetails item, int index) {
        TextView moneyView = (TextView) holder.getView(R.id.tv_pay_details_money);
        TextView orderTime = (TextView) holder.getView(R.id.tv_pay_details_time);
        TextView orderStatus = (TextView) holder.getView(R.id.tv_pay_details_desc);
        ImageView statusIcon = (ImageView) holder.getView(R.id.iv_pay_details_desc);
        moneyView.setText("+" + (item.backCode.contains("") ? item.money/100.0 : item.money));
        orderTime.setText(item.time);
        // applyStatusStyle sets the icon and text color as a side effect and returns the text to
        // show.
        orderStatus.setText(""+ applyStatusStyle(item.desc, statusIcon, item.time, orderStatus));
      }
    };
    recyclerView.setAdapter(adapter);
  }

  // Sets icon and text color for the status code; unknown codes are returned unchanged
  public String applyStatusStyle(String code, ImageView statusIcon, String completeTime, TextView statusText) {
    String statusStr = code;
    if ("1".equals(code)) {
      // For status 1 the result depends on DateUtils.isExpired of the formatted time. An expired
      // pending record gets the failure style, and any other gets the processing style.
      if (DateUtils.isExpired(completeTime)) {
        statusIcon.setImageResource(R.mipmap.recharge_failure);
        statusText.setTextColor(getResources().getColor(R.color.color_E6423F));
        statusStr = "";
      } else {
        statusIcon.setImageResource(R.mipmap.recharge_processing);
        statusText.setTextColor(getResources().getColor(R.color.color_b2b2b2));
        statusStr = "";
      }
    } else if ("3".equals(code)) {
      statusIcon.setImageResource(R.mipmap.recharge_failure);
      statusText.setTextColor(getResources().getColor(R.color.color_E6423F));
      statusStr = "";
    } else if ("2".equals(code)) {
      statusIcon.setImageResource(R.mipmap.recharge_successful);
      statusText.setTextColor(getResources().getColor(R.color.color_19AC18));
      statusStr = "";
    }
    return statusStr;
  }

  private void initViews() {
    emptyView = findViewById(R.id.ll_pay_details_noMessage);
    recyclerView = (RecyclerView) findViewById(R.id.rlv_pay_details);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    detailsList = new ArrayList<>();
    refreshLayout = (BGARefreshLayout) findViewById(R.id.define_pay_refresh);
    refreshLayout.setDelegate(this);
    refreshLayout.setRefreshViewHolder(new RefreshViewHolder(this, true, false));
  }

  /**
   * With no rows the refresh layout itself is hidden and only the empty view is shown.
   */
  private void updateEmptyState() {
    if (detailsList.size() > 0) {
      refreshLayout.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
      refreshLayout.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  private void loadDetails() {
    RequestParams rp = new RequestParams.Builder()
        .add("key", AppDataStore.getChannelId(getApplicationContext()))
        .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
        .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
        .add("mobile", "" + UserPreferences.getUser(getApplicationContext()).mobileNum)
        .add("pageIndex", "" + pageIndex)
        .add("pageSize", "15")
        .build();
    HttpClientManager.getInstance().sendRequest(ApiUrls.tbHgFundInUrl, rp, this, new HttpClientManager.ResultCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          JSONObject obj = new JSONObject(result);
          JSONArray array = obj.getJSONArray("data");
          List<MoneyDetails> options = new ArrayList<>();
          if (array != null) {
            for (int i = 0; i < array.length(); i++) {
              JSONObject item = array.getJSONObject(i);
              MoneyDetails details = new MoneyDetails();
              details.money = getJsonDouble(item, "amount");
              details.time = DateUtils.formatTimestamp(indent(item.getString("createTime")));
              details.desc = item.getString("status");
              details.backCode = item.getString("bankCode");
              options.add(details);
            }
          }
          // Page 1 replaces the list and later pages append, so loading page 1 again starts the
          // list over.
          if (pageIndex == 1) {
            detailsList.clear();
          }
          detailsList.addAll(options);
          adapter.notifyDataSetChanged();
        } catch (JSONException e) {
          e.printStackTrace();
          // Page was not loaded, so the next load retries it
          if (pageIndex >= 1) {
            --pageIndex;
          }
        }
        refreshLayout.c();
        // Runs after a good reply and after a parse failure alike, so the empty view always
        // matches the list.
        updateEmptyState();
      }

      @Override
      public void onFailure2(String code, String msg) {
        ToastUtils.show(msg);
        refreshLayout.c();
        updateEmptyState();
        // A failed first load leaves the index at 0, so the next load-more asks for page 1 again.
        if (pageIndex >= 1) {
          --pageIndex;
        }
      }
    });
  }

  /**
   * A null time is returned unchanged and passed on to formatTimestamp.
   */
  private String indent(String timeStamp) {
    if (timeStamp != null) {
      return timeStamp.replace("", "    ");
    }
    return timeStamp;
  }

  @Override
  public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

  }

  @Override
  public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    // Each call schedules one page increase and one request, 1.5 seconds later, on the calling
    // thread's looper. Calls made within the delay each add a page.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        pageIndex++;
        loadDetails();
      }
    }, 1500L);
    return true;
  }
}
