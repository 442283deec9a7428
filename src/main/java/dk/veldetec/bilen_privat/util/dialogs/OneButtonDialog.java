/*
 * Shows a centred modal with a title, a message and one button, sized to 70 percent of the screen
 * width, which can't be cancelled. The constructor stores the listener, registers the dialog as
 * its own dismiss listener, fills the layout and shows it, so the dialog is visible as soon as it
 * is built. Both the button and the close icon dismiss the dialog and then call the listener's
 * onOk. The dismiss hook calls onOk only when tryAgain is set, and nothing in this class sets it.
 */
package dk.veldetec.bilen_privat.util.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.widgets.dialogs.NDialog;
import dk.taltaren.widgets.dialogs.NPickSpannedDialog1;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;

public class OneButtonDialog extends NDialog implements DialogInterface.OnDismissListener {
	private String TAG = OneButtonDialog.class.getSimpleName();
	
	private NPickSpannedDialog1.OnNPickSpannedDialogListener1 mOnNPickDialogListener1;
	private boolean tryAgain = false;
	
	public OneButtonDialog(final Activity mActivity, String header, String content, String leftbutton, NPickSpannedDialog1.OnNPickSpannedDialogListener1 mOnNPickDialogListener1) {
		super(mActivity, R.style.Dialog_Fullscreen_Dimmed);
		this.mOnNPickDialogListener1 = mOnNPickDialogListener1;
		setOnDismissListener(this);
		setDialog(header, content, leftbutton);
		show();
	}
	
	private void setDialog(String header, String content, String leftbutton) {
		setContentView(R.layout.dialog_one_button);
		// The width is 0.7 of the stored screen width, e.g. 1080 px gives 756 px; the height wraps
		// the content.
		getWindow().setLayout((int)(NScreenParameters.screenWidth*.7f),LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		// Neither the back button nor a touch outside closes it, so the close icon or the button
		// is the only way out.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		Button leftBtn = (Button) this.findViewById(R.id.left_btn);
		ImageButton closeBtn = (ImageButton) this.findViewById(R.id.close_btn);
		TextView titleTv = (TextView) this.findViewById(R.id.title_tv);
		TextView contentTv = (TextView) this.findViewById(R.id.content_tv);
		
		// The header is upper-cased with the default locale and must not be null.
		titleTv.setText(header.toUpperCase());
		contentTv.setText(content);
		leftBtn.setText(leftbutton);
		
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so the listener runs while the dialog is already
				// closing.
				dismiss();
				if (mOnNPickDialogListener1!=null)
					mOnNPickDialogListener1.onOk();
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnNPickDialogListener1!=null)
					mOnNPickDialogListener1.onOk();
			}
		});
		
		// Applies the app font to all three text views.
		App.setFont('r', titleTv,contentTv,leftBtn);
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (tryAgain) {
			if (mOnNPickDialogListener1!=null)
				mOnNPickDialogListener1.onOk();
		}
	}
}
