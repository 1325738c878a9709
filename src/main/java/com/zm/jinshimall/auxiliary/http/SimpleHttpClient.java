/*
 * Second OkHttp singleton with its own client and main-thread Handler, offering one request path
 * that unwraps the same JSON envelope as HttpClientManager and reuses its ResultCallback. Unlike
 * HttpClientManager, it has no connectivity precheck and shows no toast; failures are logged and
 * reported with code 1111.
 */
package com.zm.jinshimall.auxiliary.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.Handler;

import com.zm.jinshimall.auxiliary.util.LogUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * http请求。
 */
public class SimpleHttpClient {
	private OkHttpClient httpClient;
	private static volatile SimpleHttpClient instance;
	private static Handler mainHandler;



	/**
	 * 获取唯一实例。单例模式
	 */
	public static SimpleHttpClient getInstance() {
		if (instance == null) {
			synchronized (SimpleHttpClient.class) {
				if (instance == null) {
					instance = new SimpleHttpClient();
				}
			}
		}
		return instance;
	}

	/**
	 * As in HttpClientManager, the Handler binds to the Looper of the thread making the first
	 * getInstance call.
	 */
	private SimpleHttpClient() {
		// 获取Handler运行在主线程中
		mainHandler = new Handler();
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.build();
	}

	public void request(String url, RequestBody requestParams, HttpClientManager.ResultCallback callback){
		requestWithOptions(url, requestParams, callback,true);
	}

	public void requestWithOptions(final String url, RequestBody requestParams, final HttpClientManager.ResultCallback callback, final boolean logEnabled) {

		// Returns silently when busy; the callback never fires.
		if (ScreenUtils.isBusy()){
			return;
		}
		Request request;
		if (requestParams==null) request = new Request.Builder().url(url).build();
		else request = new Request.Builder().url(url).post(requestParams).build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback!=null) {
							callback.onFailure2("1111", ToastUtils.networkError);
						}					}
				});
				// Logged on the OkHttp worker thread, not inside the posted Runnable, so it may
				// print before the callback runs.
				LogUtils.error("OkhttpManagerOvertime请求都没成功直接失败了  "+url);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String result=response.body().string();
				if (response!=null&&response.isSuccessful()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject=new JSONObject( result);
								if(jsonObject.getBoolean("success")){
									// Passes the re-serialized JSONObject, not the raw body, so
									// whitespace and key order can differ from what the server
									// sent.
									callback.onSuccess(jsonObject.toString());
									return;
								}
								if (callback!=null) {
									callback.onFailure2(jsonObject.getString("errorCode"),jsonObject.getString("errorInfo"));
								}
							} catch (Exception e) {
								// Malformed JSON or missing envelope keys end here: the stack
								// trace prints and no callback method runs.
								e.printStackTrace();
							}
						}
					});
				}else {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if (callback!=null) {
								callback.onFailure2("1111", ToastUtils.networkError);
							}						}
					});
					LogUtils.error("OkhttpManagerOvertime请求成功但是返回结果是空的  " +
							""+response.isSuccessful()+"   "+result);
					return;
				}
			}
		});
	}



}
