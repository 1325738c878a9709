/*
 * Lets the user pick a top-up amount and a payment channel, fetching both lists from the server at
 * start, then starts the chosen payment when the next button is tapped. onCreate wires the views
 * before loading anything, because the request callbacks fill moneyList and payTypes, which
 * initViews created. The selection is held in two index fields: the server's checked flags set
 * them and taps change them. The amount grid restyles every cell on each change. One payment
 * branch fetches a code URL and hands it through resultHandler to RechangeWebActivity, another
 * opens the bank card page, and a third calls AlipayPayment.
 */
package com.zm.jinshimall.module.pay;

import network.RequestParams;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.util.ListViewUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.ui.TitleBar;
import com.zm.jinshimall.module.pay.adapter.RechargeAdapter;
import com.zm.jinshimall.module.pay.entity.PayType;
import com.zm.jinshimall.module.pay.entity.Recharge;
import com.zm.jinshimall.module.pay.payment.AlipayPayment;
import com.zm.jinshimall.module.pay.payment.RechargePayment;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Used as the what of the message posted to resultHandler. handleMessage does not check it.
   */
  private static final int RESULT = 1001;
  private TextView moneyDescView;
  private TextView balanceView;
  private TextView nextButton;
  private RecyclerView moneyRecyclerView;

  private CommonRecyclerAdapter<Recharge> moneyAdapter;
  private List<Recharge> moneyList;
  private Drawable selectedIcon;
  private Drawable unselectedIcon;
  private Drawable unionPayIcon;
  private Drawable alipayIcon;
  private Drawable wechatIcon;
  private ListView payTypeListView;
  private List<PayType> payTypes;
  /**
   * Index into the filtered payTypes list. It is first set from the server's checked flag, then by
   * taps in the pay type list.
   */
  private int selectedPayTypeIndex = 0;
  /**
   * Index into moneyList, set from the server's checked flag and then by taps in the grid. convert
   * compares it with each cell's position.
   */
  private int selectedMoneyIndex = 0;
  private RechargeAdapter payTypeAdapter;
  private String rechargeType;
  /**
   * Set asynchronously by fetchPublicIp in onCreate. It stays null until that callback runs, and
   * the first payment branch refuses to go on while it is null.
   */
  private String userIp;

  // Opens the payment page returned by the server
  @SuppressLint("HandlerLeak") private Handler resultHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // msg.obj is the codeUrl string from the payment reply. rechargeType is passed along so the
      // web activity can choose how to load it.
      String code = (String) msg.obj;
      Intent intent = new Intent(RechargeActivity.this, RechangeWebActivity.class);
      intent.putExtra("html", "" + code);
      intent.putExtra("type", rechargeType);
      startActivity(intent);
      // This activity finishes, so going back from the web page skips the selection screen.
      finish();
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recharge_activity);
    initViews();
    loadDrawables();
    loadRechargeOptions();
    loadPayTypes();
    loadBalance();
    // The IP is needed only by the first payment branch in onClick.
    RechargePayment.fetchPublicIp(new RechargePayment.IpCallback() {
      @Override
      public void onIpReceived(String ip) {
        userIp = ip;
      }
    });
  }

  public void loadBalance() {
    UserRequests.getBalance(getApplicationContext(), this, new UserRequests.BalanceCallback() {
      @Override
      public void onSuccess(double balance) {
        balanceView.setText("" + formatNumber(balance));
      }
    });
  }

  private void loadPayTypes() {
    RequestParams rp = new RequestParams.Builder()
        .add("key", AppDataStore.getChannelId(this))
        .add("token", AppDataStore.getEncodedChannelId(this))
        .add("groupid", "2")
        .build();
    HttpClientManager.getInstance().sendRequest(ApiUrls.findPayChannelUrl, rp, this, new HttpClientManager.ResultCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          JSONObject obj = new JSONObject(result);
          JSONArray array = obj.getJSONArray("data");
          // A missing "data" array throws and is caught below. An empty one leaves the earlier pay
          // types and adapter as they were.
          if (array != null && array.length() > 0) {
            List<PayType> payStyles = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
              JSONObject item = array.getJSONObject(i);
              PayType type = new PayType();
              type.channelName = item.getString("channelName");
              type.state = item.getInt("state");
              // Here the index points into the full server list, not into payTypes. If several
              // entries are checked, the last one wins.
              if (item.getInt("cheked") == 1) {
                selectedPayTypeIndex = i;
              }
              payStyles.add(type);
            }
            // Only channels with state 1 are kept, so positions shift. For states [0,1,1] with the
            // third entry checked, index 2 in the server list becomes 1 in payTypes.
            payTypes.clear();
            if (payStyles != null && payStyles.size() > 0) {
              for (int i = 0; i < payStyles.size(); i++) {
                if (payStyles.get(i).state == 1) {
                  payTypes.add(payStyles.get(i));
                }
              }
            }
            // Maps the checked entry to its position in the filtered list. indexOf gives -1 when
            // it finds no match, and max turns that into 0. If no entry was checked, the index
            // keeps its earlier value, which is 0 on the first load.
            selectedPayTypeIndex = Math.max(0, payTypes.indexOf(payStyles.get(selectedPayTypeIndex)));
            payTypeAdapter = new RechargeAdapter(payTypeListView.getContext(), payTypes);
            payTypeListView.setAdapter(payTypeAdapter);
            payTypeAdapter.setSelectedIndex(selectedPayTypeIndex);
            payTypeAdapter.notifyDataSetChanged();
            // Runs after setAdapter, so the height is measured from the new pay type rows.
            ListViewUtils.setListViewHeightBasedOnChildren(payTypeListView);
            // A new adapter is built on every load, so the tap listener has to be attached again
            // each time.
            payTypeAdapter.setListener(payTypeClickListener);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onFailure2(String code, String msg) {
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  private void loadDrawables() {
    selectedIcon = getResources().getDrawable(R.mipmap.recharge_select);
    selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
    unselectedIcon = getResources().getDrawable(R.mipmap.recharge_noselect);
    // Bounds are taken from selectedIcon, so both selection icons draw at the same size.
    unselectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
    unionPayIcon = getResources().getDrawable(R.mipmap.recharge_unionpay);
    unionPayIcon.setBounds(0, 0, unionPayIcon.getMinimumWidth(), unionPayIcon.getMinimumHeight());
    alipayIcon = getResources().getDrawable(R.mipmap.recharge_alipay);
    alipayIcon.setBounds(0, 0, alipayIcon.getMinimumWidth(), alipayIcon.getMinimumHeight());
    wechatIcon = getResources().getDrawable(R.mipmap.recharge_wechat);
    wechatIcon.setBounds(0, 0, wechatIcon.getMinimumWidth(), wechatIcon.getMinimumHeight());
  }

  private void initViews() {
    moneyDescView = (TextView) findViewById(R.id.tv_recharge_money_desc);
    balanceView = (TextView) findViewById(R.id.tv_recharge_balance);
    nextButton = (TextView) findViewById(R.id.tv_recharge_next);
    titleBar = (TitleBar) findViewById(R.id.activity_recharge_titlebar);
    titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(balanceView.getContext(), RechargeDetailsActivity.class));
      }
    });
    nextButton.setOnClickListener(this);

    payTypeListView = (ListView) findViewById(R.id.recharge_pay_type_listView);
    payTypes = new ArrayList<>();

    moneyRecyclerView = (RecyclerView) findViewById(R.id.rlv_recharge);
    // Amounts are laid out in a grid of two columns.
    moneyRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    moneyList = new ArrayList<>();
    moneyAdapter = new CommonRecyclerAdapter<Recharge>(this, moneyList, R.layout.activity_recharge_money_item) {
      @Override
      public void convert(RecyclerViewHolder holder, Recharge item, int index) {
        View frameLayout = holder.getView(R.id.fl_recharge_money_bg);
        TextView moneyUnit = (TextView) holder.getView(R.id.tv_recharge_money_dw);
        TextView moneyDesc = (TextView) holder.getView(R.id.tv_recharge_money_item_desc);
        TextView rechargeMoney = (TextView) holder.getView(R.id.tv_recharge_money_item_money);
        // The bonus shows only when isFlag is the string "false" and the bonus is above zero. Any
        // other isFlag value hides it.
        if ("false".equals(item.show) && item.sendMoney > 0) {
          moneyDesc.setText("" + item.sendMoney);
          moneyDesc.setVisibility(View.VISIBLE);
        } else {
          moneyDesc.setVisibility(View.GONE);
        }
        rechargeMoney.setText("" + item.money);

        // Binding the selected cell also writes that option's remark into the shared description
        // view, so the description follows the selection.
        if (selectedMoneyIndex == index) {
          frameLayout.setBackgroundResource(R.mipmap.recharge_money_select);
          moneyUnit.setTextColor(getResources().getColor(R.color.color_DEA34C));
          rechargeMoney.setTextColor(getResources().getColor(R.color.color_DEA34C));
          moneyDescView.setText(item.remark);
        } else {
          frameLayout.setBackgroundResource(R.drawable.home_tv_background_black_rounded_corners);
          moneyUnit.setTextColor(getResources().getColor(R.color.color_333333));
          rechargeMoney.setTextColor(getResources().getColor(R.color.color_333333));
        }
      }
    };
    moneyAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
      @Override
      public void onItemClick(View v, int pos) {
        // Every cell is rebound, which clears the old cell's style and updates the remark.
        selectedMoneyIndex = pos;
        moneyAdapter.notifyDataSetChanged();
      }
    });
    moneyRecyclerView.setAdapter(moneyAdapter);
  }

  private void loadRechargeOptions() {
    RequestParams rp = new RequestParams.Builder()
        .add("key", AppDataStore.getChannelId(getApplicationContext()))
        .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
        .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
        .add("userId", "" + UserPreferences.getUser(getApplicationContext()).userId)
        .build();

    HttpClientManager.getInstance().sendRequest(ApiUrls.pagAmountUrl, rp, this, new HttpClientManager.ResultCallback() {
      @Override
      public void onSuccess(String result) {
        try {
          JSONObject obj = new JSONObject(result);
          JSONArray array = obj.getJSONArray("data");
          if (array != null && array.length() > 0) {
            List<Recharge> options = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
              JSONObject item = array.getJSONObject(i);
              Recharge option = new Recharge();
              option.money = item.getInt("amount");
              option.sendMoney = item.getDouble("giveAmount");
              option.show = item.getString("isFlag");
              option.remark = item.getString("remark");
              // The last option flagged as checked becomes the default amount. If none is flagged,
              // the earlier index stays.
              if (item.getInt("checked") == 1) {
                selectedMoneyIndex = i;
              }
              options.add(option);
            }
            // The list is refilled in place rather than reassigned, because moneyList is the list
            // given to moneyAdapter's constructor.
            moneyList.clear();
            moneyList.addAll(options);
            moneyAdapter.notifyDataSetChanged();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onFailure2(String code, String msg) {
      }
    });
  }

  private RechargeAdapter.OnPayTypeSelectListener payTypeClickListener = new RechargeAdapter.OnPayTypeSelectListener() {
    @Override
    public void onPayTypeSelected(int position) {
      // Tapping the channel that is already selected does nothing.
      if (position != selectedPayTypeIndex) {
        selectedPayTypeIndex = position;
        payTypeAdapter.setSelectedIndex(selectedPayTypeIndex);
        payTypeAdapter.notifyDataSetChanged();
      }
    }
  };
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_recharge_next:
        // Ignores the tap before either list has loaded, or if the amount index is past the end of
        // the list.
        if (payTypes == null || payTypes.size() == 0 || moneyList.size() <= selectedMoneyIndex) {
          return;
        }
        // Disabled to block repeat taps. The branches below enable it again on their own paths,
        // some only from a callback.
        nextButton.setEnabled(false);
        if (payTypes.get(selectedPayTypeIndex).channelName.contains("")) {
          // Without the public IP no request is sent and the tap is undone, so the user can press
          // again after fetchPublicIp has answered.
          if (userIp == null) {
            nextButton.setEnabled(true);
            return;
          }
          RechargePayment.startRecharge(getApplicationContext(), moneyList.get(selectedMoneyIndex).money, userIp, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
              try {
                JSONObject obj = new JSONObject(result);
                // codeUrl reaches RechangeWebActivity as its "html" extra by way of resultHandler.
                String url = obj.getJSONObject("data").getString("codeUrl");
                rechargeType = "url";
                resultHandler.sendMessage(resultHandler.obtainMessage(RESULT, url));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // Also reached after a parse error, so a malformed reply opens no page but still
              // enables the button again.
              nextButton.setEnabled(true);
            }
            @Override
            public void onFailure2(String code, String msg) {
              nextButton.setEnabled(true);
              ToastUtils.show(msg);
            }
          });
        } else if (payTypes.get(selectedPayTypeIndex).channelName.contains("")) {
          // Already ensured by the check at the top. The bank card page receives the chosen amount
          // in its "money" extra.
          if (moneyList != null && moneyList.size() > selectedMoneyIndex) {
            Intent intent = new Intent(this, BankCardRechargeActivity.class);
            intent.putExtra("money", moneyList.get(selectedMoneyIndex).money);
            startActivity(intent);
          }
          nextButton.setEnabled(true);
        } else if (payTypes.get(selectedPayTypeIndex).channelName.contains("")) {
          // Both Alipay outcomes only enable the button again. The shown balance is not reloaded
          // here.
          AlipayPayment.payByAlipay(moneyList.get(selectedMoneyIndex).money, this, new AlipayPayment.AlipayCallback() {
            @Override
            public void onPaySuccess() {
              nextButton.setEnabled(true);
            }
            @Override
            public void onPayFailure() {
              nextButton.setEnabled(true);
            }
          });
        }
        break;
      default:
        break;
    }
  }
}
