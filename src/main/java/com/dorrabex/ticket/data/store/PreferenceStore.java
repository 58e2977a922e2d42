/*
 * Wraps Android SharedPreferences as one process-wide object that reads and writes single string
 * or boolean values under fixed keys. Nearly every accessor reopens the "TicketSA.prefs" file
 * through the Context kept from the first getInstance call, then reads one key or writes it with
 * commit(), which blocks until the value is on disk. Most stored strings are the JSON documents
 * that TicketStore builds and parses back into model objects. Readers of these keys return null,
 * or true for the booking-protocol flag, when the key was never written.
 */
package com.dorrabex.ticket.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.util.FlashUtils;

import java.io.InputStream;

public final class PreferenceStore
{
	//保存的数据：首次进入APPfalag，,PhoneNumber,区域信息
	private static PreferenceStore instance = null;
	private final String prefsName = "com.dorrabex.ticket.repositories.ticketsapreferences";
	/**
	 * Reassigned by every accessor right before use, so it only ever holds the handle of the
	 * latest call and carries no state between calls.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Set once from the first caller's Context; a different Context passed to later getInstance
	 * calls does not replace it.
	 */
	private Context context = null;


	/**
	 * These two key names are instance fields reached through the singleton; all other keys are
	 * written as literals inside each method.
	 */
	public final String instructionFlagKey = "key_instruction_flag";
	public final String phoneNumberKey = "key_phone_number";
	private final String blankValue = "";

	private PreferenceStore()
	{
		
	}


	private PreferenceStore(Context context)
	{
		this.context = context;
	}

	/**
	 * Synchronized lazy creation; the Context argument has an effect only on the very first call.
	 */
	public static synchronized PreferenceStore getInstance(Context context)
	{
		if(null == instance)
		{
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	
	/**
	 * 第一次进入APP的标识
	 */
	public String getInstructionFlag(Context context) {
		// Uses the Context given as the argument instead of the stored one, and returns null until
		// a flag has been set.
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString(instructionFlagKey, null);
	}
	
	public void setInstructionFlag(Context context, String flag){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread; its success result is discarded
		// here and in most other setters.
		prefs.edit().putString(instructionFlagKey, flag).commit();
	}
	
	/**
	 * The stored value is the JSON of a TelPhone written by TicketStore.saveTelPhone and parsed
	 * back by TicketStore.getTelPhone.
	 */
	public String getPhoneNumber() {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString(phoneNumberKey, null);
	}
	
	public void setPhoneNumber(String phoneNumber){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString(phoneNumberKey, phoneNumber).commit();
	}
	
	
	//已阅读并同意“订票须知”协议
	public void setAgreeBookProtocol(boolean agree) {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		// Read back by getAgreeBookProtocol, which treats a never-written value as true.
		prefs.edit().putBoolean("key_agree_book_protocol", agree).commit();
	}

	/**
	 * Holds the flash-image JSON that TicketStore.getFlashImage turns into a FlashImage.
	 */
	public String getFlashImageInfo()
	{
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("KEY_FLASH_IMG_INFO", null);
	}

	public void setFlashImageInfo(String results)
	{
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("KEY_FLASH_IMG_INFO", results).commit();
	}
	
	
	/**
	 * Holds the JSON that TicketStore.findSpInfo parses as a UserLogResult and searches by spcode.
	 */
	public String getSpInfos() {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("KEY_SP_INFOS", null);
	}

	public void setSpInfos(String results) {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("KEY_SP_INFOS", results).commit();
	}
	
	public void setProvinces(String provinces){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_provinces", provinces).commit();
	}
	
	/**
	 * Holds the JSON that TicketStore.getProvincesResult parses into provinces and their cities.
	 */
	public String getProvinces(){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_provinces", null);
	}

	/**
	 * 设置默认SP信息
	 */
	public void setDefaultSpInfo(String data) {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_gz_def_sp_info", data).commit();
		
	}

	/**
	 * 保存定位地址数据
	 */
	public void setPositionAddrInfo(String data) {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_position_addr_info", data).commit();
		
	}
	public String getPositionAddrInfo() {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_position_addr_info", null);
	}


	/**
	 * Returns the channel name, reading it from the packaged META-INF/channel resource only when
	 * no cached value exists and caching what it reads.
	 */
	public String getChannel() {
		
		prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
		String channelName = prefs.getString(AppConstants.channelNameKey, null);
		// An empty or missing cached value triggers a fresh lookup from the packaged resource.
		if(TextUtils.isEmpty(channelName)){
			channelName = null;
			ClassLoader classloader = context.getClassLoader();
			InputStream inputstream;
			// getResource is checked first so a stream is opened only when the entry exists;
			// otherwise channelName stays null.
			if (classloader.getResource("META-INF/channel") != null) {
			      inputstream = classloader.getResourceAsStream("META-INF/channel");
			      channelName = FlashUtils.readStream(inputstream);
			}
			prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
			// Caches the result; when channelName is null, SharedPreferences treats
			// putString(null) as removing the key, so the next call repeats the resource lookup.
			prefs.edit().putString(AppConstants.channelNameKey, channelName).commit();
		}
		return channelName;
	}
	
	/**
	 * Holds a Province JSON whose citys list TicketStore.saveRecentCity keeps newest first with at
	 * most 8 entries.
	 */
	public String getRecentStartCities(){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_recent_select_start_cities", null);
	}
	
	public void setRecentStartCities(String data){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_recent_select_start_cities", data).commit();
	}
	
	
	
	/**
	 * Holds a StationsResult JSON kept newest first by TicketStore.saveRecentStation, with no
	 * length cap.
	 */
	public String getRecentStartStation(){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_recent_select_start_station", null);
	}
	public void setRecentStartStation(String data){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_recent_select_start_station", data).commit();
	}
	
	/**
	 * Holds an EndCitiesResult JSON kept newest first with at most 8 entries by
	 * TicketStore.saveRecentEndCity.
	 */
	public String getRecentEndCities(){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_recent_select_end_cities", null);
	}
	
	public void setRecentEndCities(String data){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_recent_select_end_cities", data).commit();
	}
	
	/**
	 * 江门最近选择的到达城市
	 */
	public String getJiangmenRecentEndCities(){
		// TicketStore.getEndCityForStation parses this as an EndCitiesResult and matches entries
		// on startStationCode.
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_jiangmen_recent_select_end_cities", null);
	}
	public void setJiangmenRecentEndCities(String data){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_jiangmen_recent_select_end_cities", data).commit();
	}
	/**
	 * 江门最近选择的到达车站
	 */
	public String getJiangmenRecentEndStation(){
		// TicketStore.getDestStation parses this as a DestStationList and matches entries on
		// start-station code and city name.
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_jiangmen_recent_select_end_station", null);
	}
	public void setJiangmenRecentEndStation(String data){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_jiangmen_recent_select_end_station", data).commit();
	}
	
	/**
	 * Parsed by TicketStore.getCustomers as a CustomerResult; separate from the single latest
	 * customer kept under its own key.
	 */
	public String getCommonCustomers() {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_common_customers", null);
	}
	public void setCommonCustomers(String txt){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_common_customers", txt).commit();
	}
	
	/**
	 * 保存最新添加的乘机人
	 */
	public void setLatestCustomer(String txt){
		// Holds one Customer as JSON; each call replaces the previous value rather than adding to
		// a list.
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_leatest_customer", txt).commit();
	}
	
	/**
	 * 获取最新添加的乘机人
	 */
	public String getLatestCustomer(){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_leatest_customer", null);
	}
	
	/**
	 * Holds a SchemeListResult JSON that TicketStore.containsFavScheme and removeFavScheme parse.
	 */
	public String getFavScheme() {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_fav_scheme", null);
		
	}

	/**
	 * Unlike the other setters, returns commit()'s result, so a caller can tell whether the write
	 * reached disk.
	 */
	public boolean setFavScheme(String txt) {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.edit().putString("key_fav_scheme", txt).commit();
	}
	
	/**
	 * The date string is stored as given, with no parsing or format check.
	 */
	public void setQryStartStationUpdateDate(String updateDate){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_qry_start_station_update_date", updateDate).commit();
	}
	
	/**
	 * 已阅读并同意“订票须知”协议
	 */
	public boolean getAgreeBookProtocol()  {
		// Defaults to true, so a user who never set the flag is treated as having agreed.
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getBoolean("key_agree_book_protocol", true);
	}
	
	public String getQryStartStationUpdateDate() {
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_qry_start_station_update_date", null);
		
	}
	
	/**
	 * 设置本地订单
	 */
	public void setOrderInfos(String orderInfos){
		// Holds an OrderInfoResult JSON that TicketStore.saveOrderInfo keeps newest first and
		// unique by orderId, with no length cap.
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		prefs.edit().putString("key_order_infos", orderInfos).commit();
	}
	
	public String getOrderInfos(){
		prefs = context.getSharedPreferences("TicketSA.prefs", Context.MODE_PRIVATE);
		return prefs.getString("key_order_infos", null);
	}
}
