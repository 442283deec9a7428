package dk.taltaren.webservice.models;

/**
 * Result of a webservice task: the code is the HTTP status, or 997 when the request failed.
 */
public interface NApiAsyncListener {
	public void onSuccess(int code);

	public void onConnectionError(int code);

	public void onError(int code);

	public void onAlways();
}
