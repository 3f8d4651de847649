// Stand-in for the app's backend: one request as a handler sees it. Params are the query string merged
// with a url-encoded form body or the text parts of a multipart body; file parts are in files.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

	/** A file part of a multipart body. */
	public static class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final Backend backend;
	public final Store store;
	/** The normalised path, e.g. "login/loginManager.do". */
	public final String path;
	public final HttpExchange exchange;
	public final Map<String, String> params = new LinkedHashMap<>();
	/** File parts by field name. */
	public final Map<String, Upload> files = new LinkedHashMap<>();

	Req(Backend backend, HttpExchange ex, String path) throws IOException {
		this.backend = backend;
		this.store = backend.store;
		this.path = path;
		this.exchange = ex;
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
		} else {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The param, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v != null ? v : def;
	}

	public int intParam(String name, int def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : (int) Store.num(v);
	}

	/** The `page` (from 1; 0 counts as 1) of `size` (default 20) items of the list. */
	public <T> List<T> page(List<T> all) {
		int size = intParam("size", 20);
		int from = Math.min(all.size(), (Math.max(intParam("page", 1), 1) - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The first file part, or null (the app's upload field names are not known). */
	public Upload file() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}

	/** The user of the `token` param; answers success=false if there is none. */
	public Map<String, Object> user() {
		Map<String, Object> s = store.first("sessions", "token", param("token"));
		Map<String, Object> u = s == null ? null : store.find("users", s.get("userId"));
		if (u == null) {
			throw new Backend.Failure("登录已失效，请重新登录");
		}
		return u;
	}

	private void form(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("\r?\n?--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			byte[] data = part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				files.put(name, new Upload(headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), data));
			} else {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}
}
