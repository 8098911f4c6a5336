package com.taldalia.android.util;

/**
 * Implemented by objects that a DataFetcher notifies when its request finishes or fails.
 */
public interface DataFetcherDelegate {
	
	/**
	 * Called to notify DataFetcherDelegate of request completion.
	 * 
	 * @param dataFetcher The DataFetcher that the delegate is bound to.
	 */
	public void requestFinished(DataFetcher dataFetcher);
	
	/**
	 * Called to notify DataFetcherDelegate of failed request.
	 * 
	 * @param dataFetcher The DataFetcher that the delegate is bound to.
	 */
	public void requestFailed(DataFetcher dataFetcher);
	
	
}
