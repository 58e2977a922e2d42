/*
 * Sticky service that holds one shared push connection and routes incoming messages to subscribed
 * apps. onCreate loads the topics and server address and subscribes this app's own id. It also
 * registers receivers for clicks, package changes, connectivity and pings, which onDestroy
 * unregisters after closing the connection. connect acts only when networkInfo reports CONNECTED:
 * it builds the static connection the first time and resubscribes the current topics after that.
 * Messages are deduplicated, decoded and parsed as JSON, then rebroadcast to the package that owns
 * the topic.
 */
package us.melretix.bearing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import us.melretix.bearing.connection.ConnectionCallback;
import us.melretix.bearing.connection.MessageCallback;
import us.melretix.bearing.connection.PayloadDecoder;
import us.melretix.bearing.connection.PushConnection;
import us.melretix.bearing.core.DeviceInfo;
import us.melretix.bearing.core.HttpUtil;
import us.melretix.bearing.push3.MessageIdStore;
import us.melretix.bearing.push3.NetworkBroadcastReceiver;
import us.melretix.bearing.push3.PackageBroadcastReceiver;
import us.melretix.bearing.push3.SubscriptionStore;
import us.melretix.bearing.push3.TimeCheckScheduler;

/**
 * 宝塔推送Service
 * 
 */
public class PushService extends Service {
  static final String TAG = PushService.class.getCanonicalName();

  // Member variable
  private String serverIp;
  private String udid;
	/**
	 * This field is not assigned in this class. connect does nothing unless it is non-null and in
	 * the CONNECTED state.
	 */
	public NetworkInfo networkInfo;

  /**
   * Static so the static pingConnection can reach it. It is assigned in onCreate, so static calls
   * made earlier see null.
   */
  static PushPrefs pushPrefs;

  private BroadcastReceiver clickReceiver;
  private BroadcastReceiver networkReceiver;
  private BroadcastReceiver packageReceiver;
  private BroadcastReceiver pingReceiver;

  /**
   * Snapshot of the topics taken in onCreate. connect reads fresh topics from the store instead.
   */
  public static String[] topics;
  SubscriptionStore subscriptionStore;
  private static TimeCheckScheduler timeCheckScheduler;

  public static void pingConnection(){
    pushPrefs.sendOffline();
  }

  public static PushConnection getConnection(){
    return connection;
  }

  public static void clearConnection(){
    if(connection != null){
      connection = null;
    }
  }

  /**
   * Shared by the static accessors and the ping receiver. Null means no connection exists yet, and
   * connect creates one.
   */
  static PushConnection connection;

  @Override
  public IBinder onBind(Intent intent){
    return null;
  }

  @Override
  public void onCreate(){
    super.onCreate();
    subscriptionStore = new SubscriptionStore(this);
    pushPrefs = new PushPrefs(this);
    if(!pushPrefs.isPushEnabled()){
      stopSelf();
    }
    // 获取本地的ServiceList
    topics = subscriptionStore.getTopics();

    serverIp = pushPrefs.getServerIp();
    udid = DeviceInfo.getUdid(this);

    // Save Bearing AppId to subscription topics
    subscriptionStore.saveSubscription(DeviceInfo.getApplicationId(this), this.getPackageName());

    // Setup broadcast receiver
    IntentFilter intentFilter = new IntentFilter("bearing.push.clicked");
    // Each click is reported on a new thread, away from the main thread where onReceive is called.
    clickReceiver = new BroadcastReceiver(){
      @Override
      public void onReceive(Context context, final Intent intent){
        new Thread(){
          public void run(){
            // Sends the message id, app id, client key and udid extras carried by the clicked
            // intent.
            HttpUtil.postMessageId("https://api.push.example/api/v2/messages/open_count", 
                intent.getStringExtra(
                    "bearing.extra.show_push_msgid"),
                    intent.getStringExtra(
                        "bearing.extra.show_push_appid"),
                        intent.getStringExtra(
                            "bearing.extra.show_push_client_key"),
                            intent.getStringExtra(
                                "bearing.extra.show_push_udid"));
          };
        }.start();
      }
    };
    registerReceiver(clickReceiver, intentFilter);

    // Setup package install/uninstall listener
    intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    intentFilter.addDataScheme("package");
    packageReceiver = new PackageBroadcastReceiver(this);
    registerReceiver(packageReceiver, intentFilter);
    
    // initialize network state listener
    networkReceiver = new NetworkBroadcastReceiver(this);
    registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    // initialize ping broadcast receiver
    pingReceiver = new BroadcastReceiver(){
      @Override
      public void onReceive(Context context, Intent intent){
        // With no live connection, a ping falls back to pingConnection, which goes through the
        // preferences instead.
        if(connection != null){
          connection.ping();
        }else{
          pingConnection();
        }
      }
    };

    registerReceiver(pingReceiver, new IntentFilter("bearing.push.ping"));
    registerReceiver(packageReceiver, new IntentFilter("bearing.push.sub"));

    // init time check scheduler
    timeCheckScheduler = new TimeCheckScheduler(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId){
    // START_STICKY asks the system to recreate the service after it has been killed.
    return Service.START_STICKY;
  }

  @Override
  public void onDestroy(){
    //无论销毁网络连接都会回收
    if(connection != null){
      // The connection is disconnected and released before the field is cleared, so a later
      // connect builds a fresh one.
      connection.disconnect();
      PushConnection.release();
      connection = null;
    }
    unregisterReceiver(networkReceiver);
    unregisterReceiver(packageReceiver);
    unregisterReceiver(clickReceiver);
    unregisterReceiver(pingReceiver);
    
    timeCheckScheduler.stop();
    super.onDestroy();
  }




  public final void connect(){
    // A new store is made on each call, but the message callback keeps the store from the call
    // that created the connection.
    MessageIdStore messageIdStore = new MessageIdStore(this);
    try{
      if(
          networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED 
          ){
        if(connection == null){
					// Only the first successful call builds the connection. Later calls take the
					// else branch and resubscribe.
					connection = new PushConnection(serverIp, udid, subscriptionStore.getTopics());
          connection.setConnectionCallback(new ConnectionCallback(){

          });
          connection.setMessageCallback(new MessageCallback(){
            @Override
            public void onMessage(String topic, String msgId, String data){
              // Check whether duplicate.
              if(messageIdStore.isDuplicate(msgId)){
                return;
              }
              if(pushPrefs.isPushEnabled() == false){
                return;
              }
              String packageName = subscriptionStore.getPackageByTopic(topic);
              String decodeData = PayloadDecoder.decode(data);
              // A topic with no owning package triggers an unsubscribe, and the already decoded
              // message is discarded.
              if(packageName == null){
                PushConnection.unsubscribe();
                return;
              }

              try{
                JSONObject jsonObject = new JSONObject(decodeData);
                // The type and data fields are required, so a missing one raises JSONException and
                // the message is only logged. The four fields inside data are optional and are
                // passed as null when absent.
                int type = jsonObject.getInt("type");
                JSONObject notification = jsonObject.getJSONObject("data");
                String action = notification.has("action") ? notification.getString("action") : null;
                String title = notification.has("title") ? notification.getString("title") : null;
                String description = notification.has("description") ? notification.getString("description") : null;
                String actionContent = notification.has("action_content") ? notification.getString("action_content") : null;
                // The action is the owning package plus .action.SHOW_NOTIFICATION, for example
                // com.demo.app.action.SHOW_NOTIFICATION. setPackage limits delivery to that
                // package.
                Intent intent = new Intent(packageName + ".action.SHOW_NOTIFICATION");
                intent.setPackage(packageName);
                // The topic is sent as the app id, which BearingPushReceiver compares against its
                // own id on click. The extra keys match the ones that receiver reads.
                intent.putExtra("bearing.extra.show_push_appid", topic);
                intent.putExtra("bearing.extra.show_push_type", type);
                intent.putExtra("bearing.extra.show_push_msgid", msgId);
                intent.putExtra("bearing.extra.notification_action", action);
                intent.putExtra("bearing.extra.notification_title", title);
                intent.putExtra("bearing.extra.notification_description", description);
                intent.putExtra("bearing.extra.notification_action_content", actionContent);
                sendBroadcast(intent);
              }catch(JSONException e){
                e.printStackTrace();
              }
            }
          });
        }else{
          PushConnection.subscribe(subscriptionStore.getTopics());
        }
      }
    }catch(RejectedExecutionException e){
      // A rejected executor task is logged instead of propagating out of connect.
      Log.e(TAG, e.getMessage(), e);
    }
  }
}
