package com.dorrabex.ticket.sharesdk.model;

/**
 * [功能描述]：分享Item
 */
public final class ShareItem {
	/**
	 * [功能描述]：分享Item图标
	 */
	public int iconResId;
	/**
	 * [功能描述]：分享Item标签
	 */
	public String label;
	/**
	 * [功能描述]：分享Item的id
	 */
	public int shareId;
}
