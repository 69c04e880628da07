package cn.peldevo.commons;

/**
 * Hidden names in the SDK go through here. The scheme is not part of this code, so nothing is
 * decoded: the text comes back as it is, names nothing, and the calls relying on it fail.
 */
public class StringDecoder {
	public static String decode(String encoded) {
		return encoded;
	}
}
