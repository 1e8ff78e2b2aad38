/*
 * Parses INI text once, in the constructor, into a map from section to keys. ReadString and
 * ReadInt then look values up, falling back to the caller's default.
 */
package com.galrero.commutils.fileutils;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.HashMap;

/**
 * ini 配置：[section] 下 key=value，';' 或 '#' 开头的行是注释
 */
public class PbIniFile {
	private final HashMap<String, HashMap<String, String>> sections = new HashMap<>();

	public PbIniFile(String content) {
		if (content == null) {
			return;
		}
		HashMap<String, String> current = null;
		// Key lines before the first section header are dropped. A repeated header reopens the
		// same map, and a repeated key keeps its last value.
		for (String raw : content.split("\r?\n")) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				current = sections.get(name);
				if (current == null) {
					current = new HashMap<>();
					sections.put(name, current);
				}
				continue;
			}
			int eq = line.indexOf('=');
			// The line is split at the first '=', so "a=b=c" stores key "a" with value "b=c". A
			// line that starts with '=' has no key and is skipped.
			if (current == null || eq <= 0) {
				continue;
			}
			current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	public String ReadString(String section, String key, String defValue) {
		HashMap<String, String> map = sections.get(section);
		if (map == null || !map.containsKey(key)) {
			return defValue;
		}
		return map.get(key);
	}

	public int ReadInt(String section, String key, int defValue) {
		String value = ReadString(section, key, null);
		if (value == null || value.isEmpty()) {
			return defValue;
		}
		// Non-numeric text gives 0 rather than defValue, and "12.7" gives 12, because the value
		// goes through PbSTD.StringToInt.
		return PbSTD.StringToInt(value);
	}
}
