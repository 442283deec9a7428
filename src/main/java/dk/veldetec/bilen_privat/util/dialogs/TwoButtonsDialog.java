/*
 * Builds and at once shows a centred two-button modal, 70 percent of the screen width wide, that
 * can't be cancelled, and sends the choices to an NBasicAlertDialogListener. The close icon and
 * the left button dismiss the dialog and call onLeftBtnClicked straight away. The right button
 * sets tryAgain and dismisses, and the registered dismiss hook sees the flag and calls
 * onRightBtnClicked, so the right callback runs after the dialog has closed. The listener is
 * called with no null check, so it must be supplied.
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
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;

/**
 * Default dialog to simply show a header and description, plus other texts, e.g. leftbutton and rightbutton
 *
 */
public class TwoButtonsDialog extends NDialog implements DialogInterface.OnDismissListener {
	private String TAG = TwoButtonsDialog.class.getSimpleName();
	
	private NBasicAlertDialog.NBasicAlertDialogListener mOnNPickDialogListener2;
	/**
	 * Set only by the right button; onDismiss reads it to tell a right-button close from the other
	 * ways of closing.
	 */
	private boolean tryAgain = false;
	private Activity mActivity;
	
	public TwoButtonsDialog(final Activity mActivity, String header, String content, String leftbutton, String rightbutton, NBasicAlertDialog.NBasicAlertDialogListener mOnNPickDialogListener2) {
		// Uses the Dialog_Fullscreen style rather than the dimmed style OneButtonDialog uses.
		super(mActivity, R.style.Dialog_Fullscreen);
		this.mActivity = mActivity;
		this.mOnNPickDialogListener2 = mOnNPickDialogListener2;
		// Registered before show, so the right-button callback is delivered through onDismiss.
		setOnDismissListener(this);
		setDialog(header, content, leftbutton, rightbutton);
		show();
	}
	
	private void setDialog(String header, String content, String leftbutton, String rightbutton) {
		setContentView(R.layout.dialog_two_button);
		// The width is 0.7 of the screen width, e.g. 720 px gives 504 px.
		getWindow().setLayout((int)(NScreenParameters.screenWidth*.7f),LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		Button leftBtn = (Button) this.findViewById(R.id.left_btn);
		Button rightBtn = (Button) this.findViewById(R.id.right_btn);
		ImageButton closeBtn = (ImageButton) this.findViewById(R.id.close_btn);
		TextView titleTv = (TextView) this.findViewById(R.id.title_tv);
		TextView contentTv = (TextView) this.findViewById(R.id.content_tv);
		
		titleTv.setText(header.toUpperCase());
		contentTv.setText(content);
		leftBtn.setText(leftbutton);
		rightBtn.setText(rightbutton);
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The close icon does exactly what the left button does.
				mOnNPickDialogListener2.onLeftBtnClicked();
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mOnNPickDialogListener2.onLeftBtnClicked();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag must be set before dismiss, because the dismiss listener reads it.
				tryAgain = true;
				dismiss();
			}
		});
		
		App.setFont('r', titleTv,contentTv,leftBtn,rightBtn);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The left and close paths leave the flag false, so they get no second callback here.
		if (tryAgain) {
			mOnNPickDialogListener2.onRightBtnClicked();
		}
	}
}
