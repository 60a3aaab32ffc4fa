/*
 * Runs one request through a Dalvenix instance on a new background thread and reports the outcome
 * to a RequestListener. The Dalvenix instance is given once in the constructor. Each request call
 * starts its own thread, so several requests can run at once. Callbacks run on those worker
 * threads and never on the caller's thread.
 */
package com.dalvenix.net;

import android.content.Context;

import java.io.IOException;

/**
 * 调用微博接口的类 使用方法：
 * 
 * <pre>
 * AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
 * weiboRunner.request(Context, url, params, httpMethod, new
 * 			RequestListener() {
 * 				public void onComplete(String response) {
 * 					// do something
 * 				}
 * 
 * 			});
 * </pre>
 */
public class AsyncWeiboRunner {

	Dalvenix mWeibo;
	
	public AsyncWeiboRunner(Dalvenix weibo) {
		mWeibo = weibo;
	}
	
	/**
	 * 请求接口方法
	 * @param url 接口地址
	 * @param params 请求参数
	 * @param httpMethod 参数提交方式：GET、POST
	 * @param listener 请求监听类
	 */
	public void request(final Context context, final String url,
			final Parameters params, final String httpMethod, final RequestListener listener) {

		// A fresh thread is started on every call. Nothing queues or limits concurrent requests,
		// and the thread is not kept, so it cannot be cancelled.
		new Thread() {
			@Override
			public void run() {
				try {
					// The token passed is the access token held by mWeibo at the moment the thread
					// runs, not when request was called.
					String resp = mWeibo.request(context,url, params,
							httpMethod,mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (DalvenixException e) {
					// Only DalvenixException is caught here, so onIOException is never invoked by
					// this method.
					listener.onError(e);
				}
			}
			
		}.start();
	}
	
	/**
	 * 请求回调接口
	 *
	 */
	public interface RequestListener{
		
		/**
		 * 请求成功结束后的回调，在请求线程中执行
		 * @param response
		 */
		public void onComplete(String response);
		
		
		/**
		 * 请求发生I/O错误后的回调，在请求线程中执行
		 * @param e
		 */
		public void onIOException(IOException e);
		
		
		/**
		 * 请求发生weiboException后的回调，在请求线程中执行
		 * @param e
		 */
		public void onError(DalvenixException e);
	}
}
