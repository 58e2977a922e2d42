/*
 * Sends the phone number and screen size as a "ticket.userLog" request and, when the reply carries
 * the success code, uses it to refresh the stored splash image and the preference-stored
 * service-provider info. No progress dialog is shown. A null reply or any other code leaves stored
 * data untouched.
 */
package com.dorrabex.ticket.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellerex.json.JsonUtils;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.FlashImage;
import com.dorrabex.ticket.model.SPInfo;
import com.dorrabex.ticket.model.UserLogResult;
import com.dorrabex.ticket.net.ApiClient;
import com.dorrabex.ticket.upgrade.UpgradeChecker;
import com.dorrabex.ticket.util.AppUtils;
import com.dorrabex.ticket.util.DeviceInfo;
import com.dorrabex.ticket.util.FlashUtils;

import java.util.HashMap;
import java.util.Iterator;

public final class UserLogTask extends AsyncTask<String, Integer, UserLogResult> {
   Activity activity;

   public UserLogTask(Activity activity) {
      this.activity = activity;
   }

   @Override
   protected final UserLogResult doInBackground(String... params) {
      UserLogResult result;
      try {
         HashMap<String, String> paramsMap = new HashMap<String, String>();
         paramsMap.put("method", "ticket.userLog");
         paramsMap.put("orderphone", params[0]);
         int[] screenSize = DeviceInfo.getScreenSize(this.activity);
         // Joins the first two entries of the screen-size array with an x, so {1080, 1920} gives
         // "1080x1920".
         paramsMap.put("frame", String.valueOf(screenSize[0]) + "x" + screenSize[1]);
         result = ApiClient.request(this.activity, paramsMap, UserLogResult.class);
      } catch (Exception ex) {
         ex.printStackTrace();
         result = null;
      }
      return result;
   }

   @Override
   protected final void onPostExecute(UserLogResult result) {
      // An empty errorcode and any code other than AppConstants.defaultCode both skip every update
      // below.
      if(result != null && !TextUtils.isEmpty(result.errorcode)) {
         if(AppConstants.defaultCode.equals(result.errorcode)) {
            FlashImage savedImage = TicketStore.getFlashImage(this.activity);
            // Versions compare part by part as numbers: "2.10" counts as newer than "2.9".
            String version = result.version;
            // download the splash image when none is stored or the stored one is older
            if(savedImage == null || TextUtils.isEmpty(savedImage.version) || UpgradeChecker.compareVersions(savedImage.version, version) < 0) {
               // Declared final so the anonymous thread can capture it. The download runs on its
               // own thread because onPostExecute runs on the UI thread.
               final FlashImage flashImage = new FlashImage();
               flashImage.splash_url = result.splash_url;
               flashImage.version = result.version;
               flashImage.keep_time = result.keep_time;
               new Thread() {
                  @Override
                  public void run() {
                     FlashUtils.downloadFlashImage(activity, flashImage);
                  }
               }.start();
            }

            String resultJson = JsonUtils.toJson(result);
            DataHub.getInstance();
            // The whole reply, infolist included, is serialized back to JSON and written through
            // the preference store.
            DataHub.getPreferenceStore(this.activity).setSpInfos(resultJson);
            if(result.infolist != null && !result.infolist.isEmpty()) {
               Iterator<SPInfo> iterator = result.infolist.iterator();

               while(iterator.hasNext()) {
                  SPInfo spInfo = iterator.next();
                  // Only the first non-null entry whose cityid matches the fixed id, ignoring
                  // case, becomes the default. If no entry matches, the previously stored default
                  // stays.
                  if(spInfo != null && "270011".equalsIgnoreCase(spInfo.cityid)) {
                     String spInfoJson = JsonUtils.toJson(spInfo);
                     DataHub.getInstance();
                     DataHub.getPreferenceStore(this.activity).setDefaultSpInfo(spInfoJson);
                     break;
                  }
               }
            }
         }

      }
   }

   @Override
   protected final void onPreExecute() {
      // The result of the network check is ignored, so the request still runs after the alert is
      // shown.
      AppUtils.checkNetworkOrAlert(this.activity);
   }
}
