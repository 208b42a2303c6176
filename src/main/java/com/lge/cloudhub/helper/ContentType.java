/*
 * Defines content kinds as single bits, IMAGES 1 up to FILE 16, so several can be combined into
 * one int mask.
 */
package com.lge.cloudhub.helper;

import java.util.ArrayList;
import java.util.List;

public enum ContentType {

	IMAGES(1 << 0),
	AUDIO(1 << 1),
	VIDEO(1 << 2),
	DOCUMENT(1 << 3),
	FILE(1 << 4);

	private int value = 0;

	private ContentType(int value) {
		this.value = value;
	}

  public int getValue() {
    return value;
  }

	public boolean equals(int value) {
		return this.value == value;
	}

	/**
	 * Returns null when value is not exactly one constant's bit, such as a combined mask.
	 */
	public static ContentType valueOf(int value) {
		for(ContentType type : ContentType.values()) {
			if(type.equals(value)) {
				return type;
			}
		}

		return null;
	}

	/**
	 * Scans bits from 1 << 28 down to 1, so the list comes out highest bit first; for example 5
	 * gives [VIDEO, IMAGES].
	 */
	public static List<ContentType> parse(int contentTypes) {
		List<ContentType> types = new ArrayList<ContentType>();

		for(int i = 1 << 28; i != 0; i >>= 1) {
			if((contentTypes & i) != 0) {
				types.add(valueOf(i));
			}
		}

		return types;
	}

}
