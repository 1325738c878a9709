/*
 * Loads candlestick data for one product and period and shows it in a KChartView page. onCreate
 * reads the period and product id from the fragment arguments, and initViews binds the chart to a
 * fresh KChartAdapter. Each time the page becomes visible, loadKLines posts a form request. A
 * successful reply is parsed to JSON and passed to DataLoadTask. That task builds and sorts the
 * candles on a background thread, then on the main thread sets them on the adapter and hides the
 * spinner.
 */
package com.zm.jinshimall.module.trade.kline;

import okhttp3.FormBody;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.PagerFragment;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.ckchart.CandleEntity;
import com.zm.jinshimall.auxiliary.widget.ckchart.ChartUtils;
import com.zm.jinshimall.auxiliary.widget.ckchart.KChartAdapter;
import com.zm.jinshimall.auxiliary.widget.ckchart.KChartView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KLineFragment extends PagerFragment {
    private ProgressBar progressBar;
    private KChartView chartView;
    private KChartAdapter chartAdapter;

    private String chartType;
    private String productId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_professional_kline;
    }

    @Override
    protected void initViews(View rootView) {

        progressBar = (ProgressBar) getContentView().findViewById(R.id.loading_progress);
        chartView = (KChartView) getContentView().findViewById(R.id.ly_professional_kline);
        // chartType and productId come from onCreate's arguments; they stay null if the fragment
        // was created without a bundle or without those keys.
        chartView.setParams(chartType, productId);

        chartAdapter = new KChartAdapter();
        chartView.setAdapter(chartAdapter);
        chartView.setOverScrollRange(ScreenUtils.dp2px(getContext(), 100.0F));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            chartType = bundle.getString("type");
            try {
                productId = bundle.getString("productId");
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPageVisible() {
        super.onPageVisible();
        // Fetches again on every show, so returning to the tab refreshes the candles but also
        // resends the request each time.
        loadKLines();
    }

    @Override
    protected void onPageInvisible() {
        super.onPageInvisible();
    }


    private void loadKLines() {
        progressBar.setVisibility(View.VISIBLE);
        // key and token both derive from the channel id held by AppDataStore; productId and
        // chartType are sent exactly as onCreate stored them.
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getContext()))
                .add("token", AppDataStore.getEncodedChannelId(getContext()))
                .add("productId", productId)
                .add("chartType", chartType)
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.kChartUrl, requestParams, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Parsing is handed to DataLoadTask, so the spinner is hidden only after the
                    // adapter has received the result.
                    showKLines(jsonObject);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure2(String errorCode, String errorMsg) {
                // On failure the spinner is hidden and the chart keeps whatever data it already
                // had.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void showKLines(JSONObject data) {
        // The raw AsyncTask takes Object varargs, so the JSON is wrapped in an array here and cast
        // back in doInBackground.
        new DataLoadTask().execute(new JSONObject[]{data});
    }

    class DataLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            //转化数据
            return parseCandles((JSONObject[]) params);
        }

        @Override
        protected void onPostExecute(Object ret) {
            // Runs on the main thread, so touching the adapter and progress bar here is allowed;
            // ret may be null.
            showCandles((List<CandleEntity>) ret);
        }

        /**
         * Returns null when the reply has no data key or it is not an array. If one entry fails to
         * parse, it returns the candles read so far, unsorted. Example: with four entries where
         * the third lacks close, the first two come back in received order.
         */
        protected List<CandleEntity> parseCandles(JSONObject... params) {
            JSONArray jsonArray;
            List<CandleEntity> newData;
            try {
                jsonArray = (JSONArray) params[0].get("data");
                if (jsonArray == null) return null;
                newData = new ArrayList<>();
            } catch (Exception e) {
                return null;
            }
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CandleEntity candle = new CandleEntity();
                    candle.open = Float.parseFloat(jsonObject.getString("open"));
                    candle.close = Float.parseFloat(jsonObject.getString("close"));
                    candle.high = Float.parseFloat(jsonObject.getString("high"));
                    candle.low = Float.parseFloat(jsonObject.getString("low"));
                    candle.time = jsonObject.getString("time");
                    newData.add(candle);
                }
                ChartUtils.sortCandles(newData);
                return newData;
            } catch (Exception e) {
                // 出错时返回已解析的部分
                return newData;
            }
        }

        protected void showCandles(List<CandleEntity> result) {
            super.onPostExecute(result);
            // Passes the list on as is, including a null from parseCandles.
            chartAdapter.setData(result);
            progressBar.setVisibility(View.GONE);
        }
    }
}
