/*
 * Talks to the ad server over HTTP. queryAdServer builds a GET query with an MD5 hashcode and
 * fetchText reads the reply, which fetchAds parses into AdInfo objects and filters, while
 * loadBitmap downloads ad images and scales them to the screen. Statistics go the other way:
 * buildStatJson turns StatBean rows into a JSON document carrying the same kind of hashcode, and
 * postCompressed sends it gzip-compressed by POST. Each hashcode is md5 of an id, a key and a
 * millisecond timestamp joined with no separator. Failures are mostly swallowed and show up as
 * null, empty strings or empty lists, not exceptions.
 */
package com.mellerex.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求辅助类 <br>
 * 发送请求，从服务器端获取广告对象，并解析成列表<br>
 */
public final class AdRequestHelper {

	/**
	 * Shared by all callers. fetchAds overwrites it for every entry it parses, so after a call it
	 * holds the last parsed ad, whether or not that ad was kept.
	 */
	public static AdInfo currentAd = null;

	/**
	 * 生成监测信息的JSON字符串
	 */
	public static String buildStatJson(Context ctx, List statList,
			String appId, String key) {
		// Stays "" if any put or StatBean cast below throws, so callers get an empty string
		// instead of an exception.
		String statJsonStr = "";
		// 生成时间戳
		String timestamp = System.currentTimeMillis() + "";
		// 生成hashcode
		String hashcode = md5(appId + key + timestamp);
		// 包版本
		String appVersion = "";
		// A missing package leaves appVersion as "". The timestamp is never empty, so the md5 call
		// above never hits its empty-input exception.
		try {
			appVersion = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Null or empty input returns the literal {list:[]}, with no hashcode, device or version
		// fields.
		if (statList == null || statList.size() == 0) {
			statJsonStr = "{list:[]}";
		} else {
			JSONObject root = new JSONObject();
			JSONObject listObj = null;
			JSONArray resultList = new JSONArray();
			try {
				root.put("resultcount", statList.size());
				root.put("list", resultList);
				root.put("hashcode", hashcode);
				root.put("timestamp", timestamp);
				root.put("pix", AdView.screenSize);
				root.put("phone", AdView.deviceModel);
				root.put("category", "Android");
				root.put("imsi", AdView.subscriberId);
				root.put("app_version", appVersion);
				root.put("sdk_version", "2.0.0");
				root.put("app_id", appId);

				// Every element must be a StatBean. Any other type throws ClassCastException,
				// which is caught, and the method returns "".
				int len = statList.size();
				for (int i = 0; i < len; i++) {
					listObj = new JSONObject();
					listObj.put("ad_id", ((StatBean) statList.get(i)).getAdId());
					listObj.put("stat_type", ((StatBean) statList.get(i)).getStatType());
					listObj.put("app_id", ((StatBean) statList.get(i)).getAppId());
					listObj.put("start_time", ((StatBean) statList.get(i)).getStartTime());
					listObj.put("test_flag", ((StatBean) statList.get(i)).getTestFlag());
					listObj.put("dyn_content", ((StatBean) statList.get(i))
							.getDynContent());
					resultList.put(listObj);
				}
				statJsonStr = root.toString();
			} catch (Exception e) {
			}
		}
		return statJsonStr;
	}

	/**
	 * Reads the whole stream into memory 1024 bytes at a time, decodes it with the given charset
	 * and closes the input. A null stream returns null.
	 */
	private static String readStream(InputStream is, String encode)
			throws IOException {
		if (is != null) {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			final byte[] buffer = new byte[1024];
			while ((ch = is.read(buffer)) != -1) {
				bytestream.write(buffer, 0, ch);
			}
			String data = new String(bytestream.toByteArray(), encode);
			is.close();
			bytestream.close();
			return data;
		}
		return null;
	}

	/**
	 * Returns the digest as 32 uppercase hex digits, two per byte, with a leading zero below 0x10:
	 * 0x0a gives "0A" and 0xf3 gives "F3". Input bytes use the platform default charset. If MD5 is
	 * unavailable, the trace is printed and "" is returned.
	 */
	private static String md5(String string) {
		if (string == null || string.length() == 0) {
			throw new IllegalArgumentException(
					"String to encript cannot be null or zero length");
		}
		StringBuffer hexString = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			byte[] hash = md.digest();
			for (int i = 0; i < hash.length; i++) {
				if ((0xff & hash[i]) < 0x10) {
					hexString.append("0"
							+ Integer.toHexString((0xFF & hash[i])));
				} else {
					hexString.append(Integer.toHexString(0xFF & hash[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hexString.toString().toUpperCase();
	}

	/**
	 * POSTs jsonStr gzip-compressed, with 15-second connect and read timeouts, and returns the
	 * reply decoded as UTF-8. It returns null if anything throws, including an error status for
	 * which getInputStream throws.
	 */
	public static String postCompressed(String url, String jsonStr) {
		String resultStr = null;
		String encode = "UTF-8";
		HttpURLConnection conn = null;
		GZIPOutputStream out = null;
		try {
			URL postUrl = new URL(url);
			// 创建URL并打开连接
			conn = (HttpURLConnection) postUrl.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("User-Agent", "Android client");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 设置请求属性
			conn.setRequestMethod("POST");
			out = new GZIPOutputStream(conn.getOutputStream());
			// 发送数据
			out.write(jsonStr.getBytes());
			out.flush();
			// Closing the gzip stream writes its trailer, and this has to happen before the
			// response is read so the body is complete.
			out.close();
			// 获取服务器响应
			resultStr = readStream(conn.getInputStream(), encode);
		} catch (Exception e) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		return resultStr;
	}

	// 请求广告服务器并解析出可展示的广告列表
	static ArrayList fetchAds(AdView adView, String pubId, String key) {
		// A null reply gives an empty list. Type 1 entries are kept as they are. Types 2 and 3 are
		// kept only when hasPicture is true and getBitmap is non-null. Other types are dropped. An
		// exception partway through, such as a missing resultlist key, stops parsing and returns
		// the ads collected so far.
		ArrayList adList = new ArrayList();
		String retAdInfoString = queryAdServer(adView, pubId, key);
		if (retAdInfoString != null) {
			String data = retAdInfoString.toString();
			if (data != null) {
				try {
					// 类型1直接加入，类型2、3需有图片才加入
					JSONObject allResultList = new JSONObject(data);
					JSONArray resultList = allResultList
							.getJSONArray("resultlist");
					int len = resultList.length();
					for (int i = 0; i < len; i++) {
						JSONObject json = resultList.getJSONObject(i);
						currentAd = AdInfo.parse(adView.getContext(), json
								.toString());
						if (currentAd.adType == 2
								|| currentAd.adType == 3) {
							if (currentAd.hasPicture()) {
								if (currentAd.getBitmap() != null) {
									adList.add(currentAd);
								}
							}
						} else if (currentAd.adType == 1) {
							adList.add(currentAd);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return adList;
	}

	/**
	 * Copies in 4 KB chunks until end of stream and closes neither stream.
	 */
	private static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		final byte[] buf = new byte[1024 * 4];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}

	// 下载图片并按屏幕尺寸缩放
	public static Bitmap loadBitmap(Context ctx, String url) {
		// Returns null unless the GET answers 200 and the image decodes. On exceptions the request
		// is aborted, and once the client exists, finally releases it.
		HttpGet getRequest = new HttpGet(url.toString());
		Bitmap bm = null;
		AdHttpClient adHttpClient = null;
		try {
			adHttpClient = AdHttpClient.create(ctx, "Android client");
			HttpResponse response = adHttpClient.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();
				InputStream inputStream = null;
				inputStream = entity.getContent();
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				OutputStream outputStream = new BufferedOutputStream(
						content, 4 * 1024);
				copyStream(inputStream, outputStream);
				// Flushing moves the buffer's last bytes into content, so toByteArray does not
				// miss up to 4 KB of the image.
				outputStream.flush();
				// 得到图片数据
				byte[] bytes = content.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inJustDecodeBounds = true;
				try {
					InputStream boundsStream = new URL(url.toString()).openStream();
					BitmapFactory.decodeStream(boundsStream, null, options);
					boundsStream.close();

					BitmapFactory.Options bop = new BitmapFactory.Options();
					// A sample size of 1 decodes the downloaded bytes at full resolution.
					// BitmapScaler changes the size afterwards.
					bop.inSampleSize = 1;
					// 进行缩放
					Bitmap bco = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length, bop);
					BitmapScaler scaler = new BitmapScaler();
					DisplayMetrics dm = new DisplayMetrics();
					dm = ctx.getResources().getDisplayMetrics();
					// Keeps the aspect ratio and fits the longer side to the screen, so a 200x400
					// image on a 480x800 screen becomes 400x800.
					bm = scaler.scaleBitmap(bco, dm.widthPixels,
							dm.heightPixels);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		} catch (IllegalArgumentException e) {
			getRequest.abort();
		} catch (Exception e) {
			e.printStackTrace();
			getRequest.abort();
		} finally {
			if (adHttpClient != null)
				adHttpClient.release();
		}
		return bm;
	}

	// 与服务器请求，获取需要的广告对象JSON字符串信息
	private static String fetchText(Context ctx, String url) {
		// Returns the body as UTF-8 for a 200 reply, and null for any other status or an
		// IOException. Other exceptions propagate, and queryAdServer catches them.
		HttpGet getRequest = new HttpGet(url);
		AdHttpClient adHttpClient = AdHttpClient.create(ctx,
				"Android client");
		try {
			HttpResponse response = adHttpClient.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}
			final HttpEntity entity = response.getEntity();
			InputStream inputStream = null;
			inputStream = entity.getContent();
			return readStream(inputStream, "UTF-8");
		} catch (IOException e) {
			getRequest.abort();
		} finally {
			if (adHttpClient != null) {
				adHttpClient.release();
			}
		}
		return null;
	}

	// 请求广告服务器数据，获取广告信息的JSON字符串
	private static String queryAdServer(AdView adView, String pubId, String key) {
		// URI-encodes each variable query value. test_flag is "true" or "false" from isTesting.
		// The hashcode is md5 of pubId, key and timestamp. Returns null when the fetch fails.
		String adInfo = null;
		String requestUrl = "";
		String timestamp = System.currentTimeMillis() + "";
		String hashcode = md5(pubId + key + timestamp);
		String isTestMode = String.valueOf(adView.isTesting());
		// 包版本
		String appVersion = "";
		try {
			appVersion = adView
					.getContext()
					.getPackageManager()
					.getPackageInfo(
							adView.getContext().getPackageName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		requestUrl = "https://client.service.example/adservice/qryMobileNew.htm"
				+ "?" + "imsi="
				+ Uri.encode(AdView.subscriberId) + "&" + "category="
				+ "Android" + "&" + "phone="
				+ Uri.encode(AdView.deviceModel) + "&" + "appid="
				+ Uri.encode(pubId) + "&" + "timestamp="
				+ Uri.encode(timestamp) + "&" + "test_flag="
				+ Uri.encode(isTestMode) + "&" + "pix="
				+ Uri.encode(AdView.screenSize) + "&" + "hashcode="
				+ Uri.encode(hashcode) + "&" + "sdk_version="
				+ "2.0.0" + "&" + "app_version="
				+ Uri.encode(appVersion);
		try {
			adInfo = fetchText(adView.getContext(), requestUrl);
		} catch (Exception e) {
		}
		return adInfo;
	}

}
