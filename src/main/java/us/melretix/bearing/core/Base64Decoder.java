/*
 * Decodes Base64 into the caller's buffer through android.util.Base64. It returns false on
 * malformed input or when the result won't fit, and length tells how many leading bytes are valid.
 */
package us.melretix.bearing.core;

/**
 * Base64解码，结果写入buffer，length为有效字节数
 */
final class Base64Decoder extends Base64Buffer {

	public Base64Decoder(byte[] output) {
		this.buffer = output;
	}

	public boolean decode(byte[] input, int len) {
		byte[] result;
		try {
			result = android.util.Base64.decode(input, 0, len, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// On either failure neither the buffer nor length changes; for example, 6 decoded bytes
		// never go into a 4-byte buffer.
		if (result.length > buffer.length) {
			return false;
		}
		System.arraycopy(result, 0, buffer, 0, result.length);
		this.length = result.length;
		return true;
	}
}
