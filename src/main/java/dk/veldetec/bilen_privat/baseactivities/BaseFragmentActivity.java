package dk.veldetec.bilen_privat.baseactivities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BaseFragmentActivity extends FragmentActivity {

	protected Activity mActivity;

	private final ArrayList<BroadcastReceiver> extraReceivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	/** Registers the receiver for the broadcast action while the activity lives. */
	protected void registerExtraBroadCastReciever(String action, BroadcastReceiver receiver) {
		registerReceiver(receiver, new IntentFilter(action));
		extraReceivers.add(receiver);
	}

	@Override
	protected void onDestroy() {
		for (BroadcastReceiver receiver : extraReceivers)
			unregisterReceiver(receiver);
		extraReceivers.clear();
		super.onDestroy();
	}

	/**
	 * The support library's FragmentActivity takes &lt;fragment&gt; tags only through the three-argument
	 * onCreateView; newer platforms call this one first, so hand the tags to it.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name))
			return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}
}
