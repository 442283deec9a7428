package dk.taltaren.webservice.models;

import dk.taltaren.webservice.parser.NJSONObject;

import org.json.JSONException;

/**
 * The HTTP status and body of a webservice answer.
 */
public class NResponse {

	private int responseCode;
	private String body;

	public NResponse(int responseCode, String body) {
		this.responseCode = responseCode;
		this.body = body;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/** The body as JSON; throws if the body is not a JSON object. */
	public NJSONObject getResponseJson() throws JSONException {
		return new NJSONObject(body);
	}
}
