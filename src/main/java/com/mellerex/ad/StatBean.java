/*
 * Holds one statistics row. Its six fields match the stattb columns that StatDbHelper.queryStats
 * reads and the per-entry keys that buildStatJson writes. Getters and setters do no checking, and
 * toString leaves out dynContent.
 */
package com.mellerex.ad;

/**
 * 监测条目封装类 
 */
public final class StatBean {

	private String adId; // 广告ID
	/**
	 * StatRecordThread stores only 1 or 2 here.
	 */
	private int statType; // 监测类型
	private String appId; // 应用ID
	private String startTime; // 时间
	private String testFlag; // 测试标记
	private String dynContent; // 动态内容

	public final String getAdId() {
		return adId;
	}
	
	public final void setStatType(int type) {
		this.statType = type;
	}

	public final void setAdId(String id) {
		this.adId = id;
	}
	
	public final int getStatType() {
		return statType;
	}
	
	public final void setAppId(String appId) {
		this.appId = appId;
	}
	
	public final String getAppId() {
		return appId;
	}
	
	public final void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public final String getStartTime() {
		return startTime;
	}
	
	public final void setTestFlag(String testFlag) {
		this.testFlag = testFlag;
	}
	
	public final String getTestFlag() {
		return testFlag;
	}
	
	public final void setDynContent(String dynContent) {
		this.dynContent = dynContent;
	}
	
	public final String getDynContent() {
		return dynContent;
	}

	@Override
	public final String toString() {
		return "StatBean [ad_id=" + adId + ", " + "stat_type=" + statType + ", app_id="
				+ appId + ", " + "start_time=" + startTime + ", test_flag="
				+ testFlag + "]";
	}

}
