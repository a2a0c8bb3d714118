/*
 * Wraps HttpUtils so callers deal only in JsonResult. Each method sends the request, decodes the
 * reply body to a string, parses it with JsonResult.getJsonResult, and passes the result to the
 * callback. A transport failure, or a parsed result that ValidateUtils.isEmpty rejects, becomes a
 * local result with states "0" and a generic message. The callback therefore gets a result
 * whichever way the request ends, and callers tell the outcomes apart by the states field.
 */
package com.branetra.schoolyard.net;

import android.util.Log;

import com.branetra.schoolyard.utils.ValidateUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 与服务器交互类
 */
public class HttpConnect
{
	/** 失败状态 */
	private static final String FAILURE_STATES = "0";


	/**
	 * Posts params to a path relative to the server base URL.
	 */
	public static void post(String url, RequestParams params, final HttpCallBack callBack)
	{
		HttpUtils.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				Log.i("post", "post请求开始");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				super.onSuccess(statusCode, headers, responseBody);
				// new String(byte[]) decodes with the platform default charset.
				String content = new String(responseBody);
				Log.i("result", content);
				JsonResult jsonResult = JsonResult.getJsonResult(content);
				// An empty parse is handled exactly like a network failure.
				if (ValidateUtils.isEmpty(jsonResult))
				{
					setFailureData(callBack);
				} else
				{
					callBack.getResult(jsonResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				super.onFailure(statusCode, headers, responseBody, error);
				setFailureData(callBack);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				Log.i("post", "post请求完成");
			}
		});
	}


	/**
	 * GET with no parameters. The log tags mark its start and finish.
	 */
	public static void get(String url, final HttpCallBack callBack)
	{
		HttpUtils.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				Log.i("get", "get请求开始");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				super.onSuccess(statusCode, headers, responseBody);
				String content = new String(responseBody);
				Log.i("result", content);
				JsonResult jsonResult = JsonResult.getJsonResult(content);
				if (ValidateUtils.isEmpty(jsonResult))
				{
					setFailureData(callBack);
				} else
				{
					callBack.getResult(jsonResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				super.onFailure(statusCode, headers, responseBody, error);
				setFailureData(callBack);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				Log.i("get", "get请求完成");
			}
		});
	}


	/**
	 * Sends through HttpUtils.post, so the params go out in a POST request body.
	 */
	public static void get(String url, RequestParams params, final HttpCallBack callBack)
	{
		HttpUtils.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				Log.i("get", "get请求开始");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				super.onSuccess(statusCode, headers, responseBody);
				String content = new String(responseBody);
				Log.i("result", content);
				JsonResult jsonResult = JsonResult.getJsonResult(content);
				if (ValidateUtils.isEmpty(jsonResult))
				{
					setFailureData(callBack);
				} else
				{
					callBack.getResult(jsonResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				super.onFailure(statusCode, headers, responseBody, error);
				setFailureData(callBack);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				Log.i("get", "get请求完成");
			}
		});
	}

	/**
	 * 设置请求失败数据源
	 * @param callBack
	 */
	private static void setFailureData(HttpCallBack callBack)
	{
		// Builds a result with states "0" and a fixed message for the user. Data is left unset, so
		// callers must check states before reading data.
		JsonResult jsonResult = new JsonResult();
		jsonResult.setStates(FAILURE_STATES);
		jsonResult.setMsg("数据加载失败，请稍后再试");
		callBack.getResult(jsonResult);
	}
}
