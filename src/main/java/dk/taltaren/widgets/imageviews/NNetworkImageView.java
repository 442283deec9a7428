package dk.taltaren.widgets.imageviews;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * An image view that loads its image from a URL through Volley's ImageLoader.
 */
public class NNetworkImageView extends NetworkImageView {

	public NNetworkImageView(Context context) {
		super(context);
	}

	public NNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
