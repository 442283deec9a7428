package dk.taltaren.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import dk.taltaren.utils.NLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class for managing a {@link ProgressDialog}
 * 
 */
public class NProgressDialogManager {

	private String TAG = NProgressDialogManager.class.getName();
	/**
	 * Static, so every instance of this class shares one dialog, and dismiss() on any instance
	 * closes it.
	 */
	private static ProgressDialog progressDialog;
	private boolean cancelable = true;
	private boolean autoCancel = false;
	private boolean canceledOnTouchOutside = false;
	private int autoCancelTimerMs = 30000;
	private String loadingTitle = "";
	private String loadingText = "Loading";

	private Timer timer;

	private static NProgressDialogManager instance;

	public static NProgressDialogManager getInstance() {

		// Created on first call; the public constructors can still make more instances, which
		// share the static dialog.
		if (instance == null)
			instance = new NProgressDialogManager();

		return instance;
	}

	public NProgressDialogManager() {

	}

	public boolean isCancelable() {
		return cancelable;
	}

	/**
	 * Sets the progressdialog to be cancelable or not. Default is true
	 * 
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean isAutoCancel() {
		return autoCancel;
	}

	/**
	 * Sets the progressdialog to auto dismiss or not. Default is false
	 * 
	 * @param autoCancel
	 *            if true the dialog will auto dismiss if progress takes longer
	 *            than the auto cancel timer
	 */
	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}

	public int getAutoCancelTimerMs() {
		return autoCancelTimerMs;
	}

	/**
	 * Sets the auto dismiss timer length. Default is 30000,
	 * 
	 * @param autoCancelTimerMs
	 *            the time in ms the progressdialog will wait before closing. If
	 *            not set the default timer wait is 30sec
	 */
	public void setAutoCancelTimerMs(int autoCancelTimerMs) {
		this.autoCancelTimerMs = autoCancelTimerMs;
	}

	public NProgressDialogManager(boolean cancelable, int timerms) {
		this.cancelable = cancelable;
		this.autoCancelTimerMs = timerms;

	}

	public String getLoadingTitle() {
		return loadingTitle;
	}

	/**
	 * Set the loading title. Default is an empty string
	 * 
	 * @param loadingTitle
	 */
	public void setLoadingTitle(String loadingTitle) {
		this.loadingTitle = loadingTitle;
	}

	public String getLoadingText() {
		return loadingText;
	}

	/**
	 * Set the loading text. Default is Loading
	 * 
	 * @param loadingText
	 */
	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
	}

	/**
	 * Shows a progressdialog with the given OnCancelListener, cancelable
	 * unless {@link #setCancelable(boolean)} was given false.
	 * 
	 * @param mActivity
	 * @param mOnCancelListener
	 */
	public void showProgress(final Activity mActivity,
			DialogInterface.OnCancelListener mOnCancelListener) {
		showProgress(mActivity, cancelable, mOnCancelListener);
	}

	/**
	 * Show a progressdialog that is not cancelable and has no OnCancel
	 * listener.
	 * 
	 * @param mActivity
	 */
	public void showProgress(final Activity mActivity) {
		// Uses false, not the cancelable field, so setCancelable(true) has no effect on this
		// overload.
		showProgress(mActivity, false, null);
	}

	/**
	 * Shows a progressdialog
	 * 
	 * @param mActivity
	 * @param cancelable
	 * @param mOnCancelListener
	 */
	private void showProgress(final Activity mActivity, boolean cancelable,
			DialogInterface.OnCancelListener mOnCancelListener) {
		if (mActivity == null) {
			NLog.e(TAG + " showProgress", "Activity was null");
			return;
		}

		// Closes any earlier dialog and cancels its timer, so only one dialog shows and an old
		// auto-cancel cannot close the new one.
		dismiss();
		progressDialog = ProgressDialog.show(mActivity, loadingTitle,
				loadingText, true, cancelable);
		if (mOnCancelListener != null)
			progressDialog.setOnCancelListener(mOnCancelListener);

		// Applied after show() because show() takes no such argument.
		progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		if (autoCancel) {
			if (timer != null)
				timer.cancel();
			// a cancelled Timer cannot schedule new tasks
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// The checks run again when the timer fires, so calling setAutoCancel(false)
					// after showing still stops the auto dismiss.
					if (progressDialog != null && progressDialog.isShowing()
							&& autoCancel) {
						NLog.d("NProgress",
								"AutoDismissing progressDialog after: "
										+ autoCancelTimerMs + " ms");
						progressDialog.dismiss();
					}
				}
			};
			// Fires autoCancelTimerMs after showing; with the default 30000 that is 30 seconds
			// later, and a zero or negative value fires at once.
			timer.schedule(timerTask, new Date(System.currentTimeMillis()
					+ autoCancelTimerMs));
		}
	}

	/**
	 * Cancels the progressdialog
	 */
	public void cancel() {
		// The timer is only cancelled when a dialog exists.
		if (progressDialog != null) {
			progressDialog.cancel();
			if (timer != null)
				timer.cancel();
		}
	}

	/**
	 * Dismisses the progressdialog
	 */
	public void dismiss() {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (timer != null)
				timer.cancel();
		} catch (Exception e) {
			NLog.e(TAG + " dismiss", e);
		}
	}

	/**
	 * Returns a boolean to check if the progressdialog is showing
	 * 
	 * @return True if progressdialog not null and is showing. else false
	 */
	public boolean isShowing() {
		return progressDialog != null ? progressDialog.isShowing() : false;
	}

	/**
	 * A boolean whether progressdialog should be canceled when touched outside
	 * it's borders
	 * 
	 * @param canceledOutside
	 */
	public void setCanceledOnTouchOutside(boolean canceledOutside) {
		this.canceledOnTouchOutside = canceledOutside;
	}

}
