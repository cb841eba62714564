/*
 * Downloads files one at a time on a background daemon thread, buffering each body in memory while
 * computing its MD5, then reports through UIThreadExecutor whether the download returned 200 and
 * matched the expected digest. Callers call init once, then downloadFileToMemoryAsync to enqueue
 * tasks, which run takes from a shared blocking queue in FIFO order. A task can ask the thread to
 * stop once it finishes, ending the loop so any tasks queued behind it are never run.
 */
package com.solrolix.util.net;

import android.util.Log;

import com.solrolix.util.IOUtil;
import com.solrolix.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleFileDownloadThread extends Thread {

	public static final String LOG_TAG = "SimpleFileDownloadThread";
	public static final int BYTES_BLOCK = 1024;
	
	private LinkedBlockingQueue<FileDownloadTask> tasksQueue = new LinkedBlockingQueue<FileDownloadTask>();
	private UIThreadExecutor uiThreadExecutor = new UIThreadExecutor();
	
	public void init() {
		setDaemon(true);

		start();
	}

	public void downloadFileToMemoryAsync(String url, String digest, SimpleFileDownloadObserver observer, boolean stopWhenFinished) {
		FileDownloadTask task = new FileDownloadTask();
		
		task.setUrl(url);
		task.setMd5Digest(digest);
		task.setObserver(observer);
		task.setStopThreadWhenFinished(stopWhenFinished);
		try {
			tasksQueue.put(task);
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "put download file task failed");
		}
	}

	@Override
	public void run() {
		while (true) {
			FileDownloadTask task = null;
			InputStream is = null;
			HttpClient httpClient = null;
			
			try {
				task = tasksQueue.take();
				
				HttpParams httpParams = new BasicHttpParams();
				
				// Connect and read timeouts are both 10000 ms; a timeout throws into the catch
				// block, which only logs it, so that observer gets no callback.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
				httpClient = new DefaultHttpClient(httpParams);
				final MessageDigest md5Digest = MessageDigest.getInstance("MD5");
				
				Log.i(LOG_TAG, "start to download " + task.getUrl());
				HttpGet getReq = new HttpGet(task.getUrl());
				HttpResponse httpResp = httpClient.execute(getReq);
				final boolean isSucceed;
				int status;
				
				status = httpResp.getStatusLine().getStatusCode();
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				boolean isValidFile = true;
				
				isSucceed = status == 200;
				if (isSucceed) {
					byte[] bytes = new byte[BYTES_BLOCK];
					
					is = httpResp.getEntity().getContent();
					// Each read fills up to 1024 bytes, and every chunk goes to both the buffer
					// and the digest, e.g. a 2500-byte body is read as 1024, 1024, 452 before read
					// returns -1.
					for (int cnt; (cnt = is.read(bytes, 0, BYTES_BLOCK)) > 0; ) {
						baos.write(bytes, 0, cnt);
						md5Digest.update(bytes, 0, cnt);
					}
					
					// This is lowercase hex and equals is case-sensitive, so the expected digest
					// must also be lowercase hex to match.
					String hexDigeset = MD5Util.getHexDigest(md5Digest.digest());
					String taskDigest = task.getMd5Digest();
					
					// A null expected digest counts as a mismatch, so the result is reported as
					// failed even though the bytes were fetched.
					if (!(taskDigest != null && taskDigest.equals(hexDigeset))) {
						isValidFile = false;
					    Log.e(LOG_TAG, "SimpleFileDownloadManager invalid file content " + getReq.getURI());
					}
				} else
				    Log.i(LOG_TAG, "SimpleFileDownloadManager get download file  " + getReq.getURI() + "failed with status code " + status);

				// Copied into finals so the anonymous Runnable can capture them.
				final FileDownloadTask finalTask = task;
				final boolean finalIsValidFile = isValidFile;
				
				uiThreadExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// The byte array is passed even on failure; after a non-200 status it is
						// empty.
						finalTask.getObserver().onAsyncFileDownloadComplete(isSucceed && finalIsValidFile, finalTask.getUrl(), baos.toByteArray());
					}
				});
				
				// The break comes after the callback is queued, so the stopping task's result is
				// still delivered.
				if (task.isStopThreadWhenFinished())
					break;
			} catch (Throwable e) {
				Log.w(LOG_TAG, "download file task failed", e);
			} finally {
				// This also runs on the stopping break, so the stream and the client are closed on
				// every exit.
				IOUtil.closeQuiet(is);
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
