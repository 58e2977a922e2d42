/*
 * App-wide helpers called from activities: logging out, a confirm-exit dialog that leads to
 * logout, request-URL logging, a network check that shows an alert, and a version check that
 * decides whether the intro screens show. isIntroRequired compares the versionName stored by
 * saveAppVersion in the preference store with the installed one. So the intro stays required until
 * saveAppVersion has stored the current versionName. Every DataHub access here calls getInstance
 * before the static accessor.
 */
package com.dorrabex.ticket.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mellerex.analytics.session.AppSession;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.data.DataHub;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;

public final class AppUtils {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");
    
    private static DialogInterface.OnKeyListener KEY_BLOCKER = new DialogInterface.OnKeyListener() {

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
        }
    };
    
    /**
     * Clears the analytics session and the DataHub memory cache first, then restarts the package
     * and finishes the activity. Cached entries such as key_cur_location do not outlive the
     * logout.
     */
    public static void logout(Activity activity) {
        AppSession.clear();
        
        DataHub.getInstance();
        DataHub.getMemoryCache().clear();
        
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(activity.getPackageName());
        activity.finish();
    }

    public static void logRequestUrl(String url, Map<String, String> params) {
        try {
            StringBuilder buf = new StringBuilder(String.valueOf(url));
            buf.append("?");
            StringBuilder plainBuf = new StringBuilder();
            if (params != null && !params.isEmpty()) {
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String value = entry.getValue();
                    if (null == value)
                        value = "";
                    buf.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
                    plainBuf.append(entry.getKey()).append('=').append(value).append('&');
                }
                // Drops the '&' that was appended after the last pair.
                buf.deleteCharAt(buf.length() - 1);
                
                Logger.i("URL", "@@" + buf.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showExitDialog(final Activity activity) {
        AlertDialog.Builder abld = new AlertDialog.Builder(activity);
        abld.setIcon(R.drawable.alert_dialog_icon);
        abld.setMessage(activity.getString(R.string.confirm_exist));
        abld.setTitle(R.string.alert_tips_title);
        // Yes runs the full logout. Cancel only dismisses the dialog.
        abld.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int which) {
                logout(activity);
            }
        });
        abld.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            
            public final void onClick(DialogInterface dialog, int which) {
            }
        });
        abld.show();
    }

    /**
     * Returns true when no version is stored, when the installed versionName can't be read, or
     * when the two differ ignoring case. For example, stored "2.1" against installed "2.2" gives
     * true, and "2.2" against "2.2" gives false.
     */
    public static boolean isIntroRequired(Activity activity) {
        DataHub.getInstance();
        String preVersion = DataHub.getPreferenceStore(activity).getInstructionFlag(activity);
        Logger.d("isShowIntruPage", "@@cacheVersion = " + preVersion);
        if (TextUtils.isEmpty(preVersion)) {
            return true;
        }

        String curVersion = null;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            curVersion = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d("isShowIntruPage", "@@curVersion = " + curVersion);
        if (TextUtils.isEmpty(curVersion)) {
            return true;
        } else if(preVersion.equalsIgnoreCase(curVersion)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores the installed versionName as the instruction flag that isIntroRequired compares
     * against. On any failure the error is printed and nothing is stored.
     */
    public static void saveAppVersion(Activity activity) {
        try {
            PackageInfo pk = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String newVersion = pk.versionName;
            
            DataHub.getInstance();
            DataHub.getPreferenceStore(activity).setInstructionFlag(activity, newVersion);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 检查网络是否可用以及显示网络异常提示 <br>
     * Function : checkNetworkOrAlert
     */
    public static boolean checkNetworkOrAlert(Activity activity) {

        // The alert is shown only on the false path, when NetworkUtils finds no connected network.
        // Its single button just cancels the dialog.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            DialogUtil.showAlertDialog(activity,  activity.getString(R.string.alert_tips_title),
                    "抱歉，暂时无法处理您的请求，请检查网络连接。", "确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, false, null, null);
            return false;
        }

        return true;
    }

}
