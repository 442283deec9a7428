/*
 * Lets the user flip one screen between two views with a pair of toggle buttons. initResources
 * finds the buttons and the ViewSwitcher and labels them from App.data's translations. setFragment
 * needs those fields set first. It wires the buttons to take turns: pressing one flips the
 * switcher, disables itself and enables the other.
 */
package dk.veldetec.bilen_privat.reporting;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import dk.taltaren.utils.NLog;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;

public class ReportingStep4Fragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener
{

	private static String TAG = ReportingStep4Fragment.class.getSimpleName();

	private ViewSwitcher viewswitcher;
	private ToggleButton myCarTbtn, counterPartTbtn;

	//**********************************************************************
	// 						HOST ACTIVITY LIFECYCLE
	//**********************************************************************

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onPause()
	{
		App.saveDataAsync();
		super.onPause();
	}

	public void dispatchResume()
	{
		// Logs through NLog, then re-runs the resume logic, which here only reaches the base class
		// onResume.
		NLog.l();
		onResume();
	}

	//**********************************************************************
	// 							ONCLICK
	//**********************************************************************


	@Override
	@SuppressLint("NewApi")
	public void setFragment()
	{
		// Each listener ignores isChecked and fires on any checked change. The pressed button is
		// disabled and the other enabled, so presses alternate. For example, counterpart and then
		// my car gives showNext and then showPrevious, moving the switcher forward and back
		// between its children.
		myCarTbtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				myCarTbtn.setEnabled(false);
				counterPartTbtn.setEnabled(true);
				viewswitcher.showPrevious();
			}
		});

		counterPartTbtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				myCarTbtn.setEnabled(true);
				counterPartTbtn.setEnabled(false);
				viewswitcher.showNext();
			}
		});
	}

	public void onDeletebutton()
	{

	}
	@Override
	public void initResources(View v)
	{
		myCarTbtn = (ToggleButton) v.findViewById(R.id.step4_my_car_tbtn);
		counterPartTbtn = (ToggleButton) v.findViewById(R.id.step4_counterpart_tbtn);
		viewswitcher = (ViewSwitcher) v.findViewById(R.id.step4_viewSwitcher);

		// Text, textOn and textOff all get the same translation. A ToggleButton swaps its label to
		// textOn or textOff when its checked state changes, so this keeps each label fixed.
		myCarTbtn.setText(App.data.translation.utilMyCar);
		myCarTbtn.setTextOn(App.data.translation.utilMyCar);
		myCarTbtn.setTextOff(App.data.translation.utilMyCar);
		counterPartTbtn.setText(App.data.translation.utilCounterpart);
		counterPartTbtn.setTextOn(App.data.translation.utilCounterpart);
		counterPartTbtn.setTextOff(App.data.translation.utilCounterpart);

		App.setFont('r',myCarTbtn,counterPartTbtn);
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.include_reporting_step4;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}
}
