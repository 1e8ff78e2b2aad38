/*
 * Stand-in for the quote module's name table of one market, filled by
 * PbHQService.HQGetNameTableBinary: the market's contracts with their names.
 */
package com.galrero.hqunit;

import java.util.ArrayList;

/**
 * A plain list of code-name entries.
 */
public class PbNameTable {
	public ArrayList<Entry> entries = new ArrayList<>();

	public static class Entry {
		public String code;
		public String name;

		public Entry(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}
}
