/*
 * Receives one JsonResult per request, either parsed from the reply or built locally on failure.
 */
package com.branetra.schoolyard.net;

/**
 * 服务器回调接口
 */
public interface HttpCallBack {
	void getResult(JsonResult jsonResult);
}
