/*
 * Callbacks for a download's start with its size, progress, finished file path, and two failure
 * forms.
 */
package com.jalvezo.visualtourism.request;

public interface DownloadListener {
	public void start(long size);
	public void loading(int progress);
	public void complete(String filePath);
	public void loadfail(String message);
	public void fail(int id,String message);
}
