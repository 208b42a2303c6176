/*
 * Maps each provider capability to its own bit from 1<<0 to 1<<27, so a set of capabilities fits
 * in one int. getValue gives a constant's bit, valueOf turns one bit back into a constant, and
 * parse expands a whole mask into a list.
 */
package com.lge.cloudhub.helper;

import java.util.ArrayList;
import java.util.List;

public enum Feature {
	/* File */
	BROWSE(1 << 0),
	REFRESH(1 << 1),
	STREAMING(1 << 2),
	DOWNLOAD(1 << 3),
	PLAYLIST(1 << 4),
	ALBUM(1 << 5),

	/* Thumbnail */
	THUMBNAIL_IMAGES(1 << 6),
	THUMBNAIL_AUDIO(1 << 7),
	THUMBNAIL_VIDEO(1 << 8),
	THUMBNAIL_DOCUMENT(1 << 9),
	THUMBNAIL_FILE(1 << 10),

	/* Operation */
	/* Folder */
	FOLDER_SHARE(1 << 11),
	FOLDER_CREATE(1 << 12),
	FOLDER_DELETE(1 << 13),
	FOLDER_RENAME(1 << 14),
	FOLDER_COPY(1 << 15),
	FOLDER_MOVE(1 << 16),

	/* File */
	FILE_SHARE(1 << 17),
	FILE_DELETE(1 << 18),
	FILE_RENAME(1 << 19),
	FILE_COPY(1 << 20),
	FILE_MOVE(1 << 21),

	EXPORT(1 << 22),
	SEARCH(1 << 23),

	/* Backup */
	BACKUP(1 << 24),
	RESTORE(1 << 25),
	SYNC(1 << 26),

	UPLOAD(1 << 27);

	private int value = 0;

	private Feature(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}

	public boolean equals(int v) {
		return value == v;
	}

	/**
	 * Overloads Enum.valueOf(String) and matches exact values only. A combined mask such as 3
	 * matches no constant and yields null.
	 */
	public static Feature valueOf(int v) {
		for (Feature f : Feature.values()) {
			if (f.equals(v)) {
				return f;
			}
		}

		return null;
	}

	public static List<Feature> parse(int v) {
		List<Feature> features = new ArrayList<Feature>();

		// Scans from bit 28 down to bit 0, so the list is in descending bit order. For example, 9
		// (bits 3 and 0) gives [DOWNLOAD, BROWSE].
		int x = (1 << 28);
		while (x != 0) {
			if ((v & x) != 0) {
				features.add(Feature.valueOf(x));
			}

			x = x >> 1;
		}

		return features;
	}

}
