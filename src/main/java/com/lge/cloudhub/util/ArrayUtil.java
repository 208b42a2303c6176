package com.lge.cloudhub.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Array utility
 * 
 */
public class ArrayUtil {

	/**
	 * Return whether an array is empty
	 * <p>
	 * 
	 * @param data
	 *            : Array to be determined
	 * @return empty
	 */
	public static boolean empty(Object[] data) {
		// A null array has length -1, so it counts as empty.
		return (length(data) < 1);
	}

	/**
	 * Return the length of an array
	 * <p>
	 * 
	 * @param data
	 *            : Array to be selected
	 * @return length (-1 if null)
	 */
	public static int length(Object[] data) {
		return (data != null) ? data.length : -1;
	}

	/**
	 * Return the new array by merging two arrays
	 * <p>
	 * 
	 * @param data1
	 *            : Array to be merged (to head)
	 * @param data2
	 *            : Array to be merged (to tail)
	 * @return new array
	 */
	public static Object[] merge(Object[] data1, Object[] data2) {
		int len1 = (data1 != null) ? data1.length : 0;
		int len2 = (data2 != null) ? data2.length : 0;
		// Null inputs count as length 0; the result is always a fresh array, possibly empty.
		Object[] data = new Object[len1 + len2];

		int index = 0;
		for (int i = 0; i < len1; i++) {
			data[index++] = data1[i];
		}
		for (int i = 0; i < len2; i++) {
			data[index++] = data2[i];
		}
		return data;
	}

	/**
	 * Return new array by copying an array from specific position
	 * <p>
	 * 
	 * @param data
	 *            : Original array
	 * @param startIndex
	 *            : Index to start
	 * @return new array
	 */
	public static Object[] copy(Object[] data, int startIndex) {
		// A startIndex larger than the length gives an empty array. A negative startIndex makes
		// the loop read at index < 0 and throw.
		int length = ((data != null) ? data.length : 0) - startIndex;
		Object[] copy = new Object[Math.max(length, 0)];
		for (int i = 0; i < length; i++) {
			copy[i] = data[startIndex + i];
		}
		return copy;
	}

	public static byte[] toByteArray(Object data) {
		byte[] byteArray = null;
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			if (data != null) {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				// Non-serializable input is caught, and null is returned.
				oos.writeObject(data);
				byteArray = baos.toByteArray();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (oos != null) oos.close();
				if (baos != null) baos.close();
			}
			catch (Exception e) {
				// ignore
			}
		}
		return byteArray;
	}

	/**
	 * Any stream or class error yields null; a stored null is also indistinguishable from a
	 * failure.
	 */
	public static Object toObject(byte[] data) {
		Object object = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			if (data != null) {
				bais = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bais);
				object = ois.readObject();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (ois != null) ois.close();
				if (bais != null) bais.close();
			}
			catch (Exception e) {
				// ignore
			}
		}
		return object;
	}
}
