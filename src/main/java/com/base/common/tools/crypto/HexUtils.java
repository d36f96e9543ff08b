package com.base.common.tools.crypto;

/**
 * Hex string converter.
 */
public class HexUtils {

	/**
	 * Shared buffer, which is why toHex is synchronized. 96 characters covers 48 input bytes
	 * without growing.
	 */
	private static final StringBuilder hexBuilder = new StringBuilder(24 * 4);

	/**
	 * Converts a byte array to the lower case hex representation.
	 */
	public synchronized static String toHex(final byte[] bytes) {

		hexBuilder.setLength(0);
		for (int i = 0; i < bytes.length; i++) {
			String hexStr = Integer.toHexString(bytes[i] & 0xFF);
			if (hexStr.length() == 1) {
				hexBuilder.append('0');
			}

			hexBuilder.append(hexStr);
		}

		final String res = hexBuilder.toString();

		hexBuilder.setLength(0);

		// trimToSize() sets builder capacity to max(16, length).
		if (hexBuilder.capacity() > 512) {
			hexBuilder.trimToSize();
		}

		return res;
	}

	/**
	 * Converts a lower case hex representation to byte array.
	 * @return null if hexStr is null.
	 */
	public static byte[] fromHex(final String hexStr) {
		if (hexStr == null) {
			return null;
		}

		final int len = hexStr.length();

		// Convert an odd length hexadecimal to byte array is difficult, return null.
		if (len % 2 == 1) {
			return null;
		}

		final byte[] bytes = new byte[len / 2];
		for (int i = 0; i != bytes.length; i++) {
			// Upper-case digits also parse, and non-hex characters throw NumberFormatException.
			// e.g. "ff" gives (byte) 255 = -1.
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
		}

		return bytes;
	}

}
