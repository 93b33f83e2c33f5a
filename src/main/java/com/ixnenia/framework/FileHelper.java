/*
 * Builds file paths under the app's external cache directory and downloads an update APK. Each
 * path getter first calls initFolder(String), which resolves the subfolder against
 * getExternalCacheDir() and creates it through initFolder(File). A getter returns null when that
 * creation fails, so callers must check for null. downloadApk shows a progress dialog and streams
 * the APK on a worker thread into the path from getAPKPath. The worker reports progress,
 * completion or failure back through a Handler, which updates the dialog and launches the
 * installer.
 */
package com.ixnenia.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixnenia.framework.model.VersionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;

public class FileHelper {

	private static final String TAG = FileHelper.class.getSimpleName();


	public static final String LOG_SUFFIX = ".log";
	public static final String IMAGE_SUFFIX = ".jpg";
	public static final String APK_SUFFIX = ".apk";

	public static final int MAX_ORDER_IMAGE_WIDTH = 500;
	public static final int MAX_ORDER_IMAGE_HEIGHT = 500;
	public static final int MAX_ORDER_IMAGE_SIZE = 100;

	/**
	 * The handler in downloadApk switches on these codes, so each must stay distinct from the
	 * others.
	 */
	private static final int WHAT_DOWNLOAD_FINISHED = 10222254;
	private static final int WHAT_DOWNLOAD_NET_ERR = 10232042;
	private static final int WHAT_DOWNLOAD_FILE_ERR = 10232041;
	private static final int WHAT_DOWNLOAD_PROGRESS = 10232046;

	public static final String HOME_FOLDER = "";
	public static final String APK_FOLDER = HOME_FOLDER + "apk/";
	public static final String ORDER_FOLDER = HOME_FOLDER + "order/";
	public static final String LOG_FOLDER = HOME_FOLDER + "log/";
	public static final String TEMP_FOLDER = HOME_FOLDER + "temp/";

	static {
		// Runs when the class is first used and calls getContext(), so KDLApplication must already
		// hold a usable context by then; the returned path is ignored.
		initFolder(HOME_FOLDER);
	}

	public static String getTempImagePath() {
		return getTempFilePath(IMAGE_SUFFIX);
	}

	public static String getAPKPath(String fileName) {
		String path = initFolder(APK_FOLDER);
		// Example: fileName "pkg3" gives "<apk folder>/pkg3.apk".
		return path == null ? null : path + "/" + fileName + APK_SUFFIX;
	}

	public static String getLogPath(String fileName) {
		String folder = initFolder(LOG_FOLDER);
		// java.sql.Date.toString formats as yyyy-mm-dd, so "crash" becomes "crash_yyyy-mm-dd.log"
		// and every call on the same day returns the same path.
		Date date = new Date(System.currentTimeMillis());
		return folder == null ? null : folder + "/" + fileName + "_"
				+ date.toString() + LOG_SUFFIX;
	}

	public static String getOrderImagePath(int orderImgId) {
		String folder = initFolder(ORDER_FOLDER);
		StringBuilder builder = new StringBuilder();
		return folder == null ? null : builder.append(folder).append("/")
				.append(orderImgId).append(IMAGE_SUFFIX).toString();
	}

	public static String getIconPath() {
		String path = null;
		String folder = initFolder(TEMP_FOLDER);
		try {

			PackageInfo pInfo;
			pInfo = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);

			// The icon name is the installed versionName plus ".png", so each version gets its own
			// temp icon path; if the package lookup throws, null is returned.
			path = folder == null ? null : folder + "/" + pInfo.versionName + ".png";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return path;
	}

	public static String getTempFilePath(String suffix) {
		String folder = initFolder(TEMP_FOLDER);
		// Names are the current time in milliseconds, so two calls within the same millisecond
		// with the same suffix return the same path.
		return folder == null ? null : folder + "/"
				+ System.currentTimeMillis() + suffix;
	}

	/**
	 * A null folder gives false. A missing path is created with mkdirs, and if that fails the
	 * result of preparing its parent is returned instead. A plain file sitting at the path is
	 * deleted and replaced by a directory. An existing directory gives true unchanged.
	 */
	private static boolean initFolder(File forder) {

		boolean ret = true;
		if (forder == null)
			ret = false;
		else if (!forder.getAbsoluteFile().exists()) {
			ret = forder.mkdirs();
			if (!ret) {
				ret = initFolder(forder.getParentFile());
			}
		} else if (!forder.isDirectory()) {
			ret = forder.delete();
			if (ret) {
				ret = forder.mkdirs();
			}
		}
		return ret;

	}

	private static String initFolder(String forder) {
		// The File path is returned only when initFolder(File) reports success.
		File temp = new File(getContext().getExternalCacheDir(), forder);
		boolean noError = initFolder(temp);
		return noError ? temp.getPath() : null;
	}

	private static Context getContext() {
		return KDLApplication.getContext();
	}

	public static void downloadApk(final Context ctx,
			final VersionChecker versionChecker) {

		final ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.new_version);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setMessage(ctx.getString(R.string.new_updating_wait));
		final KDLActivity activity = ctx instanceof KDLActivity ? (KDLActivity) ctx
				: null;

		// The no-argument Handler binds to the calling thread's Looper, so downloadApk must run on
		// a thread that has one, normally the UI thread. The worker posts here, so every dialog,
		// toast and activity call happens on that thread. On each terminal outcome a KDLActivity
		// caller gets setUpdating(false), which allows another update dialog.
		final Handler handler = new Handler() {

			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case WHAT_DOWNLOAD_FINISHED:
					if (activity != null)
						activity.setUpdating(false);
					dialog.dismiss();
					Log.i(TAG, "apk path:" + Uri.parse((String) msg.obj));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets the installer start even when ctx is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.parse("file://" + (String) msg.obj),
							"application/vnd.android.package-archive");
					ctx.startActivity(intent);
					break;
				case WHAT_DOWNLOAD_FILE_ERR:
					if (activity != null)
						activity.setUpdating(false);
					dialog.dismiss();
					Toast.makeText(ctx, R.string.storage_error,
							Toast.LENGTH_SHORT).show();
					break;
				case WHAT_DOWNLOAD_NET_ERR:
					if (activity != null)
						activity.setUpdating(false);
					dialog.dismiss();
					Toast.makeText(ctx, R.string.network_error,
							Toast.LENGTH_SHORT).show();
					break;
				case WHAT_DOWNLOAD_PROGRESS:
					dialog.setProgress(msg.arg1);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};

		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, neither the dialog nor the worker thread is
		// started; only the toast is shown.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// sd card not ready
			if (activity != null)
				activity.setUpdating(false);
			Toast.makeText(ctx, R.string.storage_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			dialog.show();
			new Thread() {
				public void run() {
					// The name is the package name followed by the package version, and
					// FileOutputStream truncates, so a repeat download of the same version
					// overwrites the earlier file.
					String path = FileHelper.getAPKPath(ctx.getPackageName()
							+ versionChecker.getPakcageVersion());
					File file = new File(path);
					FileOutputStream fileOutput = null;
					InputStream inputStream = null;
					try {
						URL downloadUrl = new URL(versionChecker.getPkgUrl());
						HttpURLConnection conn = (HttpURLConnection) downloadUrl
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(10 * 1000);
						// Any status other than 200 is turned into an IOException so that it lands
						// in the same catch as other failures.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

							int totalSize = conn.getContentLength();
							int downLoadFileSize = 0;
							inputStream = conn.getInputStream();
							if (inputStream != null) {
								fileOutput = new FileOutputStream(file);
								byte[] buffer = new byte[4 * 1024];
								int readsize = 0;
								while ((readsize = inputStream.read(buffer)) != -1) {
									downLoadFileSize = downLoadFileSize
											+ readsize;

									Message msg = new Message();
									msg.what = WHAT_DOWNLOAD_PROGRESS;
									// Progress is a percent of Content-Length, and the long
									// multiply keeps downLoadFileSize*100 from overflowing int
									// above about 21 MB. Example: 524288 of 2097152 bytes gives
									// 52428800/2097152 = 25. When the length is unknown,
									// getContentLength returns -1 and the bar stays at 0.
									msg.arg1 = totalSize > 0 ? (int) (downLoadFileSize * 100L / totalSize) : 0;
									handler.sendMessage(msg);

									fileOutput.write(buffer, 0, readsize);
								}
								fileOutput.flush();
							}
						} else {
							throw new IOException("HTTP " + conn.getResponseCode());
						}

						Message msg = new Message();
						msg.what = WHAT_DOWNLOAD_FINISHED;
						msg.obj = file.getAbsolutePath();
						handler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = WHAT_DOWNLOAD_NET_ERR;
						handler.sendMessage(msg);
						e.printStackTrace();
					} finally {
						// Both streams are closed here whether the download succeeded or threw.
						if (fileOutput != null) {
							try {
								fileOutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				};
			}.start();
		}

	}

}
