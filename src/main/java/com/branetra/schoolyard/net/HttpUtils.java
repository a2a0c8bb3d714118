/*
 * Holds a single AsyncHttpClient shared by all requests sent through this class, and turns
 * relative paths into full URLs by prefixing Configs.SERVER_URL. Each public method sends its
 * request asynchronously and then logs only the full URL, never the parameter values. The bare
 * post(String, handler) is the exception: it neither prefixes nor logs.
 */
package com.branetra.schoolyard.net;

import android.util.Log;

import com.branetra.schoolyard.configs.Configs;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求工具类
 * 
 */
public class HttpUtils
{
    /**
     * Static, so the timeout and any other settings apply to every request. The static block sets
     * the timeout once, when the class loads.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    static
    {
        // 20 seconds; the value is in milliseconds.
        client.setTimeout(20000);
    }

    /**
     * get请求
     * @param urlString
     *            资源路径
     * @param res
     *            数据响应
     */
    public static void get(String urlString, AsyncHttpResponseHandler res)
    {
        client.get(getAbsoluteUrl(urlString), res);
        logParams(urlString);
    }

    /**
     * get请求
     * @param urlString
     *            资源路径
     * @param params
     *            请求参数集合
     * @param res
     *            数据响应
     */
    public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res)
    {
        client.get(getAbsoluteUrl(urlString), params, res);
        logParams(urlString, params);
    }

    /**
     * get请求
     * @param urlString
     *            资源路径
     * @param res
     *            JSON数据响应
     */
    public static void get(String urlString, JsonHttpResponseHandler res)
    {
        client.get(getAbsoluteUrl(urlString), res);
        logParams(urlString);
    }

    /**
     * post请求
     * @param urlString
     *            资源路径
     * @param params
     *            请求参数集合
     * @param res
     *            数据响应
     */
    public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res)
    {
        client.post(getAbsoluteUrl(urlString), params, res);
        logParams(urlString, params);
    }

    public static void post(String urlString, AsyncHttpResponseHandler res)
    {
        // Unlike the other methods, this one uses the URL as given, without the SERVER_URL prefix,
        // and logs nothing, so callers must pass a full URL.
        client.post(urlString, res);
    }

    /**
     * 拼装请求路径
     * @param relativeUrl
     *            资源相对路径
     * @return 资源绝对路径
     */
    private static String getAbsoluteUrl(String relativeUrl)
    {
        // Plain concatenation, with nothing added or trimmed: "/Demand/grouplist" yields
        // SERVER_URL followed directly by "/Demand/grouplist", so the separating slash must come
        // from only one of the two sides.
        return Configs.SERVER_URL + relativeUrl;
    }
    
    /**
     * 将请求路径转化为字符串（不输出请求参数的值）
     * @param urlString
     *            资源路径
     * @param params
     *            请求参数集合
     */
    private static void logParams(String urlString, RequestParams params)
    {
        // params is accepted but never read, so parameter values stay out of the log.
        Log.i("logParams", getAbsoluteUrl(urlString));
    }
    
    /**
     * 将请求路径转化为字符串
     * @param urlString
     *            资源路径
     */
    private static void logParams(String urlString)
    {
        Log.i("logParams", getAbsoluteUrl(urlString));
    }
}
