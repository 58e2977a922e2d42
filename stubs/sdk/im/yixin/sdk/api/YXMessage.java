// Stand-in for YiXin's SDK message (im.yixin.sdk.api.YXMessage): title, description, thumbnail and a web page.
package im.yixin.sdk.api;

public class YXMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public YXWebPageMessageData messageData;

	public YXMessage(YXWebPageMessageData messageData) {
		this.messageData = messageData;
	}
}
