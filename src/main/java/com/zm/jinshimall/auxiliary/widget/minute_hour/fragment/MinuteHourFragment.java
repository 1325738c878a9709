/*
 * Shows a minute-line price chart for one product and refreshes it every minute while its page is
 * visible. Becoming visible posts refreshTask on the main-thread Handler, and becoming invisible
 * removes it. Each request sends the channel key, token, chart type and productId. A successful
 * response is parsed off the main thread by MinuteDataLoader inside ParseTask, and the result is
 * then handed to MinuteHourView together with the stored previous close. The loader's record list
 * is also read by the failure path to decide whether to show the disconnection overlay.
 */
package com.zm.jinshimall.auxiliary.widget.minute_hour.fragment;

import network.RequestParams;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.PagerFragment;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.http.SimpleHttpClient;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.auxiliary.widget.minute_hour.loader.MinuteDataLoader;
import com.zm.jinshimall.auxiliary.widget.minute_hour.views.CrossView;
import com.zm.jinshimall.auxiliary.widget.minute_hour.views.MinuteHourView;

import org.json.JSONObject;

public class MinuteHourFragment extends PagerFragment {

	private String productId;
	private MinuteHourView chartView;

	private ProgressBar loadingProgress;
	private CrossView crossView;

	private MinuteDataLoader dataLoader;

	private ViewGroup disconnectionLayout;
	private Handler handler = new Handler();

	/**
	 * Previous close, read from SharedPrefs under productId + "close" with 0 as the default; it is
	 * the baseline for change ratios and for the chart.
	 */
	private double closePrice;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_minute_line;
	}

	@Override
	protected void initViews(View view) {
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments productId stays null, and that null then goes into the prefs key and
		// the request.
		if (getArguments() != null) {
			productId = getArguments().getString("productId");
		}
	}

	private void initView() {
		closePrice = SharedPrefs.getFloat(rootView.getContext(), productId + "close", 0f).floatValue();
		dataLoader = new MinuteDataLoader();
		chartView = (MinuteHourView) getContentView().findViewById(R.id.minute_hour_view);
		crossView = (CrossView) getContentView().findViewById(R.id.cross_view);
		// The chart gets the cross overlay so it can pass touch positions to it.
		chartView.setCrossView(crossView, productId);
		disconnectionLayout = (ViewGroup) getContentView().findViewById(R.id.rl_internet_disconnection);
		loadingProgress = (ProgressBar) getContentView().findViewById(R.id.loading_progress);
		TextView netErrorText = (TextView) getContentView().findViewById(R.id.tv_net_error);
		netErrorText.setText("网络无法连接,点击重新加载");
		// The retry button issues a single request; it does not restart the timed loop.
		getContentView().findViewById(R.id.refresh_minute_line_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	@Override
	protected void onPageVisible() {
		super.onPageVisible();
		// Runs the first request at once; refreshTask then reschedules itself.
		handler.post(refreshTask);
	}

	@Override
	protected void onPageInvisible() {
		super.onPageInvisible();
		// Stops the self-posting chain; without this the minute refresh would keep running while
		// the page is hidden.
		handler.removeCallbacks(refreshTask);
	}

	// 每分钟刷新一次数据
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			requestData();
			// Schedules the next run 60,000 ms after this one only starts the asynchronous
			// request, so the interval does not wait for the response.
			handler.postDelayed(this, 60 * 1000);
		}
	};

	private synchronized void requestData() {
		loadingProgress.setVisibility(View.VISIBLE);
		// Re-read on every request so that a close stored since the view was built is used by the
		// next parse.
		closePrice = SharedPrefs.getFloat(rootView.getContext(), productId + "close", 0f).floatValue();
		RequestParams params = new RequestParams.Builder()
		.add("key", AppDataStore.getChannelId(getContext()))
		.add("token", AppDataStore.getEncodedChannelId(getContext()))
		.add("chartType", "1")
		.add("productId", productId)
		.build();
		SimpleHttpClient.getInstance()
				.request(ApiUrls.kChartUrl, params, new HttpClientManager.ResultCallback() {
					@Override
					public void onSuccess(String responseStr) {
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							handleResponse(jsonObject);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure2(String code, String msg) {
						// The overlay appears only when nothing has been loaded yet; otherwise the
						// older chart stays on screen.
						if (dataLoader.getRecords().size() == 0) {
							disconnectionLayout.setVisibility(View.VISIBLE);
						}

						loadingProgress.setVisibility(View.GONE);
					}

				});
	}

	private void handleResponse(JSONObject response) {
		ParseTask task = new ParseTask();
		task.execute(response);
	}

	/**
	 * doInBackground parses on a worker thread, and onPostExecute runs updateChart back on the
	 * main thread, where views may be touched.
	 */
	class ParseTask extends AsyncTask<JSONObject, Void, Void> {
		@Override
		protected Void doInBackground(JSONObject... jsonObjects) {
			return parseInBackground(jsonObjects);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			updateChart(aVoid);
		}

		protected Void parseInBackground(JSONObject... jsonObjects) {
			try {
				JSONObject response = jsonObjects[0];
				// Uses the closePrice field as it stands when the worker runs.
				dataLoader.parseResponse(response, productId, closePrice);
			} catch (Exception e) {
			}
			return null;
		}

		protected void updateChart(Void aVoid) {
			super.onPostExecute(aVoid);
			// Passes the loader's own lists, so the chart reads the same objects that a later
			// parse clears and refills.
			chartView.setData(dataLoader.getRecords(), productId, dataLoader.getTimes(), closePrice);
			disconnectionLayout.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		}
	}
}
