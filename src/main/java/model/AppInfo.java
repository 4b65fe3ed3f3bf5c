/*
 * fromJson copies each server key (packagename, versioncode, icon and so on) into its field, and a
 * missing key and a JSON null are treated alike.
 */
package model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One app of the recommended-apps server's page ("data" array). A field the server leaves out
 * stays empty (or 0).
 */
public class AppInfo {
	public String name;
	public String packageName;
	public String version;
	public int versionCode;
	public String iconUrl;
	public String url;
	public String summary;

	public static AppInfo fromJson(JsonObject json) {
		AppInfo app = new AppInfo();
		app.name = getString(json, "name");
		app.packageName = getString(json, "packagename");
		app.version = getString(json, "version");
		JsonElement vcode = json.get("versioncode");
		// getAsInt throws if the value is not numeric, for example an object or a non-numeric
		// string.
		app.versionCode = vcode == null || vcode.isJsonNull() ? 0 : vcode.getAsInt();
		app.iconUrl = getString(json, "icon");
		app.url = getString(json, "url");
		app.summary = getString(json, "summary");
		return app;
	}

	private static String getString(JsonObject json, String key) {
		JsonElement value = json.get(key);
		// A number or boolean comes back as its text, so 3 gives "3".
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
