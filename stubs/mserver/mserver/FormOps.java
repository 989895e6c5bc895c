/*
 * A stand-in for the business server ("MServer"): saving an edited record, form formulas, custom
 * forms and custom lists.
 */
package mserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records live in data objects (see Records). Two additions to an object's file, both optional:
 * - an item of an edit form whose field has type "1" may carry "fml": an arithmetic expression over
 *   the values of other fields of the form, by field name, with numbers, + - * / and parentheses
 *   (e.g. "qty * price"; an empty value counts as 0). getFormulaBackfill computes every such item
 *   of the form in order (a later formula reads an earlier result), rounded to 2 decimals.
 * - "saves": {buttonId: {msg?, url?}}: what saving through that button answers; in url every
 *   string "$key" becomes the saved record's key. No entry: msg "保存成功", no url.
 *
 * customforms.json: {id: {lbl, dto, stn, btn}}: a custom form over records of the object dto
 * (getCustomForm answers it with the record pkey, or an empty one).
 * customlists.json: {id: {lbl, dto, item, qft?: Boolean (the query form opens first), msel?, csty?,
 * btn?: [button] (list buttons), rbtn?: [button] (the buttons of each record; "$key" in their url
 * becomes the record's key)}}: a custom list over the records of dto, filtered and paged as Records
 * does.
 */
public class FormOps implements Area {
	static final String FORMS = "customforms.json";
	static final String LISTS = "customlists.json";

	@Override
	public void register(Routes routes) {
		routes.op("saveFormData", true, this::saveFormData);
		routes.op("getFormulaBackfill", true, this::getFormulaBackfill);
		routes.op("getCustomForm", true, this::getCustomForm);
		routes.op("getCustomList", true, this::getCustomList);
	}

	/** {dto: button id, layout: button type, bizProcessKey, authId: the object, formData: {key, data}}: {msg, url}. */
	Object saveFormData(Call c) throws Exception {
		String dto = c.need("authId");
		JSONObject formData = c.args.optJSONObject("formData");
		if (formData == null || formData.optJSONObject("data") == null) {
			throw new Fault("2", "缺少参数: formData.data");
		}
		String key = formData.optString("key", "");
		JSONObject record;
		if (key.length() == 0) {
			Records.object(c.store, dto);
			record = new JSONObject().put("key", "");
		} else {
			record = saved(c, dto, key);
		}
		JSONObject data = Records.data(record);
		JSONObject sent = formData.getJSONObject("data");
		for (Iterator<String> it = sent.keys(); it.hasNext();) {
			String name = it.next();
			JSONObject field = sent.optJSONObject(name);
			if (field == null) {
				continue;
			}
			JSONObject kept = new JSONObject();
			for (String k : new String[] { "value", "lbl", "fi", "df" }) {
				if (field.has(k) && !field.isNull(k)) {
					kept.put(k, field.get(k));
				}
			}
			data.put(name, kept);
		}
		key = Records.save(c.store, dto, record);
		JSONObject saves = Records.object(c.store, dto).optJSONObject("saves");
		JSONObject how = saves == null ? null : saves.optJSONObject(c.str("dto") == null ? "" : c.str("dto"));
		JSONObject res = new JSONObject();
		res.put("msg", how == null ? "保存成功" : how.optString("msg", "保存成功"));
		Object url = how == null ? null : how.opt("url");
		res.put("url", url == null ? JSONObject.NULL : Records.withKey(url, key));
		return res;
	}

	/** {bizProcessKey: key, viewId: dto, subViewId: form layout or custom form id, mapList: [{name, value}]}: [{name, value}]. */
	Object getFormulaBackfill(Call c) throws Exception {
		String dto = c.need("viewId");
		String layout = c.need("subViewId");
		JSONObject custom = c.store.object(FORMS).optJSONObject(layout);
		JSONObject form = custom != null && dto.equals(custom.optString("dto")) ? custom
			: Records.formLayout(c.store, dto, layout, "1");
		Map<String, String> values = new HashMap<String, String>();
		JSONArray sent = c.args.optJSONArray("mapList");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject one = sent.getJSONObject(i);
			values.put(one.optString("name"), one.isNull("value") ? "" : one.get("value").toString());
		}
		JSONArray out = new JSONArray();
		for (JSONObject item : Records.formItems(form)) {
			JSONObject fld = item.optJSONObject("fld");
			if (fld == null || !"1".equals(fld.optString("type")) || item.optString("fml").length() == 0) {
				continue;
			}
			BigDecimal v = new Formula(item.getString("fml"), values).value();
			String text = v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			values.put(fld.getString("name"), text);
			JSONObject result = new JSONObject();
			result.put("name", fld.getString("name"));
			result.put("value", text);
			out.put(result);
		}
		return out;
	}

	/** {dto: the record key ("" a new one), layout: the form id, filter, authKey, authId}: {lbl, stn, btn, dto, id, key, data, so}. */
	Object getCustomForm(Call c) throws Exception {
		String id = c.need("layout");
		JSONObject def = c.store.entry(FORMS, id, "自定义表单");
		JSONObject info = new JSONObject(def.toString());
		info.put("id", id);
		String key = c.str("dto") == null ? "" : c.str("dto");
		JSONObject record = null;
		if (key.length() > 0) {
			record = saved(c, def.getString("dto"), key);
		}
		info.put("key", key);
		info.put("data", record == null ? new JSONObject() : Records.data(record));
		info.put("so", record == null || record.opt("so") == null ? JSONObject.NULL : record.get("so"));
		return info;
	}

	/** {type: the list id, filter, pageNum, viewId, formviewId}: {lbl, item, rl, tp, msel, qft, btn, csty}. */
	Object getCustomList(Call c) throws Exception {
		JSONObject def = c.store.entry(LISTS, c.need("type"), "自定义列表");
		int page = c.args.optInt("pageNum", 1);
		List<JSONObject> records = Records.filter(Records.all(c.store, def.getString("dto")), c.args.optJSONArray("filter"));
		JSONObject res = Records.page(records, page);
		JSONArray rl = res.getJSONArray("rl");
		JSONArray buttons = def.optJSONArray("rbtn");
		for (int i = 0; i < rl.length(); i++) {
			JSONObject r = rl.getJSONObject(i);
			JSONObject row = new JSONObject();
			row.put("key", r.getString("key"));
			row.put("data", r.optJSONObject("data"));
			row.put("btn", buttons == null ? new JSONArray() : Records.withKey(buttons, r.getString("key")));
			rl.put(i, row);
		}
		res.put("lbl", def.optString("lbl"));
		res.put("item", def.optJSONArray("item"));
		res.put("qft", def.optBoolean("qft"));
		res.put("msel", def.optBoolean("msel"));
		res.put("btn", def.optJSONArray("btn") == null ? new JSONArray() : def.getJSONArray("btn"));
		res.put("csty", def.optJSONObject("csty") == null ? new JSONObject() : def.getJSONObject("csty"));
		return res;
	}

	/** The record with this key, a copy; a Fault "1" when it is gone. */
	private static JSONObject saved(Call c, String dto, String key) throws Fault, JSONException {
		JSONObject record = Records.find(c.store, dto, key);
		if (record == null) {
			throw new Fault("1", "记录" + key + "不存在，可能已被删除!");
		}
		return record;
	}

	/** expr = term {(+|-) term}; term = factor {(*|/) factor}; factor = [-] (number | field | "(" expr ")"). */
	static final class Formula {
		private final String text;
		private final Map<String, String> values;
		private int at;

		Formula(String text, Map<String, String> values) {
			this.text = text;
			this.values = values;
		}

		BigDecimal value() throws Fault {
			BigDecimal v = expr();
			if (peek() != 0) {
				throw bad();
			}
			return v;
		}

		private BigDecimal expr() throws Fault {
			BigDecimal v = term();
			for (char op = peek(); op == '+' || op == '-'; op = peek()) {
				at++;
				BigDecimal r = term();
				v = op == '+' ? v.add(r) : v.subtract(r);
			}
			return v;
		}

		private BigDecimal term() throws Fault {
			BigDecimal v = factor();
			for (char op = peek(); op == '*' || op == '/'; op = peek()) {
				at++;
				BigDecimal r = factor();
				if (op == '*') {
					v = v.multiply(r);
				} else if (r.signum() == 0) {
					throw new Fault("1", "公式" + text + "除数为0");
				} else {
					v = v.divide(r, 10, RoundingMode.HALF_UP);
				}
			}
			return v;
		}

		private BigDecimal factor() throws Fault {
			char ch = peek();
			if (ch == '-') {
				at++;
				return factor().negate();
			}
			if (ch == '(') {
				at++;
				BigDecimal v = expr();
				if (peek() != ')') {
					throw bad();
				}
				at++;
				return v;
			}
			int start = at;
			if (Character.isDigit(ch) || ch == '.') {
				while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
					at++;
				}
				return number(text.substring(start, at), text.substring(start, at));
			}
			if (Character.isLetter(ch) || ch == '_') {
				while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
					at++;
				}
				String name = text.substring(start, at);
				String v = values.get(name);
				return number(v == null ? "" : v.trim(), name);
			}
			throw bad();
		}

		private BigDecimal number(String v, String what) throws Fault {
			if (v.length() == 0) {
				return BigDecimal.ZERO;
			}
			try {
				return new BigDecimal(v);
			} catch (NumberFormatException e) {
				throw new Fault("1", what + "的值不是数字: " + v);
			}
		}

		/** The next non-blank character, 0 at the end. */
		private char peek() {
			while (at < text.length() && text.charAt(at) == ' ') {
				at++;
			}
			return at < text.length() ? text.charAt(at) : 0;
		}

		private Fault bad() {
			return new Fault("9", "公式格式错误: " + text);
		}
	}
}
