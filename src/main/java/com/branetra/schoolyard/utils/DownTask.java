/*
 * Downloads a file over HTTP on a background thread into a local directory, shows its progress in
 * a non-cancelable dialog, and on success opens the package installer on the saved file. The
 * constructor builds and shows the dialog, then execute must be given the URL as its first
 * parameter. onPreExecute sets running, doInBackground streams the body in 1024-byte chunks while
 * running stays true and publishes byte counts to onProgressUpdate, and onPostExecute installs
 * only a non-null result. The dialog button clears running, which ends the loop and deletes the
 * partial file.
 */
package com.branetra.schoolyard.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branetra.schoolyard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownTask extends AsyncTask<String, Integer, String> {

	/**
	 * Called after the dialog button has stopped the download and dismissed the dialog.
	 */
	public interface DownTaskCancelListner{
		public void downTaskCancelNotify();
	}
	/**
	 * Body size reported by the HTTP entity; negative when the server gives none, in which case no
	 * progress is published.
	 */
	private long length;
	private TextView mtitle;
	private TextView showDownload;
	private Context mContext;
	private AlertDialog dlg;
	private ProgressBar progreassBar;
	private String mPath;
	private DownTaskCancelListner cancleListener = null;   //取消下载的监听
	/**
	 * Set in onPreExecute and cleared by onCancelled; the download loop checks it before every
	 * read, so a stop takes effect at the next chunk.
	 */
	private boolean running = false;

	private int mb = 1024 * 1024;

	/**
	 * Failure message 0 is posted here so the toast is raised on the thread that created the task,
	 * not the background thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppUtils.showToast(mContext, "下载失败、请稍后再试"); 
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 设置用户取消下载的监听器
	 * @param listner
	 */
	public void setCancleListener(DownTaskCancelListner listner){
		this.cancleListener = listner;
	}
	
	/**
	 * path is the directory argument passed to FileUtils.getPath to build the target file name.
	 */
	public DownTask(Context context, String path) {
		mContext = context;
		mPath = path;
		dlg = new AlertDialog.Builder(context).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.update_version_dialog);
		progreassBar = (ProgressBar) window.findViewById(R.id.progreassBar);
		showDownload = (TextView) window.findViewById(R.id.progress_text);
		mtitle = (TextView) window.findViewById(R.id.dialog_top);
		Button cancel = (Button) window.findViewById(R.id.alert_dialog_confirm_btn);
		mtitle.setText("版本更新中...");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only clears running; the loop then exits, the partial file is deleted, null is
				// returned and onPostExecute skips the install.
				onCancelled();
				dlg.dismiss();
				if(cancleListener != null){
					cancleListener.downTaskCancelNotify();
				}
				
			}
		});
	}

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		FileOutputStream out = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(sUrl[0]);
		File file = null;
		// The local name is the URL text after its last "/", placed in the directory built from
		// mPath.
		String fileName = FileUtils.getPath(mContext, sUrl[0], mPath);
		try {
			HttpResponse response = client.execute(get);
			// A non-200 status is raised as IOException so it shares the delete-and-toast path
			// below.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("StatusCode!=200");
			}
			HttpEntity entity = response.getEntity();
			length = entity.getContentLength();
			progreassBar.setMax((int) length);
			input = entity.getContent();
			// An entity without content returns null with no toast, so nothing is installed.
			if (input == null)
				return null;
			file = new File(fileName);
			file.createNewFile();
			out = new FileOutputStream(file);
			byte b[] = new byte[1024];
			int ch;
			int count = 0;
			while (running && (ch = input.read(b)) != -1) {
				out.write(b, 0, ch);
				count += ch;
				// Example: a 10,485,760-byte body takes 10,240 reads of 1024 bytes, each
				// publishing the running total.
				if (length > 0)
					publishProgress(count);
			}
			out.flush();
		} catch (ClientProtocolException e) {
			if (file != null && file.exists()) {
				file.delete();
			}
			handler.sendEmptyMessage(0);
			return null;
		} catch (IOException e) {
			if (file != null && file.exists()) {
				file.delete();
			}
			handler.sendEmptyMessage(0);
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		if (!running) {
			if (file != null && file.exists()) {
				file.delete();
			}
			return null;
		}
		File f = new File(fileName);
		file.renameTo(f);
		return fileName;
	}

	@Override
	protected void onCancelled() {
		running = false;
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		running = true;
		dlg.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			dlg.dismiss();
		} catch (Exception e) {
		}
		dlg.dismiss();
		// Failure and stop both return null, so only a finished download reaches the installer.
		if (result != null)
			installPrograme(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progreassBar.setProgress(progress[0]);
		// 已下载的M数
		double downloadM = (progress[0] * 1.0) / mb;
		
		// 要下载的文件总大小
		double totalMb = (length * 1.0) / mb;
		showDownload.setText("已下载：" + StringUtils.formatNumber(downloadM) + "MB/" + StringUtils.formatNumber(totalMb) + "MB");
	}

	protected void installPrograme(String fname) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		File f = new File(fname);
		// Required to start an activity from a Context that may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The APK MIME type makes the system hand the file to the package installer.
		i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
