/*
 * A stand-in for the business server ("MServer"): its data, the JSON files of the data folder.
 */
package mserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The server works on a copy of the data folder in a temp directory, so that what it stores never
 * changes the shipped data. Files are parsed once and kept in memory; write() replaces a file in
 * memory and in the work copy. Handlers must not change what read() returns without writing it
 * back; a read-modify-write runs in synchronized (store).
 */
public final class Store {
	private final File dir;
	private final String lastChange;
	private final Map<String, Object> cache = new HashMap<String, Object>();

	Store(File dataDir) throws IOException {
		if (!dataDir.isDirectory()) {
			throw new FileNotFoundException("data folder not found: " + dataDir.getAbsolutePath());
		}
		dir = Files.createTempDirectory("mserver-data").toFile();
		final Path from = dataDir.toPath();
		final Path to = dir.toPath();
		long newest = 0;
		for (Path p : paths(from)) {
			Path target = to.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(target);
			} else {
				Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
				newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
			}
		}
		lastChange = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(newest));
	}

	/** The work copy. */
	public File dir() {
		return dir;
	}

	/** yyyyMMddHHmmss of the newest file of the data folder when the server started (the login's ldt). */
	public String lastChange() {
		return lastChange;
	}

	/** The parsed file (JSONObject or JSONArray), or null when the file does not exist. */
	public synchronized Object read(String name) {
		Object json = cache.get(name);
		if (json == null) {
			File f = new File(dir, name);
			if (!f.isFile()) {
				return null;
			}
			try {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				json = new JSONTokener(text).nextValue();
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + f, e);
			} catch (JSONException e) {
				throw new IllegalStateException("bad JSON in " + f + ": " + e.getMessage(), e);
			}
			cache.put(name, json);
		}
		return json;
	}

	/** The file as an object; an empty object when it does not exist. */
	public JSONObject object(String name) {
		Object json = read(name);
		return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
	}

	/** The entry id of the object file name; a Fault "1" "<what><id>不存在!" when it has none. */
	public JSONObject entry(String name, String id, String what) throws Fault {
		JSONObject entry = object(name).optJSONObject(id);
		if (entry == null) {
			throw new Fault("1", what + id + "不存在!");
		}
		return entry;
	}

	/** The file as an array, a copy; an empty array when it does not exist. */
	public synchronized JSONArray array(String name) throws JSONException {
		Object json = read(name);
		return json instanceof JSONArray ? new JSONArray(json.toString()) : new JSONArray();
	}

	/** Appends the record, with its "time" (now), to the array file; returns the number of records. */
	public synchronized int log(String name, JSONObject record) throws JSONException {
		record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		JSONArray all = array(name);
		all.put(record);
		write(name, all);
		return all.length();
	}

	/** Replaces the file (a JSONObject or JSONArray) in memory and in the work copy. */
	public synchronized void write(String name, Object json) {
		try {
			String text = json instanceof JSONObject ? ((JSONObject) json).toString(2) : ((JSONArray) json).toString(2);
			File f = new File(dir, name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
			cache.put(name, json);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + name, e);
		} catch (JSONException e) {
			throw new IllegalStateException("cannot write " + name, e);
		}
	}

	/** Removes the work copy. */
	synchronized void delete() {
		try {
			List<Path> paths = paths(dir.toPath());
			Collections.reverse(paths);
			for (Path p : paths) {
				Files.deleteIfExists(p);
			}
		} catch (IOException e) {
			System.out.println("[mserver] cannot remove the work copy " + dir + ": " + e);
		}
	}

	/** The folder and everything below it, each folder before what it holds. */
	private static List<Path> paths(Path root) throws IOException {
		try (Stream<Path> walk = Files.walk(root)) {
			List<Path> paths = new ArrayList<Path>();
			walk.forEach(paths::add);
			return paths;
		}
	}
}
