/*
 * Parses the server's {states, msg, data} wrapper and keeps data as raw JSON text for the caller
 * to parse into its own type.
 */
package com.branetra.schoolyard.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据 {states, msg, data}
 */
public class JsonResult {

	/** "1" 成功 */
	private String states;
	private String msg;
	/** data 字段的原始 JSON 文本（对象、数组或字符串），没有时为 null */
	private String data;

	/**
	 * 解析服务器返回内容；不是 JSON 对象时返回 null。
	 */
	public static JsonResult getJsonResult(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JsonResult result = new JsonResult();
			// optString gives "" when a key is missing, so states and msg are never null after
			// parsing.
			result.states = obj.optString("states");
			result.msg = obj.optString("msg");
			Object data = obj.opt("data");
			// For example, "data":[1,2] becomes "[1,2]", while a missing or JSON null data becomes
			// null.
			result.data = (data == null || data == JSONObject.NULL) ? null : data.toString();
			return result;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

}
