/*
 * Builds an AlertDialog from the given texts and routes its buttons to the listener: the left text
 * is the positive button and the right text is the negative one. show() creates the dialog from
 * the builder and shows it.
 */
package dk.taltaren.widgets.dialogs.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An alert with a title, an optional message, a left button and an optional right button.
 */
public class NBasicAlertDialog {

	public interface NBasicAlertDialogListener {
		public void onLeftBtnClicked();

		public void onRightBtnClicked();
	}

	private final AlertDialog.Builder builder;

	public NBasicAlertDialog(Activity activity, String title, String message, String leftText, String rightText,
			boolean cancelable, final NBasicAlertDialogListener listener) {
		builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable);
		builder.setPositiveButton(leftText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onLeftBtnClicked();
			}
		});
		// With a null rightText there is no negative button, so onRightBtnClicked can't be called.
		// Cancelling a cancelable dialog calls neither method.
		if (rightText != null)
			builder.setNegativeButton(rightText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onRightBtnClicked();
				}
			});
	}

	public void show() {
		builder.show();
	}
}
