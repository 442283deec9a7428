package dk.taltaren.widgets.dialogs;

/**
 * The one-button pick dialog's listener.
 */
public class NPickSpannedDialog1 {

	/**
	 * Called when the dialog's one button is pressed.
	 */
	public interface OnNPickSpannedDialogListener1 {
		public void onOk();
	}
}
