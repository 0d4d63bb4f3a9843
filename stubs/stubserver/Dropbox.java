/*
 * Stand-in for Dropbox's API v2 (api.dropboxapi.com and content.dropboxapi.com), which can't be
 * reached from this machine. It answers the requests the served dropbox-core-sdk makes for the
 * calls of the app's dropbox/ classes, in the JSON that SDK parses:
 *
 *   POST api.dropboxapi.com/2/users/get_current_account   body null -> FullAccount
 *   POST api.dropboxapi.com/2/auth/token/revoke           body null -> null; the token is refused
 *                                                          (401 invalid_access_token) from then on
 *   POST api.dropboxapi.com/2/files/list_folder           {"path": "/csv", ...} -> ListFolderResult
 *        of that one folder level ("" or "/" is the root), has_more false
 *   POST content.dropboxapi.com/2/files/upload            Dropbox-API-Arg {"path": ..., "mode": ...},
 *        the file's bytes as the (chunked) octet-stream body -> FileMetadata; the file is
 *        written over (the app's mode, overwrite; other modes are treated the same), missing
 *        folders are made
 *   POST content.dropboxapi.com/2/files/download          Dropbox-API-Arg {"path": ...} -> the bytes,
 *        with the FileMetadata in the Dropbox-API-Result header
 *
 * Errors take Dropbox's forms: 400 (plain text) without an "Authorization: Bearer" header or with
 * arguments that are not JSON; 401 {"error": {".tag": "invalid_access_token"}} for a revoked token;
 * 409 {"error_summary", "error"} for a path that is missing (path/not_found), a file where a
 * folder is wanted (path/not_folder), a folder where a file is wanted (path/not_file) and an upload
 * onto a folder (path/conflict/folder).
 *
 * Sign-in is not rebuilt: any bearer token is taken, and each token has a Dropbox of its own, a
 * folder on this machine named after the token's hash under -Dstubserver.dropbox, or else under a
 * folder made afresh in java.io.tmpdir when the server starts. Paths are matched without regard to
 * case, as Dropbox does; path_display keeps the case of the upload. client_modified and
 * server_modified are both the time the file was written; rev is that time in hex, id stays the
 * same for a path.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Dropbox implements Http.Handler {

	private final File root;
	private final Set<String> revoked = Collections.synchronizedSet(new HashSet<String>());

	Dropbox() {
		String p = System.getProperty("stubserver.dropbox");
		File dir;
		try {
			dir = p != null && !p.isEmpty() ? new File(p) : Files.createTempDirectory("stubserver-dropbox").toFile();
		} catch (IOException e) {
			dir = new File(System.getProperty("java.io.tmpdir"), "stubserver-dropbox");
		}
		dir.mkdirs();
		root = dir;
	}

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		String route = r.path.startsWith("/2/") ? r.path.substring(3) : r.path;
		boolean content = r.host.equals("content.dropboxapi.com");
		boolean known = content ? route.equals("files/upload") || route.equals("files/download")
				: route.equals("users/get_current_account") || route.equals("auth/token/revoke") || route.equals("files/list_folder");
		if (!known) {
			return Http.Response.text(400, "text/plain; charset=utf-8", "Unknown API function: \"" + route + "\"\n");
		}
		String auth = r.header("authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || auth.substring(7).trim().isEmpty()) {
			return badInput(route, "Must provide HTTP header \"Authorization\" or URL parameter \"authorization\".");
		}
		String token = auth.substring(7).trim();
		if (revoked.contains(token)) {
			return Http.Response.json(401, Json.obj("error_summary", "invalid_access_token/",
					"error", Json.obj(".tag", "invalid_access_token")));
		}
		Map<String, Object> arg;
		try {
			Object parsed = Json.read(content ? nonNull(r.header("dropbox-api-arg")) : new String(r.body, StandardCharsets.UTF_8));
			arg = parsed instanceof Map ? castMap(parsed) : null;
		} catch (IllegalArgumentException e) {
			return badInput(route, "could not decode input as JSON");
		}
		File store = store(token);
		switch (route) {
			case "users/get_current_account":
				return Http.Response.json(account(token));
			case "auth/token/revoke":
				revoked.add(token);
				return Http.Response.text(200, "application/json", "null");
			case "files/list_folder":
				return listFolder(store, path(arg));
			case "files/upload":
				return upload(store, path(arg), r.body);
			default:
				return download(store, path(arg));
		}
	}

	// ---------------------------------------------------------------- calls

	private Http.Response listFolder(File store, String path) throws Exception {
		Found f = find(store, path);
		if (f == null || !f.file.exists()) {
			return lookupError(f == null ? "malformed_path" : "not_found");
		}
		if (!f.file.isDirectory()) {
			return lookupError("not_folder");
		}
		File[] children = f.file.listFiles();
		List<Object> entries = new ArrayList<Object>();
		if (children != null) {
			Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
			for (File c : children) {
				String display = f.display + "/" + c.getName();
				entries.add(c.isDirectory() ? folderMetadata(store, display) : fileMetadata(store, c, display, true));
			}
		}
		String cursor = "cursor:" + hash(store.getName() + f.display.toLowerCase(Locale.ROOT));
		return Http.Response.json(Json.obj("entries", entries, "cursor", cursor, "has_more", false));
	}

	private Http.Response upload(File store, String path, byte[] body) throws Exception {
		Found f = find(store, path);
		if (f == null || f.display.isEmpty()) {
			return conflictOrMalformed("malformed_path", null);
		}
		File parent = f.file.getParentFile();
		for (File p = parent; !p.equals(store); p = p.getParentFile()) {
			if (p.isFile()) {
				return conflictOrMalformed("conflict", "file_ancestor");
			}
		}
		if (f.file.isDirectory()) {
			return conflictOrMalformed("conflict", "folder");
		}
		parent.mkdirs();
		Files.write(f.file.toPath(), body);
		return Http.Response.json(fileMetadata(store, f.file, f.display, false));
	}

	private Http.Response download(File store, String path) throws Exception {
		Found f = find(store, path);
		if (f == null || !f.file.exists()) {
			return lookupError(f == null ? "malformed_path" : "not_found");
		}
		if (f.file.isDirectory()) {
			return lookupError("not_file");
		}
		String result = headerSafe(Json.write(fileMetadata(store, f.file, f.display, false)));
		return new Http.Response(200, "application/octet-stream", Files.readAllBytes(f.file.toPath()))
				.header("Dropbox-API-Result", result);
	}

	// ---------------------------------------------------------------- answers

	private static Map<String, Object> account(String token) throws Exception {
		// account_id is "dbid:" and 35 more characters: the SDK wants exactly 40.
		String id = "dbid:AA" + hash("account" + token).substring(0, 33);
		return Json.obj(
				"account_id", id,
				"name", Json.obj("given_name", "Stand-in", "surname", "User", "familiar_name", "Stand-in",
						"display_name", "Stand-in User", "abbreviated_name", "SU"),
				"email", "user@example.com",
				"email_verified", true,
				"disabled", false,
				"country", "US",
				"locale", "en",
				"referral_link", "https://www.dropbox.com/referrals/" + hash("referral" + token).substring(0, 12),
				"is_paired", false,
				"account_type", Json.obj(".tag", "basic"),
				"root_info", Json.obj(".tag", "user", "root_namespace_id", "3235641", "home_namespace_id", "3235641"));
	}

	private static Map<String, Object> fileMetadata(File store, File file, String display, boolean tagged) throws Exception {
		long modified = file.lastModified();
		String time = Instant.ofEpochMilli(modified).truncatedTo(ChronoUnit.SECONDS).toString();
		Map<String, Object> m = tagged ? Json.obj(".tag", "file") : Json.obj();
		m.put("name", file.getName());
		m.put("path_lower", display.toLowerCase(Locale.ROOT));
		m.put("path_display", display);
		m.put("id", id(store, display));
		m.put("client_modified", time);
		m.put("server_modified", time);
		m.put("rev", String.format("%012x", modified));
		m.put("size", file.length());
		m.put("is_downloadable", true);
		return m;
	}

	private static Map<String, Object> folderMetadata(File store, String display) throws Exception {
		String name = display.substring(display.lastIndexOf('/') + 1);
		return Json.obj(".tag", "folder", "name", name, "path_lower", display.toLowerCase(Locale.ROOT),
				"path_display", display, "id", id(store, display));
	}

	/** ListFolderError.path and DownloadError.path alike: a LookupError. */
	private static Http.Response lookupError(String tag) {
		return Http.Response.json(409, Json.obj("error_summary", "path/" + tag + "/",
				"error", Json.obj(".tag", "path", "path", Json.obj(".tag", tag))));
	}

	/** UploadError.path: a WriteError (malformed_path, or conflict with its kind) and a session id. */
	private static Http.Response conflictOrMalformed(String tag, String conflict) {
		Map<String, Object> reason = Json.obj(".tag", tag);
		if (conflict != null) {
			reason.put("conflict", Json.obj(".tag", conflict));
		}
		return Http.Response.json(409, Json.obj("error_summary", "path/" + tag + "/" + (conflict != null ? conflict + "/" : ""),
				"error", Json.obj(".tag", "path", "reason", reason, "upload_session_id", "")));
	}

	private static Http.Response badInput(String route, String why) {
		return Http.Response.text(400, "text/plain; charset=utf-8", "Error in call to API function \"" + route + "\": " + why + "\n");
	}

	// ---------------------------------------------------------------- paths

	/** A path resolved in a token's folder: the file on disk and the path as Dropbox shows it. */
	private static final class Found {
		final File file;
		final String display;

		Found(File file, String display) {
			this.file = file;
			this.display = display;
		}
	}

	/**
	 * Resolves a Dropbox path ("" is the root) in the store, each part matched to an existing
	 * name without regard to case; parts that don't exist keep the case given. Null for a path
	 * that doesn't start with '/' or has "." or ".." parts.
	 */
	private static Found find(File store, String path) {
		if (path == null || (!path.isEmpty() && !path.startsWith("/"))) {
			return null;
		}
		File f = store;
		StringBuilder display = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			if (part.equals(".") || part.equals("..")) {
				return null;
			}
			String name = part;
			String[] names = f.isDirectory() ? f.list() : null;
			if (names != null) {
				for (String n : names) {
					if (n.equalsIgnoreCase(part)) {
						name = n;
						break;
					}
				}
			}
			f = new File(f, name);
			display.append('/').append(name);
		}
		return new Found(f, display.toString());
	}

	private File store(String token) throws Exception {
		File dir = new File(root, hash("token" + token).substring(0, 16));
		dir.mkdirs();
		return dir;
	}

	private static String path(Map<String, Object> arg) {
		Object p = arg != null ? arg.get("path") : null;
		return p instanceof String ? (String) p : null;
	}

	private static String id(File store, String display) throws Exception {
		return "id:" + hash(store.getName() + display.toLowerCase(Locale.ROOT)).substring(0, 22);
	}

	private static String hash(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** JSON as Dropbox puts it in a header: characters past ASCII as \\u escapes. */
	private static String headerSafe(String json) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}
}
