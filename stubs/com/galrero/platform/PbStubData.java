/*
 * Stand-in data of the native trading platform: loads the JSON data file the stand-in modules
 * serve from (system property "pb.stub.data", else stubs/pbstub-data.json).
 */
package com.galrero.platform;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PbStubData {
	private static JSONObject root;

	public static synchronized JSONObject section(String name) {
		if (root == null) {
			String path = System.getProperty("pb.stub.data", "stubs/pbstub-data.json");
			try {
				root = (JSONObject) JSONValue.parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in data not readable: " + path, e);
			}
		}
		JSONObject s = (JSONObject) root.get(name);
		return s == null ? new JSONObject() : s;
	}
}
