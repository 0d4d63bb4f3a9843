/*
 * Stand-in for the app's outside servers (quote, chart, news, economic-data, crypto and rate hosts,
 * and Dropbox's API), which can't be reached from this machine. See StubServer and the README.
 *
 * This file: the request and response types and a small HTTP/1.1 connection loop over the JDK's
 * ServerSocket and SSLServerSocket. The JDK's com.sun.net.httpserver answers 400 to any request line
 * holding characters such as '^' or '|' unescaped, which the app sends as they are ("symbols=^DJI",
 * "interval=div|split"), so the request line is read here leniently instead.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Http {

	private Http() {
	}

	/** Answers one request. */
	interface Handler {
		Response handle(Request request) throws Exception;
	}

	/** One parsed request; parameter names and values are percent-decoded. */
	static final class Request {
		final String method;
		final String target;
		final String host;
		final boolean secure;
		final String rawPath;
		final String path;
		final String rawQuery;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		/** The request body (Content-Length or chunked), empty when there is none. */
		byte[] body = new byte[0];

		Request(String method, String target, Map<String, String> headerMap, boolean secure) {
			this.method = method;
			this.target = target;
			this.secure = secure;
			headers.putAll(headerMap);
			String h = headerMap.getOrDefault("host", "");
			int colon = h.lastIndexOf(':');
			if (colon > 0 && h.indexOf(']') < colon) {
				h = h.substring(0, colon);
			}
			host = h.toLowerCase(Locale.ROOT);
			String t = target;
			if (t.startsWith("http://") || t.startsWith("https://")) {
				int slash = t.indexOf('/', t.indexOf("//") + 2);
				t = slash < 0 ? "/" : t.substring(slash);
			}
			int hash = t.indexOf('#');
			if (hash >= 0) {
				t = t.substring(0, hash);
			}
			int q = t.indexOf('?');
			rawPath = q < 0 ? t : t.substring(0, q);
			rawQuery = q < 0 ? "" : t.substring(q + 1);
			path = decode(rawPath, false);
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
				params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}

		/** The first value of a query parameter, or null. */
		String param(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		String param(String name, String fallback) {
			String v = param(name);
			return v == null || v.isEmpty() ? fallback : v;
		}

		/** A query parameter whose name matches without regard to case (FRED's series_id and the like). */
		String paramIgnoreCase(String name) {
			for (Map.Entry<String, List<String>> e : params.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		/** The value of one cookie of the Cookie header, or null. */
		String cookie(String name) {
			String all = header("cookie");
			if (all == null) {
				return null;
			}
			for (String part : all.split(";")) {
				String p = part.trim();
				if (p.startsWith(name + "=")) {
					return p.substring(name.length() + 1);
				}
			}
			return null;
		}

		/** The path split on '/', without empty segments; segments are percent-decoded. */
		String[] segments() {
			List<String> out = new ArrayList<String>();
			for (String s : rawPath.split("/")) {
				if (!s.isEmpty()) {
					out.add(decode(s, false));
				}
			}
			return out.toArray(new String[0]);
		}

		String scheme() {
			return secure ? "https" : "http";
		}
	}

	/** A whole response; the body is sent with a Content-Length. */
	static final class Response {
		int status;
		String contentType;
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body == null ? new byte[0] : body;
		}

		static Response text(int status, String contentType, String body) {
			return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
		}

		static Response json(Object value) {
			return text(200, "application/json;charset=utf-8", Json.write(value));
		}

		static Response json(int status, Object value) {
			return text(status, "application/json;charset=utf-8", Json.write(value));
		}

		static Response html(String body) {
			return text(200, "text/html; charset=utf-8", body);
		}

		static Response xml(String contentType, String body) {
			return text(200, contentType + "; charset=utf-8", body);
		}

		static Response plain(String body) {
			return text(200, "text/plain; charset=utf-8", body);
		}

		static Response notFound(String what) {
			return text(404, "text/plain; charset=utf-8", "Not found: " + what + "\n");
		}

		Response header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** Decodes %XX escapes (and '+' as a space in query parts); a '%' without two hex digits stays. */
	static String decode(String s, boolean plusIsSpace) {
		if (s.indexOf('%') < 0 && (!plusIsSpace || s.indexOf('+') < 0)) {
			return s;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				out.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}

	/** Serves requests on one accepted connection until the client closes it or goes idle. */
	static void serveConnection(Socket socket, boolean secure, Handler handler) {
		try (Socket s = socket) {
			s.setSoTimeout(20000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				String requestLine = readLine(in);
				if (requestLine == null) {
					return;
				}
				if (requestLine.isEmpty()) {
					continue;
				}
				Map<String, String> headers = new LinkedHashMap<String, String>();
				String line;
				while ((line = readLine(in)) != null && !line.isEmpty()) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
					}
				}
				// The target is everything between the method and the version, so an unescaped
				// space inside it (the app sends some) does not cut it short.
				String trimmed = requestLine.trim();
				int first = trimmed.indexOf(' ');
				int last = trimmed.lastIndexOf(' ');
				String method = first < 0 ? trimmed : trimmed.substring(0, first);
				String version = last > first ? trimmed.substring(last + 1) : "HTTP/1.0";
				String target = last > first ? trimmed.substring(first + 1, last) : (first < 0 ? "/" : trimmed.substring(first + 1));
				if (!version.startsWith("HTTP/")) {
					target = first < 0 ? "/" : trimmed.substring(first + 1);
					version = "HTTP/1.0";
				}
				byte[] body = readBody(in, headers);
				Request request = new Request(method, target, headers, secure);
				request.body = body;
				Response response;
				try {
					response = handler.handle(request);
					if (response == null) {
						response = Response.notFound(request.host + request.rawPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = Response.text(500, "text/plain; charset=utf-8", "Stand-in server error: " + e + "\n");
				}
				boolean close = "close".equalsIgnoreCase(headers.get("connection")) || version.equals("HTTP/1.0");
				write(out, response, "HEAD".equalsIgnoreCase(method), close);
				if (close) {
					return;
				}
			}
		} catch (SocketTimeoutException e) {
			// an idle keep-alive connection; nothing to do
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void write(OutputStream out, Response r, boolean head, boolean close) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
		if (r.contentType != null) {
			sb.append("Content-Type: ").append(r.contentType).append("\r\n");
		}
		sb.append("Content-Length: ").append(r.body.length).append("\r\n");
		for (Map.Entry<String, String> e : r.headers.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		sb.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!head) {
			out.write(r.body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 302: return "Found";
			case 400: return "Bad Request";
			case 401: return "Unauthorized";
			case 404: return "Not Found";
			case 409: return "Conflict";
			case 422: return "Unprocessable Entity";
			default: return "Status";
		}
	}

	/** Reads the body: chunked when Transfer-Encoding says so, else Content-Length bytes (none without it). */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.getOrDefault("transfer-encoding", "").trim())) {
			while (true) {
				String sizeLine = readLine(in);
				if (sizeLine == null) {
					break;
				}
				int semicolon = sizeLine.indexOf(';');
				String hexSize = (semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim();
				int size;
				try {
					size = Integer.parseInt(hexSize, 16);
				} catch (NumberFormatException e) {
					break;
				}
				if (size == 0) {
					String trailer;
					while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
						// trailer fields are not used
					}
					break;
				}
				byte[] chunk = in.readNBytes(size);
				out.write(chunk, 0, chunk.length);
				readLine(in);
				if (chunk.length < size) {
					break;
				}
			}
			return out.toByteArray();
		}
		long length = 0;
		try {
			length = Long.parseLong(headers.getOrDefault("content-length", "0"));
		} catch (NumberFormatException e) {
			length = 0;
		}
		for (long i = 0; i < length; i++) {
			int c = in.read();
			if (c < 0) {
				break;
			}
			out.write(c);
		}
		return out.toByteArray();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				buf.write(c);
			}
			if (buf.size() > 65536) {
				break;
			}
		}
		if (c < 0 && buf.size() == 0) {
			return null;
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
