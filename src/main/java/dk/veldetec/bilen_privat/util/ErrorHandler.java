/*
 * Shows alert dialogs for failures and passes the user's choice to an optional callback. A
 * connection error offers Retry on the left button and Cancel on the right. Parse errors and
 * general errors show a single Ok button whose press calls onOk. Each method builds its dialog and
 * shows it at once, and a null listener is simply skipped.
 */
package dk.veldetec.bilen_privat.util;

import android.app.Activity;

import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;

public class ErrorHandler {


	public interface OnRetryDialogListener {
		void onRetry();
		
		void onCancel();
	}
	
	/**
	 * Passes false where the Ok-only dialogs pass true; the left button maps to onRetry and the
	 * right to onCancel.
	 */
	public static void onAPIConnectionError(final Activity mActivity, final OnRetryDialogListener mOnRetryDialog) {
		new NBasicAlertDialog(mActivity, "Error with internet", null, "Retry", "Cancel", false, new NBasicAlertDialog.NBasicAlertDialogListener() {

			@Override
			public void onLeftBtnClicked() {
				if (mOnRetryDialog != null)
					mOnRetryDialog.onRetry();
			}

			@Override
			public void onRightBtnClicked() {
				if (mOnRetryDialog != null)
					mOnRetryDialog.onCancel();
			}
			
		}).show();
	}
	
	
	public interface OnOkDialogListener {
		void onOk();
	}
	
	public static void onAPIParseError(final Activity mActivity, final OnOkDialogListener mOnOkDialogListener) {
		new NBasicAlertDialog(mActivity, "An error occurred", null, "Ok", null, true, new NBasicAlertDialog.NBasicAlertDialogListener() {
			
			// No right-button text is given, so the right callback is left empty.
			@Override
			public void onRightBtnClicked() { }
			
			@Override
			public void onLeftBtnClicked() {
				if (mOnOkDialogListener != null)
					mOnOkDialogListener.onOk();
			}
		}).show();
	}
	
	
	/**
	 * Builds the same dialog as onAPIParseError, with identical text and callbacks.
	 */
	public static void onRandomError(final Activity mActivity, final OnOkDialogListener mOnOkDialogListener) {
		new NBasicAlertDialog(mActivity, "An error occurred", null, "Ok", null, true, new NBasicAlertDialog.NBasicAlertDialogListener() {
			
			@Override
			public void onRightBtnClicked() { }
			
			@Override
			public void onLeftBtnClicked() {
				if (mOnOkDialogListener != null)
					mOnOkDialogListener.onOk();
			}
		}).show();
	}
}
