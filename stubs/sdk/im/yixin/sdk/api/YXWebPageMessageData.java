// Stand-in for YiXin's SDK web page message body (im.yixin.sdk.api.YXWebPageMessageData).
package im.yixin.sdk.api;

public class YXWebPageMessageData {
	public String webPageUrl;
}
