/*
 * A stand-in for the business server ("MServer"): the phone disk, record attachments, archives,
 * uploads and page previews.
 */
package mserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The disk is the real folder disk/ of the work copy: disk/1/<partyId>/<userId>/ is a user's
 * personal area ("1", the only one a user may change), disk/2/<partyId>/ the party's public area
 * ("2"), disk/attach/ the record attachments (a record's file field names them by their location
 * "lcn" below attach/). An archive is a zip file there, read with java.util.zip.
 * Uploads come in chunks of at most 64 KiB, in order from offset 0 (an attachment's location below
 * attach/ is the server's to make, a disk upload goes into an existing folder); they are kept in uploads/ of
 * the work copy and moved into place with the last chunk (the one shorter than 64 KiB).
 */
public class FileOps implements Area {
	static final String DISK = "disk";
	static final String UPLOADS = "uploads";
	static final int CHUNK = 64 * 1024;
	/** Text lines on one preview page. */
	static final int PAGE_LINES = 20;

	private final AtomicInteger uploadNo = new AtomicInteger();

	@Override
	public void register(Routes routes) {
		routes.op("getHDFileList", true, this::getHDFileList);
		routes.op("createFolder", true, this::createFolder);
		routes.op("deleteHDFile", true, this::deleteHDFile);
		routes.op("downloadFile", true, this::downloadFile);
		routes.op("uploadFile", true, this::uploadFile);
		routes.op("getUploadFileName", true, this::getUploadFileName);
		routes.op("getFileList", true, this::getFileList);
		routes.op("download", true, this::download);
		routes.op("previewAttach", true, this::previewAttach);
	}

	/** {fileName: area "1"/"2", filePath: folder ("" = the area's root)}: [{fname, isfod, size, ctime}]. */
	Object getHDFileList(Call c) throws Exception {
		File dir = resolve(area(c, c.need("fileName")), c.str("filePath"));
		if (!dir.isDirectory()) {
			throw new Fault("1", "目录不存在: /" + c.str("filePath"));
		}
		File[] files = dir.listFiles();
		Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
			: a.getName().compareTo(b.getName()));
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		JSONArray list = new JSONArray();
		for (File f : files) {
			JSONObject item = new JSONObject();
			item.put("fname", f.getName());
			item.put("isfod", f.isDirectory());
			item.put("size", f.isDirectory() ? "" : size(f.length()));
			item.put("ctime", time.format(new Date(f.lastModified())));
			list.put(item);
		}
		return list;
	}

	/** {folderName: path in the personal area}: creates the folder. */
	Object createFolder(Call c) throws Exception {
		String path = c.need("folderName");
		File dir = resolve(area(c, "1"), path);
		if (dir.exists()) {
			throw new Fault("1", "文件夹已存在: " + path);
		}
		if (!dir.getParentFile().isDirectory() || !dir.mkdir()) {
			throw new Fault("1", "无法创建文件夹: " + path);
		}
		return null;
	}

	/** {filePath: path in the personal area}: deletes the file, or the folder with all it holds. */
	Object deleteHDFile(Call c) throws Exception {
		String path = c.need("filePath");
		File root = area(c, "1");
		File f = resolve(root, path);
		if (f.equals(root) || !f.exists()) {
			throw new Fault("1", "文件不存在: " + path);
		}
		deleteAll(f);
		return null;
	}

	/**
	 * {path: "disk_down" (disk area type) or "download" (attachment), name: dataFrom, dlPage:
	 * location, authCode: file name, filenm: the client's folder, type: disk area}: {data: base64}.
	 */
	Object downloadFile(Call c) throws Exception {
		File f = stored(c, c.need("path"), c.need("dlPage"), c.str("type"));
		JSONObject res = new JSONObject();
		res.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
		return res;
	}

	/**
	 * {viewId: "disk_upload" (personal area) or "upload" (attachment), listviewId: location, part:
	 * offset, file: base64 chunk, reconnectTime: its length, fPos: retry count}: stores the chunk;
	 * the last chunk (shorter than 64 KiB) puts the file in place.
	 */
	Object uploadFile(Call c) throws Exception {
		String viewId = c.need("viewId");
		String location = c.need("listviewId");
		File target;
		if ("disk_upload".equals(viewId)) {
			target = resolve(area(c, "1"), location);
		} else if ("upload".equals(viewId)) {
			target = resolve(attach(c), location);
			target.getParentFile().mkdirs();
		} else {
			throw new Fault("1", "不支持的上传类型: " + viewId);
		}
		if (target.isDirectory() || !target.getParentFile().isDirectory()) {
			throw new Fault("1", "上传位置无效: " + location);
		}
		long part = Long.parseLong(c.need("part"));
		byte[] data = Base64.getDecoder().decode(c.need("file"));
		if (data.length != Long.parseLong(c.need("reconnectTime")) || data.length > CHUNK) {
			throw new Fault("1", "数据块长度不符");
		}
		File partial = new File(new File(c.store.dir(), UPLOADS),
			c.session().id + "-" + Integer.toHexString((viewId + ":" + target.getPath()).hashCode()));
		synchronized (this) {
			partial.getParentFile().mkdirs();
			long have = partial.isFile() ? partial.length() : 0;
			if (part != 0 && part != have) {
				throw new Fault("1", "数据块位置不符: " + part + "，已收到" + have + "字节");
			}
			try (RandomAccessFile raf = new RandomAccessFile(partial, "rw")) {
				raf.setLength(part);
				raf.seek(part);
				raf.write(data);
			}
			if (data.length < CHUNK) {
				Files.move(partial.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return null;
	}

	/** {}: a new location below attach/ for the next attachment upload. */
	Object getUploadFileName(Call c) throws Exception {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File dir = new File(attach(c), "upload/" + day);
		dir.mkdirs();
		String name;
		do {
			name = "upload/" + day + "/" + c.session().userId() + "-" + uploadNo.incrementAndGet();
		} while (new File(attach(c), name).exists());
		return name;
	}

	/** {viewId, listviewId: dataFrom, rowData: {lcn: the archive's location, fname}}: [{fname, lcn, size}]. */
	Object getFileList(Call c) throws Exception {
		JSONObject row = c.args.optJSONObject("rowData");
		if (row == null || row.optString("lcn").length() == 0) {
			throw new Fault("2", "缺少参数: rowData.lcn");
		}
		JSONArray list = new JSONArray();
		try (ZipFile zip = zip(c, row.optString("lcn"))) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				if (!e.isDirectory()) {
					JSONObject item = new JSONObject();
					item.put("fname", e.getName().substring(e.getName().lastIndexOf('/') + 1));
					item.put("lcn", e.getName());
					item.put("size", size(e.getSize()));
					list.put(item);
				}
			}
		}
		return list;
	}

	/** {dto, layout: dataFrom, record: {lcn: the archive's location, fname: the entry}}: {data: base64}. */
	Object download(Call c) throws Exception {
		JSONObject record = c.args.optJSONObject("record");
		if (record == null || record.optString("lcn").length() == 0 || record.optString("fname").length() == 0) {
			throw new Fault("2", "缺少参数: record.lcn, record.fname");
		}
		try (ZipFile zip = zip(c, record.optString("lcn"))) {
			ZipEntry e = zip.getEntry(record.optString("fname"));
			if (e == null || e.isDirectory()) {
				throw new Fault("1", "压缩包中没有文件: " + record.optString("fname"));
			}
			try (InputStream in = zip.getInputStream(e)) {
				JSONObject res = new JSONObject();
				res.put("data", Base64.getEncoder().encodeToString(MServer.readAll(in)));
				return res;
			}
		}
	}

	/**
	 * {actionType, dataFrom, location, fileName, saveDir, type ("" attachment, else disk area), page
	 * (from 1)}: {tp: page count, data: PNG of the page}. A page is PAGE_LINES lines of the file's
	 * text; its image shows the page number and one bar per line as long as the line.
	 */
	Object previewAttach(Call c) throws Exception {
		String type = c.str("type");
		File f = stored(c, type == null || type.length() == 0 ? "download" : "disk_down", c.need("location"), type);
		List<String> lines = Arrays.asList(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
			.split("\r?\n", -1));
		int pages = Math.max(1, (lines.size() + PAGE_LINES - 1) / PAGE_LINES);
		int page = Integer.parseInt(c.need("page"));
		if (page < 1 || page > pages) {
			throw new Fault("1", "页码超出范围: " + page + "/" + pages);
		}
		List<String> shown = lines.subList((page - 1) * PAGE_LINES, Math.min(lines.size(), page * PAGE_LINES));
		JSONObject res = new JSONObject();
		res.put("tp", pages);
		res.put("data", Base64.getEncoder().encodeToString(pagePng(page, shown)));
		return res;
	}

	/** A page image 240x320: the page number in stroked digits, then a bar per text line. */
	static byte[] pagePng(int page, List<String> lines) throws IOException {
		BufferedImage image = Captcha.canvas(240, 320);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 320);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2f));
		String number = String.valueOf(page);
		for (int i = 0; i < number.length(); i++) {
			g.translate(10 + i * 16, 10);
			Captcha.drawDigit(g, number.charAt(i) - '0', 10, 20);
			g.translate(-(10 + i * 16), -10);
		}
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < lines.size(); i++) {
			g.fillRect(10, 44 + i * 13, Math.min(220, lines.get(i).length() * 4), 8);
		}
		g.dispose();
		return Captcha.encode(image);
	}

	/** The root of a disk area of the session's user: "1" personal, "2" public. */
	private static File area(Call c, String area) throws Fault {
		Session s = c.session();
		File root;
		if ("1".equals(area)) {
			root = new File(c.store.dir(), DISK + "/1/" + s.partyId() + "/" + s.userId());
		} else if ("2".equals(area)) {
			root = new File(c.store.dir(), DISK + "/2/" + s.partyId());
		} else {
			throw new Fault("1", "不存在的硬盘区: " + area);
		}
		root.mkdirs();
		return root;
	}

	private static File attach(Call c) {
		return new File(c.store.dir(), DISK + "/attach");
	}

	/** An existing stored file: kind "disk_down" in disk area type, "download" an attachment. */
	private static File stored(Call c, String kind, String location, String type) throws Fault, IOException {
		File f;
		if ("disk_down".equals(kind)) {
			f = resolve(area(c, type), location);
		} else if ("download".equals(kind)) {
			f = resolve(attach(c), location);
		} else {
			throw new Fault("1", "不支持的下载类型: " + kind);
		}
		if (!f.isFile()) {
			throw new Fault("1", "文件不存在: " + location);
		}
		return f;
	}

	private static ZipFile zip(Call c, String location) throws Fault, IOException {
		File f = stored(c, "download", location, null);
		try {
			return new ZipFile(f);
		} catch (IOException e) {
			throw new Fault("1", "不是压缩文件: " + location);
		}
	}

	/** root/path, refused when path leads out of root. */
	private static File resolve(File root, String path) throws Fault, IOException {
		File f = path == null || path.length() == 0 ? root : new File(root, path);
		String base = root.getCanonicalPath();
		String p = f.getCanonicalPath();
		if (!p.equals(base) && !p.startsWith(base + File.separator)) {
			throw new Fault("1", "路径无效: " + path);
		}
		return f;
	}

	private static void deleteAll(File f) throws Fault {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		if (!f.delete()) {
			throw new Fault("1", "无法删除: " + f.getName());
		}
	}

	private static String size(long n) {
		return n < 1024 ? n + "B" : n < 1024 * 1024 ? String.format("%.1fKB", n / 1024.0)
			: String.format("%.1fMB", n / 1024.0 / 1024.0);
	}
}
