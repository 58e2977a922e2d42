/*
 * Handles the splash image and raw text reading. downloadFlashImage fetches the image at
 * FlashImage.splash_url into filesDir/TicketSA/TicketSA_FlashPic and records the FlashImage as
 * JSON in the preference store. loadFlashImage later decodes that same file path.
 * readUpdateResource and readStream turn a raw resource or any stream into a String.
 */
package com.dorrabex.ticket.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mellerex.json.JsonUtils;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.model.FlashImage;
import com.dorrabex.ticket.net.HttpClientWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class FlashUtils {

    /**
     * 
     * @Title: loadFlashImage
     * @Description:  载入Splash图片
     * @return Bitmap 
     */
    public static Bitmap loadFlashImage(Activity activity) {
        String storePath = activity.getFilesDir().getAbsolutePath();
        
        Bitmap bitmap = null;
        try {
            // Reads the fixed path that downloadFlashImage writes. It returns null when the file
            // is missing, cannot be decoded, or decodes to a bitmap with zero row bytes.
            bitmap = BitmapFactory.decodeFile(storePath + "/TicketSA/TicketSA_FlashPic");
            if (null != bitmap && 0 != bitmap.getRowBytes()) {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String readUpdateResource(Context context){
        InputStream stream = context.getResources().openRawResource(R.raw.update);
        int len = 0;
        byte[] buff = null;
        String content = "";
        try {
            // The buffer is sized from available() and filled by one read call. On IOException the
            // empty string is returned.
            len = stream.available();
            buff = new byte[len];
            stream.read(buff);
            stream.close();
            content = new String(buff, "utf8");
            // 统一换行符
            content = content.replace("\r\n", "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return content;
    }

    /**
     * readLine strips line terminators and they are not added back, so lines are joined with no
     * separator: "a\nb" becomes "ab". Uses the platform default charset. The caller still owns the
     * stream, which is not closed here.
     */
    public static String readStream(InputStream inputStream) {
        InputStreamReader streamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(streamReader);
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static boolean downloadFlashImage(Activity activity, FlashImage image){
        final String userAgent = "FlashImage";
        // Returns false without any network call when image is null or has no URL.
        if(null==image || TextUtils.isEmpty(image.splash_url)){
            return false;
        }
        
        HttpClientWrapper client = HttpClientWrapper.newInstance(activity, userAgent);
        boolean isSuccess = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String url = image.splash_url;
            
            HttpResponse response = client.execute(new HttpGet(url));
            // Any status other than 200 leaves the stored file and preference untouched.
            if(response.getStatusLine().getStatusCode() != 200){
                return isSuccess;
            }

            inputStream = response.getEntity().getContent();

            File filesDir = activity.getFilesDir();
            if (null == filesDir) {
                return isSuccess;
            }
            String storePath = filesDir.getPath() + "/TicketSA/";
            String filePath = storePath + "TicketSA_FlashPic";// 拼装图片存放的完整路径
            String dirPath = filesDir.getPath() + "/TicketSA/";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File imgFile = new File(filePath);
            // The old image is deleted so the download fully replaces it. If the delete fails, the
            // file still exists, nothing is written, and the result stays false.
            if (imgFile.isFile()) {
                imgFile.delete();
            }
            if (!imgFile.exists()) {
                imgFile.createNewFile();
                outputStream = new FileOutputStream(imgFile);
                
                byte[] readBytes = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1.
                while ((len = inputStream.read(readBytes)) != -1) {
                    outputStream.write(readBytes, 0, len);
                }
                // 保存图片信息
                String jsonString = JsonUtils.toJson(image);
                // The preference is written only after the whole body has been copied, so the
                // saved info matches a fully written file.
                DataHub.getInstance();
                DataHub.getPreferenceStore(activity).setFlashImageInfo(jsonString);
                inputStream.close();
                outputStream.close();
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.close();
        }
        return isSuccess;
    }
}
