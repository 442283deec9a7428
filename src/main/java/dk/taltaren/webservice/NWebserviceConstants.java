package dk.taltaren.webservice;

import dk.taltaren.webservice.models.NResponse;

/**
 * Settings and result codes shared by the webservice controller and the tasks.
 */
public class NWebserviceConstants {

	/** Connect and read timeout of every request, in ms. */
	public static int TIME_OUT = 30000;

	/** Code a webservice call returns when the request itself failed (no connection, timeout). */
	public static final int CONNECTION_ERROR = 997;

	/** Code of an HTTP 401 answer. */
	public static final int UNAUTHORIZED = 401;

	public static boolean isApiSuccess(int code) {
		return code >= 200 && code < 300;
	}

	public static boolean isApiSuccess(NResponse response) {
		return response != null && isApiSuccess(response.getResponseCode());
	}
}
