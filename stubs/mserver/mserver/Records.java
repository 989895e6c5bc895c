/*
 * A stand-in for the business server ("MServer"): the data objects (records with their list, query
 * and form layouts), shared by every area that serves records.
 */
package mserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file per data object: data/objects/<dto>.json (read and written through Store, so writes go
 * to the work copy). Its format:
 *
 * {
 *   "lbl":   "客户",                      the object's name
 *   "list":  "list",                      the object's main list layout (where a deleted record's
 *                                         view form goes)
 *   "desc":  "name",                      the field whose value describes a record (the sync
 *                                         getFormData's desc, the lookups' description)
 *   "lists": {lytn: list layout},         getListConfig(dto, lytn) answers the layout as it is
 *   "forms": {lytn: {"0": view form layout, "1": edit form layout}}   getFormConfig(dto, lytn, type)
 *   "services": {sid: {"msg": text, "set": {field: value}, "url"?: url map}}   biz_service sid sets
 *                                         these field values on each record it is given
 *   "records": [record]
 * }
 *
 * list layout (also the query layout: the items with a qmode are the query form's rows, and a
 * lookup's layout is the list layout that the field's "lplyt" names on the object "robj"):
 *   {lbl, layout: lytn, item: [item], qft?: Boolean (true: the list opens the query form first),
 *    msel?: Boolean (multi-select), csty: {advanced_list: "1"?, scroll2page: "1"?, button_col?},
 *    btn: [button] (list buttons), dbtn: [button] (row buttons)}
 *   getListData gives each record "desc" (the lookups' description) and "btn": the record's own
 *   btn, or else one {id, url} per dbtn; in either, "$key" in a url's strings becomes the record's
 *   key (the client keeps the layout's dbtn whose id a record's btn has, with the record's url).
 * item (a list column, a query row or a form field):
 *   {lbl, fld: {name, type (one character: FieldUI's types, e.g. "1" text, "C" date, "D" date-time,
 *    "H" option, "3" lookup, "U" multi-lookup, "S" image...), dto, len, robj? (the related object
 *    of a lookup), so?: {list: [{v, t, icon?}]}}, rfld?: {same keys} (a relation field),
 *    qmode?: "1" exact, "2" contains, "3" range (two rows, filter types "3" and "4"), "5" one of
 *    (comma list), lplyt? (the lookup's list layout), lpft? ([filter] of the lookup), lbls?,
 *    style?: {font_color, font_size, font_style, label_color, label_size, label_style}, v?
 *    ("false" hides a column)}
 * button: {id, lbl, cfmi? (a confirmation text), style?: {button_location: "W" (on the list's page
 *    strip, then colspan is needed), colspan: "1"}, url: url map}
 * form layout: {lbl, stn: [{lbl, item: [item]}] (sections of the master tab),
 *    slc: [{dto, lbl, fk (the field of dto's records that holds the master record's key), item:
 *    [item], csty?, btn?, dbtn?}] (detail-list tabs: getFormData's sdata), btn: [button]}
 * record:
 *   {key, data: {field: {value, lbl? (a lookup's description), fi? ([{fname, lcn, df?}]: files,
 *    lcn below disk/attach/ of FileOps), style?: {font_color, font_size, font_style, row, width,
 *    height (an image's preview size, with width)}, v?}}, btn?: [{id, url}], so?}
 *
 * filter (qflt): {fld, type, value, rfld?}; a record passes when its data[fld].value passes every
 * item: "1" equal, "2" contains, "3" not less, "4" not more (numbers as numbers, otherwise text
 * compared on the length of the shorter, so a date bounds a date-time and seconds are ignored),
 * "5" one of the comma separated values (a comma separated value passes when any of its parts
 * does); an unknown type or missing field fails.
 * Pages: PAGE records each, from 1; tp = the page count (1 when there are none).
 */
public final class Records {
	public static final int PAGE = 10;

	private Records() {
	}

	static String file(String dto) {
		return "objects/" + dto + ".json";
	}

	/** The data object; a Fault "1" when it does not exist. */
	public static JSONObject object(Store store, String dto) throws Fault {
		Object json = dto == null || dto.indexOf('/') >= 0 || dto.indexOf('.') >= 0 ? null : store.read(file(dto));
		if (!(json instanceof JSONObject)) {
			throw new Fault("1", "数据对象" + dto + "不存在!");
		}
		return (JSONObject) json;
	}

	/** The list (and query) layout lytn of the object, a copy. */
	public static JSONObject listLayout(Store store, String dto, String lytn) throws Fault, JSONException {
		JSONObject lists = object(store, dto).optJSONObject("lists");
		JSONObject layout = lists == null ? null : lists.optJSONObject(lytn);
		if (layout == null) {
			throw new Fault("1", "数据对象" + dto + "没有列表布局" + lytn + "!");
		}
		return new JSONObject(layout.toString());
	}

	/** The form layout lytn of type "0" (view) or "1" (edit), a copy. */
	public static JSONObject formLayout(Store store, String dto, String lytn, String type) throws Fault, JSONException {
		JSONObject forms = object(store, dto).optJSONObject("forms");
		JSONObject form = forms == null ? null : forms.optJSONObject(lytn);
		JSONObject layout = form == null ? null : form.optJSONObject(type);
		if (layout == null) {
			throw new Fault("1", "数据对象" + dto + "没有表单布局" + lytn + "(" + type + ")!");
		}
		return new JSONObject(layout.toString());
	}

	/** Every record of the object, copies, in file order. */
	public static List<JSONObject> all(Store store, String dto) throws Fault, JSONException {
		JSONArray records = object(store, dto).optJSONArray("records");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; records != null && i < records.length(); i++) {
			list.add(new JSONObject(records.getJSONObject(i).toString()));
		}
		return list;
	}

	/** The records that pass every item of the filter list (null or empty = all). */
	public static List<JSONObject> filter(List<JSONObject> records, JSONArray qflt) throws Fault {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : records) {
			boolean pass = true;
			for (int i = 0; pass && qflt != null && i < qflt.length(); i++) {
				JSONObject f = qflt.optJSONObject(i);
				if (f == null) {
					throw new Fault("2", "查询条件格式错误");
				}
				pass = passes(value(r, f.optString("fld")), f.optString("type"), f.optString("value"));
			}
			if (pass) {
				out.add(r);
			}
		}
		return out;
	}

	static boolean passes(String v, String type, String bound) {
		if (v == null) {
			return false;
		}
		switch (type) {
		case "1":
			return v.equals(bound);
		case "2":
			return v.contains(bound);
		case "3":
			return compare(v, bound) >= 0;
		case "4":
			return compare(v, bound) <= 0;
		case "5":
			for (String one : bound.split(",")) {
				for (String mine : v.split(",")) {
					if (one.length() > 0 && one.equals(mine)) {
						return true;
					}
				}
			}
			return false;
		default:
			return false;
		}
	}

	private static int compare(String v, String bound) {
		try {
			return Double.compare(Double.parseDouble(v), Double.parseDouble(bound));
		} catch (NumberFormatException e) {
			int n = Math.min(v.length(), bound.length());
			return v.substring(0, n).compareTo(bound.substring(0, n));
		}
	}

	/** Page page (from 1) of the records: {rl: [record], tp}; a page past the end is empty. */
	public static JSONObject page(List<JSONObject> records, int page) throws JSONException {
		JSONArray rl = new JSONArray();
		for (int i = (page - 1) * PAGE; i >= 0 && i < records.size() && i < page * PAGE; i++) {
			rl.put(records.get(i));
		}
		JSONObject res = new JSONObject();
		res.put("rl", rl);
		res.put("tp", Math.max(1, (records.size() + PAGE - 1) / PAGE));
		return res;
	}

	/** The record with this key, a copy; null when there is none. */
	public static JSONObject find(Store store, String dto, String key) throws Fault, JSONException {
		for (JSONObject r : all(store, dto)) {
			if (r.optString("key").equals(key)) {
				return r;
			}
		}
		return null;
	}

	/** The record with this key, a copy; a Fault "1" when there is none. */
	public static JSONObject get(Store store, String dto, String key) throws Fault, JSONException {
		JSONObject record = find(store, dto, key);
		if (record == null) {
			throw new Fault("1", "记录" + key + "不存在!");
		}
		return record;
	}

	/** The record's data {field: {value, ...}}, added empty when it has none. */
	public static JSONObject data(JSONObject record) throws JSONException {
		JSONObject data = record.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
			record.put("data", data);
		}
		return data;
	}

	/** The items of every section (stn) of a form layout, in order. */
	public static List<JSONObject> formItems(JSONObject form) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray sections = form.optJSONArray("stn");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONArray sectionItems = sections.getJSONObject(i).optJSONArray("item");
			for (int j = 0; sectionItems != null && j < sectionItems.length(); j++) {
				items.add(sectionItems.getJSONObject(j));
			}
		}
		return items;
	}

	/** A copy of the JSON value with "$key" in every string replaced by key. */
	public static Object withKey(Object json, String key) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject in = (JSONObject) json;
			JSONObject out = new JSONObject();
			for (Iterator<String> it = in.keys(); it.hasNext();) {
				String k = it.next();
				out.put(k, withKey(in.get(k), key));
			}
			return out;
		}
		if (json instanceof JSONArray) {
			JSONArray in = (JSONArray) json;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(withKey(in.get(i), key));
			}
			return out;
		}
		return json instanceof String ? ((String) json).replace("$key", key) : json;
	}

	/** The value of a field of a record, null when the record has no such field. */
	public static String value(JSONObject record, String field) {
		JSONObject data = record.optJSONObject("data");
		JSONObject fd = data == null ? null : data.optJSONObject(field);
		if (fd == null || fd.isNull("value")) {
			return null;
		}
		return fd.opt("value").toString();
	}

	/** The record's description: the value of the object's "desc" field. */
	public static String desc(Store store, String dto, JSONObject record) throws Fault {
		String v = value(record, object(store, dto).optString("desc"));
		return v == null ? "" : v;
	}

	/**
	 * Adds the record (a new key, one above the largest numeric key, when it has none) or replaces
	 * the one with its key; returns the key.
	 */
	public static String save(Store store, String dto, JSONObject record) throws Fault, JSONException {
		synchronized (store) {
			JSONObject obj = new JSONObject(object(store, dto).toString());
			JSONArray records = obj.optJSONArray("records");
			if (records == null) {
				records = new JSONArray();
				obj.put("records", records);
			}
			String key = record.optString("key", "");
			int at = -1;
			long max = 0;
			for (int i = 0; i < records.length(); i++) {
				String k = records.getJSONObject(i).optString("key");
				if (k.equals(key)) {
					at = i;
				}
				try {
					max = Math.max(max, Long.parseLong(k));
				} catch (NumberFormatException e) {
					// a key that is no number takes no part in numbering
				}
			}
			if (key.length() == 0) {
				key = String.valueOf(max + 1);
				record.put("key", key);
			}
			if (at >= 0) {
				records.put(at, record);
			} else {
				records.put(record);
			}
			store.write(file(dto), obj);
			return key;
		}
	}

	/** Removes the record with this key; false when there was none. */
	public static boolean delete(Store store, String dto, String key) throws Fault, JSONException {
		synchronized (store) {
			JSONObject obj = new JSONObject(object(store, dto).toString());
			JSONArray records = obj.optJSONArray("records");
			for (int i = 0; records != null && i < records.length(); i++) {
				if (records.getJSONObject(i).optString("key").equals(key)) {
					records.remove(i);
					store.write(file(dto), obj);
					return true;
				}
			}
			return false;
		}
	}
}
