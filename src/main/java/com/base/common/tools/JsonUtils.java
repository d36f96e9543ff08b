/*
 * Converts JSON to objects with Gson, splits a JSON array with org.json so Gson can parse each
 * element, and encodes a Gson object as URL form parameters.
 */
package com.base.common.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

	public static <T> T fromJson(String json,  Class<T> classT){
		Gson gson = new GsonBuilder()
				.create();

		return gson.fromJson(json, classT);

	}

	/**
	 * 解析列表
	 */
	public static <T> List<T> parseList(String json, Class<T> classT) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<T> res = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is turned back into JSON text and parsed on its own; an empty array
			// gives an empty list, and input that is not an array throws JSONException.
			res.add(fromJson(array.get(i).toString(), classT));
		}
		return res;
	}
	
	public static String toUrlParams(JsonObject params) {
		if (params == null) {
			return "";
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, JsonElement> item : params.entrySet()) {
			String key = (item.getKey() instanceof String) ? item.getKey() : null;
			// Primitives give their raw text, so "x" is sent without quotes; objects, arrays and
			// JSON null fall back to toString, e.g. {"d":2} or "null".
			String value = (item.getValue() instanceof JsonPrimitive) ? ((JsonPrimitive) item.getValue()).getAsString() : null;
			list.add(new BasicNameValuePair((key == null) ? item.getKey().toString() : key, (value == null) ? item.getValue().toString() : value));
		}
		// Pairs are joined as key=value with "&", e.g. {"a":1,"b":"x"} gives "a=1&b=x".
		return URLEncodedUtils.format(list, "UTF-8");
	}
}
