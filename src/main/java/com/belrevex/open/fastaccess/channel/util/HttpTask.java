package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A GET off the UI thread, tried again up to the retry count on an I/O error, a status other than
 * 200 or an empty body. The answer goes to the response on the Activity's UI thread.
 */
public class HttpTask {

	private static final String TAG = "HttpTask";
	private final Activity activity;
	private final AsyncHttpResponse response;
	private String url;
	private int retryTimes;

	public HttpTask(Activity activity, AsyncHttpResponse response) {
		this.activity = activity;
		this.response = response;
	}

	public HttpTask setUrl(String url) {
		this.url = url;
		return this;
	}

	public HttpTask setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
		return this;
	}

	public void execute() {
		// Each execute starts its own thread.
		new Thread(() -> {
			String body = get();
			// With retryTimes 3, up to four GETs are made. Only a null or empty body triggers
			// another one.
			for (int i = 0; i < retryTimes && Strings.isNullOrEmpty(body); i++) {
				body = get();
			}
			// The callback never gets null: when every try failed it gets "" and success 0.
			String answer = body == null ? "" : body;
			// Runs on the UI thread, so the response may touch views.
			activity.runOnUiThread(() -> {
				LogUtil.d(TAG, url + " -> " + answer);
				response.getMsg(answer.isEmpty() ? 0 : 1, answer);
			});
		}).start();
	}

	private String get() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 counts as no answer and is retried.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				try (InputStream in = connection.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} finally {
				// Runs even when reading throws, so the connection is always released.
				connection.disconnect();
			}
		} catch (IOException e) {
			LogUtil.d(TAG, url + ": " + e);
			return null;
		}
	}
}
