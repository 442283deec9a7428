package dk.taltaren.tasks;

import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NApiAsyncListener;

/**
 * A background task whose code goes to a listener: a success code to onSuccess, 997 to onConnectionError,
 * any other code to onError, and then onAlways.
 */
public abstract class NAsyncClassic extends NAsync {

	private NApiAsyncListener listener;

	public NAsyncClassic(NApiAsyncListener listener) {
		this.listener = listener;
	}

	@Override
	protected abstract Integer doInBackground(String... params);

	@Override
	protected void onPostExecute(Integer code) {
		if (listener == null)
			return;
		if (NWebserviceConstants.isApiSuccess(code))
			listener.onSuccess(code);
		else if (code == NWebserviceConstants.CONNECTION_ERROR)
			listener.onConnectionError(code);
		else
			onFailure(code);
		listener.onAlways();
	}

	/** Hands a failing code, other than a connection error, to the listener. */
	protected void onFailure(int code) {
		listener.onError(code);
	}
}
