package com.welmerex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * The document libraries of server.json ("documents": per library type, 1 enterprise, 2 shared,
 * 3 personal, the entries of each folder by its id, "" the top one; an entry is a folder
 * (isfolder "1") or a file under files/ (url)): the folder list (1036). The files themselves come
 * from /clientdownload.
 */
public class DocEndpoints {

	public static final int DOC_LIST = 1036;

	private final Backend backend;

	DocEndpoints(Backend backend) {
		this.backend = backend;
	}

	void install() {
		backend.on(DOC_LIST, true, this::docList);
	}

	private JsonObject docList(JsonObject body, Backend.Session s) {
		JsonObject library = backend.data().getAsJsonObject("documents").getAsJsonObject(Backend.str(body, "type"));
		if (library == null) {
			return Backend.result("1", "no such library " + Backend.str(body, "type"));
		}
		JsonArray folder = library.getAsJsonArray(Backend.str(body, "folderid"));
		if (folder == null) {
			return Backend.result("2", "no such folder " + Backend.str(body, "folderid"));
		}
		JsonArray docs = new JsonArray();
		for (JsonElement e : folder) {
			JsonObject doc = e.getAsJsonObject().deepCopy();
			File f = new File(backend.dataDir, Backend.str(doc, "url"));
			doc.addProperty("size", f.isFile() ? f.length() : 0);
			docs.add(doc);
		}
		JsonObject r = Backend.ok();
		r.add("docs", docs);
		return r;
	}
}
