package com.mellerex.ad;

/**
 * 
 * 广告监听类 <br>
 * 主要负责对广告的监听，并反馈用户动作的执行结果 <br>
 * 
 */
interface AdActionListener {

	/**
	 * 打开URL前调用该方法
	 * */
	public abstract void onOpenStart();

	/**
	 * 打开URL后调用该方法
	 * */
	public abstract void onOpenEnd();

}
