/*
 * Shows long toasts and alert dialogs, but skips them when the context is an Activity that is
 * finishing. Any other kind of context always shows them. Both toast overloads and the dialog
 * builder go through the same isActivityFinishing check.
 */
package com.dorrabex.ticket.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public final class DialogUtil {
   public static void showToast(Context context, int resId) {
      if(!isActivityFinishing(context)) {
         Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
      }

   }

   public static void showToast(Context context, String text) {
      if(!isActivityFinishing(context)) {
         Toast.makeText(context, text, Toast.LENGTH_LONG).show();
      }

   }

   /**
    * The negative button is added only when showNegative is true. The finishing check is repeated
    * just before show, after the builder is configured.
    */
   @SuppressWarnings("deprecation")
public static void showAlertDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, boolean showNegative, String negativeText, DialogInterface.OnClickListener negativeListener) {
      if(!isActivityFinishing(context)) {
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle(title);
         builder.setMessage(message);
         builder.setPositiveButton(positiveText, positiveListener);
         if(showNegative) {
            builder.setNegativeButton(negativeText, negativeListener);
         }

         builder.setCancelable(true);
         if(!isActivityFinishing(context)) {
            builder.show();
         }
      }

   }

   /**
    * Non-Activity contexts, such as an application context, always count as not finishing.
    */
   private static boolean isActivityFinishing(Context context) {
      if(context instanceof Activity) {
         Activity activity = (Activity)context;
         if(activity.isFinishing()) {
            return true;
         }
      }

      return false;
   }
}
