/*
 * Sends a blocking HTTP POST whose form body holds the given string under the single key "call",
 * then reads the whole response body into memory. callData returns the body as text, and callAPI
 * parses it into a JSONObject. Each call builds its own client with 5 s connect and read timeouts
 * and shuts its connection manager down in finally. IO, JSON and out-of-memory failures are logged
 * and return null, so callers must check the result.
 */
package com.taldalia.android.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
	
	private static final String TAG = "ApiManager";

	/**
	 * The value is in milliseconds and is used for both the connection timeout and the socket read
	 * timeout.
	 */
	public static final int TIMEOUT = 5000;

	private static HttpParams createHttpParams() {
		HttpParams myHttpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(myHttpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(myHttpParams, TIMEOUT);

		return myHttpParams;
	}

	/**
	 * The params string is sent URL-encoded under "call"; for example, {"a":1} becomes
	 * call=%7B%22a%22%3A1%7D.
	 */
	private static List<NameValuePair> createPost(String params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
		nameValuePairs.add(new BasicNameValuePair("call", params));
		return nameValuePairs;
	}

	public static String callData(String urlApi, String params) {
		String oJsonResult = null;
		ByteArrayOutputStream oBAOS = null;

		// create HttpClient
		HttpClient httpclient = new DefaultHttpClient(createHttpParams());
		// make POST request to the given URL
		HttpPost httppost = new HttpPost(urlApi);
		try {

			httppost.setEntity(new UrlEncodedFormEntity(createPost(params)));

			// execute HTTP POST request
			HttpResponse response = httpclient.execute(httppost);

			// get response entity
			HttpEntity entity = response.getEntity();

			// The stream is declared before try so finally can close it; it is still null if
			// execute throws, which closeStream accepts.
			oBAOS = new ByteArrayOutputStream();

			entity.writeTo(oBAOS);

			// toString decodes the bytes with the platform default charset.
			oJsonResult = oBAOS.toString();

		} catch (IOException e) {
			// writing exception to log
			Log.e(TAG, "Failed : Bad request IOException " + urlApi + " : "
							+ e.getMessage());
		} catch (OutOfMemoryError e) {
			// writing exception to log
			Log.e(TAG,
							"Failed : Bad request OutOfMemoryError "
											+ urlApi + " : " + e.getMessage());
		} finally {
			closeStream(oBAOS);
			// Each call owns its client, so shutting the manager down releases its connections.
			httpclient.getConnectionManager().shutdown();
		}

		return oJsonResult;
	}

	public static JSONObject callAPI(String urlApi, String params) {
		JSONObject oJsonResult = null;
		ByteArrayOutputStream oBAOS = null;

		// create HttpClient
		HttpClient httpclient = new DefaultHttpClient(createHttpParams());
		// make POST request to the given URL
		HttpPost httppost = new HttpPost(urlApi);
		try {

			httppost.setEntity(new UrlEncodedFormEntity(createPost(params)));

			// execute HTTP POST request
			HttpResponse response = httpclient.execute(httppost);

			// get response entity
			HttpEntity entity = response.getEntity();

			oBAOS = new ByteArrayOutputStream();

			entity.writeTo(oBAOS);

			// A body that is not a JSON object throws JSONException, which is logged, and the
			// method returns null.
			oJsonResult = new JSONObject(oBAOS.toString());

		} catch (IOException e) {
			// writing exception to log
			Log.e(TAG, "Failed : Bad request IOException " + urlApi + " : "
							+ e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Failed : Bad request JSONException " + urlApi + " : "
							+ e.getMessage());
		} catch (OutOfMemoryError e) {
			// writing exception to log
			Log.e(TAG,
							"Failed : Bad request OutOfMemoryError "
											+ urlApi + " : " + e.getMessage());
		} finally {
			closeStream(oBAOS);
			httpclient.getConnectionManager().shutdown();
		}

		return oJsonResult;
	}

	/**
	 * A null stream is skipped, and a failure to close is only logged.
	 */
	private static void closeStream(Closeable closeable) {

		if (closeable != null)
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException " + e.getMessage());
			}

	}

}
