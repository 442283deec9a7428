package dk.taltaren.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates {@link #getLayoutResource()}, hands the view to {@link #initResources(View)} and,
 * once its activity is created, fills it in {@link #setFragment()}.
 */
public abstract class NBaseFragment extends Fragment {

	protected LayoutInflater inflater;
	protected View parentView;

	public abstract int getLayoutResource();

	/** Looks up the views of the inflated layout. */
	public abstract void initResources(View v);

	/** Fills the views and sets their listeners. */
	public abstract void setFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		parentView = inflater.inflate(getLayoutResource(), container, false);
		initResources(parentView);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFragment();
	}

	/** The back button was pressed while this fragment is shown: true when it handled it. */
	public boolean onBackClicked() {
		return false;
	}

	public Context getBaseContext() {
		return getActivity();
	}
}
