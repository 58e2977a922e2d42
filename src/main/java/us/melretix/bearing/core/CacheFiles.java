/*
 * Reads and writes whole UTF-8 text files in the app's private files directory: getFile names one,
 * read returns its full text, and write replaces it.
 */
package us.melretix.bearing.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 统计缓存文件的读写
 */
public final class CacheFiles {

	public static File getFile(Context context, String name) {
		return new File(context.getFilesDir(), name);
	}

	public static String read(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Copies the file in 4096-byte chunks until the end of the stream.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A missing or unreadable file gives "", the same result as an empty file.
			e.printStackTrace();
		}
		return "";
	}

	public static void write(String content, File file) {
		try {
			// Truncates any existing content; errors are only printed.
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
