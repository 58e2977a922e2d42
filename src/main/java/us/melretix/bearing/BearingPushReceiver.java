/*
 * Base broadcast receiver that apps extend to handle push traffic, and it acts only while
 * PushPrefs reports push enabled. Subscribe broadcasts and package removals keep the
 * SubscriptionStore in step. Clicks on notifications are routed by action to the overridable
 * hooks. Any other action posts a system notification and reports a shown message through
 * handleOpenCount.
 */
package us.melretix.bearing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import us.melretix.bearing.core.DeviceInfo;
import us.melretix.bearing.push3.SubscriptionStore;

/**
 * 宝塔推送
 * 
 */
public abstract class BearingPushReceiver extends BroadcastReceiver {
	/** 消息通知管理器. */
	private static NotificationManager notificationManager;

	private static final String TAG = BearingPushReceiver.class.getCanonicalName();

	/**
	 * These hooks do nothing by default, so a subclass overrides only the ones for actions it
	 * expects.
	 */
	public void handleStart(Context context, String desc) {

	}
	
	public void handleOpenCount(Context context, String desc, String msgId){
		
	}
	
	public void handleThrough(String content){}

	public void openPage(Context context, String pageName){}
	
	public void download(Context context, String adress){}
	
	public void openLink(Context context, String content){}
	
	@Override
	public void onReceive(Context context, Intent intent){
    // extract parameters from intent
    PushPrefs pushPrefs = new PushPrefs(context);
    // When push is disabled, the intent is ignored entirely, subscription changes included.
    if(pushPrefs.isPushEnabled()){
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      SubscriptionStore ss = new SubscriptionStore(context);

    	if("bearing.push.subscribe".equalsIgnoreCase(intent.getAction())){
    		String topic = intent.getStringExtra("bearing.extra.subscribe.topic");
    		String packageName = intent.getStringExtra("bearing.extra.subscribe.package");
    		ss.saveSubscription(topic, packageName);
    	}else if(Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())){
      	// The removed package's name is the scheme-specific part of its package: data URI.
      	ss.removePackage(intent.getData().getSchemeSpecificPart());
      }else{

        // The click intent is built for every remaining action. A null result means the display
        // branch posts no notification.
        PendingIntent pendingIntent = BearingPush.createClickPendingIntent(context, intent);

        if("bearing.push.clicked".equalsIgnoreCase(intent.getAction())){
          // A click is handled only when the message's app id matches this app's id. Receivers of
          // other apps that see the same broadcast therefore skip it.
          if(DeviceInfo.getApplicationId(context).equalsIgnoreCase(intent.getStringExtra("bearing.extra.show_push_appid"))){
            String action = intent.getStringExtra("bearing.extra.notification_action");
            String description = intent.getStringExtra("bearing.extra.notification_description");
            String actionContent = intent.getStringExtra("bearing.extra.notification_action_content");

					// These are separate if statements, but the action strings differ, so at most
					// one hook runs. A null or unknown action runs none.
					if("start".equalsIgnoreCase(action)){
						handleStart(context, description);
					}
					if("link".equalsIgnoreCase(action)){
						openLink(context, actionContent);
					}
					if("download".equalsIgnoreCase(action)){
						download(context, actionContent);
					}
					if("page".equalsIgnoreCase(action)){
						openPage(context, actionContent);
					}
					if("through".equalsIgnoreCase(action)){
						handleThrough(actionContent);
					}
          }
        }else{
          // The type defaults to 0 when the extra is absent, and type 0 is reported as shown
          // below.
          int type = intent.getIntExtra("bearing.extra.show_push_type", 0);
          String title = intent.getStringExtra("bearing.extra.notification_title");
          String action = intent.getStringExtra("bearing.extra.notification_action");
          String description = intent.getStringExtra("bearing.extra.notification_description");
          String actionContent = intent.getStringExtra("bearing.extra.notification_action_content");
          
         
					if (pendingIntent != null) {
						// create notification
						Notification notification = new Notification.Builder(context).setContentTitle(title).setContentText(description).build();
						notification.tickerText = description;
						// FLAG_AUTO_CANCEL replaces any other flags and dismisses the entry when
						// tapped. The notify call that follows uses the current time truncated to
						// int as the id, so each message gets its own entry.
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.icon = context.getApplicationInfo().icon;
						notification.contentIntent = pendingIntent;
						// notify
						notificationManager.notify((int) System.currentTimeMillis(), notification);
					}
          
          //显示消息立即返回一个成功
          
          if(type == 0){
          	// Only type 0 messages are reported through handleOpenCount, together with their
          	// message id.
          	handleOpenCount(context, description, intent.getStringExtra("bearing.extra.show_push_msgid"));
          }
              
        }
  
        
      }
    }
  }
}
