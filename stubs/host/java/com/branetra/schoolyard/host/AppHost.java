package com.branetra.schoolyard.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.LoginActivity;
import com.branetra.schoolyard.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start program: the stand-in for the phone. Nothing here runs on a device, so Robolectric is
 * the Android the app runs on. It starts the stand-in for the school's web server (with its FTP
 * server), points the app's settings at it, opens the launcher activity and prints what the login
 * screen shows. The chat server (Prosody) is started before, by prosody/setup.sh.
 */
public class AppHost {

	public static void main(String[] args) throws Exception {
		SchoolServer server = SchoolServer.start(0, 0);
		System.setProperty("schoolyard.server.url", server.url());
		System.setProperty("schoolyard.ftp.host", "127.0.0.1");
		System.setProperty("schoolyard.ftp.port", String.valueOf(server.ftpPort()));
		Result result = JUnitCore.runClasses(LoginScreen.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Opens LoginActivity as the launcher does and prints its tabs, fields and button. */
	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35)
	public static class LoginScreen {
		@Test
		public void show() {
			LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			System.out.println("== " + activity.getString(R.string.app_name));
			ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.rg_nav_content);
			for (int i = 0; i < tabs.getChildCount(); i++) {
				System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
			}
			print(activity.findViewById(R.id.login_account), "account");
			print(activity.findViewById(R.id.login_password), "password");
			print(activity.findViewById(R.id.login_tip), "tip");
			print(activity.findViewById(R.id.login_btn), "button");
		}

		private static void print(View view, String label) {
			TextView text = (TextView) view;
			if (text.getVisibility() == View.VISIBLE) {
				System.out.println(label + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
			}
		}
	}
}
