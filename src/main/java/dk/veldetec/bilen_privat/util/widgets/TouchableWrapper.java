package dk.veldetec.bilen_privat.util.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Reports touch down and up (or cancel) events to a listener before dispatching them
 * to the wrapped views as usual.
 */
public class TouchableWrapper extends FrameLayout {
	private TouchableWrapperInterface mTouchableWrapperInterface;
	
	public TouchableWrapper(Context context, TouchableWrapperInterface mTouchableWrapperInterface) {
		super(context);
		this.mTouchableWrapperInterface = mTouchableWrapperInterface;
	}

	/**
	 * The listener hears down, up and cancel before the children get the event, whether or not
	 * they consume it; it must be non-null.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchableWrapperInterface.onTouchStateChanged(true);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchableWrapperInterface.onTouchStateChanged(false);
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	public static interface TouchableWrapperInterface {
		public void onTouchStateChanged(boolean isDown);
	}
}
