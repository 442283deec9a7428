package dk.taltaren.webservice.parser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSONArray whose objects come back as NJSONObject.
 */
public class NJSONArray extends JSONArray {

	public NJSONArray(String json) throws JSONException {
		super(json);
	}

	public NJSONObject getNJSONObject(int index) throws JSONException {
		return new NJSONObject(getJSONObject(index).toString());
	}
}
