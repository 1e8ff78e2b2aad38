/*
 * Builds JSON object text one member at a time. Keys are always escaped and quoted, and a null
 * value is written as null whatever isRaw is.
 */
package com.galrero.commutils.fileutils;

import net.minidev.json.JSONValue;

/**
 * 拼接 JSON 对象字符串。put 的最后一个参数为 true 时值按原样写入（数字、对象、数组），否则写成字符串
 */
public class PbJSONObject {
	private final StringBuilder body = new StringBuilder();

	public void put(String key, String value, boolean isRaw) {
		if (body.length() > 0) {
			body.append(',');
		}
		// Duplicate keys are not detected; each put appends another member.
		body.append('"').append(JSONValue.escape(key)).append("\":");
		if (value == null) {
			body.append("null");
		} else if (isRaw) {
			body.append(value);
		} else {
			body.append('"').append(JSONValue.escape(value)).append('"');
		}
	}

	public String getString() {
		return "{" + body + "}";
	}

	public String toJSONString() {
		return getString();
	}
}
