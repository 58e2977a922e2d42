/*
 * Serializable upgrade description, handed to DownloadView as an intent extra or read back from a
 * local file.
 */
package com.dorrabex.ticket.upgrade;

import java.io.Serializable;

/**
 * [功能描述]：版本升级信息描述对象
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String version; //版本号
	public String localVersion; //本地版本信息
	public String path; // 下载路径地址
	public String desc; // 说明
	public String isoptional; 
}
