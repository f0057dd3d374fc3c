/*
 * Checks a server for another app build and installs it. getUpdateInfo fetches update.json from
 * the address saved under "update_url" in the "setting" preferences, or GetServerUrl.getUrl() when
 * none is saved, and keeps the parsed result in a field. isNeedUpdate compares that field with the
 * installed versionName, so it must be called after getUpdateInfo and answers false until a fetch
 * has succeeded. downLoadFile streams the apk to external storage on a worker thread and passes
 * the finish or the failure to the caller's Handler, which closes the progress dialog and then
 * opens the package installer or shows a toast.
 */
package com.bellatec.updateversion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 版本更新：取服务器的版本信息，比较版本号，下载并安装新的apk
 */
public class UpdateInfoService {
	private Context context;
	private UpdateInfo updateInfo;

	public UpdateInfoService(Context context) {
		this.context = context;
	}

	/**
	 * GET 更新地址 + "update.json"，失败时返回 null
	 */
	public UpdateInfo getUpdateInfo() {
		// Cleared first so that a failed fetch leaves isNeedUpdate answering false instead of
		// reusing an earlier result.
		updateInfo = null;
		String update_url = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE).getString("update_url",
				GetServerUrl.getUrl());
		try {
			// The file name is appended with no separator, so the saved address must end with a
			// slash to reach update.json.
			HttpGet httpget = new HttpGet(update_url + "update.json");
			HttpResponse httpRes = new DefaultHttpClient().execute(httpget);
			String result = EntityUtils.toString(httpRes.getEntity(), "UTF-8");
			JSONObject obj = new JSONObject(result);
			UpdateInfo info = new UpdateInfo();
			info.setVersion(obj.getString("version"));
			info.setUrl(obj.getString("url"));
			updateInfo = info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateInfo;
	}

	// 服务器版本号与本应用的versionName不同时需要更新
	public boolean isNeedUpdate() {
		if (updateInfo == null) {
			return false;
		}
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// Any difference counts, not only a higher number: a server version of 1.0 against an
			// installed 1.1 still reports an update.
			return !updateInfo.getVersion().equals(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 子线程下载到 SD卡/update.apk；结束时经 h.post 关闭进度框并安装，失败时关闭进度框并提示
	 */
	public void downLoadFile(final String url, final ProgressDialog pd,
			final Handler h) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setConnectTimeout(8000);
					conn.setRequestMethod("GET");
					// The byte count from the header becomes the dialog maximum, so the running
					// byte total set below fills the dialog in the same units.
					int length = conn.getContentLength();
					pd.setMax(length);
					InputStream is = conn.getInputStream();
					final File file = new File(
							Environment.getExternalStorageDirectory(),
							"update.apk");
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch;
					int count = 0;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						count += ch;
						// Progress is reported from this worker thread after every chunk of up to
						// 1024 bytes.
						pd.setProgress(count);
					}
					fos.flush();
					fos.close();
					is.close();
					// Dismissing the dialog and starting the installer are posted to h, so they
					// run on the thread of h's looper and not on this worker.
					h.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							// 安装下载好的apk
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							// Android refuses startActivity from a context that is not an Activity
							// unless this flag is set.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					// Any failure in connect, read or write ends here, including one after part of
					// the file was written, and the dialog is still closed.
					e.printStackTrace();
					h.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}
}
