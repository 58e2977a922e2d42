/*
 * Converts the JSON strings kept in PreferenceStore into model objects and back, giving the app
 * typed lookups and most-recent-first lists. Each save method reads the stored JSON, parses it
 * with JsonUtils, edits the list in memory and writes the whole list back; each reader parses and
 * searches. Several lookups chain: getRecentStation filters stations by the newest start city,
 * getEndCityForStation starts from that station, and getDestStation needs both results. When
 * stored JSON is non-empty but parses to null or an empty list, the save methods write nothing.
 */
package com.dorrabex.ticket.data.store;

import android.content.Context;
import android.text.TextUtils;

import com.mellerex.json.JsonUtils;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.CustomerResult;
import com.dorrabex.ticket.model.DestStationDto;
import com.dorrabex.ticket.model.DestStationList;
import com.dorrabex.ticket.model.EndCitiesResult;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.FlashImage;
import com.dorrabex.ticket.model.OrderInfo;
import com.dorrabex.ticket.model.OrderInfoResult;
import com.dorrabex.ticket.model.Province;
import com.dorrabex.ticket.model.ProvincesResult;
import com.dorrabex.ticket.model.SPInfo;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.model.SchemeListResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.model.StationsResult;
import com.dorrabex.ticket.model.TelPhone;
import com.dorrabex.ticket.model.UserLogResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own; every method is static and goes through the PreferenceStore
 * singleton.
 */
public final class TicketStore {

	/**
	 * 查询SP信息
	 */
	public static SPInfo findSpInfo(Context context, String spcode) {
		// Returns the first stored SP entry whose spcode equals the argument ignoring case; null
		// entries and entries with an empty spcode are skipped, and null comes back when nothing
		// matches or nothing is stored.
		String spInfos = DataHub.getInstance().getPreferenceStore(context).getSpInfos();
		UserLogResult result = JsonUtils.fromJson(spInfos,
				UserLogResult.class);
		List<SPInfo> infolist = new ArrayList<SPInfo>();
		if (result != null) {
			infolist = result.infolist;
		}
		if (infolist != null && !infolist.isEmpty()) {
			for (SPInfo spInfo : infolist) {
				if (spInfo != null && !TextUtils.isEmpty(spInfo.spcode))
					if (spInfo.spcode.equalsIgnoreCase(spcode)) {
						return spInfo;
					}
			}
		}
		return null;
	}

	/**
	 * 获取热线电话
	 */
	public static TelPhone getTelPhone(Context context) {
		// Inverse of saveTelPhone: parses the JSON stored under the phone-number key back into a
		// TelPhone.
		String str = DataHub.getInstance().getPreferenceStore(context).getPhoneNumber();
		return JsonUtils.fromJson(str, TelPhone.class);
	}

	/**
	 * 保存最近出发城市
	 * 
	 */
	public static void saveRecentCity(Context context, City city) {
		// Keeps at most 8 recent start cities, newest first, with no cityid repeated; when nothing
		// is stored yet, a one-city list is written.
		if (city != null) {
			String json = DataHub.getInstance().getPreferenceStore(context)
					.getRecentStartCities();
			if (TextUtils.isEmpty(json)) {
				ArrayList<City> cities = new ArrayList<City>();
				cities.add(city);
				Province province = new Province();
				province.citys = cities;
				String results = JsonUtils.toJson(province);
				DataHub.getInstance().getPreferenceStore(context)
						.setRecentStartCities(results);
			} else {
				Province province = JsonUtils.fromJson(json, Province.class);
				if (province != null
						&& province.citys != null
						&& province.citys.size() > 0) {
					List<City> cities = province.citys;
					final int countCity = cities.size();
					for (int i = 0; i < countCity; ++i) {
						City item = cities.get(i);
						// Stored entries need a non-null cityid because equals is called on it; a
						// null cityid on the argument simply matches nothing.
						if (item.cityid.equals(city.cityid)) {
							cities.remove(i);
							// Breaking right after remove matters: countCity was read before the
							// removal, so continuing would index past the end of the shortened
							// list.
							break;
						}
					}
					// 保证最新的排在前面
					Collections.reverse(cities);
					// Example: stored [A, B, C] and saving B; removal gives [A, C], reversing
					// gives [C, A], appending gives [C, A, B], and the second reverse gives [B, A,
					// C].
					cities.add(city);
					// 再次反转,后加入的排在前面
					Collections.reverse(cities);
					// Keeps only the first 8: with 8 cities stored and a new one saved the list
					// reaches 9, and the oldest, now last, is dropped.
					if(cities.size() >= 8){
						cities = cities.subList(0, 8);
					}
					Province temp = new Province();
					temp.citys = cities;
					String results = JsonUtils.toJson(temp);
					DataHub.getInstance().getPreferenceStore(context).setRecentStartCities(results);
				}
			}
		}
	}

	public static void saveCustomer(Context context, Customer customer) {
		// Overwrites the single latest-customer entry; the common-customers list read by
		// getCustomers is not touched.
		String results = JsonUtils.toJson(customer);
		// 保存到缓存
		PreferenceStore.getInstance(context).setLatestCustomer(results);
	}
	/**
	 * 保存最近到达城市
	 * 
	 */
	public static void saveRecentEndCity(Context context, EndCity city) {
		// Same newest-first scheme as saveRecentCity with the same cap of 8, but a repeat is
		// judged by cityName alone, so stored entries need a non-null cityName.
		if (city != null) {
			String json = DataHub.getInstance().getPreferenceStore(context)
					.getRecentEndCities();
			if (TextUtils.isEmpty(json)) {
				ArrayList<EndCity> cities = new ArrayList<EndCity>();
				cities.add(city);
				EndCitiesResult result= new EndCitiesResult();
				result.endCities = cities;
				String results = JsonUtils.toJson(result);
				DataHub.getInstance().getPreferenceStore(context).setRecentEndCities(results);
			} else {
				EndCitiesResult result = JsonUtils.fromJson(json, EndCitiesResult.class);
				if (result != null
						&& result.endCities != null
						&& result.endCities.size() > 0) {
					List<EndCity> cities = result.endCities;
					final int countCity = cities.size();
					for (int i = 0; i < countCity; ++i) {
						EndCity item = cities.get(i);
						if (item.cityName.equals(city.cityName)) {
							cities.remove(i);
							break;
						}
					}
					// 保证最新的排在前面
					Collections.reverse(cities);
					cities.add(city);
					// 再次反转,后加入的排在前面
					Collections.reverse(cities);
					if(cities.size() >= 8){
						cities = cities.subList(0, 8);
					}
					EndCitiesResult temp = new EndCitiesResult();
					temp.endCities = cities;
					String results = JsonUtils.toJson(temp);
					DataHub.getInstance().getPreferenceStore(context).setRecentEndCities(results);
				}
			}
		}
	}

	/**
	 * 保存订单信息
	 * 
	 */
	public static void saveOrderInfo(Context context, OrderInfo info) {
		// Orders stay newest first and unique by orderId, with no cap; saving an orderId that is
		// already stored replaces that record and moves it to the front.
		if (info != null) {
			String json = DataHub.getInstance().getPreferenceStore(context).getOrderInfos();
			if (TextUtils.isEmpty(json)) {
				ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
				orders.add(info);
				OrderInfoResult result = new OrderInfoResult();
				result.orders = orders;
				String results = JsonUtils.toJson(result);
				DataHub.getInstance().getPreferenceStore(context).setOrderInfos(results);
			} else {
				OrderInfoResult result = JsonUtils.fromJson(json,
						OrderInfoResult.class);
				if (result != null && result.orders != null
						&& result.orders.size() > 0) {
					List<OrderInfo> orders = result.orders;
					final int countOrder = orders.size();
					for (int i = 0; i < countOrder; ++i) {
						OrderInfo item = orders.get(i);
						if (item.orderId.equals(info.orderId)) {
							orders.remove(i);
							break;
						}
					}
					// 保证最新的排在前面
					Collections.reverse(orders);
					orders.add(info);
					// 再次反转,后加入的排在前面
					Collections.reverse(orders);
					OrderInfoResult temp = new OrderInfoResult();
					temp.orders = orders;
					String results = JsonUtils.toJson(temp);
					DataHub.getInstance().getPreferenceStore(context).setOrderInfos(results);
				}

			}
		}
	}

	
	/**
	 * 保存最近出发站点
	 * 
	 */
	public static void saveRecentStation(Context context, Station station) {
		// A stored station counts as a repeat only when both stcode and spcode match, so one
		// stcode under two spcodes gives two entries; the list has no length cap.
		if (station != null) {
			String json = DataHub.getInstance().getPreferenceStore(context).getRecentStartStation();
			if (TextUtils.isEmpty(json)) {
				ArrayList<Station> stations = new ArrayList<Station>();
				stations.add(station);
				StationsResult result = new StationsResult();
				result.stations = stations;
				String results = JsonUtils.toJson(result);
				DataHub.getInstance().getPreferenceStore(context).setRecentStartStation(results);
			} else {
				StationsResult result = JsonUtils.fromJson(json, StationsResult.class);
				if(result != null && result.stations != null && result.stations.size() > 0){
					List<Station> stations = result.stations;
					final int countStation = stations.size();
					for (int i = 0; i < countStation; ++i) {
						Station item = stations.get(i);
						if (item.stcode.equals(station.stcode) &&
								item.spcode.equals(station.spcode)) {
							stations.remove(i);
							break;
						}
					}
					// 保证最新的排在前面
					Collections.reverse(stations);
					stations.add(station);
					// 再次反转,后加入的排在前面
					Collections.reverse(stations);
					StationsResult temp = new StationsResult();
					temp.stations = stations;
					String results = JsonUtils.toJson(temp);
					DataHub.getInstance().getPreferenceStore(context).setRecentStartStation(results);
				}
			}
		}
	}

	/**
	 * 保存热线电话
	 * 
	 */
	public static void saveTelPhone(Context context,TelPhone phone) {
		// Stores the phone as JSON under the phone-number key, replacing any earlier value.
		String results = JsonUtils.toJson(phone);
		DataHub.getInstance().getPreferenceStore(context).setPhoneNumber(results);
	}
	


	/**
	 * 判断收藏的方案是否已存在
	 */
	public static boolean containsFavScheme(Context context,Scheme scheme) {
		// Compares each stored favourite with Scheme.equals; returns false when scheme is null,
		// nothing is stored or the JSON yields no list.
		if(scheme != null){
			String json = DataHub.getInstance().getPreferenceStore(context).getFavScheme();
			Logger.d("", "@@...xyz....isFavSchemeExsit json = " + json);
			if(!TextUtils.isEmpty(json)){
				SchemeListResult result = JsonUtils.fromJson(json, SchemeListResult.class);
				if(result != null){
					List<Scheme> schemes = result.schemes;
					if(schemes != null && schemes.size() >= 0){
						final int count = schemes.size();
						for(int i = 0 ; i < count; ++i){
							Scheme item = schemes.get(i);
							if(item.equals(scheme)){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取闪屏图片信息
	 */
	public static FlashImage getFlashImage(Context context) {
		String	flashImageInfoMsg =DataHub.getInstance().getPreferenceStore(context).getFlashImageInfo();
		return JsonUtils.fromJson(flashImageInfoMsg, FlashImage.class);
		
	}
	/**
	 * 根据订单Id查询
	 * 
	 */
	public static OrderInfo findOrderInfo(Context context, String orderId) {
		// Returns the first order whose orderId equals the argument; since saveOrderInfo removes
		// repeats by orderId, that is the only stored match. Stored orders need a non-null
		// orderId.
		String json = DataHub.getInstance().getPreferenceStore(context).getOrderInfos();
		if (!TextUtils.isEmpty(json)) {
			OrderInfoResult result = JsonUtils.fromJson(json,
					OrderInfoResult.class);
			if (result != null && result.orders != null
					&& result.orders.size() >= 0) {
				List<OrderInfo> orders = result.orders;
				for (OrderInfo info : orders) {
					if (info.orderId.equals(orderId)) {
						return info;
					}
				}
			}
		}
		return null;
	}

	
	
	/**
	 * 删除收藏的方案
	 */
	public static boolean removeFavScheme(Context context,Scheme scheme){
		// List.remove(Object) deletes the first element equal to scheme, so the result is true
		// only when a match was found. The list is written back even when nothing was removed, and
		// the return value reports the removal, not whether the write succeeded.
		boolean result = false;
		if(scheme != null){
			String json = DataHub.getInstance().getPreferenceStore(context).getFavScheme();
			if(!TextUtils.isEmpty(json)){
				SchemeListResult schemes = JsonUtils.fromJson(json, SchemeListResult.class);
				if(schemes != null && schemes.schemes != null && schemes.schemes.size() >= 0){
					final int count = schemes.schemes.size();
					for(int i = 0 ; i < count; ++i){
						Scheme item = schemes.schemes.get(i);
						if(item.equals(scheme)){
							result = schemes.schemes.remove(scheme);
							break;
						}
					}
					String results = JsonUtils.toJson(schemes);
					DataHub.getInstance().getPreferenceStore(context).setFavScheme(results);
				}
			}
		}
		return result;
	}
	
	public static ProvincesResult getProvincesResult(Context context){
		// Returns the parsed provinces; callers must handle a null result when nothing usable is
		// stored.
		String	provinces =DataHub.getInstance().getPreferenceStore(context).getProvinces();
		return JsonUtils.fromJson(provinces, ProvincesResult.class);
	}

	/**
	 * 获取全部城市信息
	 */
	public static List<City> getAllCities(Context context) {
		// Flattens every province's cities into one list in stored order, returning an empty list,
		// never null, when no provinces are stored; each stored province needs a non-null citys
		// list.
		ProvincesResult provincesResult = getProvincesResult(context);
		List<City> cities = new ArrayList<City>();
		if(provincesResult != null && provincesResult.provs != null){
			List<Province> provinces = provincesResult.provs;
			for(Province province : provinces){
				List<City> citys = province.citys;
				for(City city : citys){
					cities.add(city);
				}
			}
		}
		return cities;
	}
	
	/**
	 * 获取最近起始城市
	 */
	public static City getRecentCity(Context context) {
		// Index 0 is the newest start city because saveRecentCity keeps the list newest first.
		String	curCity =DataHub.getInstance().getPreferenceStore(context).getRecentStartCities();
		if(!TextUtils.isEmpty(curCity)){
			Province	province =JsonUtils.fromJson(curCity,Province.class);
			if(province != null && province.citys != null && province.citys.size() > 0){
				return province.citys.get(0);
			}
		}
		return null;
	}
	public static Station getRecentStation(Context context) {
		// Returns the most recently saved station that lies in the newest start city, not simply
		// the newest station. Example: cities [X, Y] and stations [s1 in Y, s2 in X] give s2.
		// Returns null when there is no recent city or none of its stations was saved.
		City city= getRecentCity(context);
		String	curStation =DataHub.getInstance().getPreferenceStore(context).getRecentStartStation();
		if(!TextUtils.isEmpty(curStation)){
			StationsResult	result =JsonUtils.fromJson(curStation,	StationsResult.class);
			if(result != null && result.stations != null && result.stations.size() > 0){
				final	int countStation = result.stations.size();
				for(int i = 0 ; i < countStation; ++i){
					Station item = result.stations.get(i);
					if(city != null && city.cityid != null && city.cityid.equals(item.cityid)){
						return item;
					}
				}
				
			}
		}
		return null;
	}
	public static EndCity getRecentEndCity(Context context) {
		// Returns the newest end city, or a fixed default city that is also saved, so with nothing
		// stored the first call writes it and later calls read it back. If stored JSON exists but
		// holds no list, saveRecentEndCity writes nothing and the default is rebuilt on every
		// call.
		EndCity end = null;
		String json = DataHub.getInstance().getPreferenceStore(context).getRecentEndCities();
		if(!TextUtils.isEmpty(json)){
			EndCitiesResult result = JsonUtils.fromJson(json, EndCitiesResult.class);
			if(result != null && result.endCities != null 
					&& result.endCities.size() > 0){
				end = result.endCities.get(0);
			}
		}
		if(end == null){
			end = new EndCity();
			end.cityName = "深圳";
			end.cityPinyin = "近";
			saveRecentEndCity(context, end);
		}
		return end;
	}
	
	public static boolean isSpecialCity(Context context){
		// True only when the newest start city has exactly this fixed cityid; false when no recent
		// city is stored.
		City city= TicketStore.getRecentCity(context);
		if(city != null && "270009".equals(city.cityid)){
			return true;
		}
		return false;
	}
	
	public static EndCity getEndCityForStation(Context context){
		// Finds the stored end city whose startStationCode equals the recent station's stcode;
		// null when there is no recent station or no match. Stored entries need a non-null
		// startStationCode.
		EndCity city = null;
		Station station = getRecentStation(context);
		if(station != null){
			String json = DataHub.getInstance().getPreferenceStore(context).getJiangmenRecentEndCities();
			if(!TextUtils.isEmpty(json)){
				EndCitiesResult result = JsonUtils.fromJson(json, EndCitiesResult.class);
				if(result != null && result.endCities != null && result.endCities.size() > 0){
					final int count = result.endCities.size();
					for(int i = 0 ; i < count; ++i){
						EndCity item = result.endCities.get(i);
						if(item.startStationCode.equals(station.stcode)){
							return item;
						}
					}
				}
			}
		}
		return null;
	}
	
	public static DestStationDto getDestStation(Context context){
		// Needs both the recent station and its matched end city; returns the first stored
		// destination whose start-station code and city name both match, else null.
		Station station = getRecentStation(context);
		EndCity city = getEndCityForStation(context);
		String	curStation =DataHub.getInstance().getPreferenceStore(context).getJiangmenRecentEndStation();
		Logger.i("", "@@...xyz..getJiangmenCurStation json = " + curStation);
		if(!TextUtils.isEmpty(curStation)){
			DestStationList result = JsonUtils.fromJson(curStation, DestStationList.class);
			if(result != null && result.endStationList != null && result.endStationList.size() > 0){
				final int count = result.endStationList.size();
				for(int i = 0 ; i < count; ++i){
					DestStationDto item = result.endStationList.get(i);
					if(station != null && station.stcode != null && city != null && city.cityName != null
							  && station.stcode.equals(item.startStationCode) && city.cityName.equals(item.cityName)){
						return item;
					}
				}
			}
		}
		return null;
	}
	
	public static List<Customer> getCustomers(Context context){
		// Never returns null: an empty list comes back when nothing is stored, parsing yields
		// nothing or the stored list is empty.
		List<Customer> cusList=new ArrayList<Customer>(0);
		String customers = PreferenceStore.getInstance(context).getCommonCustomers();
		CustomerResult result = JsonUtils.fromJson(customers, CustomerResult.class);
		if (null != result && null != result.cusList && !result.cusList.isEmpty()) {
			cusList = result.cusList;
		}
		return cusList;
	}
	
	/**
	 * 最近添加的乘机人
	 */
	public static Customer getLatestCustomer(Context context){
		// Parses the single customer last written by saveCustomer.
		String	latestCustomer =PreferenceStore.getInstance(context).getLatestCustomer();
		return JsonUtils.fromJson(latestCustomer, Customer.class);
	}
}
