/*
 * Extends JSONObject with put and get variants that swallow JSONException instead of throwing it.
 * Each put2 returns this, typed as JSONObject, so chaining a further put2 needs a cast. When a key
 * is missing or has the wrong type, the getters fall back to "", 0, 0.0, false, null or a new
 * empty JSONObject.
 */
package com.bellatec.other;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XJson extends JSONObject {
	public JSONObject put2(String name, boolean value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put2(String name, JSONArray value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put2(String name, Double value) {
		// A null Double is stored as 0.0 so the key is written instead of removed.
		if (value == null) {
			value = Double.valueOf(0.0D);
		}
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	// 将数据存入构造的JSON对象
	public JSONObject put2(String name, int value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put2(String name, long value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put22(String name, Map<Object, Object> value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	/**
	 * Taken for any value that matches no narrower overload; a null value here removes the key.
	 */
	public JSONObject put2(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put2(String name, XJson value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put2(String name, String value) {
		try {
			// A null string is stored as "", which keeps the key present.
			super.put(name, value == null ? "" : value);
		} catch (JSONException e) {
		}
		return this;
	}

	// 向构造的JSON对象取出数据
	public String getString2(String name) {
		String str = "";
		try {
			str = super.getString(name);
		} catch (JSONException e) {
		}
		return str;
	}

	/**
	 * A missing or non-object value yields a fresh empty JSONObject, not null.
	 */
	public JSONObject getXjson(String name) {
		JSONObject obj = new JSONObject();
		try {
			obj = super.getJSONObject(name);
		} catch (JSONException e) {
		}
		return obj;
	}

	public int getInt2(String name) {
		int value = 0;
		try {
			value = super.getInt(name);
		} catch (JSONException e) {
		}
		return value;
	}

	public int getInt2(String name, int defaultRtn) {
		// Returns defaultRtn on failure; for example, getInt2("n", -1) gives -1 when n is absent.
		int value = defaultRtn;
		try {
			value = super.getInt(name);
		} catch (JSONException e) {
		}
		return value;
	}

	public int getInt3(String name) {
		// Negatives are clamped, so a stored -5 gives 0, as does a missing key.
		int value = getInt2(name);
		if (value < 0) {
			value = 0;
		}
		return value;
	}

	public double getDouble2(String name) {
		double value = 0.0D;
		try {
			value = super.getDouble(name);
		} catch (JSONException e) {
		}
		return value;
	}

	public Object get2(String name) {
		Object obj = null;
		try {
			obj = super.get(name);
		} catch (JSONException e) {
		}
		return obj;
	}

	public boolean getBoolean2(String name) {
		boolean b = false;
		try {
			b = super.getBoolean(name);
		} catch (JSONException e) {
		}
		return b;
	}
}
