package dk.taltaren.widgets.dialogs;

import android.content.Context;
import android.app.Dialog;
import android.view.Window;

/**
 * A dialog without a title bar, whose content and look come from its layout and theme.
 */
public class NDialog extends Dialog {

	public NDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
