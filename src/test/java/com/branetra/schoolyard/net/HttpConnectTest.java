/*
 * Checks the JsonResult that HttpConnect gives its callback from the test server. States and msg
 * arrive as sent, and data stays raw JSON text, or plain text when it is a string. A non-JSON body
 * and an HTTP error both give one fixed failure result. Results arrive on the callback, so each
 * call parks its result in a one-slot array and polls with waitFor until it is set.
 */
package com.branetra.schoolyard.net;

import static org.junit.Assert.*;

import com.branetra.schoolyard.AppTestCase;
import com.branetra.schoolyard.entity.UserInfo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.nio.file.Files;

import org.junit.Test;

/** Issue 3: JsonResult as HttpConnect hands it to the screens. */
public class HttpConnectTest extends AppTestCase {

	private static JsonResult post(String url, String... params) {
		RequestParams p = new RequestParams();
		// Params come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2) {
			p.add(params[i], params[i + 1]);
		}
		JsonResult[] answer = new JsonResult[1];
		HttpConnect.post(url, p, result -> answer[0] = result);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	@Test
	public void answersAreParsedWithDataAsRawJson() {
		JsonResult ok = post("/Index/login", "tel", "13800000001", "pwd", "123456", "tid", "1");
		assertEquals("1", ok.getStates());
		assertEquals("张小明", new Gson().fromJson(ok.getData(), UserInfo.class).getName());

		JsonResult wrong = post("/Index/login", "tel", "13800000001", "pwd", "1", "tid", "1");
		assertEquals("0", wrong.getStates());
		assertEquals("密码错误", wrong.getMsg());
		// a string stays plain text for the screens to show
		assertEquals("用户不存在", post("/Index/getInfo", "id", "999").getData());
	}

	@Test
	public void badBodyOrHttpErrorGivesTheFailureResult() throws Exception {
		// An HTML body served under /Uploads/ and an unknown path must both give the same failure
		// result.
		Files.write(server.filesDir().resolve("bad.txt"), "<html>500</html>".getBytes());
		for (String url : new String[] { "/Uploads/bad.txt", "/Nowhere/none" }) {
			JsonResult[] answer = new JsonResult[1];
			HttpConnect.get(url, result -> answer[0] = result);
			waitFor(() -> answer[0] != null);
			assertEquals("0", answer[0].getStates());
			assertEquals("数据加载失败，请稍后再试", answer[0].getMsg());
		}
	}
}
