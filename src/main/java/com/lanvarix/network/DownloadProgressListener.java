/*
 * Callback interface that receives a download size as an int.
 */
package com.lanvarix.network;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
