/*
 * Turns a push data field into text by Base64 decoding and then UTF-8. A decoding
 * IllegalArgumentException also gives "", so an empty result can't be told apart from an empty
 * message.
 */
package us.melretix.bearing.connection;

import java.io.UnsupportedEncodingException;

import us.melretix.bearing.core.Base64;

/**
 * 推送消息体解码: Base64 编码的 UTF-8 JSON 文本
 */
public final class PayloadDecoder {

	public static String decode(String data) {
		try {
			return new String(Base64.decode(data), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
