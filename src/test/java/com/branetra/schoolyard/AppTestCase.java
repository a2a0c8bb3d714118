package com.branetra.schoolyard;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.db.ChatHelper;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.HttpUtils;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.server.SchoolServer;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.UpdateAgent;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the stand-in for the school's web server (a fresh seed for every
 * test, on the ports the app's settings were pointed at once), a login as a seed user the way
 * LoginFragment does it, and waiting for answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final SchoolServer first = SchoolServer.start(0, 0);
	private static final int HTTP_PORT = Integer.parseInt(first.url().replaceAll(".*:(\\d+)/.*", "$1"));
	static {
		System.setProperty("schoolyard.server.url", first.url());
		System.setProperty("schoolyard.ftp.host", "127.0.0.1");
		System.setProperty("schoolyard.ftp.port", String.valueOf(first.ftpPort()));
	}
	private static SchoolServer running = first;

	protected SchoolServer server;
	private final List<Runnable> requests = new Vector<>();

	@Before
	public void freshServer() throws Exception {
		// async-http 1.4.4 reaches a request's handler only through a WeakReference once the request
		// is done, so a GC before the looper idles would drop the answer: keep the requests
		Field client = HttpUtils.class.getDeclaredField("client");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(null)).setThreadPool(new ThreadPoolExecutor(0, 16, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
			@Override
			public Future<?> submit(Runnable request) {
				requests.add(request);
				return super.submit(request);
			}
		});
		if (running == null) {
			running = SchoolServer.start(HTTP_PORT, first.ftpPort());
		}
		server = running;
	}

	@After
	public void resetApp() throws Exception {
		running.stop();
		running = null;
		MainApp.setLoginUser(null);
		MainApp.setLogin(false);
		MainApp.setChatLogin(false);
		MainActivity.mainActivity = null;
		UpdateAgent.setmIsUpdate(false);
		// the shared database helpers outlive a test's application: start the next one afresh
		for (Class<?> helper : new Class<?>[] { DbHelper.class, ChatHelper.class }) {
			for (Field field : helper.getDeclaredFields()) {
				field.setAccessible(true);
				if (field.getType() == helper) {
					field.set(null, null);
				} else if (field.getType() == AtomicInteger.class) {
					((AtomicInteger) field.get(null)).set(0);
				}
			}
		}
	}

	/** Idles the main looper until the condition holds (server answers arrive there). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Fails if a thread is still running a toast's code (its looper left looping) */
	public static void assertNoToastThreadLeft() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse(frame.getClassName(), frame.getClassName().startsWith(AppUtils.class.getName())
						|| frame.getClassName().startsWith(AbsActivity.class.getName()));
			}
		}
	}

	/** Logs in as LoginFragment does: /Index/login, then the user is stored and made current. */
	protected UserInfo login(String tel, String pwd, String type) {
		RequestParams params = new RequestParams();
		params.add("tel", tel);
		params.add("pwd", pwd);
		params.add("tid", type);
		params.add("source", "1");
		params.add("desc", "");
		final JsonResult[] answer = new JsonResult[1];
		HttpConnect.post("/Index/login", params, result -> answer[0] = result);
		waitFor(() -> answer[0] != null);
		UserInfo user = new Gson().fromJson(answer[0].getData(), UserInfo.class);
		user.setLogintype(type);
		user.setKey(pwd);
		user.setUsername(tel);
		DbHelper.addUserInfo(RuntimeEnvironment.getApplication(), user);
		MainApp.setLoginUser(user);
		MainApp.setLogin(true);
		return user;
	}
}
