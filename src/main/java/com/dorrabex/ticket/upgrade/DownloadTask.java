/*
 * Downloads the upgrade APK on a background thread into the app's files directory under
 * DownloadView.apkName, and reports progress to the activity's progress bar and, through
 * DownloadView.handler, to a notification. On success it opens the package installer for the saved
 * file and closes the activity; on failure it shows an error and re-enables the confirm button.
 */
package com.dorrabex.ticket.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dorrabex.ticket.net.HttpClientWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * [功能描述]：下载任务
 */
final class DownloadTask extends AsyncTask {
	
	final DownloadView downloadView;
	
	/**
	 * Set on the UI thread by the cancel button; the loop checks it before each read.
	 */
	boolean cancelled;
	
	DownloadTask(DownloadView downloadView) {
		this.downloadView = downloadView;
	}
	
	
    private Integer download(String... urls) {
        HttpClientWrapper httpClient = null;
        DataInputStream input = null;
        DataOutputStream output = null;
        int downloadSize = 0;
        try {
            httpClient = HttpClientWrapper.newInstance(downloadView, "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;)");
            HttpResponse response = httpClient.execute(new HttpGet(urls[0]));
            Header contentLength = response.getFirstHeader("Content-Length");
            // Only a 200 response opens the body stream; otherwise input stays null, the first
            // read throws, and the catch returns -1.
            if (response.getStatusLine().getStatusCode() == 200) {
                input = new DataInputStream(response.getEntity().getContent());
            }
            // A missing or empty Content-Length counts as 0, which turns off both the percentage
            // and the completeness check.
            String fileLenStr = contentLength == null || TextUtils.isEmpty(contentLength.getValue()) ? "0" : contentLength.getValue();
            int fileLen = Integer.parseInt(fileLenStr);
            output = new DataOutputStream(downloadView.openFileOutput(downloadView.apkName, Context.MODE_WORLD_READABLE));
            byte[] buffer = new byte[1024];
            int read = 0;
            int step = 0;
            while (!cancelled && (read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                downloadSize += read;
                // The 100L keeps the product in long range; e.g. 2,500,000 of 5,000,000 bytes
                // gives 250,000,000 / 5,000,000 = 50.
                int curProgress = fileLen > 0 ? (int) (downloadSize * 100L / fileLen) : 0;
                step++;
                // Progress goes out every 20 reads of up to 1 KB each, and on reaching 100%, to
                // limit UI and notification updates.
                if (step % 20 == 0 || curProgress == 100) {
                    this.publishProgress(new Integer[]{curProgress, downloadSize, fileLen});
                        Message message = Message.obtain();
                        message.arg1 = curProgress;
                    downloadView.handler.sendMessage(message);
                }
            }
            // A known length not fully received, a cancelled download among them, yields -1; with
            // unknown length the byte count is returned.
            return fileLen > 0 && downloadSize < fileLen ? -1 : downloadSize;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.close();
        }
    }
    @Override
	protected final Object doInBackground(Object... params) {
		// The cast holds because execute is given a String[] as the varargs array itself.
		return download((String[]) params);
	}

	@Override
	protected final void onPreExecute() {
		downloadView.progressBar.setVisibility(View.VISIBLE);
		downloadView.confirmButton.setEnabled(false);
		downloadView.progressText.setText("开始下载...");
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// publishProgress got an Integer[], so the array has that runtime type; sizes show in
		// whole KB, e.g. 2,500,000 bytes as 2441K.
		Integer[] progresses = (Integer[]) values;
		downloadView.progressBar.setProgress(progresses[0]);
		downloadView.progressText.setText("已下载" + progresses[1] / 1024 + "K/"
				+ progresses[2] / 1024 + "K   " + progresses[0] + "%");
	}

	@Override
	public final void onPostExecute(Object result) {
		if ((Integer) result < 0) {
			downloadView.progressText.setText("下载失败，请稍后再试");
			downloadView.confirmButton.setEnabled(true);
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(downloadView.getFilesDir(),
				downloadView.apkName)),
				"application/vnd.android.package-archive");
		downloadView.startActivity(i);
		downloadView.finish();
	}
}
