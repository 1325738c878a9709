package com.zm.jinshimall.auxiliary.http;

import a.ab;
import a.e;
import a.f;
import a.p;
import a.w;
import a.z;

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
	private w httpClient;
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

	private SimpleHttpClient() {
		// 获取Handler运行在主线程中
		mainHandler = new Handler();
		httpClient = new w.a_2()
				.a(10, TimeUnit.SECONDS)
				.a();
	}

	public void request(String url, p RequestParams, HttpClientManager.ResultCallback callback){
		requestWithOptions(url, RequestParams, callback,true);
	}

	public void requestWithOptions(final String url, p RequestParams, final HttpClientManager.ResultCallback callback, final boolean logEnabled) {

		if (ScreenUtils.isBusy()){
			return;
		}
		z request;
		if (RequestParams==null) request = new z.a_2().a(url).d();
		else request = new z.a_2().a(url).a(RequestParams).d();
		httpClient.a(request).a(new f() {
			@Override
			public void onFailure(e call, IOException e) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback!=null) {
							callback.onFailure2("1111", ToastUtils.networkError);
						}					}
				});
				LogUtils.error("OkhttpManagerOvertime请求都没成功直接失败了  "+url);
			}

			@Override
			public void onResponse(e call, ab response) {
				final String result=response.h().e();
				if (response!=null&&response.d()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject=new JSONObject( result);
								if(jsonObject.getBoolean("success")){
									callback.onSuccess(jsonObject.toString());
									return;
								}
								if (callback!=null) {
									callback.onFailure2(jsonObject.getString("errorCode"),jsonObject.getString("errorInfo"));
								}
							} catch (Exception e) {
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
							""+response.d()+"   "+result);
					return;
				}
			}
		});
	}



}
