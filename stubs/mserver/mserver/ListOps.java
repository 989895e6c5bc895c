/*
 * A stand-in for the business server ("MServer"): record lists, queries, lookups, the view form,
 * delete and business services, over the data objects of Records.
 */
package mserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data objects are data/objects/<dto>.json (see Records for their format). Lookup fields (types
 * "3", "4", "U") whose record data has no "lbl" get the description of the related record(s) of
 * "robj" as lbl. A delete from a view form ("view_form") answers the url of the object's list
 * (its "list" layout), since the record shown is gone.
 */
public class ListOps implements Area {

	@Override
	public void register(Routes routes) {
		routes.op("getListConfig", true, this::getListConfig);
		routes.op("getListData", true, this::getListData);
		routes.op("getListSize", true, this::getListSize);
		routes.op("getFormConfig", true, this::getFormConfig);
		routes.op("getFormData", true, this::getFormData);
		routes.op("deleteData", true, this::deleteData);
		routes.op("doServiceByRecord", true, this::doServiceByRecord);
	}

	/** {dto, layout, authCode, authId}: the list layout. */
	Object getListConfig(Call c) throws Exception {
		return Records.listLayout(c.store, c.need("dto"), c.need("layout"));
	}

	/** {dto, layout, filter, startRow (page from 1)}: {rl, tp, btn}. */
	Object getListData(Call c) throws Exception {
		String dto = c.need("dto");
		JSONObject layout = Records.listLayout(c.store, dto, c.need("layout"));
		int page = Integer.parseInt(c.need("startRow"));
		JSONObject res = Records.page(found(c, dto), page);
		JSONArray rl = res.getJSONArray("rl");
		for (int i = 0; i < rl.length(); i++) {
			dress(c.store, dto, rl.getJSONObject(i), layout.optJSONArray("item"), layout.optJSONArray("dbtn"));
		}
		res.put("btn", buttons(layout.optJSONArray("btn"), null));
		return res;
	}

	/** {dto, layout, filter}: the number of records that pass the filter, as a String. */
	Object getListSize(Call c) throws Exception {
		String dto = c.need("dto");
		Records.listLayout(c.store, dto, c.need("layout"));
		return String.valueOf(found(c, dto).size());
	}

	/** {dto, layout, formConfigType ("0" view, "1" edit), authKey, authId}: the form layout. */
	Object getFormConfig(Call c) throws Exception {
		return Records.formLayout(c.store, c.need("dto"), c.need("layout"), c.need("formConfigType"));
	}

	/**
	 * {dto, layout, id, authId}: with layout "" (the synchronous lookup call) {desc, data}; else
	 * {key, data, sdata: {subDto: {rl, btn}}, so, btn} of the layout's view form (an empty record
	 * for the key ""), btn also holding the edit form's buttons; a detail list holds the records of
	 * its dto whose field "fk" has the key.
	 */
	Object getFormData(Call c) throws Exception {
		String dto = c.need("dto");
		String layout = c.need("layout");
		String key = c.need("id");
		JSONObject record = key.length() == 0 && layout.length() > 0 ? new JSONObject().put("key", "")
			: Records.get(c.store, dto, key);
		JSONObject res = new JSONObject();
		if (layout.length() == 0) {
			res.put("desc", Records.desc(c.store, dto, record));
			res.put("data", Records.data(record));
			return res;
		}
		JSONObject form = Records.formLayout(c.store, dto, layout, "0");
		// the view and the edit form ask alike: the record carries the buttons of both, and each form
		// keeps those that it configures
		JSONArray buttons = form.optJSONArray("btn") == null ? new JSONArray() : form.getJSONArray("btn");
		JSONObject edit = Records.object(c.store, dto).getJSONObject("forms").getJSONObject(layout).optJSONObject("1");
		JSONArray editButtons = edit == null ? null : edit.optJSONArray("btn");
		for (int i = 0; editButtons != null && i < editButtons.length(); i++) {
			buttons.put(editButtons.get(i));
		}
		dress(c.store, dto, record, new JSONArray(Records.formItems(form)), buttons);
		JSONObject sdata = new JSONObject();
		JSONArray slc = form.optJSONArray("slc");
		for (int i = 0; slc != null && i < slc.length(); i++) {
			JSONObject list = slc.getJSONObject(i);
			String subDto = list.optString("dto");
			JSONArray qflt = new JSONArray().put(new JSONObject().put("fld", list.optString("fk")).put("type", "1")
				.put("value", record.optString("key")));
			JSONArray rl = new JSONArray(record.optString("key").length() == 0 ? new ArrayList<JSONObject>()
				: Records.filter(Records.all(c.store, subDto), qflt));
			for (int j = 0; j < rl.length(); j++) {
				dress(c.store, subDto, rl.getJSONObject(j), list.optJSONArray("item"), list.optJSONArray("dbtn"));
			}
			JSONObject sub = new JSONObject();
			sub.put("rl", rl);
			sub.put("btn", buttons(list.optJSONArray("btn"), record.optString("key")));
			sdata.put(subDto, sub);
		}
		res.put("key", record.optString("key"));
		res.put("data", Records.data(record));
		res.put("sdata", sdata);
		res.put("so", record.optJSONObject("so") == null ? new JSONObject() : record.getJSONObject("so"));
		res.put("btn", record.getJSONArray("btn"));
		return res;
	}

	/** {dto (button id), layout (button type), bizProcessKey, authId (object), deletedRows}: {msg, url}. */
	Object deleteData(Call c) throws Exception {
		String dto = c.need("authId");
		JSONObject obj = Records.object(c.store, dto);
		JSONArray keys = c.args.optJSONArray("deletedRows");
		if (keys == null || keys.length() == 0) {
			throw new Fault("1", "请选择要删除的记录!");
		}
		for (int i = 0; i < keys.length(); i++) {
			Records.get(c.store, dto, keys.optString(i));
		}
		for (int i = 0; i < keys.length(); i++) {
			Records.delete(c.store, dto, keys.optString(i));
		}
		JSONObject res = new JSONObject();
		res.put("msg", "已删除" + keys.length() + "条" + obj.optString("lbl") + "记录");
		if ("view_form".equals(c.str("layout"))) {
			res.put("url", new JSONObject().put("actionType", "forward_list").put("dto", dto)
				.put("lytn", obj.optString("list")));
		} else {
			res.put("url", JSONObject.NULL);
		}
		return res;
	}

	/**
	 * {dto (button id), layout (button type), bizProcessKey, authId (object), recordList,
	 * serviceName}: sets the service's field values on each record; {msg, url}.
	 */
	Object doServiceByRecord(Call c) throws Exception {
		String dto = c.need("authId");
		String sid = c.need("serviceName");
		JSONObject services = Records.object(c.store, dto).optJSONObject("services");
		JSONObject service = services == null ? null : services.optJSONObject(sid);
		if (service == null) {
			throw new Fault("1", "业务服务" + sid + "不存在!");
		}
		JSONArray list = c.args.optJSONArray("recordList");
		if (list == null || list.length() == 0 || list.optJSONObject(0) == null) {
			throw new Fault("1", "请选择要处理的记录!");
		}
		JSONObject set = service.optJSONObject("set");
		// every record is checked before any is changed
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject given = list.optJSONObject(i);
			records.add(Records.get(c.store, dto, given == null ? null : given.optString("key", null)));
		}
		for (JSONObject record : records) {
			JSONObject data = Records.data(record);
			for (Iterator<String> it = set == null ? null : set.keys(); it != null && it.hasNext();) {
				String field = it.next();
				JSONObject fd = data.optJSONObject(field);
				if (fd == null) {
					fd = new JSONObject();
					data.put(field, fd);
				}
				fd.put("value", set.get(field));
				fd.remove("lbl");
			}
			Records.save(c.store, dto, record);
		}
		JSONObject res = new JSONObject();
		res.put("msg", service.optString("msg") + "（" + list.length() + "条）");
		JSONObject url = service.optJSONObject("url");
		res.put("url", url == null ? JSONObject.NULL : Records.withKey(url, records.get(0).optString("key")));
		return res;
	}

	/** The records of the object that pass the request's filter. */
	private static List<JSONObject> found(Call c, String dto) throws Exception {
		Object filter = c.args.opt("filter");
		return Records.filter(Records.all(c.store, dto), filter instanceof JSONArray ? (JSONArray) filter : null);
	}

	/**
	 * Completes a record for the client: its desc, the lbl of its lookup fields, and its buttons
	 * (its own btn, or one per button of the layout), "$key" replaced by its key.
	 */
	private static void dress(Store store, String dto, JSONObject record, JSONArray items, JSONArray layoutButtons)
			throws Exception {
		record.put("desc", record.optString("key").length() == 0 ? "" : Records.desc(store, dto, record));
		JSONObject data = record.optJSONObject("data");
		for (int i = 0; data != null && items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject fld = item.optJSONObject("fld") != null ? item.optJSONObject("fld") : item.optJSONObject("rfld");
			JSONObject fd = fld == null ? null : data.optJSONObject(fld.optString("name"));
			String type = fld == null ? "" : fld.optString("type");
			if (fd != null && !fd.has("lbl") && fld.has("robj")
					&& ("3".equals(type) || "4".equals(type) || "U".equals(type))) {
				StringBuilder lbl = new StringBuilder();
				for (String key : fd.optString("value").split(",")) {
					JSONObject related = key.length() == 0 ? null : Records.find(store, fld.getString("robj"), key);
					if (related != null) {
						lbl.append(lbl.length() > 0 ? "," : "").append(Records.desc(store, fld.getString("robj"), related));
					}
				}
				fd.put("lbl", lbl.toString());
			}
		}
		JSONArray own = record.optJSONArray("btn");
		record.put("btn", buttons(own != null ? own : layoutButtons, record.optString("key")));
	}

	/** Copies {id, url} of each button, with "$key" in the url replaced by key (when given). */
	private static JSONArray buttons(JSONArray from, String key) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; from != null && i < from.length(); i++) {
			JSONObject b = from.getJSONObject(i);
			JSONObject copy = new JSONObject();
			copy.put("id", b.opt("id"));
			JSONObject url = b.optJSONObject("url");
			if (url != null) {
				copy.put("url", key == null ? new JSONObject(url.toString()) : Records.withKey(url, key));
			}
			out.put(copy);
		}
		return out;
	}
}
