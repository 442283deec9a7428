// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// a graph object is a JSON object read through its properties.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    Object getProperty(String name);

    final class Factory {
        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return new Json(json);
        }

        private static final class Json implements GraphUser {
            private final JSONObject json;

            Json(JSONObject json) {
                this.json = json;
            }

            public JSONObject getInnerJSONObject() {
                return json;
            }

            public Object getProperty(String name) {
                return json.opt(name);
            }

            public String getId() {
                return json.optString("id", null);
            }

            public String getName() {
                return json.optString("name", null);
            }
        }
    }
}
