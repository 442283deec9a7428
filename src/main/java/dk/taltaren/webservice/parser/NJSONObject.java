package dk.taltaren.webservice.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose nested objects and arrays come back as NJSONObject and NJSONArray.
 */
public class NJSONObject extends JSONObject {

	public NJSONObject() {
		super();
	}

	public NJSONObject(String json) throws JSONException {
		super(json);
	}

	public NJSONObject getNJSONObject(String name) throws JSONException {
		return new NJSONObject(getJSONObject(name).toString());
	}

	public NJSONArray getNJSONArray(String name) throws JSONException {
		return new NJSONArray(getJSONArray(name).toString());
	}
}
