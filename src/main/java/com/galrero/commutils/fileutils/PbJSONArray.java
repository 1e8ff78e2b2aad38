/*
 * Builds JSON array text by joining caller-supplied JSON fragments with commas, without escaping
 * them; with nothing added, getString returns "[]".
 */
package com.galrero.commutils.fileutils;

/**
 * 拼接 JSON 数组字符串，add 的元素是已成形的 JSON 文本
 */
public class PbJSONArray {
	private final StringBuilder body = new StringBuilder();

	public void add(String jsonValue) {
		if (body.length() > 0) {
			body.append(',');
		}
		body.append(jsonValue);
	}

	public String getString() {
		return "[" + body + "]";
	}
}
