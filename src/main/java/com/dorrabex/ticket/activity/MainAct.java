/*
 * Runs the home screen, whose title switch shows either a journey query form or a "my tickets"
 * area, and that area shows an SMS login form or the user's orders. The form's city, station,
 * destination and date come from TicketStore. Each picker activity is started for a result with a
 * request code from 1 to 6, and onActivityResult refills the form, mostly by re-reading the store.
 * Orders are fetched by OrderInfoTask for the stored phone and split into upcoming and past lists.
 * Page analytics rely on the static pageName: setPageName begins an event, reportCurrentPage ends
 * it, and a push bundle in the launching intent is turned into a follow-up screen.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerex.ad.AdView;
import com.mellerex.analytics.session.AppSession;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.adapter.OrderAdapter;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.memory.MemoryCache;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.City;
import com.dorrabex.ticket.model.DestStationDto;
import com.dorrabex.ticket.model.EndCity;
import com.dorrabex.ticket.model.OrderInfo;
import com.dorrabex.ticket.model.OrderInfoResult;
import com.dorrabex.ticket.model.Province;
import com.dorrabex.ticket.model.ProvincesResult;
import com.dorrabex.ticket.model.Station;
import com.dorrabex.ticket.model.StationsResult;
import com.dorrabex.ticket.model.TelPhone;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.OrderInfoTask;
import com.dorrabex.ticket.task.SendSmsCodeTask;
import com.dorrabex.ticket.task.StationsTask;
import com.dorrabex.ticket.task.TelPhoneTask;
import com.dorrabex.ticket.task.UserLogTask;
import com.dorrabex.ticket.task.VerifySmsCodeTask;
import com.dorrabex.ticket.upgrade.UpgradeChecker;
import com.dorrabex.ticket.util.AppUtils;
import com.dorrabex.ticket.util.DateUtil;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.util.DeviceInfo;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.CornerView;
import com.dorrabex.ticket.view.MyListView;
import com.dorrabex.ticket.view.MyProgressBar;
import com.dorrabex.ticket.view.OnStatusChangeListener;
import com.dorrabex.ticket.view.TwoStatusBtn;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.melretix.bearing.BearingAgent;
import us.melretix.bearing.BearingPush;

public class MainAct extends BaseActivity implements OnClickListener, OnItemClickListener {
	static final String TAG = MainAct.class.getSimpleName();
	
	/**
	 * Static, so the page currently being timed is shared across instances. It is set by
	 * setPageName and directly in onCreate, and read by reportCurrentPage and onResume.
	 */
	private static String pageName = null; 
	
	/** 主界面：查询，我的订单 **/
	LinearLayout mainQueryLayout; 
	/**
	 * Shown by switchTab(false) and hidden together with loginLayout. Only one of the two is
	 * visible on the right-hand tab.
	 */
	LinearLayout myTicketsLayout;
	/**
	 * Besides toggling visibility, this layout's window token is used to hide the soft keyboard
	 * when leaving the tab and after verification.
	 */
	LinearLayout loginLayout;
	
	/** 主界面：查询 **/
	private CornerView startCityView;
	private CornerView endCityView;
	/**
	 * Shows the stored recent station's name, or the placeholder text while a station is still
	 * being fetched.
	 */
	CornerView startStationView;
	/**
	 * Its tag holds the raw selected date string, while its text holds the formatted, highlighted
	 * form. Both the query button and the date picker read the tag.
	 */
	private CornerView startDateView;
	
	/** 主界面：我的订单 **/
	ScrollView scrollView;
	MyProgressBar progressBar;
	TextView noContentText;
	LinearLayout noContentLayout;
	LinearLayout unclaimedLayout;
	LinearLayout unclaimedListLayout;
	LinearLayout historyLayout;
	TextView unclaimedNumText;
	TextView historyText;
	MyListView unclaimedList;
	MyListView historyList;
	/**
	 * Recreated in loadMyTickets each time the upcoming list is non-empty. It stays null until the
	 * first such load, hence the null checks before clearOrders.
	 */
	OrderAdapter unclaimedAdapter;
	OrderAdapter historyAdapter;
	
	private ImageView favImage;
	private ImageView moreImage;
	
	EditText phoneEdit;
	private EditText verifyCodeEdit;
	private Button verifyCodeButton;
	
	/**
	 * Holds the bundle from the most recent intent given to handlePushIntent, or null when that
	 * intent carried none.
	 */
	private Bundle savedBundle;
	
	/**
	 * Assigned to this in onCreate. Every helper passes it to TicketStore and the tasks, so none
	 * of them may run before onCreate.
	 */
	Activity activity;
	
	AdView adView;
	
	/**
	 * When true, fillDataMyTickets may ask TelPhoneTask for a phone if none is stored. It is
	 * cleared after the first call and restored as false after recreation, because
	 * onSaveInstanceState always writes false.
	 */
	private boolean isFirstCreate = true;
		
	/**
	 * Reads the "bundle" extra and dispatches on its "method" value. "orderDetail" needs an "id",
	 * "helpPage" needs nothing, and "openWap" needs both a non-empty "title" and "url". Any other
	 * method string is itself treated as a URI and opened with ACTION_VIEW only if it starts with
	 * http:, https:, tel: or geo:. When a required value is missing, intentOthers stays null and
	 * nothing is started.
	 */
	private void handlePushIntent(Intent intent)
	{
		savedBundle = intent.getBundleExtra("bundle");
		if(savedBundle != null)
		{
			Bundle b = savedBundle;
			if(b.get("method") == null)
			{
				Logger.log(TAG, "@@...kyt....method == null");
			}
			else
			{
				Logger.log(TAG, "@@...kyt....lauchActByPush!");
				Intent intentOthers = null;
				if(b.get("method").equals("orderDetail"))//订单详情
				{
					String orderId = (String)b.get("id");
					if(orderId != null)
					{
						intentOthers = new Intent(MainAct.this, OrderDetailAct.class);
						intentOthers.putExtra(IntentKeys.orderIdKey, orderId);
					}
				}
				else if(b.get("method").equals("helpPage"))//帮助页面
				{
					intentOthers = new Intent(MainAct.this, HelpPage.class);
				}
				else if(b.get("method").equals("openWap"))//打开WAP
				{
					String title = (String)b.get("title");
					String url = (String)b.get("url");
					if(!(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)))
					{
						intentOthers = new Intent(MainAct.this, CommonWebViewAct.class);
						intentOthers.putExtra(IntentKeys.commonWebTitleKey, title);
						intentOthers.putExtra(IntentKeys.commonWebUrlKey, url);
					}					
				}
				else // 其他通过push触发的方式
				{
					// For these methods the method value is the link itself, for example
					// "tel:12345" becomes a dial-style VIEW intent on that URI.
					String map = b.get("method").toString();
					if(!TextUtils.isEmpty(map))
					{
						if (map.startsWith("http:") || map.startsWith("https:") || map.startsWith("tel:") ||
								map.startsWith("geo:"))
						{
							intentOthers = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
						}
					}
				}
				if(intentOthers != null)
				{
					startActivity(intentOthers);
				}
			}
		}
	}
	
	/**
	 * Colours the last two characters of the text blue. The two-character tail is compiled as a
	 * regex pattern, and the loop keeps only the final match, which is normally the tail itself.
	 * For example, with "aaXYbbXY" the tail "XY" matches at 2 and 6, so chars 6 to 8 are coloured.
	 * The text must be at least two characters long, or substring throws.
	 */
	private void highlightSuffix(TextView textView, String result)
	{
		SpannableStringBuilder text = new SpannableStringBuilder(result);
		int count = result.length();
		String selectDateSuffix = result.substring(count - 2, count);
		Pattern p = Pattern.compile(selectDateSuffix);
		Matcher m = p.matcher(text);
		int start = 0;
		int end = 0;
		while (m.find()) {
			 start = m.start();
			 end = m.end();
		}
		ForegroundColorSpan span =
				new ForegroundColorSpan(getResources().getColor(R.color.common_blue));  
		text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		text.setSpan(null, start, end, 16);
		textView.setText(text);
	}
	
	/**
	 * Applies a date returned by SelectDateAct or SchemeListAct. Only when both the raw date and
	 * its formatted version are non-empty are the text and tag replaced, so an empty result leaves
	 * the previous date in place.
	 */
	private void handleDateResult(Intent data)
	{
		Bundle bundle = data.getExtras();
		if(bundle != null) {
			String selectDate = bundle.getString(IntentKeys.selectDateKey);
			String selectFormatDate = DateUtil.formatMonthDayWithWeekday(activity, selectDate);
			Logger.log(TAG, "@@...kyt.. onActivityResult selectDate = " + selectDate);
			Logger.log(TAG, "@@...kyt.. onActivityResult selectFormatDate = " + selectFormatDate);
			
			if(!TextUtils.isEmpty(selectDate) && !TextUtils.isEmpty(selectFormatDate)) {
				highlightSuffix(startDateView, selectFormatDate);
				startDateView.setTag(selectDate);
			}		
		}
	}	
	
	@Override
	protected final void initViews() {
		super.initViews();
		
		// 主页包含两个页头
		titleSwitch = (TwoStatusBtn) findViewById(R.id.twoStatusBtn);
		titleSwitch.setVisibility(View.VISIBLE);
		titleSwitch.setLeftText("班次查询");
		titleSwitch.setRightText("我的车票");
		titleSwitch.setOnStatusChangeListener(new OnStatusChangeListener() {

			/** 此回调中进行切换页面显示 */
			@Override
			public void onStatusChanged(boolean isLeftChecked) {
				Logger.debug("QuerySelectPage", "@@...kyt..isLeftChecked = " + isLeftChecked);
				if(isLeftChecked) {
					// The keyboard is hidden only while the login layout is attached to a window,
					// because getWindowToken returns null otherwise.
					if(loginLayout != null && loginLayout.getWindowToken() != null)
					{
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(loginLayout.getWindowToken(), 0);
					}
					
					mainQueryLayout.setVisibility(View.VISIBLE);
					myTicketsLayout.setVisibility(View.GONE);
					loginLayout.setVisibility(View.GONE);
					// The old page event is ended before the new name starts, so two page events
					// never overlap. switchTab keeps the same order.
					reportCurrentPage();
					setPageName("bccx_bccx_bccx_jm");
				}
				else {
					
					mainQueryLayout.setVisibility(View.GONE);
					
					// Having a stored non-empty phone is what counts as logged in here. Without
					// one, the login form is shown instead of the ticket list.
					TelPhone exsitedTelPhone = TicketStore.getTelPhone(activity);
					if(null != exsitedTelPhone && !TextUtils.isEmpty(exsitedTelPhone.phone))
					{
						switchTab(false);
					}
					else
					{
						switchTab(true);
					}
				}
			}
		});
	}

	/**
	 * Starts an analytics event for the page and remembers its name, so the next reportCurrentPage
	 * ends the same event.
	 */
	void setPageName(String page)
	{
		BearingAgent.beginEvent(page);
		pageName = page;
	}
	
	/**
	 * Rebuilds the whole query form from stored choices, falling back to a located city, then to
	 * fixed defaults. Each fallback is saved back to TicketStore, so later reads and the query
	 * button's checks find a value.
	 */
	private void fillDataMainQuery() {
		
		// 1、填充出发城市始发站点
		City recentStartCity = TicketStore.getRecentCity(activity);
		City locStartCity = null;
		DataHub.getInstance();
		String curStartCity = DataHub.getPreferenceStore(activity).getPositionAddrInfo();
		if(recentStartCity != null && recentStartCity.cityname != null)
		{
			startCityView.setText(recentStartCity.cityname);
		}
		else if(!TextUtils.isEmpty(curStartCity))
		{
			Logger.log(TAG, "@@...kyt..!TextUtils.isEmpty(locCity)");
			// Strips '市' from located names longer than two characters that end with it, e.g.
			// "广州市" becomes "广州" before the lookup. replace removes every '市' in the string, not
			// just the last one.
			if(curStartCity.length() > 2 && curStartCity.charAt(curStartCity.length()-1) == '市'){
				curStartCity = curStartCity.replace("市", "");
			}
			locStartCity = ProvincesResult.getCityByName(getProvinceList(), curStartCity);
			Logger.log(TAG, "@@...kyt..locStartCity = " + locStartCity);
			if (locStartCity != null && locStartCity.cityname != null) {
				TicketStore.saveRecentCity(activity, locStartCity);
				startCityView.setText(locStartCity.cityname);
			} else {
				setDefaultStartCity();
			}
		}
		else
		{
			Logger.log(TAG, "@@...kyt..fillDataMainQuery...curStartCity else ");
			setDefaultStartCity();
		}
		//changed for each length of specified strings
		if(startCityView.getText().length()>4){
			startCityView.setTextAppearance(activity, R.style.text_white_16);
		}else if(startCityView.getText().length()>2){
			startCityView.setTextAppearance(activity, R.style.text_white_20);
		}else{
			startCityView.setTextAppearance(activity, R.style.text_white_30);
		}
		
		Station recentStation = TicketStore.getRecentStation(activity);
		if(recentStation != null) {
			startStationView.setText(recentStation.stname);
			fillStartDate();
		} else {	
			// Until a station is known, the placeholder text and today's date are shown. The async
			// branch below can later replace both.
			startStationView.setText("出发站点");
			setDefaultStartDate();
			// Re-read after the start-city block, which may have just saved a located or default
			// city.
			City recentCity = TicketStore.getRecentCity(activity);
			if(recentCity != null && recentCity.cityid != null)
			{
				// 取该城市的第一个站点作为出发站点
				StationsTask st = new StationsTask(activity, recentCity.cityid, true);
				st.setCallback(new Callback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(Object resultData) {
						StationsResult stations = (StationsResult)resultData;
						if (stations != null
								&& AppConstants.defaultCode
										.equals(stations.errorcode)
								&& stations.stations != null
								&& !stations.stations.isEmpty()) {
							Station station = stations.stations.get(0);
							TicketStore.saveRecentStation(activity, station);
							startStationView.setText(station.stname);
							fillStartDate();
						}
					}
				});
				st.execute();
			}
			else
			{
				//设置默认的车站
				Station station = new Station();
				station.cityid = "270011";
				station.contact = "0 ";
				station.local = "0";
				station.presales = "10";
				station.stname = "省汽车客运站";
				station.stcode = "0011";
				station.spcode = "sp001";
				station.address = "00";
				TicketStore.saveRecentStation(activity, station);
				startStationView.setText(station.stname);
				fillStartDate();
			}
		}
		
		// 2、填充目的城市 目的站点
		if (TicketStore.isSpecialCity(activity)) {

			DestStationDto destStation = TicketStore.getDestStation(activity);
			if (destStation != null && destStation.stationName != null) {
				Logger.log("", "@@...kyt..isFromJiangmen stationName = "
						+ destStation.stationName);

				endCityView.setText(destStation.stationName);
			} else {
				Logger.log("", "@@...kyt..isFromJiangmen 到达站点");
				endCityView.setText("到达站点");
			}
		} else {
			EndCity recentEndCity = TicketStore.getRecentEndCity(activity);
			if (recentEndCity != null && recentEndCity.cityName != null) {
				endCityView.setText(recentEndCity.cityName);
			} else {
				// With no stored destination city, a fixed default is built and saved, so it is
				// found on the next fill.
				EndCity destCity = new EndCity();
				destCity.cityName = "深圳";
				destCity.cityPinyin = "近";
				TicketStore.saveRecentEndCity(activity, destCity);
				endCityView.setText(destCity.cityName);
			}
		}
		//changed for each length of specified strings
		if(endCityView.getText().length()>4){
			endCityView.setTextAppearance(activity, R.style.text_white_16);
		}else if(endCityView.getText().length()>2){
			endCityView.setTextAppearance(activity, R.style.text_white_20);
		}else{
			endCityView.setTextAppearance(activity, R.style.text_white_30);
		}
	}	
	
	/**
	 * Prefers the "广州" entry from the cached province list. If the list is empty or lacks it, a
	 * hand-built city with fixed codes is saved instead. Either way a recent city is stored.
	 */
	private void setDefaultStartCity()
	{
		City guangzhou = ProvincesResult.getCityByName(getProvinceList(), "广州");
		if(guangzhou != null && guangzhou.cityname != null)
		{
			TicketStore.saveRecentCity(activity, guangzhou);
			startCityView.setText(guangzhou.cityname);
		}
		else{
			City city = new City();
			city.cityname = "广州";
			city.citycode = "440100";
			city.cityid = "270011";
			city.allflag = "1";
			TicketStore.saveRecentCity(activity, city);
			startCityView.setText(city.cityname);
		}
	}
	
	/**
	 * Never returns null. It yields an empty list when no province result is cached or it has no
	 * provinces, so getCityByName always receives a list.
	 */
	private List<Province> getProvinceList()
	{
		ProvincesResult provResult = TicketStore.getProvincesResult(activity);
		List<Province> provinceList = new ArrayList<Province>();
		if(provResult != null && provResult.provs != null
				&& !provResult.provs.isEmpty())
		{
			provinceList = provResult.provs;
		}
		return provinceList;
	}
	
	/**
	 * Uses the presale start date from DateUtil. When that is empty, it falls back to today, so
	 * the date tag is always set after this call.
	 */
	final void fillStartDate() {
		String selectDate = DateUtil.getStartPresaleDate(activity);
		if (!TextUtils.isEmpty(selectDate)) {
			String selectFormatDate = DateUtil.formatMonthDayWithWeekday(activity, selectDate);
			highlightSuffix(startDateView, selectFormatDate);
			startDateView.setTag(selectDate);
		}
		else {
			setDefaultStartDate();
		}
	}
	
	private void setDefaultStartDate()
	{
		String today = DateUtil.getToday();
		String defaultFormatDate = DateUtil.formatMonthDayWithWeekday(activity, today);
		highlightSuffix(startDateView, defaultFormatDate);
		startDateView.setTag(today);
	}
	
	/**
	 * Loads orders only if a phone is known. The first call may also ask TelPhoneTask for a phone
	 * in the background. isFirstCreate is cleared right after the task is started, not when it
	 * finishes, so later calls (from onRestart) use only the stored phone.
	 */
	private void fillDataMyTickets() {
		Logger.log(TAG, "@@...kyt...fillDataMyTickets isFirstCreate = " + isFirstCreate);
		if(isFirstCreate)
		{
			TelPhone exsitedTelPhone = TicketStore.getTelPhone(activity);
			if (null != exsitedTelPhone
					&& !TextUtils.isEmpty(exsitedTelPhone.phone)) {
				loadMyTickets(exsitedTelPhone.phone);
			}
			else{
				TelPhoneTask tt = new TelPhoneTask(activity);			
				tt.setCallback(new Callback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(Object resultData) {
						TelPhone tel = (TelPhone)resultData; 
						if(tel != null && !TextUtils.isEmpty(tel.phone))
						{
							loadMyTickets(tel.phone);
						}		
						
					}			
				});
				tt.execute();		
			}
			isFirstCreate = false;
		}
		else
		{
			TelPhone exsitedTelPhone = TicketStore.getTelPhone(activity);
			if (null != exsitedTelPhone
					&& !TextUtils.isEmpty(exsitedTelPhone.phone)) {
				Logger.log(TAG, "@@...kyt...fillDataMyTickets showLogin(false)");
				loadMyTickets(exsitedTelPhone.phone);
			}	
		}
	}
	
	/**
	 * Ends the analytics event of the remembered page, if any. The name is kept, so onResume can
	 * begin the same page again.
	 */
	final void reportCurrentPage()
	{
		if(!TextUtils.isEmpty(pageName))
		{
			BearingAgent.endEvent(activity, pageName);
		}
	}
	
	/**
	 * Resets the ticket area and, for a non-empty phone, fetches orders with OrderInfoTask(phone,
	 * "1"). With an empty phone, the sections stay hidden and the progress and no-content views
	 * are left as they were.
	 */
	public final void loadMyTickets(String loginedPhone)
	{
		titleSwitch.setDotCount(0);
		unclaimedLayout.setVisibility(View.GONE);
		unclaimedListLayout.setVisibility(View.GONE);
		unclaimedNumText.setText("");
		if(unclaimedAdapter != null)
		{
			unclaimedAdapter.clearOrders();
		}
		historyText.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
		if(historyAdapter != null)
		{
			historyAdapter.clearOrders();
		}
		if(!TextUtils.isEmpty(loginedPhone))
		{
			OrderInfoTask oit = new OrderInfoTask(activity);			
			oit.setCallback(new Callback() {

				@Override
				public void onStart() {
					// While loading, only the progress bar is visible. onResult later shows
					// exactly one of the list scroll view or the no-content layout.
					progressBar.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);				
				}

				@Override
				public void onResult(Object resultData) {		
					// Set only when a non-null result carries the success code. A null result or
					// any other error code falls through to the failure views below.
					boolean isSuccessful = false;
					OrderInfoResult orderResult = (OrderInfoResult) resultData;
					String err = getString(R.string.load_info_failed);
					if (orderResult != null) {
						err = orderResult.msg;

						if (AppConstants.defaultCode.equals(orderResult.errorcode)) {
							isSuccessful = true;

							if (orderResult.orders != null
									&& orderResult.orders.size() > 0) {
								Logger.log(TAG, "@@...kyt...size = "
										+ orderResult.orders.size());
								List<OrderInfo> unclaimedListInfo = new ArrayList<OrderInfo>();// 未取车票
								List<OrderInfo> historyListInfo = new ArrayList<OrderInfo>();// 历史订单
								for (OrderInfo order : orderResult.orders) {
									// Orders departing in the future count as not yet collected,
									// and the rest go to history. For example, 3 orders with 1
									// future departure gives a dot count of 1 and "1" plus
									// label_count in the header.
									if(DateUtil.isFutureDateTime(order.departDate, order.departTime))
										unclaimedListInfo.add(order);
									else
										historyListInfo.add(order);
								}
								
								//set main window order number
								int unclaimedNum = unclaimedListInfo.size();
								titleSwitch.setDotCount(unclaimedNum);
								if (unclaimedNum > 0) {
									unclaimedAdapter = new OrderAdapter(activity, unclaimedListInfo);
									unclaimedList.setAdapter(unclaimedAdapter);
									unclaimedLayout.setVisibility(View.VISIBLE);
									unclaimedListLayout.setVisibility(View.VISIBLE);
									unclaimedNumText.setText(unclaimedListInfo.size()+getString(R.string.label_count));
								}
								
								//set main window order history
								if (historyListInfo.size() > 0) {
									historyAdapter = new OrderAdapter(activity, historyListInfo);
									historyList.setAdapter(historyAdapter);
									historyText.setVisibility(View.VISIBLE);
									historyLayout.setVisibility(View.VISIBLE);
								}
								
								progressBar.setVisibility(View.GONE);
								noContentLayout.setVisibility(View.GONE);
								scrollView.setVisibility(View.VISIBLE);
							} else {
								// A successful reply with no orders shows the no-content layout
								// without changing its text.
								progressBar.setVisibility(View.GONE);
								noContentLayout.setVisibility(View.VISIBLE);
								scrollView.setVisibility(View.GONE);
							}
						}
					}
					if(!isSuccessful)
					{
						progressBar.setVisibility(View.GONE);
						noContentLayout.setVisibility(View.VISIBLE);
						noContentText.setText("加载失败");
						scrollView.setVisibility(View.GONE);
					}
					
				}	
				
			});
			oit.execute(loginedPhone, "1");
		}
	}
	
	/**
	 * 
	 * @param showLogin true：展示登录界面； false：展示我的车票界面
	 */
	public final void switchTab(boolean showLogin)
	{
		reportCurrentPage();
		if(showLogin)
		{
			loginLayout.setVisibility(View.VISIBLE);
			myTicketsLayout.setVisibility(View.GONE);
			setPageName("wdcp_sjdl_sjdl_jm");
		}
		else
		{
			loginLayout.setVisibility(View.GONE);
			myTicketsLayout.setVisibility(View.VISIBLE);
			setPageName("wdcp_wdcp_wdcp_jm");
		}
	}
	
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	Logger.log(TAG, "@@...kyt...onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                // Pickers for cities and stations store their choice in TicketStore, so re-reading
                // the store is enough to refresh the form.
                case 1: // 出发城市
                case 2: // 到达城市
                case 3: // 出发站点
                	fillDataMainQuery();
                	break;
                case 4: // 出发日期
                	handleDateResult(data);
                	break;
                case 5: // 班次列表
                	// The form is refilled first and the returned date applied after. In the
                	// reverse order, fillDataMainQuery would overwrite the returned date with the
                	// presale or default date.
                	fillDataMainQuery();
                    handleDateResult(data);
                	break;
                case 6://退出登录后需要跳转到登录界面
                	// Clears the unclaimed-order dot and both login inputs before clicking
                	// btn_right, so the login screen that follows starts empty.
                	titleSwitch.setDotCount(0);
                	phoneEdit.setText("");
                	verifyCodeEdit.setText("");
                	findViewById(R.id.btn_right).performClick();
                	break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
   
    @Override
    public void onBackPressed() {
    	// Back is replaced by the app's exit dialog, so the activity does not simply finish.
    	AppUtils.showExitDialog(activity);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The query button checks the stored choices in this order: start city, then destination
		// (a station for special cities, a city otherwise), then start station, then the date tag.
		// It shows a toast and stops at the first missing one.
		case R.id.bottom_center_rl: {
			BearingAgent.trackEvent(MainAct.this, "bccx_bccx_ccp_dd");		

			if (TicketStore.getRecentCity(activity) == null) {
				DialogUtil.showToast(activity, "请选择出发城市！");
				return;
			}

			if (TicketStore.isSpecialCity(activity)) {
				if (TicketStore.getDestStation(activity) == null) {
					DialogUtil.showToast(activity, "请选择到达站点！");
					return;
				}
			} else {
				if (TicketStore.getRecentEndCity(activity) == null) {
					DialogUtil.showToast(activity, "请选择到达城市！");
					return;
				}
			}

			if (TicketStore.getRecentStation(activity) == null) {
				DialogUtil.showToast(activity, "请选择出发站点！");
				return;
			}

			String selectDate = (String) startDateView.getTag();
			if (TextUtils.isEmpty(selectDate)) {
				DialogUtil.showToast(activity, "请选择出发日期！");
				return;
			}
			
			Intent intent = new Intent(MainAct.this, SchemeListAct.class);
			intent.putExtra(IntentKeys.selectDateKey, selectDate);
			// Request code 5 makes onActivityResult refill the form and apply any date that
			// SchemeListAct returns.
			startActivityForResult(intent, 5);
			break;
		}
		case R.id.cv_start_city: {
			BearingAgent.trackEvent(MainAct.this, "bccx_bccx_cfcs_dd");		
			AppSession.onEvent("0730020007", "点击“出发城市”", null);
			Intent intent = new Intent(MainAct.this, StartCityAct.class);
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.cv_end_city: {
			BearingAgent.trackEvent(MainAct.this, "bccx_bccx_ddcs_dd");		
			AppSession.onEvent("0730020009", "点击“到达城市”", null);
			Intent intent = new Intent(MainAct.this, EndCityAct.class);
			startActivityForResult(intent, 2);
			break;
		}
		case R.id.cv_start_station: {
			BearingAgent.trackEvent(MainAct.this, "bccx_bccx_cfzd_dd");		
			AppSession.onEvent("0730020008", "点击“出发站点”", "出发城市："+startCityView.getText().toString());
			Intent intent = new Intent(MainAct.this, StartStationAct.class);
			startActivityForResult(intent,
					3);
			break;
		}
		case R.id.cv_start_date: {
			BearingAgent.trackEvent(MainAct.this, "bccx_bccx_cfrq_dd");	
			AppSession.onEvent("0730020010", "点击“出发日期”", null);
			Intent intent = new Intent(MainAct.this, SelectDateAct.class);
			// Passes the current raw date, so the picker can open on it.
			intent.putExtra(IntentKeys.selectDateKey,
					(String) startDateView.getTag());
			startActivityForResult(intent, 4);
			break;
		}
		case R.id.iv_fav:
		{
			BearingAgent.trackEvent(MainAct.this, "wdcp_wdcp_scj_dd");
			Intent intent = new Intent(MainAct.this, FavouriteSchemeAct.class);
			startActivity(intent);
			break;
		}
		case R.id.iv_more:
		{			
			BearingAgent.trackEvent(MainAct.this, "wdcp_wdcp_gd_dd");
			Intent intent =new Intent(MainAct.this, MoreActivity.class);
			// Request code 6 triggers the logged-out reset in onActivityResult when MoreActivity
			// returns RESULT_OK.
			startActivityForResult(intent,6);//启动该页面后，需要实现回退刷新登录界面
			break;
		}
		case R.id.bt_verify_code:
			String verifyPhone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(verifyPhone)) {
				DialogUtil.showToast(activity, R.string.login_phonenum_is_null);
				return;
			} else if (!DeviceInfo.isValidPhone(verifyPhone)) {
				DialogUtil.showToast(activity, R.string.login_phonenum_is_wrong);
				return;
			}
			// The field is rewritten in display format, while the SMS request gets the trimmed raw
			// number.
			phoneEdit.setText(DeviceInfo.formatPhone(verifyPhone));

			// 调用接口获取验证码
			new SendSmsCodeTask(activity).execute(verifyPhone);
			break;
		case R.id.login_bottom_layout:
			String phoneNum = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				DialogUtil.showToast(activity, R.string.login_phonenum_is_null);
				return;
			} else if (!DeviceInfo.isValidPhone(phoneNum)) {
				DialogUtil.showToast(activity, R.string.login_phonenum_is_wrong);
				return;
			}
			// The field is reformatted before verification, so the phone saved in the callback
			// below is this formatted text, while the task receives the raw trimmed number.
			phoneEdit.setText(DeviceInfo.formatPhone(phoneNum));

			String verifyCode = verifyCodeEdit.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				DialogUtil.showToast(activity,
						R.string.login_verify_code_is_null);
				return;
			}
			
			VerifySmsCodeTask vt = new VerifySmsCodeTask(activity);

			vt.setCallback(new Callback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onResult(Object resultData) {
					if (loginLayout != null
							&& loginLayout.getWindowToken() != null) {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								loginLayout.getWindowToken(), 0);
					}

					// Updates the stored TelPhone if there is one, otherwise creates it. Storing
					// the phone is what later tab switches and fillDataMyTickets treat as being
					// logged in.
					TelPhone exsitedTelPhone = TicketStore
							.getTelPhone(activity);
					if (null != exsitedTelPhone) {
						exsitedTelPhone.phone = phoneEdit.getText().toString();
						TicketStore.saveTelPhone(activity, exsitedTelPhone);
					} else {
						exsitedTelPhone = new TelPhone();
						exsitedTelPhone.phone = phoneEdit.getText().toString();
						TicketStore.saveTelPhone(activity, exsitedTelPhone);
					}

					// 注册自定义推送逻辑
					BearingPush.registerDevice(activity, phoneEdit
							.getText().toString());

					switchTab(false);
					// The tab is switched before loading, so the ticket layout is visible while
					// the load's progress bar shows.
					loadMyTickets(exsitedTelPhone.phone);// 验证码校验成功后，便可查询
				}
			});
			
			vt.execute(phoneNum, verifyCode);
			break;	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 设置带标签的广告，请在setContentView()之前进行设置。
		 * 如果需要修改广告参数，需要在setContentView()之前修改，否则不能生效。
		 */
		AdView.setAppInfo(AppConstants.appKey, AppConstants.appSecret);
		setContentView(R.layout.main_act);
		
		/**
		 * 在setContentView()之后调用,需要先setContentView()！
		 */
		super.onCreate(savedInstanceState);
		
		Logger.log(TAG, "@@...kyt...onCreate ");
		activity = this;
		// After recreation, isFirstCreate comes back from the saved state. That value is always
		// false, so a restored screen does not ask TelPhoneTask for a phone again.
		if (savedInstanceState != null) {
			// 说明不是开机初进入，恢复原标记
			if (savedInstanceState
					.containsKey(IntentKeys.isFirstCreateKey)) {
				Boolean savedFirstCreate = savedInstanceState
						.getBoolean(IntentKeys.isFirstCreateKey);
				if (savedFirstCreate != null) {
					isFirstCreate = savedFirstCreate;
					Logger.log(TAG, "@@...kyt...onCreate isfirstCreate ="
							+ savedFirstCreate);
				}
			} else {
				Logger.log(TAG,
						"@@...kyt...onCreate savedInstanceState  !  containsKey");
			}
		}

		// One 50dp-high LayoutParams instance is shared by the bottom bars of both the query and
		// login layouts.
		int height = DensityUtil.dip2px(activity, 50.0F);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		// 查询界面
		RelativeLayout mainQueryBottomLayout = ((RelativeLayout) findViewById(R.id.main_query_bottom_layout));
		RelativeLayout bottomCenterLayout = (RelativeLayout) mainQueryBottomLayout
				.findViewById(R.id.bottom_center_rl);
		bottomCenterLayout.setLayoutParams(params);
		bottomCenterLayout.setOnClickListener(this);
		bottomCenterLayout.setBackgroundResource(R.drawable.bottom_layout_selector);
		bottomCenterLayout.setVisibility(View.VISIBLE);
		TextView centerName = (TextView) mainQueryBottomLayout
				.findViewById(R.id.bottom_center_tv);
		centerName.setTextAppearance(activity, R.style.text_white_20);
		centerName.setText("查车票");
		//登录界面
		RelativeLayout loginBottomLayout = ((RelativeLayout) findViewById(R.id.login_bottom_layout));
		// Login clicks are handled on the outer bar, because only the query layout's inner
		// bottom_center_rl is given this listener.
		loginBottomLayout.setOnClickListener(this);
		loginBottomLayout.setBackgroundResource(R.drawable.bottom_layout_selector);
		RelativeLayout loginBottomCenterLayout = (RelativeLayout) loginBottomLayout
				.findViewById(R.id.bottom_center_rl);
		loginBottomCenterLayout.setLayoutParams(params);
		loginBottomCenterLayout.setVisibility(View.VISIBLE);
		TextView loginCenterName = (TextView) loginBottomLayout
				.findViewById(R.id.bottom_center_tv);
		loginCenterName.setTextAppearance(activity, R.style.text_white_20);
		loginCenterName.setText("登录");
		
		// 广告界面
		adView = (AdView) findViewById(R.id.adView);

		mainQueryLayout = (LinearLayout) findViewById(R.id.main_query);
		startCityView = (CornerView) findViewById(R.id.cv_start_city);
		endCityView = (CornerView) findViewById(R.id.cv_end_city);
		startStationView = (CornerView) findViewById(R.id.cv_start_station);
		startDateView = (CornerView) findViewById(R.id.cv_start_date);
		
		//我的订单
		myTicketsLayout = (LinearLayout) findViewById(R.id.my_tickets);
		
		progressBar = (MyProgressBar)findViewById(R.id.progressBar);
		scrollView = (ScrollView) findViewById(R.id.sv_content);
		noContentText = (TextView)findViewById(R.id.tv_noContent);
		noContentLayout = (LinearLayout)findViewById(R.id.ll_noContent);
		unclaimedLayout = (LinearLayout)findViewById(R.id.ll_unclaimed);
		unclaimedListLayout = (LinearLayout)findViewById(R.id.ll_list_unclaimed);
		historyLayout = (LinearLayout)findViewById(R.id.ll_history);
		unclaimedNumText = (TextView)findViewById(R.id.tv_unclaimed_num);
		historyText = (TextView)findViewById(R.id.tv_history);	
		unclaimedList = (MyListView) findViewById(R.id.list_unclaimed);
		historyList = (MyListView) findViewById(R.id.list_history);
		
		favImage = (ImageView) findViewById(R.id.iv_fav);
		moreImage = (ImageView) findViewById(R.id.iv_more);
		
		loginLayout = (LinearLayout) findViewById(R.id.login);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeButton = (Button) findViewById(R.id.bt_verify_code);
		
		startCityView.setOnClickListener(this);
		endCityView.setOnClickListener(this);
		startStationView.setOnClickListener(this);
		startDateView.setOnClickListener(this);		
		favImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		
		unclaimedList.setOnItemClickListener(this);
		historyList.setOnItemClickListener(this);
		verifyCodeButton.setOnClickListener(this);	

		Logger.log(TAG, "@@...kyt...main...act...init");
		
		// Set directly, without starting an event. onResume later calls setPageName with this
		// name, which starts the event.
		pageName = "bccx_bccx_bccx_jm";
        markExisting();		
		UpgradeChecker.checkUpdate(activity);
		TelPhone telPhone = TicketStore.getTelPhone(activity);
		// Sends an empty string when no phone has been stored yet.
		new UserLogTask(activity).execute(telPhone != null ? telPhone.phone : "");
		
		// 推送相关处理
		handlePushIntent(getIntent());
		
		if (adView != null) {
			// The ad view stays as laid out until the ad callback fires, which then makes it
			// visible.
			adView.setListener(new com.mellerex.ad.Callback() {
				@Override
				public void onAction() {
					Logger.debug(TAG,
							"@@...kyt..fillDataMainQuery loadFinish isLoad = true");
					adView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		fillDataMainQuery();
		fillDataMyTickets();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		OrderAdapter data = (OrderAdapter)adapterView.getAdapter();
		OrderInfo order = data.getOrder(position);
		Intent intent = new Intent(activity, OrderDetailAct.class);
		intent.putExtra(IntentKeys.orderIdKey, order.orderId);
		startActivity(intent);
		
		BearingAgent.trackEvent(MainAct.this, "wdcp_wdcp_cpxq_dd");	
		AppSession.onEvent("0730020027", "查看订单详情", null);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "@@...kyt...onNewIntent");
        
        // 推送相关处理
        handlePushIntent(intent);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		BearingAgent.onPagePause(this);
		reportCurrentPage();
		AppSession.onPause("0730020061");
		Logger.log(TAG, "@@...kyt...onPause ");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.log(TAG, "@@...kyt...onRestart ");
		
        DataHub.getInstance();
        MemoryCache ms = DataHub.getMemoryCache();
        
        Boolean isRefresh = (Boolean)ms.get("key_refresh_main_act");
        Logger.debug(TAG, "@@...kyt..onRestart isRefresh= " + isRefresh);
		
        if(isRefresh != null && isRefresh == true)
        {
        	fillDataMainQuery();
        	
        	ms.put("key_refresh_main_act", false);        	
        }
        
        fillDataMyTickets();
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(TAG, "@@...kyt...main.act...onRestoreInstanceState...");
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		BearingAgent.onPageResume(this);
		setPageName(pageName);
		AppSession.onResume();
		Logger.log(TAG, "@@...kyt...onResume ");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug(TAG, "@@...kyt...main.act...onSaveInstanceState... isFirstCreate = " + isFirstCreate);
		outState.putBoolean(IntentKeys.isFirstCreateKey, false);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Logger.log(TAG, "@@...kyt...onStart ");
	}
}
