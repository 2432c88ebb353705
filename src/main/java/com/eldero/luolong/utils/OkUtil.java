/*
 * Posts form or multipart bodies through one shared OkHttp client with a 15 s connect and a 30 s
 * read timeout. Both postAsyn variants build a body, skip params whose value is null, and hand it
 * to send. send resolves the path with HttpUrl.at, adds the stored token header and enqueues the
 * call. Results are posted to the main looper, so ResultCallback methods run on the UI thread, and
 * a non-2xx status reaches onError with its code and body text.
 */
package com.eldero.luolong.utils;

import android.os.Handler;
import android.os.Looper;

import com.eldero.luolong.beans.HttpUrl;
import com.eldero.luolong.beans.KeyBean;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Form and multipart POSTs to the app's server (HttpUrl.at). Each request carries the session
 * token that log-in stored, and each callback runs on the main thread.
 */
public class OkUtil {
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	static {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	/**
	 * Both methods are invoked through handler, so callers may touch views in them.
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				builder.add(entry.getKey(), entry.getValue());
			}
		}
		send(url, builder.build(), callback);
	}

	public static void postAsyn(String url, ResultCallback<String> callback, File file, String fileKey,
			Map<String, String> params) throws IOException {
		// Checked before building, so a missing file fails at once with an IOException thrown to
		// the caller rather than later in the enqueued call.
		if (!file.isFile()) {
			throw new IOException("no file " + file);
		}
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				builder.addFormDataPart(entry.getKey(), entry.getValue());
			}
		}
		// The file part follows the text fields and is sent as octet-stream, whatever its real
		// type.
		builder.addFormDataPart(fileKey, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
		send(url, builder.build(), callback);
	}

	private static void send(String url, RequestBody body, final ResultCallback<String> callback) {
		final Request request = new Request.Builder().url(HttpUrl.at(url))
				.header("token", String.valueOf(SharedpUtil.getString(KeyBean.token, ""))).post(body).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request failed, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(failed, e);
					}
				});
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				// The body is read here on OkHttp's worker thread, since reading it is network I/O
				// that must not run on the main thread; only the resulting string crosses to the
				// handler.
				final String text = response.body().string();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccessful()) {
							callback.onResponse(text);
						} else {
							callback.onError(request, new IOException(response.code() + " " + text));
						}
					}
				});
			}
		});
	}
}
