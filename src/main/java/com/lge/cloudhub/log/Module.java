/*
 * Enumerates module tags, each built once from one or more parts that the constructor wraps in
 * square brackets and joins in order; toString returns that text.
 */
package com.lge.cloudhub.log;

public enum Module {

	VERBOSE("VERBOSE"),

	DEBUG("DEBUG"),

	INFO("INFO"),

	WARN("WARN"),

	ERROR("ERROR"),

	CLIENT("CLIENT"),

	HELPER("HELPER"),

	ACCOUNT("ACCOUNT"),

	PROVIDER("PROVIDER"),

	DATABASE("DATABASE"),

	SERVICE("SERVICE"),

	AGENT("AGENT"),

	API("API"),

	REST("REST"),

	HTTP_CLIENT("HTTP", "CLIENT"),

	HTTP_SERVER("HTTP", "SERVER"),

	UTIL("UTIL"),

	UPLOAD("UPLOAD"),

	TEST("TEST");

	private String prefix = null;

	private Module(String... submodules) {
		// For example, HTTP_SERVER becomes "[HTTP][SERVER]" and ERROR becomes "[ERROR]".
		StringBuffer sb = new StringBuffer();
		if (submodules != null) {
			for (String submodule : submodules) {
				sb.append("[" + submodule + "]");
			}
		}
		prefix = sb.toString();
	}

	@Override
	public String toString() {
		return prefix;
	}
}
