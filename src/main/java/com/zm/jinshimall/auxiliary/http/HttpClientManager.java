/*
 * Sends HTTP calls through one shared OkHttp client and hands results back, through a Handler, on
 * the thread that first created the singleton. Both sendRequest overloads funnel into
 * sendRequestShowingErrors, which checks busy state and connectivity and builds a GET or POST. It
 * routes the outcome to deliverResult or deliverFailedStatus, and deliverResult unwraps a JSON
 * envelope whose success flag picks onSuccess or onFailure2. requestSimple skips the connectivity
 * check and the envelope, passing any successful body through unchanged. Locally generated
 * failures use the code 1111.
 */
package com.zm.jinshimall.auxiliary.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Activity;
import android.os.Handler;

import com.sobot.chat.core.http.OkHttpUtils;
import com.zm.jinshimall.auxiliary.util.LogUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求。
 * 
 */
public class HttpClientManager {
	private OkHttpClient httpClient;
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile HttpClientManager instance;
	/**
	 * Static yet assigned in the constructor, which runs once, so it stays bound to the Looper of
	 * the thread that first called getInstance.
	 */
	private static Handler mainHandler;

	/**
	 * 取消请求。
	 * 
	 * @param activity
	 *            当前Activity。
	 */
	public static void cancelRequests(Activity activity) {
		OkHttpUtils.getInstance().cancelTag(activity);
	}

	/**
	 * 获取唯一实例。单例模式
	 */
	public static HttpClientManager getInstance() {
		if (instance == null) {
			synchronized (HttpClientManager.class) {
				if (instance == null) {
					instance = new HttpClientManager();
				}
			}
		}
		return instance;
	}

	/**
	 * new Handler() takes the current thread's Looper and throws if that thread has none, so the
	 * first getInstance call must happen on the main thread for callbacks to reach the UI thread.
	 */
	private HttpClientManager() {
		// 获取Handler运行在主线程中
		mainHandler = new Handler();
		// Only the connect timeout is set; read and write timeouts keep the OkHttp defaults.
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * 回调请求结果接口
	 */
	public interface ResultCallback {
		void onSuccess(String response);
		void onFailure2(String code, String msg);
	}

	/**
	 * 发送请求,带有activity上下文,activity作为请求的tag。
	 *  @param url            请求地址
	 * @param requestParams      请求参数
	 * @param activity       请求的activity
	 * @param callback       请求结果回调
	 */
	public void sendRequest(String url, RequestBody requestParams,
							Activity activity, ResultCallback callback) {
		sendRequestShowingErrors(url, requestParams, activity, callback, false);
	}

	public void sendRequest(String url, RequestBody requestParams,
							ResultCallback callback) {
		sendRequestShowingErrors(url, requestParams,null, callback, false);
	}

	//参数加上是否提示请求异常
	public void sendRequestShowingErrors(String url, RequestBody requestParams,
										 Activity activity, final ResultCallback callback,final boolean showErrors) {
		// When busy, returns without calling the callback at all, so a caller waiting on it gets
		// no answer.
		if (ScreenUtils.isBusy()){
			return;
		}
		if(!ToastUtils.isNetworkAvailable()){
			if(showErrors){
				ToastUtils.show(ToastUtils.networkError);
			}
			if (callback!=null){
				callback.onFailure2("1111", ToastUtils.networkError);
			}
			return;
		}
		Request request;
		try {
			// A null body means GET and any body means POST; a non-null activity is attached as
			// the request tag.
			if (requestParams==null) {
				if(activity==null)request=new Request.Builder().url(url).build();
				else request=new Request.Builder().url(url).tag(activity).build();
			}else {
				if(activity==null)request=new Request.Builder().url(url).post(requestParams).build();
				else request=new Request.Builder().url(url).post(requestParams).tag(activity).build();
			}
		}catch (Exception e){
			// A malformed url makes the builder throw; the toast is shown and, unlike the other
			// failures, the callback is never invoked.
			ToastUtils.show("");
			return;
		}
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailedStatus(callback, url, showErrors);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Runs on an OkHttp worker thread; the body can be read only once, so it is kept
				// in result for the posted Runnable.
				final String result=response.body().string();
				if (response!=null&&response.isSuccessful()) {
					deliverResult(result, callback, url, showErrors);
				}else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(showErrors){
								LogUtils.error(url+"  这里是请求成功但是返回结果是空的  "+response.isSuccessful()+"   "+result);
								ToastUtils.show(ToastUtils.networkError);
							}
							if (callback!=null) {
								callback.onFailure2("1111", ToastUtils.networkError);
							}
						}
					});
				}
			}
		});
	}
	/**
	 * Unlike sendRequestShowingErrors, skips the connectivity check and the JSON envelope: any 2xx
	 * body goes to onSuccess as is, and both network and HTTP failures report code 1111 with an
	 * empty message.
	 */
	public void requestSimple(String url, final RequestBody requestParams, final ResultCallback callback) {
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
							callback.onFailure2("1111", "");
						}					}
				});
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				final String result=response.body().string();
				if (response!=null&&response.isSuccessful()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback!=null) {
								callback.onSuccess(result);
							}
						}
					});
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback!=null) {
							callback.onFailure2("1111", "");
						}
					}
				});
			}
		});
	}
	/**
	 * 分装返回请求结果的方法。
	 */
	private void deliverResult(final String result,
							   final ResultCallback callback,final String url,final boolean logEnabled) {
		// 因为UI操作不能放到子线程中，所以这里通过Handler运行在主线程中，直接更新UI。
		// 返回请求结果，调用重写接口方法。
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					try {
						// Example: {"success":false,"errorCode":"E1","errorInfo":"x"} leads to
						// onFailure2("E1", "x"); a body that is not JSON, or that lacks success or
						// the error keys, throws JSONException and no callback method runs.
						JSONObject jsonObject=new JSONObject( result);
						if(jsonObject.getBoolean("success")){
							if(logEnabled){
								LogUtils.debug(url+""+result);
							}
							callback.onSuccess(result);
							return;
						}
						if(logEnabled){
							LogUtils.error(url+"请求结果是错的    "+result);
						}
						callback.onFailure2(jsonObject.getString("errorCode"),jsonObject.getString("errorInfo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Handles a transport failure with no response at all; the toast appears only when logEnabled
	 * is true, while a non-null callback gets code 1111 with the network-error text.
	 */
	private void deliverFailedStatus(final ResultCallback callback,final String url,final boolean logEnabled) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(logEnabled){
					LogUtils.error("这里是请求都没成功直接失败了  "+url);
					ToastUtils.show(ToastUtils.networkError);
				}
				if (callback != null) {
					callback.onFailure2("1111", ToastUtils.networkError);
				}
			}
		});
	}

	
}
