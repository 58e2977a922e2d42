// Stand-in for WeChat's SDK message (com.tencent.mm.sdk.openapi.WXMediaMessage): title, description, thumbnail and a web page.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
