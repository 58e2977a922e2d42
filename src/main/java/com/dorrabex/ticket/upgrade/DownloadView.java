/*
 * Offers an APK upgrade and runs it. onCreate loads the VersionInfo from the intent or else from a
 * serialized local file, deletes any earlier APK, wires the buttons and prepares a progress
 * notification. Confirm starts a DownloadTask that uses the package-private fields here and posts
 * progress messages to handler, which updates the notification; cancel finishes the activity and
 * stops the task.
 */
package com.dorrabex.ticket.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorrabex.ticket.R;
import com.dorrabex.ticket.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * [功能描述]：下载APK视图
 */
public class DownloadView extends BaseActivity {
	private static String TAG = "DownloadView";
	
    TextView progressText;
    ProgressBar progressBar;

    Button confirmButton;
    private Button cancelButton;

    
    String apkName;
    VersionInfo versionInfo;
    DownloadTask downloadTask;

    NotificationManager notificationManager = null;    
    RemoteViews notificationViews = null;
    Notification notification = new Notification();
    
    private TextView serverDesc;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_update);
        
        // 获取传递过来的版本信息
        versionInfo = (VersionInfo)getIntent().getSerializableExtra("versionInfo");
        // 未传入时从本地文件读取版本信息
        if(versionInfo == null){
				ObjectInputStream input = null;
				try {
					// Fallback source: a private file named VersionInfo holding one serialized
					// object; any read failure leaves versionInfo null.
					input  = new ObjectInputStream(this.openFileInput("VersionInfo"));
					versionInfo = (VersionInfo)input.readObject();
				} catch (Exception e) {	
					e.printStackTrace();
				} finally {
					try {
						if (input != null)
							input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
        }
        
        apkName = this.getPackageName() + ".apk";
        File tempApk = new File(this.getFilesDir(), apkName);
        // A package left from an earlier run is removed before any new download.
        if (tempApk.exists()) {
            tempApk.delete();
            Log.e(TAG, "tempApk is deleted");
        }

        progressBar = (ProgressBar) this.findViewById(R.id.download_progress);
        confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        serverDesc = (TextView) this.findViewById(R.id.server_des);
        progressText = (TextView)this.findViewById(R.id.progress_text);
        progressText = (TextView)this.findViewById(R.id.progress_text);
        TextView updateDesc = (TextView)this.findViewById(R.id.updateDesc);
        StringBuilder sBuilder = new StringBuilder("当前版本：").append(versionInfo.localVersion).append("\n");
        sBuilder.append("服务器版本：").append(versionInfo.version);
        updateDesc.setText(sBuilder);
        // The version line is built but hidden; only the server description stays visible.
        updateDesc.setVisibility(View.GONE);
        serverDesc.setText(versionInfo.desc);
        
        //通知栏处理
        notificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationViews = new RemoteViews(getPackageName(), R.layout.progress_notice);
        // Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT reuses an existing
        // matching pending intent.
        PendingIntent intent = PendingIntent.getActivity(this,0,new Intent(this,DownloadView.class), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentView = notificationViews;
        notification.contentIntent = intent;
        notification.icon = R.drawable.ic_launcher;
        notificationViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.btn_confirm:
		            // A new task on each click; the task's onPreExecute disables this button and
		            // only a failure re-enables it, so downloads do not overlap.
		            downloadTask = new DownloadTask(DownloadView.this);
		            downloadTask.execute(new String[]{versionInfo.path});
	                break;
	            case R.id.btn_cancel:
	                DownloadView.this.finish();
	                if (downloadTask != null) {
		                // The flag stops the read loop at its next check; cancel(true) also
		                // interrupts the thread and keeps onPostExecute from running.
		                downloadTask.cancelled = true;
		                downloadTask.cancel(true);
	                }
	                break;
	        }
		}
	};
	/**
	 * Built on the main thread with no looper argument, so messages sent from the download thread
	 * are handled on the main thread.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        notificationViews.setProgressBar(R.id.pb, 100, msg.arg1, false);
	        // At 100 the notification is removed; below that it is posted again with the new
	        // percentage, e.g. "下载45%". Notify and cancel use the same launcher-icon id, so both
	        // address one notification.
	        if(msg.arg1 == 100){
	            notificationViews.setTextViewText(R.id.tv, "下载完成");
	            notificationManager.cancel(R.drawable.ic_launcher);
	        }else{
	            notificationViews.setTextViewText(R.id.tv, "下载"+msg.arg1+"%");
	            notificationManager.notify(R.drawable.ic_launcher, notification);
	        }
	};
	};
}
