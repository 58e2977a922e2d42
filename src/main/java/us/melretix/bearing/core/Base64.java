package us.melretix.bearing.core;

public class Base64 {

	private Base64() {
	}

	public static byte[] decode(String s) {
		byte[] bytes = s.getBytes();

		int length = bytes.length;
		Base64Decoder decoder = new Base64Decoder(new byte[length * 3 / 4]);
		if (!decoder.decode(bytes, length)) {
			throw new IllegalArgumentException("bad base-64");
		}
		// Maybe we got lucky and allocated exactly enough output space?
		if (decoder.length == decoder.buffer.length) {
			return decoder.buffer;
		}
		// Need to shorten the array, so allocate a new one of the right size
		// and copy.
		byte[] blob = new byte[decoder.length];
		System.arraycopy(decoder.buffer, 0, blob, 0, decoder.length);
		return blob;
	}
}
