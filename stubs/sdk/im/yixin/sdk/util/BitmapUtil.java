// Stand-in for YiXin's SDK bitmap helper (im.yixin.sdk.util.BitmapUtil): a bitmap as PNG bytes.
package im.yixin.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtil {

	public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (recycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}
}
