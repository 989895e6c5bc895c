/*
 * A stand-in for the business server ("MServer"): reports, the pages of AppPageServlet, trees and
 * the pictures of records.
 */
package mserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * reports.json: {rptid: {lbl, dto, lytn, sum?: [field]}}: the report lists the records of the data
 * object dto (Records) in the columns of its list layout lytn; the layout's items with a qmode are
 * the report's query conditions, and the fields named in sum are totalled.
 * trees.json: {treeId: {lbl, nodes: [node]}}, node {id (unique in its tree), lbl, link?: url map,
 * es?: Boolean, ft?: [filter], nodes?: [node]}; a node is sent without its nodes, which getNode serves.
 * Pages: GET /beapp/AppPageServlet?__action=forward_report&__report_def_id=rptid&<condition>=<value>...
 * (a condition is named by the field, with "_from"/"_to" for the bounds of a range, qmode "3"), and
 * __action=forward_view&__dto=&__lytn=&__key= (one record in the sections of its view form).
 * GET /beapp/picture?dto=&key=: a PNG filled with the colour of the record's field "color".
 */
public class ReportOps implements Area {
	static final String REPORTS = "reports.json";
	static final String TREES = "trees.json";

	@Override
	public void register(Routes routes) {
		routes.op("getReportConfig", true, this::getReportConfig);
		routes.op("getTree", true, this::getTree);
		routes.op("getNode", true, this::getNode);
		routes.path("GET", "/beapp/AppPageServlet", true, this::page);
		// the picture carousel fetches its images without the session cookie
		routes.path("GET", "/beapp/picture", false, this::picture);
	}

	/** {id}: the report's query layout {lbl, item: [the items with a qmode]}; {} when it has no conditions. */
	Object getReportConfig(Call c) throws Exception {
		JSONObject report = c.store.entry(REPORTS, c.need("id"), "报表");
		JSONArray item = new JSONArray();
		for (JSONObject it : conditions(c, report)) {
			item.put(it);
		}
		JSONObject res = new JSONObject();
		if (item.length() > 0) {
			res.put("lbl", report.optString("lbl"));
			res.put("item", item);
		}
		return res;
	}

	/** {TreeDTOID, filter, type, authId}: {lbl, ns: the top nodes}. */
	Object getTree(Call c) throws Exception {
		String treeId = c.need("TreeDTOID");
		return level(c.store.entry(TREES, treeId, "树"), treeId);
	}

	/** {dto (the node's nid: its tree), layout (the node's id), filter, rowData}: {lbl, ns: its nodes}. */
	Object getNode(Call c) throws Exception {
		String treeId = c.need("dto");
		String id = c.need("layout");
		JSONObject node = find(c.store.entry(TREES, treeId, "树").optJSONArray("nodes"), id);
		if (node == null) {
			throw new Fault("1", "树节点" + id + "不存在!");
		}
		return level(node, treeId);
	}

	/** GET /beapp/AppPageServlet?__action=...: an HTML page. */
	Object page(Call c) throws Exception {
		String action = c.need("__action");
		StringBuilder html = new StringBuilder();
		String title;
		if ("forward_report".equals(action)) {
			title = reportPage(c, html);
		} else if ("forward_view".equals(action)) {
			title = viewPage(c, html);
		} else {
			throw new Fault("2", "不支持的页面: " + action);
		}
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + esc(title)
			+ "</title></head>\n<body>\n<h3>" + esc(title) + "</h3>\n" + html + "</body></html>\n";
		return new Raw("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** The report's records that pass the conditions of the request, in a table with a total row. */
	private String reportPage(Call c, StringBuilder html) throws Exception {
		JSONObject report = c.store.entry(REPORTS, c.need("__report_def_id"), "报表");
		List<JSONObject> conditions = conditions(c, report);
		JSONArray filter = new JSONArray();
		StringBuilder shown = new StringBuilder();
		for (Iterator<String> names = c.args.keys(); names.hasNext();) {
			String name = names.next();
			String value = c.str(name);
			if (name.startsWith("__") || value.length() == 0) {
				continue;
			}
			JSONObject f = null;
			for (JSONObject it : conditions) {
				String fld = it.getJSONObject("fld").optString("name");
				String qmode = it.optString("qmode");
				String type = name.equals(fld) && !"3".equals(qmode) ? qmode
					: "3".equals(qmode) && name.equals(fld + "_from") ? "3"
					: "3".equals(qmode) && name.equals(fld + "_to") ? "4" : null;
				if (type != null) {
					f = new JSONObject().put("fld", fld).put("type", type).put("value", value);
					shown.append(shown.length() == 0 ? "" : "；").append(it.optString("lbl"))
						.append("3".equals(type) ? " ≥ " : "4".equals(type) ? " ≤ " : "2".equals(type) ? " 含 " : " = ")
						.append(value);
				}
			}
			if (f == null) {
				throw new Fault("2", "报表" + report.optString("lbl") + "没有查询条件" + name);
			}
			filter.put(f);
		}
		List<JSONObject> records = Records.filter(Records.all(c.store, report.getString("dto")), filter);
		JSONArray items = Records.listLayout(c.store, report.getString("dto"), report.getString("lytn")).getJSONArray("item");
		JSONArray sum = report.optJSONArray("sum");
		html.append("<p class=\"filter\">").append(shown.length() == 0 ? "全部" : esc(shown.toString())).append("</p>\n");
		html.append("<table border=\"1\">\n<tr>");
		for (int i = 0; i < items.length(); i++) {
			html.append("<th>").append(esc(items.getJSONObject(i).optString("lbl"))).append("</th>");
		}
		html.append("</tr>\n");
		for (JSONObject r : records) {
			html.append("<tr>");
			for (int i = 0; i < items.length(); i++) {
				String v = Records.value(r, items.getJSONObject(i).getJSONObject("fld").optString("name"));
				html.append("<td>").append(esc(v == null ? "" : v)).append("</td>");
			}
			html.append("</tr>\n");
		}
		html.append("<tr class=\"sum\">");
		for (int i = 0; i < items.length(); i++) {
			String fld = items.getJSONObject(i).getJSONObject("fld").optString("name");
			String cell = i == 0 ? "合计 " + records.size() + " 条" : "";
			for (int j = 0; sum != null && j < sum.length(); j++) {
				if (fld.equals(sum.optString(j))) {
					BigDecimal total = BigDecimal.ZERO;
					for (JSONObject r : records) {
						String v = Records.value(r, fld);
						total = total.add(new BigDecimal(v == null || v.length() == 0 ? "0" : v));
					}
					cell = total.toPlainString();
				}
			}
			html.append("<td>").append(esc(cell)).append("</td>");
		}
		html.append("</tr>\n</table>\n");
		return report.optString("lbl");
	}

	/** One record, field by field in the sections of the object's view form. */
	private String viewPage(Call c, StringBuilder html) throws Exception {
		String dto = c.need("__dto");
		String key = c.need("__key");
		JSONObject form = Records.formLayout(c.store, dto, c.need("__lytn"), "0");
		JSONObject record = Records.get(c.store, dto, key);
		JSONArray stn = form.optJSONArray("stn");
		for (int i = 0; stn != null && i < stn.length(); i++) {
			JSONObject section = stn.getJSONObject(i);
			html.append("<h4>").append(esc(section.optString("lbl"))).append("</h4>\n<table>\n");
			JSONArray items = section.optJSONArray("item");
			for (int j = 0; items != null && j < items.length(); j++) {
				String fld = items.getJSONObject(j).getJSONObject("fld").optString("name");
				JSONObject data = record.optJSONObject("data");
				JSONObject fd = data == null ? null : data.optJSONObject(fld);
				// a lookup field shows its description
				String v = fd != null && fd.has("lbl") ? fd.optString("lbl") : Records.value(record, fld);
				html.append("<tr><th>").append(esc(items.getJSONObject(j).optString("lbl"))).append("</th><td>")
					.append(esc(v == null ? "" : v)).append("</td></tr>\n");
			}
			html.append("</table>\n");
		}
		return form.optString("lbl");
	}

	/** GET /beapp/picture?dto=&key=: a 320x200 PNG in the colour of the record's field "color". */
	Object picture(Call c) throws Exception {
		String dto = c.need("dto");
		String key = c.need("key");
		JSONObject record = Records.find(c.store, dto, key);
		String color = record == null ? null : Records.value(record, "color");
		if (color == null) {
			throw new Fault("1", "记录" + key + "没有图片!");
		}
		BufferedImage image = Captcha.canvas(320, 200);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return new Raw("image/png", Captcha.encode(image));
	}

	/** The items of the report's layout that are query conditions (a qmode other than "0"). */
	private static List<JSONObject> conditions(Call c, JSONObject report) throws Fault, JSONException {
		JSONArray items = Records.listLayout(c.store, report.optString("dto"), report.optString("lytn")).getJSONArray("item");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			String qmode = items.getJSONObject(i).optString("qmode");
			if (qmode.length() > 0 && !"0".equals(qmode)) {
				list.add(items.getJSONObject(i));
			}
		}
		return list;
	}

	/** A tree or a node as getTree and getNode answer it: {lbl, ns: the nodes below it}. */
	private static JSONObject level(JSONObject node, String treeId) throws JSONException {
		JSONObject res = new JSONObject();
		res.put("lbl", node.optString("lbl"));
		res.put("ns", nodes(node.optJSONArray("nodes"), treeId));
		return res;
	}

	/** The node with this id at any depth, or null. */
	private static JSONObject find(JSONArray nodes, String id) {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.optJSONObject(i);
			JSONObject found = id.equals(node.optString("id")) ? node : find(node.optJSONArray("nodes"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Nodes as the client gets them: {id, nid (the tree), lbl, hc, ft, param: {link}?, es?}. */
	private static JSONArray nodes(JSONArray nodes, String treeId) throws JSONException {
		JSONArray ns = new JSONArray();
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			JSONArray below = node.optJSONArray("nodes");
			JSONObject n = new JSONObject();
			n.put("id", node.getString("id"));
			n.put("nid", treeId);
			n.put("lbl", node.optString("lbl"));
			n.put("hc", below != null && below.length() > 0);
			n.put("ft", node.has("ft") ? new JSONArray(node.getJSONArray("ft").toString()) : new JSONArray());
			if (node.has("link")) {
				n.put("param", new JSONObject().put("link", new JSONObject(node.getJSONObject("link").toString())));
			}
			if (node.has("es")) {
				n.put("es", node.getBoolean("es"));
			}
			ns.put(n);
		}
		return ns;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
