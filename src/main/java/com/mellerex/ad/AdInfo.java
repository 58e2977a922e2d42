/*
 * Holds one advertisement parsed from a JSON string and carries out what a click on it should do.
 * parse reads the common fields and then follows ad_type: 2 reads picture fields, 1 reads text
 * title fields, and 3 reads text titles plus a default picture. Each of those three branches then
 * reads the ad_event code and the target data that event needs. performClick first reports a click
 * through reportEvent. It then uses the stored event to hand a URL to an OpenUrlThread or to start
 * an SMS, dial, map, email or explicit-activity intent, showing a toast when that fails. The
 * Context given to parse is kept for every later intent and toast.
 */
package com.mellerex.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AdInfo implements Serializable {
  public int adId;
  public String name;
  public int category;
  public String desc;
  /**
   * Layout kind that picks which block of parse runs: 1 is text titles, 2 is picture, 3 is text
   * with a default picture. Any other value keeps only the common fields and leaves event at 0.
   */
  public int adType;
  public String testFlag;
  /**
   * Read with optString, so a missing dyn_content leaves an empty string instead of failing the
   * parse.
   */
  String dynContent;
  /**
   * Integer flags from main_is_scroll and sub_is_scroll, set only for types 1 and 3.
   */
  public int mainIsScroll;
  public int subIsScroll;
  private String json;
  /**
   * Context passed to parse; performClick and launchActivity use it for every intent and toast.
   */
  Context context;
  AdActionListener listener;
  private Bitmap bitmap;

  public String iPadUrl;
  public String picUrl;
  /**
   * Click action code from ad_event, read by performClick; values outside 1 to 8 make a click only
   * report the event.
   */
  public int event;
  public String androidUrl;
  public String sendMobile;
  public String sendMessage;
  public String phoneNumber;
  public double mapX;
  public double mapY;
  public String openPic;
  public String emailAddress;
  public String emailTitle;
  public String emailContent;
  /**
   * Target for event 1, taken from open_url or else openself_url, and for event 8, where it holds
   * the activity spec that launchActivity splits apart.
   */
  private String openUrl;

  // 广告类型1,文字
  public String backColor;
  public String mainTitle;
  public String mainTitleColor;
  public String mainTitleSize;
  public String subTitle;
  public String subTitleColor;
  public String subTitleSize;

  // 广告类型3
  public String mainTitleType3;
  public String subTitleType3;

  /**
   * Private, so instances come only from parse.
   */
  private AdInfo() {
    String path = Environment.getExternalStorageDirectory().getPath()
        + "download_cache";
  }

  /**
   * Returns null for null or empty input, and also when any step throws. A missing key read with
   * getString, getInt or getDouble, a non-numeric ad_category or malformed JSON all land in the
   * final catch, so callers get either a fully read ad or null.
   */
  public static AdInfo parse(Context c, String json) {
    if (json == null || json.equals("")) return null;

    AdInfo ad = null;
    try {
      ad = new AdInfo();
      ad.context = c;
      ad.json = json;
      JSONObject object = new JSONObject(ad.json);
      ad.adId = object.getInt("ad_id");
      ad.name = object.getString("ad_name");
      // ad_category arrives as a string and goes through parseInt, e.g. "3" gives 3, while "x"
      // throws and parse returns null.
      ad.category = Integer.parseInt(object.getString("ad_category"));
      ad.desc = object.getString("ad_desc");
      ad.adType = object.getInt("ad_type");
      ad.testFlag = object.getString("test_flag");
      ad.dynContent = object.optString("dyn_content");
      if (ad.adType == 2) {
        ad.iPadUrl = object.getString("ipad_url");
        ad.picUrl = object.getString("pic_url");

        // The bitmap is fetched during parsing; an empty pic_url skips the fetch and leaves it
        // null.
        ad.bitmap = loadBitmap(c, ad.picUrl);
        ad.event = object.getInt("ad_event");
        String url, selfUrl;
        switch (ad.event) {
          // Event 1 needs both open_url and openself_url present. A non-empty open_url wins,
          // otherwise openself_url is used; if both are empty, openUrl stays null and a click only
          // reports.
          case 1:
            url = object.getString("open_url");
            selfUrl = object.getString("openself_url");
            if (url != null && !"".equals(url)) {
              ad.openUrl = url;
            } else if (selfUrl != null && !"".equals(selfUrl)) {
              ad.openUrl = selfUrl;
            }
            break;
          case 2:
            // Type 2 reads the key andriod_url and has no iphone_url fallback, unlike types 1 and
            // 3.
            url = object.getString("andriod_url");
            if (url != null && !"".equals(url)) {
              ad.androidUrl = url;
            }
            break;
          case 3:
            ad.sendMobile = object.getString("send_mobile");
            ad.sendMessage = object.getString("send_message");
            break;
          case 4:
            ad.phoneNumber = object.getString("call");
            break;
          case 5:
            ad.mapX = object.getDouble("openmap_x");
            ad.mapY = object.getDouble("openmap_y");
            break;
          case 6:
            ad.openPic = object.getString("openpic");
            break;
          case 7:
            ad.emailAddress = object.getString("email_addr");
            ad.emailTitle = object.getString("email_title");
            ad.emailContent = object.getString("email_content");
            break;
          case 8:
            // Event 8 stores the activity spec in openUrl, which launchActivity parses on click.
            ad.openUrl = object.getString("activity");
        }
      } else if (ad.adType == 1) {

        // Type 1 fills mainTitle and subTitle; type 3 stores the same JSON titles in the Type3
        // fields but shares these color and size fields.
        ad.backColor = object.getString("ad_backcolor");
        ad.mainTitle = object.getString("text_main_title");
        ad.mainTitleColor = object.getString("main_title_color");
        ad.mainTitleSize = object.getString("main_title_size");
        ad.subTitle = object.getString("text_sub_title");
        ad.subTitleColor = object.getString("sub_title_color");
        ad.subTitleSize = object.getString("sub_title_size");
        ad.mainIsScroll = object.getInt("main_is_scroll");
        ad.subIsScroll = object.getInt("sub_is_scroll");
        ad.backColor = object.getString("ad_backcolor");
        ad.event = object.getInt("ad_event");
        String url, selfUrl;
        switch (ad.event) {
          case 1:
            url = object.getString("open_url");
            selfUrl = object.getString("openself_url");
            if (url != null && !"".equals(url)) {
              ad.openUrl = url;
            } else if (selfUrl != null && !"".equals(selfUrl)) {
              ad.openUrl = selfUrl;
            }
            break;
          case 2:
            // android_url is preferred; iphone_url is used only when android_url is empty.
            url = object.getString("android_url");
            String iphone = object.getString("iphone_url");
            if (url != null && !"".equals(url)) {
              ad.androidUrl = url;
            } else if (iphone != null && !"".equals(iphone)) {
              ad.androidUrl = iphone;
            }
            break;
          case 3:
            ad.sendMobile = object.getString("send_mobile");
            ad.sendMessage = object.getString("send_message");
            break;
          case 4:
            ad.phoneNumber = object.getString("call");
            break;
          case 5:
            ad.mapX = object.getDouble("openmap_x");
            ad.mapY = object.getDouble("openmap_y");
            break;
          case 6:
            ad.openPic = object.getString("openpic");
            break;
          case 7:
            ad.emailAddress = object.getString("email_addr");
            ad.emailTitle = object.getString("email_title");
            ad.emailContent = object.getString("email_content");
            break;
          case 8:
            ad.openUrl = object.getString("activity");
        }
      } else if (ad.adType == 3) {
        ad.backColor = object.getString("ad_backcolor");
        // Titles go to the Type3 fields, so getMainTitle and getSubTitle stay null for this type.
        ad.mainTitleType3 = object.getString("text_main_title");
        ad.mainTitleColor = object.getString("main_title_color");
        ad.mainTitleSize = object.getString("main_title_size");
        ad.subTitleType3 = object.getString("text_sub_title");
        ad.subTitleColor = object.getString("sub_title_color");
        ad.subTitleSize = object.getString("sub_title_size");
        ad.backColor = object.getString("ad_backcolor");
        ad.event = object.getInt("ad_event");
        ad.mainIsScroll = object.getInt("main_is_scroll");
        ad.subIsScroll = object.getInt("sub_is_scroll");

        // Type 3 takes its picture from default_picurl rather than pic_url.
        ad.picUrl = object.getString("default_picurl");
        ad.bitmap = loadBitmap(c, ad.picUrl);

        String url, selfUrl;
        switch (ad.event) {
          case 1:
            url = object.getString("open_url");
            selfUrl = object.getString("openself_url");
            if (url != null && !"".equals(url)) {
              ad.openUrl = url;
            } else if (selfUrl != null && !"".equals(selfUrl)) {
              ad.openUrl = selfUrl;
            }
            break;
          case 2:
            url = object.getString("android_url");
            String iphone = object.getString("iphone_url");
            if (url != null && !"".equals(url)) {
              ad.androidUrl = url;
            } else if (iphone != null && !"".equals(iphone)) {
              ad.androidUrl = iphone;
            }
            break;
          case 3:
            ad.sendMobile = object.getString("send_mobile");
            ad.sendMessage = object.getString("send_message");
            break;
          case 4:
            ad.phoneNumber = object.getString("call");
            break;
          case 5:
            ad.mapX = object.getDouble("openmap_x");
            ad.mapY = object.getDouble("openmap_y");
            break;
          case 6:
            ad.openPic = object.getString("openpic");
            break;
          case 7:
            ad.emailAddress = object.getString("email_addr");
            ad.emailTitle = object.getString("email_title");
            ad.emailContent = object.getString("email_content");
            break;
          case 8:
            ad.openUrl = object.getString("activity");
            break;
        }
      }
    } catch (Exception e) {
      // Any failure discards the partly filled object.
      ad = null;
    }

    return ad;
  }

  protected static void throwIllegalArgument(String message) {
    throw new IllegalArgumentException(message);
  }

  /**
   * Returns null without calling AdRequestHelper when the URL is null or empty.
   */
  private static Bitmap loadBitmap(Context c, String url) {
    Bitmap bitmap = null;
    if (url != null && !"".equals(url)) {
      bitmap = AdRequestHelper.loadBitmap(c, url);
    }
    return bitmap;
  }

  /**
   * A null URL is ignored. Otherwise the URL goes to a new OpenUrlThread started here, so
   * performClick's catch sees only failures raised while creating or starting that thread.
   */
  private void startDownload(String url) {
    if (url == null) return;
    new OpenUrlThread(this, url).start();
  }

  // openUrl has the form "[package/]class?key=value&key=value"
  private void launchActivity() {
    Map<String, String> map = null;
    if (openUrl != null && !"".equals(openUrl)) {
      map = new HashMap<String, String>();
      // Example: "com.x/com.x.Main?id=5&flag" gives packageName com.x, className com.x.Main and
      // id=5; flag has no '=' and is dropped.
      String url = openUrl.contains("?") ? openUrl.substring(0, openUrl.indexOf("?")) : openUrl;
      if (url != null) {
        if (url.contains("/")) {
          map.put("packageName", url.substring(0, url.indexOf("/")));
          map.put("className", url.substring(url.indexOf("/") + 1));
        } else {
          map.put("className", url);
        }
      }

      // Without '?', indexOf gives -1 and params becomes the whole openUrl; a bare class name has
      // no '=', so it adds nothing. A pair like a=b=c keeps only b, and later duplicate keys
      // overwrite earlier ones. A query key named className or packageName replaces the value
      // taken from the path.
      String params = openUrl.substring(openUrl.indexOf("?") + 1);
      String[] result = params.split("&");
      for (String s : result) {
        String[] info = s.split("=");
        if (info != null && info.length > 1) {
          map.put(info[0], info[1]);
        }
      }
    }

    if (map != null) {
      Intent intent = new Intent();
      String className = map.get("className");
      String packageName = map.get("packageName");
      // With no package part, the class is resolved in the app's own package through the Context.
      if (packageName == null || "".equals(packageName)) {
        intent.setClassName(context, className);
      } else {
        intent.setClassName(packageName, className);
      }

      Bundle b = new Bundle();
      // Every entry except className, including packageName, becomes a String extra.
      for (String key : map.keySet()) {
        if (!key.equals("className")) b.putSerializable(key, map.get(key));

      }
      intent.putExtras(b);
      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // performClick tells the user
        throw e;
      }

    }
  }

  public final int getAdId() {
    return this.adId;
  }

  final void setListener(AdActionListener listener) {
    this.listener = listener;
  }

  public final String getMainTitle() {
    return this.mainTitle;
  }

  public final String getSubTitle() {
    return this.subTitle;
  }

  public final String getMainTitleType3() {
    return this.mainTitleType3;
  }

  public final String getSubTitleType3() {
    return this.subTitleType3;
  }

  /**
   * Compares toString results. Object.toString prints the class name and the hex of hashCode, and
   * hashCode is adId, so two ads with adId 255 both give com.mellerex.ad.AdInfo@ff and are equal.
   */
  @Override
  public final boolean equals(Object o) {
    boolean eq = false;
    if (o instanceof AdInfo) {
      AdInfo info = (AdInfo) o;
      eq = toString().equals(info.toString());
    }
    return eq;
  }

  /**
   * True for types 2 and 3 once parse succeeds, even when the URL string is empty; type 1 never
   * sets picUrl.
   */
  public final boolean hasPicture() {
    return this.picUrl != null;
  }

  /**
   * Returns the bitmap loaded during parse, or null when none was loaded.
   */
  public final Bitmap getBitmap() {
    Bitmap b = null;
    if (this.bitmap != null) {
      b = bitmap;
    } else if (adType != 1 && TextUtils.isEmpty(picUrl)) {
    }
    return b;
  }

  /**
   * A click is reported as event 2 before the action runs, even when the action then fails or
   * event is outside 1 to 8.
   */
  public final void performClick() {
    // 广告点击事件
    reportEvent(2);

    // 广告点击的后续响应事件
    switch (event) {
      case 1:
        try {
          startDownload(openUrl);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(context, "Please check your url is correct!",
              Toast.LENGTH_LONG).show();
        }
        break;
      case 2:
        try {
          startDownload(androidUrl);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(context, "Please check your url is correct!",
              Toast.LENGTH_LONG).show();
        }
        break;
      case 3:
        try {
          // Opens a messaging app addressed through smsto:, with the text prefilled as sms_body.
          Uri smsToUri = Uri.parse("smsto:" + sendMobile);
          Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
          mIntent.putExtra("sms_body", sendMessage);
          context.startActivity(mIntent);
        } catch (Exception e) {
          Toast.makeText(context,
              "Please check your input number or the information is wrong!",
              Toast.LENGTH_LONG).show();
        }
        break;
      case 4:
        try {
          Uri call = Uri.parse("tel:" + phoneNumber);
          // ACTION_DIAL only fills in the dialer, so the user still places the call.
          Intent intent = new Intent(Intent.ACTION_DIAL, call);
          context.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(context,
              "Please check your input number is wrong!", Toast.LENGTH_LONG)
              .show();
        }
        break;
      case 5:
        try {
          // mapX goes first in the geo URI, e.g. 39.9 and 116.4 give geo:39.9,116.4.
          Uri uri = Uri.parse("geo:" + mapX + "," + mapY);
          Intent it = new Intent(Intent.ACTION_VIEW, uri);
          context.startActivity(it);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(context,
              "Please check if your cell phone have installed the map software!",
              Toast.LENGTH_LONG).show();
        }
        break;
      case 6:
        try {
          startDownload(openPic);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(context, "Please check your url is correct!",
              Toast.LENGTH_LONG).show();
        }
        break;
      case 7:
        try {
          Intent sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
              new String[] { emailAddress });
          sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);
          sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
          // A chooser lets the user pick which email app sends the message.
          context.startActivity(Intent.createChooser(sendIntent,
              "Select email application."));
        } catch (Exception e) {
          Toast.makeText(context,
              "Please check your Email address is correct!", Toast.LENGTH_LONG)
              .show();
        }
        break;
      case 8:
        try {
          // This catch also receives the ActivityNotFoundException that launchActivity rethrows.
          launchActivity();
        } catch (Exception e) {
          Toast.makeText(context,
              "Please check your activity event data is correct!",
              Toast.LENGTH_LONG).show();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final int hashCode() {
    // Matches equals, which in effect compares adId, so equal ads share a hash.
    return adId;
  }

  public final void reportEvent(int event) {
    // Only 1 and 2 are accepted, and performClick sends 2. Other codes return without starting a
    // StatRecordThread, and each accepted call starts a new thread.
    if (event != 2 && event != 1) return;
    new StatRecordThread(this, event).start();
  }
}
