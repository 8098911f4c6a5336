package com.taldalia.android.util;

/**
 * Fetches a URL through ApiManager on a thread of its own, then tells its delegate, from that
 * thread: requestFinished when a body came back (read it with getData), requestFailed otherwise.
 */
public class DataFetcher implements Runnable {

	private final String url;
	private final DataFetcherDelegate delegate;
	private String data;

	public DataFetcher(String url, DataFetcherDelegate delegate) {
		this.url = url;
		this.delegate = delegate;
		new Thread(this).start();
	}

	public void run() {
		data = ApiManager.callData(url, "");
		if (data == null || data.length() == 0)
			delegate.requestFailed(this);
		else
			delegate.requestFinished(this);
	}

	public String getData() {
		return data;
	}
}
