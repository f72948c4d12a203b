/*
 * Builds HTTPS connections whose socket factory uses the configured trust, and sends one form POST
 * over a connection held by an instance. An instance is used in order: prepareHttpsConnection,
 * then getDailyList, then closeConnection. downloadFile and uploadFile skip the instance and call
 * the static openConnection for each transfer.
 */
package com.dorrivik.imageUtil;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 到应用服务器的 HTTPS 请求。服务器证书的信任只在 openConnection 里设定：系统属性
 * moln.trust.store 指定的 PKCS12 信任库（密码 moln.trust.store.password，与 SDK 的
 * ITATcpSocketConnection 相同），没有设定时用系统默认信任库。
 */
public class HttpsHelper {
	/**
	 * Set by prepareHttpsConnection and cleared by closeConnection; getDailyList needs it set
	 * first.
	 */
	private HttpsURLConnection connection;

	/** 打开到 url 的 HTTPS 连接（url 前后的空格去掉），尚未发出请求 */
	public static HttpsURLConnection openConnection(String url)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		try {
			KeyStore trustStore = null;
			String path = System.getProperty("moln.trust.store");
			if (path != null) {
				String password = System.getProperty("moln.trust.store.password");
				trustStore = KeyStore.getInstance("PKCS12");
				try (FileInputStream in = new FileInputStream(path)) {
					trustStore.load(in, password == null ? null : password.toCharArray());
				}
			}
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(trustStore);
			// No key managers, so no client certificate is offered; a null SecureRandom takes the
			// default.
			sslContext.init(null, factory.getTrustManagers(), null);
		} catch (KeyStoreException | CertificateException e) {
			// Wrapped so callers only handle the three declared exception types.
			throw new KeyManagementException(e);
		}
		// The cast only holds for an https URL; a plain http URL gives a connection of another
		// type.
		HttpsURLConnection conn = (HttpsURLConnection) new URL(url.trim()).openConnection();
		// The factory is set on this connection only, not as the process default.
		conn.setSSLSocketFactory(sslContext.getSocketFactory());
		return conn;
	}

	public void prepareHttpsConnection(String url)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		connection = openConnection(url);
	}

	/**
	 * 以表单 POST 查询设备某参数在 startTime..endTime（毫秒）之间的每日状态，返回回复的 JSON 文本，
	 * 形如 {"result_code":0,"data":[{"timestamp":"yyyy-MM-dd","status":"n"}]}。handler 未使用。
	 */
	public String getDailyList(String deviceId, String param, String startTime, String endTime,
			String queryNum, String currentPage, Handler handler) throws IOException {
		// Each value is encoded on its own, so a space or "&" inside one cannot split the form,
		// e.g. "a b&c" becomes "a+b%26c".
		String body = "deviceId=" + URLEncoder.encode(deviceId, "UTF-8")
				+ "&param=" + URLEncoder.encode(param, "UTF-8")
				+ "&startTime=" + URLEncoder.encode(startTime, "UTF-8")
				+ "&endTime=" + URLEncoder.encode(endTime, "UTF-8")
				+ "&queryNum=" + URLEncoder.encode(queryNum, "UTF-8")
				+ "&currentPage=" + URLEncoder.encode(currentPage, "UTF-8");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();

		// Sends the request and reads the reply; for an error status HttpURLConnection throws an
		// IOException here instead of returning the body.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			reply.write(buffer, 0, len);
		}
		in.close();
		// Decoding only after all bytes arrive keeps a multi-byte character split across two reads
		// intact.
		return reply.toString("UTF-8");
	}

	public void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
