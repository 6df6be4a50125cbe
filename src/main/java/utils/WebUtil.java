/*
 * Makes blocking HTTP GET and POST calls through one shared helper and returns the body as a
 * string; POST sends no body, so every parameter must already be in the url. Each call opens its
 * own connection and uses the timeout in milliseconds for both connect and read. It throws
 * IOException on any status but 200, decodes the whole body as UTF-8, and disconnects in finally.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtil {

	// GET 请求，返回响应内容
	public static String getData(String url, int timeout) throws IOException {
		return request("GET", url, timeout);
	}

	// POST 请求（参数在 url 中），返回响应内容
	public static String postData(String url, int timeout) throws IOException {
		return request("POST", url, timeout);
	}

	private static String request(String method, String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Only 200 passes; e.g. 201 or 404 throws, with the code and url in the message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in 4 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
