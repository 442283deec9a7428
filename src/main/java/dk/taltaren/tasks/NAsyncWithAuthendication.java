package dk.taltaren.tasks;

import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NApiAsyncListener;

/**
 * A background task for calls that need authentication: as {@link NAsyncClassic}, and an HTTP 401 goes to
 * onUnAutherized.
 */
public abstract class NAsyncWithAuthendication extends NAsyncClassic {

	public interface NAsyncWithAuthendicationListener extends NApiAsyncListener {
		public void onUnAutherized(int code);
	}

	private NAsyncWithAuthendicationListener listener;

	public NAsyncWithAuthendication(NAsyncWithAuthendicationListener listener) {
		super(listener);
		this.listener = listener;
	}

	@Override
	protected void onFailure(int code) {
		if (code == NWebserviceConstants.UNAUTHORIZED)
			listener.onUnAutherized(code);
		else
			super.onFailure(code);
	}
}
