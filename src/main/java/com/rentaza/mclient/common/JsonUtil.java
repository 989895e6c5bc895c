/*
 * Converts between org.json trees and plain Java collections in both directions, recursing through
 * nested objects and arrays. json2Object yields HashMap and ArrayList and turns JSONObject.NULL
 * into null. object2Json maps Map and List back and turns null into JSONObject.NULL, so nulls
 * survive a round trip.
 */
package com.rentaza.mclient.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON对象与Java对象（Map、List）的相互转换
 */
public class JsonUtil {

	/**
	 * JSON对象转换为Java对象：JSONObject转为HashMap，JSONArray转为ArrayList，逐层转换；
	 * JSONObject.NULL转为null，其他值（String、Integer、Boolean等）保持原类型。
	 */
	public static Object json2Object(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) json;
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// get never returns Java null; a JSON null arrives as JSONObject.NULL and the
				// recursion turns it into null.
				map.put(key, json2Object(jsonObject.get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) json;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(json2Object(jsonArray.get(i)));
			}
			return list;
		}
		// NULL is a sentinel compared by identity; this also covers a top-level NULL.
		if (json == JSONObject.NULL) {
			return null;
		}
		return json;
	}

	/**
	 * Java对象转换为JSON对象：Map转为JSONObject，List转为JSONArray，逐层转换；
	 * null转为JSONObject.NULL，其他值保持不变。
	 */
	public static Object object2Json(Object object) throws JSONException {
		if (object instanceof Map) {
			JSONObject jsonObject = new JSONObject();
			Iterator<?> entries = ((Map<?, ?>) object).entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entries.next();
				// Keys of any type become strings, so Integer 3 becomes "3".
				jsonObject.put(String.valueOf(entry.getKey()), object2Json(entry.getValue()));
			}
			return jsonObject;
		}
		if (object instanceof List) {
			JSONArray jsonArray = new JSONArray();
			for (Object item : (List<?>) object) {
				jsonArray.put(object2Json(item));
			}
			return jsonArray;
		}
		// A null value must become JSONObject.NULL, because JSONObject.put with null removes the
		// key instead of storing it.
		if (object == null) {
			return JSONObject.NULL;
		}
		// Strings, numbers, booleans and any other object are returned as they are.
		return object;
	}
}
