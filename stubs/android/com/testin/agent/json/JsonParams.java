// Stand-in for the crash-reporting SDK: one entry of an upload batch (a type and its data).
package com.testin.agent.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {

	private String type;
	private Object data;

	public void setType(String type) {
		this.type = type;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
