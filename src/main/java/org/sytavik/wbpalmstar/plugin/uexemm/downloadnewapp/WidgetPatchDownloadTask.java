/*
 * Downloads a widget patch over HTTP on a background thread and writes it into a cache file picked
 * from the URL. If the caller passes a byte offset, the download resumes from that point.
 * doInBackground returns a result code. onPostExecute then saves the offset and total through
 * EMMUtils.updateInfo. On SUCCESS it starts a second task that reports completion to the server,
 * dismisses the dialog, wakes the analytics thread and sends a JSON callback. On any other code,
 * when confirmation is on, it switches the dialog to show the problems message. mDownloaded and
 * mTotalSize are written in the background pass and read afterwards on the UI thread.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.downloadnewapp;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsThread;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.AppUpgradeDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.struct.EMMWidgetStatus;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMConsts;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class WidgetPatchDownloadTask extends
		AsyncTask<Object, Integer, Object> implements EMMConsts {
	private Context mContext;
	/**
	 * Byte counters for the resumable download; they are also the values persisted when the task
	 * is cancelled or finishes.
	 */
	private int mTotalSize = 0;
	private int mDownloaded = 0;
	private String url = null;
	/**
	 * Result codes; doInBackground returns one of them, boxed, and onPostExecute unboxes it.
	 */
	private static final int SUCCESS = 0;
	private static final int NETWORK_ERROR = 1;
	private static final int UNKNOWN_ERROR = -1;
	private boolean forceUpdate = true;
	private boolean needConfirm = true;
	private String strategyId;
	private WWidgetData mWidgetData;
	private AnalyticsThread analyticsThread;
	private AppUpgradeDialog mAppUpgradeDialog;

	public WidgetPatchDownloadTask(Context context, EMMWidgetStatus rs,
			AnalyticsThread analyticsThread,AppUpgradeDialog mAppUpgradeDialog, WWidgetData mWidgetData) {
		this.mContext = context;
		this.mWidgetData = mWidgetData;
		this.analyticsThread = analyticsThread;
		this.forceUpdate = Boolean.valueOf(rs.forceUpdate);
		this.needConfirm = Boolean.valueOf(rs.needConfirm);
		this.mAppUpgradeDialog = mAppUpgradeDialog;
		this.strategyId = rs.strategyId;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		int widgetOneResultCode = UNKNOWN_ERROR;
		// params[0] is the URL. Only when exactly three params arrive are the offset and total
		// taken from params[1] and params[2]; otherwise both counters keep their current values.
		url = (String) params[0];
		if (params.length == 3) {
			mDownloaded = (Integer) params[1];
			mTotalSize = (Integer) params[2];
		}
		// A non-zero offset equal to the total means every byte is already on disk, so the request
		// is skipped, for example 5000 of 5000.
		if (mDownloaded == mTotalSize && mDownloaded != 0) {// 网络下载结束，但是update失败了
			widgetOneResultCode = SUCCESS;
		} else {
			HttpClient client = null;
			InputStream inputStream = null;
			RandomAccessFile rndFile = null;
			try {
				HttpGet get = new HttpGet(url);
				LogUtils.o("updatePatch url: " + url + " mDownloaded: "
						+ mDownloaded + " mTotalSize:" + mTotalSize);
				if (url != null && url.startsWith("http://")) {
					client = new DefaultHttpClient();
				} else {
					client = AnalyticsHttpClient
							.getAnalyticsHttpClientEx(mContext);
				}
				client.getParams().setParameter("http.connection.timeout", 5000);
				// Asks for the bytes from the saved offset onward; an offset of 0 requests the
				// whole file.
				get.setHeader("RANGE", "bytes=" + mDownloaded + "-");
				HttpResponse response = client.execute(get);
				int responseCode = response.getStatusLine().getStatusCode();
				LogUtils.o("updatePatch responseCode: " + responseCode);
				if (responseCode == 200 || responseCode == 206) {
					Header cRangeHeader = response
							.getFirstHeader("Content-Range");
					if (cRangeHeader != null) {
						String cRange = cRangeHeader.getName() + " = "
								+ cRangeHeader.getValue();
						LogUtils.o(cRange);
					} else {
						// Without Content-Range the body is the full file, so the offset is reset
						// and writing starts at byte 0.
						mDownloaded = 0;
						LogUtils.o("Server doesn't support Resuming Broken Transfer!");
					}
					rndFile = new RandomAccessFile(EMMUtils
							.getExternalCacheDir(url), "rw");
					long contentLength = response.getEntity()
							.getContentLength();
					boolean isKnownSize = (contentLength > 0);
					// The total is the remaining length plus the offset, for example 3000 bytes
					// remaining after 2000 gives 5000.
					mTotalSize = (int) contentLength + mDownloaded;
					LogUtils.log("updatePatch mTotalSize: " + mTotalSize);
					inputStream = response.getEntity().getContent();
					long downloaded = mDownloaded;
					byte[] buffer = new byte[4096];
					int actualSize = -1;
					// Seeking to the offset makes resumed bytes land right after the ones already
					// written.
					rndFile.seek(downloaded);
					// 读取内容、写入。
					while (!isCancelled()) {
						actualSize = inputStream.read(buffer);
						if (actualSize == -1 || isCancelled()) {
							break;
						}
						rndFile.write(buffer, 0, actualSize);
						// When the server gives no positive length, bytes are still written, but
						// the counters and progress are not updated.
						if (isKnownSize) {
							downloaded += actualSize;
							mDownloaded = (int) downloaded;
							// Integer percentage of the total, for example 2500 of 5000 gives 50.
							int progress = (int) (((float) mDownloaded / mTotalSize) * 100);
							publishProgress(progress);
						}
					}
					LogUtils.o("updatePatch downloaded: " + downloaded);
					// On cancel the counters are saved so a later run can resume, and the result
					// stays UNKNOWN_ERROR.
					if (isCancelled()) {// 下载中断
						EMMUtils.updateInfo(mContext, url, mTotalSize,
								mDownloaded);
					} else {
						widgetOneResultCode = SUCCESS;
					}
				} else {
					widgetOneResultCode = NETWORK_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.oe("updatePatchPkg", e);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (rndFile != null) {
					try {
						rndFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return widgetOneResultCode;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Progress appears only when the upgrade dialog is in use.
		if (needConfirm) {
			mAppUpgradeDialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onCancelled(Object result) {
		if (result != null
				&& isCancelled()) {
			LogUtils.o("on user cancelled download patch");
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null) {
			return;
		}
		// Stores the final offset and total, so a later run with matching values can skip the
		// network.
		EMMUtils.updateInfo(mContext, url, mTotalSize, mDownloaded);
		if (isCancelled()) { // 被用户点击取消 中断
			LogUtils.o("user cancelled download patch");
			return;
		}
		try {
			int res = (Integer) result;
			if (res == SUCCESS) {
				// The completion report runs on its own background task; its onPostExecute then
				// runs on the UI thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						EMMHttpClient.updateStrategyReportDownLoadCompleted(
								mContext,mWidgetData, strategyId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (needConfirm) {
							mAppUpgradeDialog.dismiss();
						}
						if (analyticsThread != null) {
							// notify needs the monitor of analyticsThread and wakes one thread
							// waiting on that object.
							synchronized (analyticsThread) {
								analyticsThread.notify();
							}
						}
						LogUtils.o("download patch completed");
						// If building the JSON fails, an empty string is sent to the callback.
						String jsonRes = "";
						try {
							jsonRes = new JSONStringer().object()
									.key("status").value("ok")
									.key("msg").value("")
									.key("forceUpdate").value(forceUpdate)
									.key("needConfirm").value(needConfirm).endObject()
									.toString();
						} catch (JSONException e) {
							e
									.printStackTrace();
						}
						AnalyticsAgent
								.getInstance()
								.getEUExEMMInstance()
								.cbHandler
								.send2Callback(
										jsonRes,
										CALLBACK_UPDATE_PATCH);
					}
				}.execute();
			} else if (needConfirm) {
				// Failure path: the dialog is reconfigured with the problems message and the
				// forceUpdate flag.
				AppUpgradeDialog.UpdateDialogUIConfig configParam = new AppUpgradeDialog.UpdateDialogUIConfig();
				configParam.forceUpdate = forceUpdate;
				configParam.msg = EUExUtil
						.getString("plugin_uexemm_problems_msg");
				configParam.pkgType = "patch";
				mAppUpgradeDialog.updateDialogUI(2,configParam);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.oe("UpdateWidgetAsyncTask",e);
		}
	}
}
