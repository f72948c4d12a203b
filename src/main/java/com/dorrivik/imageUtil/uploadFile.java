/*
 * Runs the upload on its own thread. After opening a connection through HttpsHelper it writes the
 * multipart body by hand: the type and id text parts, then a file part whose bytes stream from
 * disk in 4096-byte chunks, then the closing delimiter. Only after the body is closed is the
 * status read and turned into one of the two handler codes.
 */
package com.dorrivik.imageUtil;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

/**
 * 以 multipart/form-data POST 上传本地文件 filePath，表单字段 type、id 和文件 file。
 * 服务器回 2xx 时给 handler 发 116，否则发 117。
 */
public class uploadFile extends Thread {
	private static final int UPLOAD_SUCCESS = 116;
	private static final int UPLOAD_FAIL = 117;
	private static final String LINE_END = "\r\n";

	private String type, id, filePath, url;
	private Handler handler;

	public uploadFile(String type, String id, String filePath, String url, Handler handler) {
		this.type = type;
		this.id = id;
		this.filePath = filePath;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Time-based, e.g. "----MOLN" followed by the current milliseconds; every delimiter in the
		// body is "--" plus this value.
		String boundary = "----MOLN" + System.currentTimeMillis();
		HttpsURLConnection connection = null;
		try {
			File file = new File(filePath);
			connection = HttpsHelper.openConnection(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// This boundary must equal the one written in the body, or the server cannot split the
			// parts.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = connection.getOutputStream();
			writeField(out, boundary, "type", type);
			writeField(out, boundary, "id", id);
			// The filename is the last path segment, e.g. "/a/b/photo.jpg" gives "photo.jpg", and
			// the part is always typed as octet-stream.
			write(out, "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END);
			// A missing file throws FileNotFoundException, an IOException, so 117 is sent.
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The leading CRLF ends the file bytes and the trailing "--" marks the last part.
			write(out, LINE_END + "--" + boundary + "--" + LINE_END);
			out.close();

			int code = connection.getResponseCode();
			// For example 201 gives 116, while 302 or 500 gives 117.
			handler.sendEmptyMessage(code >= 200 && code < 300 ? UPLOAD_SUCCESS : UPLOAD_FAIL);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(UPLOAD_FAIL);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(UPLOAD_FAIL);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void writeField(OutputStream out, String boundary, String name, String value)
			throws IOException {
		// Each text part is a delimiter, a header, a blank line, then the value, which goes in as
		// is with no escaping.
		write(out, "--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
				+ value + LINE_END);
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
