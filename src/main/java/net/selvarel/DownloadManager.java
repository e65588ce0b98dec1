/*
 * Downloads files by a caller-chosen key on pooled worker threads, writes each to a local path and
 * checks it against an MD5, and reports every stage to listeners. download registers a
 * DownloadTask in tasksByKey, or only attaches the listener if that key is already in flight, and
 * hands new tasks to the TaskExecutor. A task's run picks either a fresh transfer or a
 * range-resuming one. Every task reports to internalListener, which posts each event except
 * post-processing to the main looper and sends it first to the task's own listeners, then to
 * listeners registered for the item's type. After success or failure is dispatched, the main
 * thread drops the key and its task listeners, so a later request with that key starts a new task.
 */
package net.selvarel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadManager implements ComponentModule {
	static final Logger LOG = LoggerFactory.getLogger("DownloadMgr");
	Context context;
	/**
	 * In-flight tasks by key, guarded by the manager's monitor. An entry is removed only on the
	 * main thread, after the success or failure callbacks have run.
	 */
	final HashMap<String, DownloadTask> tasksByKey = new HashMap<String, DownloadTask>();
	/**
	 * Listeners per item type, filled by addListener(int, ...). No method here removes them, so
	 * they outlive individual downloads.
	 */
	@SuppressLint("UseSparseArrays")
	final SparseArray<List<DownloadListener>> listenersByType = new SparseArray<List<DownloadListener>>();
	/**
	 * Listeners per task, keyed by the task object itself. internalListener receives that same
	 * task as its item, so get(item) finds this entry.
	 */
	final HashMap<DownloadTask, List<DownloadListener>> listenersByTask = new HashMap<DownloadTask, List<DownloadListener>>();
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	final TaskExecutor scheduler = new TaskExecutor("DownloadMgr", 5, 10);
	/**
	 * The single listener each task holds; it is called on the worker thread. Events are re-posted
	 * to the main looper, so client callbacks run there, task listeners before type listeners.
	 * onPostProcess is the exception: it runs synchronously on the worker because its result
	 * decides success.
	 */
	final DownloadListener internalListener = new DownloadListener() {
		@Override
		public void onCreate(final DownloadItem item) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The lookup happens when the posted Runnable runs, not when onCreate is
					// called. The DownloadTask constructor fires onCreate before download() has
					// attached the caller's listener.
					dispatchCreate(listenersByTask.get(item), item);
					dispatchCreate(listenersByType.get(item.type), item);
				}
			});
		}
		
		@Override
		public void onStart(final DownloadItem item) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchStart(listenersByTask.get(item), item);
					dispatchStart(listenersByType.get(item.type), item);
				}
			});
		}
		
		@Override
		public void onProgress(final DownloadItem item, final long progress) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchProgress(listenersByTask.get(item), item, progress);
					dispatchProgress(listenersByType.get(item.type), item, progress);
				}
			});
		}
		
		@Override
		public void onFailed(final DownloadItem item, final boolean cancelled, final String message) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchFailed(listenersByTask.get(item), item, cancelled, message);
					dispatchFailed(listenersByType.get(item.type), item, cancelled, message);
					
					// Cleanup comes after dispatch, so getStatus still finds the task (status 3)
					// while these callbacks run.
					synchronized (DownloadManager.this) {
						tasksByKey.remove(item.key);
						listenersByTask.remove(item);
					}
				}
			});
		}
		
		@Override
		public boolean onPostProcess(final DownloadItem item) {
			// Only type listeners are asked, never per-task ones, and the answer goes straight
			// back to finish on the worker thread.
			return dispatchPostProcess(listenersByType.get(item.type), item);
		}
		
		@Override
		public void onSuccess(final DownloadItem item) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchSuccess(listenersByTask.get(item), item);
					dispatchSuccess(listenersByType.get(item.type), item);
					
					synchronized (DownloadManager.this) {
						tasksByKey.remove(item.key);
						listenersByTask.remove(item);
					}
				}
			});
		}
		
		@Override
		public void onDownload(final DownloadItem item) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchDownload(listenersByTask.get(item), item);
					dispatchDownload(listenersByType.get(item.type), item);
				}
			});
		}
		
	};
	
	/**
	 * A null list means nobody registered and is skipped, as are null entries. A listener that
	 * throws is printed and does not stop the rest.
	 */
	static void dispatchStart(final List<DownloadListener> listeners, final DownloadItem item) {
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				if (listener != null) {
					try {
						listener.onStart(item);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Fetched from the application's component registry rather than constructed here.
	 */
	public static DownloadManager getInstance() {
		return MainApp.getInstance().getComponent(DownloadManager.class);
	}
	
	static void dispatchCreate(final List<DownloadListener> listeners, final DownloadItem item) {
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				if (listener != null) {
					try {
						listener.onCreate(item);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	static void dispatchProgress(final List<DownloadListener> listeners, final DownloadItem item, final long progress) {
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				if (listener != null) {
					try {
						listener.onProgress(item, progress);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Also logs each listener's time at debug level; the finally block logs it even when the
	 * listener throws.
	 */
	static void dispatchFailed(final List<DownloadListener> listeners, final DownloadItem item, boolean cancelled, String msg) {
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				if (listener != null) {
					long startTime = System.currentTimeMillis();
					try {
						listener.onFailed(item, cancelled, msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						LOG.debug(listener.getClass().getName() + ":onFailed:" + (System.currentTimeMillis() - startTime) + "ms");
					}
				}
			}
		}
	}
	
	/**
	 * Stops at the first listener that returns false or throws, and the finally block still logs
	 * that listener's time. A null or empty list yields true. For example, an item of type 0 has
	 * no type listeners, so post-processing passes.
	 */
	static boolean dispatchPostProcess(final List<DownloadListener> listeners, final DownloadItem item) {
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				if (listener != null) {
					long startTime = System.currentTimeMillis();
					try {
						if(!listener.onPostProcess(item)) {
							return false;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return false;
					} finally {
						LOG.debug(listener.getClass().getName() + ":onPostProcess:" + (System.currentTimeMillis() - startTime) + "ms");
					}
				}
			}
		}
		return true;
	}
	
	static void dispatchDownload(final List<DownloadListener> listeners, final DownloadItem item) {
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				if (listener != null) {
					try {
						listener.onDownload(item);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	static void dispatchSuccess(final List<DownloadListener> listeners, final DownloadItem item) {
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				if (listener != null) {
					long startTime = System.currentTimeMillis();
					try {
						listener.onSuccess(item);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						LOG.debug(listener.getClass().getName() + ":onSuccess:" + (System.currentTimeMillis() - startTime) + "ms");
					}
				}
			}
		}
	}
	
	/**
	 * Returns -1 when the key has no task, either because it was never requested or because it was
	 * already removed after completion. Otherwise it returns the task's 0 to 3 status.
	 */
	public synchronized int getStatus(String key) {
		DownloadTask task = tasksByKey.get(key);
		if (task == null) {
			return -1;
		}
		return task.getStatus();
	}
	
	/**
	 * Returns 0 for unknown keys. For resumed downloads the value includes bytes that were already
	 * on disk, because updateProgress receives the running file offset.
	 */
	public synchronized long getProgress(String key) {
		DownloadTask task = tasksByKey.get(key);
		if (task == null) {
			return 0;
		}
		return task.downloadedLength;
	}
	
	@Override
	public String getName() {
		return "DownloadMgr";
	}
	
	/**
	 * Type 0 is rejected, so downloads created with type 0 can only have per-task listeners. A
	 * listener already in the list (by equals) is not added twice.
	 */
	public synchronized void addListener(int type, DownloadListener listener) {
		if (type == 0 || listener == null) {
			return;
		}
		
		List<DownloadListener> listeners = listenersByType.get(type);
		if (listeners == null) {
			listeners = new ArrayList<DownloadListener>();
			listenersByType.put(type, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	@Override
	public void init(Context context) {
		this.context = context;
		
		//禁用keepAlive
		System.setProperty("http.keepAlive", "false");
	}
	
	/**
	 * Describes one download. length is consulted only when resuming, to discard a local file that
	 * is already at least that long.
	 */
	public static class DownloadItem {
		public final String key;
		public final int type;
		public final String localPath;
		public final String url;
		public final String md5;
		public final long length;
		public final boolean autoResume;
		public final Object extra;
		private boolean cancelled = false;
		/**
		 * Set only by the second constructor and exposed through isResumable; the transfer mode is
		 * chosen by autoResume in run, not by this flag.
		 */
		private boolean resumable = false;
		
		public DownloadItem(String key, int type, String localPath, String url, String md5, long length, boolean autoResume, Object extra) {
			super();
			this.key = key;
			this.type = type;
			this.localPath = localPath;
			this.url = url;
			this.md5 = md5;
			this.length = length;
			this.autoResume = autoResume;
			this.extra = extra;
		}
		
		public DownloadItem(String key, int type, String localPath, String url, String md5, long length, boolean autoResume, boolean resumable, Object extra) {
			super();
			this.key = key;
			this.type = type;
			this.localPath = localPath;
			this.url = url;
			this.md5 = md5;
			this.length = length;
			this.autoResume = autoResume;
			this.resumable = resumable;
			this.extra = extra;
		}
		
		void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
		
		public boolean isResumable() {
			return resumable;
		}
		
		@Override
		public String toString() {
			return "DownloadItem [key=" + key + ", type=" + type + ", localPath=" + localPath + ", url=" + url + ", md5=" + md5 + ", length=" + length + "]";
		}
	}
	
	/**
	 * The check and the put share the monitor, so two calls with the same key create one task. For
	 * a key already in flight, this call's url, path and md5 are ignored and only its listener is
	 * attached. For example, two calls with key "a" and different urls download only the first
	 * url.
	 */
	public synchronized void download(String key, int type, String localPath, String url, String md5, long length, boolean autoResume, Object extra, boolean resumable, DownloadListener listener) {
	    if (tasksByKey.containsKey(key)) {
	        addListener(tasksByKey.get(key), listener);
	    } else {
	        DownloadTask task = new DownloadTask(key, type, localPath, url, md5, length, autoResume, extra, resumable, internalListener);
	        tasksByKey.put(key, task);
	        addListener(task, listener);
	        scheduler.execute2(task);
	    }
	}
	
	/**
	 * Passes autoResume false and resolves to the nine-argument overload, so the item's resumable
	 * flag stays false.
	 */
	public synchronized void download(String key, int type, String localPath, DownloadInfo downloadInfo, Object extra, DownloadListener listener) {
		download(key, type, localPath, downloadInfo.getUrl(), downloadInfo.getMd5(), downloadInfo.getLength(), false, extra, listener);
	}
	
	public synchronized void download(String key, int type, String localPath, DownloadInfo downloadInfo, boolean autoResume, Object extra, Boolean resumable, DownloadListener listener) {
		download(key, type, localPath, downloadInfo.getUrl(), downloadInfo.getMd5(), downloadInfo.getLength(), autoResume, extra, resumable, listener);
	}
	
	public synchronized void download(String key, int type, String localPath, DownloadInfo downloadInfo, boolean autoResume, Object extra, DownloadListener listener) {
		download(key, type, localPath, downloadInfo.getUrl(), downloadInfo.getMd5(), downloadInfo.getLength(), autoResume, extra, listener);
	}
	
	/**
	 * Uses type 0, so no type listeners exist for it and onPostProcess always passes.
	 */
	public synchronized void download(String key, String localPath, DownloadInfo downloadInfo, Object extra, DownloadListener listener) {
		download(key, 0, localPath, downloadInfo.getUrl(), downloadInfo.getMd5(), downloadInfo.getLength(), false, extra, listener);
	}
	
	/**
	 * Same flow as the ten-argument overload, but it uses the constructor without resumable.
	 * recoverDownload becomes the item's autoResume.
	 */
	public void download(String key, int type, String localPath, String url, String md5, long length, boolean recoverDownload, Object extra, DownloadListener listener) {
	    synchronized (this) {
	        if (tasksByKey.containsKey(key)) {
	            addListener(tasksByKey.get(key), listener);
	        } else {
	            DownloadTask task = new DownloadTask(key, type, localPath, url, md5, length, recoverDownload, extra, internalListener);
	            tasksByKey.put(key, task);
	            addListener(task, listener);
	            scheduler.execute2(task);
	        }
	    }
	}
	
	/**
	 * Per-task counterpart of addListener(int, ...), with the same null and duplicate handling.
	 */
	synchronized void addListener(DownloadTask task, DownloadListener listener) {
		if (task == null || listener == null) {
			return;
		}
		
		List<DownloadListener> listeners = listenersByTask.get(task);
		if (listeners == null) {
			listeners = new ArrayList<DownloadListener>();
			listenersByTask.put(task, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Returns false for an unknown key, for a task still waiting in the queue (thread not yet
	 * set), or for one already finished. A queued task therefore still runs later. Otherwise the
	 * worker is interrupted, and the transfer reports onFailed with cancelled true.
	 */
	public synchronized boolean cancel(String key) {
		LOG.info("cancel:" + key);
		
		DownloadTask task = tasksByKey.get(key);
		
		if (task == null) {
			return false;
		}
		
		return task.cancel();
	}
	
	static class DownloadTask extends DownloadItem implements Runnable {
		final DownloadListener listener;
		/**
		 * Set by tryStart and cleared by finish. Non-null means the task is running; it blocks a
		 * second run and is the thread that cancel interrupts.
		 */
		Thread thread;
		public int status = 0;//0:waiting 1:starting 2:downloading 3:finished
		public long downloadedLength = 0;
		public boolean success = false;
		public String message = "";
		
		public DownloadTask(String key, int type, String localPath, String url, String md5, long length, boolean autoResume, Object extra, Boolean resumable, DownloadListener listener) {
			super(key, type, localPath, url, md5, length, autoResume, resumable.booleanValue(), extra);
			this.listener = listener;
			this.listener.onCreate(this);
			LOG.info("onCreate:" + url + " localPath:" + localPath);
		}
		
		public DownloadTask(String key, int type, String localPath, String url, String md5, long length, boolean autoResume, Object extra, DownloadListener listener) {
			super(key, type, localPath, url, md5, length, autoResume, extra);
			this.listener = listener;
			this.listener.onCreate(this);
			LOG.info("onCreate:" + url + " localPath:" + localPath);
		}
		
		/**
		 * Only URLs starting with the fixed host are rewritten: that prefix is replaced by the
		 * ime.download.baseUrl system property, or by the string resource when the property is
		 * unset. For example, fixedHost + "/a.zip" becomes base + "/a.zip". Null and other URLs
		 * come back unchanged.
		 */
		static String packageUrl(String url) {
			// The packages' fixed host stands for the package server, whose address is a setting.
			final String fixedHost = "http://203.0.113.10:108";
			if (url == null || !url.startsWith(fixedHost)) {
				return url;
			}
			String base = System.getProperty("ime.download.baseUrl",
					MainApp.getInstance().getString(R.string.ime_download_base_url));
			return base + url.substring(fixedHost.length());
		}

		/**
		 * Any Throwable from disconnect is printed and swallowed, so it cannot escape the finally
		 * block that calls it.
		 */
		static void disconnect(HttpURLConnection connection) {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}
		
		/**
		 * Resumes into an existing partial file: it asks for the missing bytes with a Range header
		 * and appends them. Every return after tryStart still passes through the outer finally,
		 * which calls finish exactly once.
		 */
		public void downloadWithResume() {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			Context context = MainApp.getInstance();
			long start = 0;
			if (!tryStart()) {
				return;
			}
			
			long startTime = System.currentTimeMillis();
			String errormsg = "";
			String finishedMsg = "";
			boolean succeeded = false;
			boolean interrupted = false;
			HttpURLConnection connection = null;
			File downloadingFile = new File(localPath);
			
			try {
				downloadingFile.getParentFile().mkdirs();
				
				if (!downloadingFile.exists()) {
					downloadingFile.createNewFile();
				}
				
				// A local file that already matches the MD5 counts as success with no network
				// request.
				if (downloadingFile.exists() && StringUtils2.isEqual(md5, Md5Util.md5Hex(downloadingFile))) {
					succeeded = true;
					return;
				}
				
				if (!NetworkUtil.isNetworkConnected(context)) {
					finishedMsg = context.getString(R.string.dr);
					return;
				}
				
				setCancelled(true);
				
				// Resumes from the current file size. When length is known and the file already
				// reaches it but failed the MD5 check, the file is deleted and fetched from 0. For
				// example, with length 1000 and a 1000-byte file that fails the check, the request
				// is sent without Range.
				if (downloadingFile.exists()) {
					start = downloadingFile.length();
				}
				if (downloadingFile.exists() && length > 0 && downloadingFile.length() >= length){
					FileHelper.deleteFile(downloadingFile);
					start = 0;
				}
				connection = (HttpURLConnection) new URL(packageUrl(url)).openConnection();
				connection.setConnectTimeout(60 * 1000);
				connection.setReadTimeout(60 * 1000);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", "Java/Android");
				connection.setRequestProperty("Connection", "close");
				connection.setRequestProperty("Http-version", "HTTP/1.1");
				connection.setRequestProperty("Cache-Control", "no-transform");
				// Range is sent only when partial bytes exist.
				if (start > 0) {
					connection.setRequestProperty("Range", "bytes=" + start + "-");
				}
				connection.connect();
				if (LOG.isDebugEnabled()) {
					LOG.debug("connect:" + url + " localPath:" + localPath);
				}
				
				int responseCode = connection.getResponseCode();
				if (LOG.isDebugEnabled()) {
					LOG.debug("getResponseCode:" + url + " localPath:" + localPath + " responseCode:" + responseCode);
				}
				// 200 is accepted for a full body and 206 for a partial one; any other code fails
				// with the R.string.dr message.
				if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
					finishedMsg = context.getString(R.string.dr);
					return;
				}
				
				markDownloading();
				
				// full body despite the Range header: write the file from the beginning
				if (responseCode == HttpURLConnection.HTTP_OK) {
					start = 0;
				}
				
				int len = 0;
				BufferedInputStream in = null;
				FileOutputStream out = null;
				interrupted = false;
				try {
					byte[] buffer = new byte[8192];
					in = new BufferedInputStream(connection.getInputStream());
					// Appends only when resuming. For example, with 400 bytes on disk and a 206
					// reply, writing continues at byte 400 and the first progress report is 400
					// plus the chunk length.
					out = new FileOutputStream(downloadingFile, start > 0);
					while ((len = in.read(buffer)) > 0) {
						// The interrupt check runs after each read and before the write, so the
						// chunk read when cancel arrives is dropped. Thread.interrupted clears the
						// flag.
						if (interrupted || (interrupted = Thread.interrupted())) {
							break;
						}
						
						try {
							out.write(buffer, 0, len);
						} catch (Exception ex) {
							// A write failure records the R.string.ds message, which the outer
							// catch keeps instead of the generic one.
							errormsg = context.getString(R.string.ds);
							throw ex;
						}
						start += len;
						updateProgress(start);
					}
				} finally {
					IoUtils.closeQuietly(out);
					IoUtils.closeQuietly((Closeable) in);
				}
				
				// The MD5 is computed over the whole file, old and new bytes together.
				succeeded = downloadingFile.exists() && StringUtils2.isEqual(md5, Md5Util.md5Hex(downloadingFile));
				if (!succeeded && !interrupted) {
					// a file failing the md5 check is reported as downloadFresh reports it
					finishedMsg = context.getString(R.string.dq);
				}
			} catch (Exception ex) {
				LOG.warn("run:", ex);
				if (!interrupted) {
					// An InterruptedIOException counts as cancellation, but a
					// SocketTimeoutException is one too and is excluded, so timeouts are reported
					// as ordinary failures.
					interrupted = Thread.interrupted() || ex instanceof InterruptedIOException && !(ex instanceof SocketTimeoutException);
				}
				finishedMsg = StringUtils2.isEmpty(errormsg) ? context.getString(R.string.dr) : errormsg;
			} finally {
				LOG.info("run:" + (System.currentTimeMillis() - startTime) + "ms url:" + url + " localPath:" + localPath);
				
				// finish runs before disconnect, so listeners are notified even if tearing down
				// the connection is slow.
				finish(succeeded, interrupted, finishedMsg);
				
				disconnect(connection);
			}
		}
		
		/**
		 * Returns false if the task already has a running thread. Otherwise, under the lock, it
		 * records the thread, sets status 1 and fires onStart.
		 */
		synchronized boolean tryStart() {
			boolean succStart = true;
			LOG.info("onStart:" + url + " localPath:" + localPath);
			if (this.thread != null) {
				succStart = false;
			} else {
				this.thread = Thread.currentThread();
				this.status = 1;
				this.listener.onStart(DownloadTask.this);
			}
			return succStart;
		}
		
		synchronized int getStatus() {
			return status;
		}
		
		/**
		 * Always rewrites the file from the start and accepts only a 200 reply. The
		 * do/while(false) lets each break jump to the end while the finally block still calls
		 * finish.
		 */
		public void downloadFresh() {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			Context context = MainApp.getInstance();
			if (!tryStart()) {
				return;
			}
			
			long startTime = System.currentTimeMillis();
			String errormsg = "";
			String finishedMsg = "";
			boolean succeeded = false;
			boolean interrupted = false;
			HttpURLConnection connection = null;
			File localFile = null;
			do {
				try {
					localFile = new File(localPath);
					localFile.getParentFile().mkdirs();
					
					if (localFile.exists() && StringUtils2.isEqual(md5, Md5Util.md5Hex(localFile))) {
						succeeded = true;
						break;
					}
					
					if (!NetworkUtil.isNetworkConnected(context)) {
						finishedMsg = context.getString(R.string.dr);
						break;
					}
					
					setCancelled(true);
					
					connection = (HttpURLConnection) new URL(packageUrl(url)).openConnection();
					connection.setConnectTimeout(60 * 1000);
					connection.setReadTimeout(60 * 1000);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("User-Agent", "Java/Android");
					connection.setRequestProperty("Connection", "close");
					connection.setRequestProperty("Http-version", "HTTP/1.1");
					connection.setRequestProperty("Cache-Control", "no-transform");
					connection.connect();
					if (LOG.isDebugEnabled()) {
						LOG.debug("connect:" + url + " localPath:" + localPath);
					}
					
					int responseCode = connection.getResponseCode();
					if (LOG.isDebugEnabled()) {
						LOG.debug("getResponseCode:" + url + " localPath:" + localPath + " responseCode:" + responseCode);
					}
					if (responseCode != HttpURLConnection.HTTP_OK) {
						finishedMsg = context.getString(R.string.dr);
						break;
					}
					
					markDownloading();
					
					int len = 0;
					BufferedInputStream in = null;
					FileOutputStream out = null;
					interrupted = false;
					try {
						byte[] buffer = new byte[8192];
						in = new BufferedInputStream(connection.getInputStream());
						// Opened without append, so any earlier content is truncated.
						out = new FileOutputStream(localFile);
						long downloadLength = 0;
						while ((len = in.read(buffer)) > 0) {
							if (interrupted || (interrupted = Thread.interrupted())) {
								break;
							}
							
							try {
								out.write(buffer, 0, len);
							} catch (Exception ex) {
								errormsg = context.getString(R.string.ds);
								throw ex;
							}
							downloadLength += len;
							updateProgress(downloadLength);
						}
					} finally {
						IoUtils.closeQuietly(out);
						IoUtils.closeQuietly((Closeable) in);
					}
					
					// On an MD5 mismatch the R.string.dq message is used only when the transfer
					// was not interrupted. A cancelled transfer keeps errormsg as it was set so
					// far.
					if (localFile.exists() && StringUtils2.isEqual(md5, Md5Util.md5Hex(localFile))) {
						succeeded = true;
					} else {
						if (!interrupted) {
							errormsg = context.getString(R.string.dq);
						}
						finishedMsg = errormsg;
					}
				} catch (Exception ex) {
					LOG.warn("run:", ex);
					if (!interrupted) {
						interrupted = Thread.interrupted() || ex instanceof InterruptedIOException && !(ex instanceof SocketTimeoutException);
					}
					finishedMsg = StringUtils2.isEmpty(errormsg) ? context.getString(R.string.dr) : errormsg;
				} finally {
					LOG.info("run:" + (System.currentTimeMillis() - startTime) + "ms url:" + url + " localPath:" + localPath);
					
					finish(succeeded, interrupted, finishedMsg);
					disconnect(connection);
				}
			} while (false);
		}
		
		/**
		 * Stores the value before notifying, and under the same lock that getProgress takes
		 * through the manager's map lookup.
		 */
		synchronized void updateProgress(long progress) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("onProgress:" + progress + " url:" + url + " localPath:" + localPath);
			}
			
			downloadedLength = progress;
			listener.onProgress(DownloadTask.this, progress);
		}
		
		/**
		 * State is reset under the lock first, so status reads 3 and cancel returns false before
		 * any listener is called. Listeners are then called outside the lock. The cancelled
		 * argument is the interrupted flag from the transfer.
		 */
		void finish(boolean success, boolean cancelled, String message) {
			LOG.info("onFinished:" + success + " cancelled:" + cancelled + " msg:" + message + " url:" + url + " localPath:" + localPath);
			
			synchronized (this) {
				thread = null;
				status = 3;
				this.success = success;
				this.message = message;
			}
			
			if (success) {
				boolean postProcessSuccess = false;
				// An exception from post-processing is treated like a false result, and the item
				// is reported through onFailed.
				try {
					postProcessSuccess = this.listener.onPostProcess(DownloadTask.this);
				} catch (Exception ex) {
				}
				if(postProcessSuccess) {
					this.listener.onSuccess(DownloadTask.this);
				}
				else {					
					this.listener.onFailed(DownloadTask.this, cancelled, message);
				}
			} else {
				this.listener.onFailed(DownloadTask.this, cancelled, message);
			}
		}
		
		/**
		 * Called only after the response code is accepted, so status 2 means the body is being
		 * read.
		 */
		synchronized void markDownloading() {
			LOG.info("onDownload:" + url + " localPath:" + localPath);
			status = 2;
			listener.onDownload(DownloadTask.this);
		}
		
		synchronized boolean cancel() {
			if (thread == null) {
				return false;
			}
			
			this.thread.interrupt();
			return true;
		}
		
		/**
		 * Records the current network type first; a failure there is reported and does not stop
		 * the download. autoResume then picks the transfer mode.
		 */
		@Override
		public void run() {
			try {
				SharedPrefs.putInt("common.network_type", NetworkUtil.getNetworkType(MainApp.getInstance()));
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
			
			if (!autoResume) {
				this.downloadFresh();
			} else {
				this.downloadWithResume();
			}
		}
	}
	
	/**
	 * Every callback defaults to doing nothing. onPostProcess defaults to true, so a type listener
	 * that does not override it never vetoes success.
	 */
	public abstract static class DownloadListener {
		public void onCreate(DownloadItem item) {
		}
		
		public void onStart(DownloadItem item) {
		}
		
		public void onProgress(DownloadItem item, long downloadedsize) {
		}
		
		public void onFailed(DownloadItem item, boolean canceled, String msg) {
		}
		
		public boolean onPostProcess(DownloadItem item) {
			return true;
		}
		
		public void onSuccess(DownloadItem item) {
		}
		
		public void onDownload(DownloadItem item) {
		}
	}
	
}
