package dk.taltaren.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * An adapter that takes its list in {@link #setList()} when it is created.
 */
public abstract class NBaseAdapter extends BaseAdapter {

	protected LayoutInflater inflater;

	public NBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		setList();
	}

	/** Copies the items to show. */
	protected abstract void setList();
}
