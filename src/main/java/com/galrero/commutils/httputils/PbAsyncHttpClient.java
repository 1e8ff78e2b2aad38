/*
 * Runs each GET or POST on a new thread with HttpURLConnection and reads the whole response body
 * into memory. It passes the status, Content-Type and body to the handler, which decides success
 * or failure and reposts the result to the main thread.
 */
package com.galrero.commutils.httputils;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步 HTTP：POST / GET 在工作线程上用 HttpURLConnection 发出，结果由 PbBinaryHttpResponseHandler 在主线程回调
 */
public class PbAsyncHttpClient {
	/**
	 * Milliseconds, applied to both the connect timeout and the read timeout. The worker thread
	 * reads this field when its request starts, so a later setTimeout affects only requests that
	 * have not yet opened a connection.
	 */
	private int timeout = 10000;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(Context context, String url, HttpEntity entity, String contentType,
			PbBinaryHttpResponseHandler responseHandler) {
		new Thread(() -> execute("POST", url, entity, contentType, responseHandler), "PbAsyncHttpClient").start();
	}

	public void get(Context context, String url, PbBinaryHttpResponseHandler responseHandler) {
		new Thread(() -> execute("GET", url, null, null, responseHandler), "PbAsyncHttpClient").start();
	}

	private void execute(String method, String url, HttpEntity entity, String contentType, PbBinaryHttpResponseHandler responseHandler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			if (entity != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			// Status 400 and above reads the error stream. That stream can be null, in which case
			// the body stays an empty array.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
				in.close();
				body = bos.toByteArray();
			}
			if (responseHandler != null) {
				responseHandler.sendResponse(code, conn.getContentType(), body);
			}
		} catch (Exception e) {
			if (responseHandler != null) {
				responseHandler.sendFailureAndFinish(e, e.getMessage());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
