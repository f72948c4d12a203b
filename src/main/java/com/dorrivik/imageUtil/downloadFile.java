/*
 * Runs one HTTPS GET on its own thread through HttpsHelper.openConnection and reports only through
 * the handler, never by return value. The reply is collected in memory before any file is touched.
 */
package com.dorrivik.imageUtil;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载 url 的内容，存为私有文件 fileName + ".png"，成功后给 handler 发 136，失败发 137。
 * 下载失败时原有文件不变。
 */
public class downloadFile extends Thread {
	private static final int DOWNLOAD_SUCCESS = 136;
	private static final int DOWNLOAD_FAIL = 137;

	private String fileName, url;
	private Handler handler;
	private Context context;

	public downloadFile(String fileName, String url, Handler handler, Context context) {
		this.fileName = fileName;
		this.url = url;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		HttpsURLConnection connection = null;
		try {
			connection = HttpsHelper.openConnection(url);
			// Only status 200 is accepted; any other code, even another 2xx, counts as failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
				return;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();

			// MODE_PRIVATE replaces any earlier file of that name, and this runs only after the
			// whole body has been read.
			FileOutputStream out = context.openFileOutput(fileName + ".png", Context.MODE_PRIVATE);
			data.writeTo(out);
			out.close();
			handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWNLOAD_FAIL);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWNLOAD_FAIL);
		} finally {
			// Runs on every path, including the early return for a bad status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
