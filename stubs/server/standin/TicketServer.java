// Stands in for the ticket server behind ServerUrls.yxtUrl: its JSON interface, its plain pages and the SMS gateway it uses.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers each method the app posts (parameter "method") on any /jsoniface/ path, from stubs/data/ticket.json and
 * the orders it is given. Success is errorcode "00"; what it can't serve gets another code and a msg. Payment is not
 * taken: orders stay unpaid unless a test posts /test/paid?orderId=… (/test/cancel?orderId=… cancels one);
 * /test/sms?phone=… shows the last SMS sent; /test/phone?phone=… sets the number the network reports to ticket.qryphone
 * (no parameter: none);
 * /test/version?version=…&isoptional=… sets the version offered (no parameters: back to the data file's).
 */
public final class TicketServer implements HttpHandler {
	public static final int PORT = 18080;
	private static final String DATA = "stubs/data/ticket.json";
	private static final String OK = "00";
	private static final String SIGN_KEY = "ticket-standin";
	private static final long SMS_CODE_MILLIS = 60 * 1000L;
	private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

	private final JsonObject data;
	private final JsonObject fileVersion;
	private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Long> smsTimes = new HashMap<String, Long>();
	private final Map<String, String> outbox = new HashMap<String, String>();
	private final Random random = new Random();
	private int orderSeq;
	private String networkPhone;

	private TicketServer(JsonObject data) {
		this.data = data;
		this.fileVersion = data.getAsJsonObject("version").deepCopy();
	}

	/** Serves on 127.0.0.1:18080; a second call in the same JVM leaves the first server in place. */
	public static void start() {
		try {
			String json = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
			StubHttp.serve(PORT, "/", new TicketServer(JsonParser.parseString(json).getAsJsonObject()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("ticket server stand-in on http://127.0.0.1:" + PORT);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/jsoniface/")) {
				send(ex, "application/json; charset=UTF-8", api(p, base).toString());
			} else if (path.equals("/wap/order.htm")) {
				send(ex, "text/html; charset=UTF-8", wapOrderPage(p.get("data"), p.get("sign")));
			} else if (path.equals("/bank/stdunion_bank_list.html")) {
				send(ex, "text/html; charset=UTF-8", page("银联支付支持的银行", lines(data.getAsJsonArray("banks"))));
			} else if (path.equals("/help/buydesc.htm")) {
				send(ex, "text/html; charset=UTF-8", page("购票须知", lines(data.getAsJsonArray("buyDesc"))));
			} else if (path.equals("/download/ticket.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (path.equals("/splash.png")) {
				send(ex, 200, "image/png", splash(p.get("frame")));
			} else if (path.equals("/test/paid")) {
				send(ex, "application/json; charset=UTF-8", markPaid(p.get("orderId")).toString());
			} else if (path.equals("/test/version")) {
				send(ex, "application/json; charset=UTF-8", setVersion(p).toString());
			} else if (path.equals("/test/cancel")) {
				send(ex, "application/json; charset=UTF-8", cancel(p.get("orderId")).toString());
			} else if (path.equals("/test/phone")) {
				networkPhone = p.get("phone");
				send(ex, "application/json; charset=UTF-8", ok().toString());
			} else if (path.equals("/test/sms") && outbox.containsKey(p.get("phone"))) {
				send(ex, "text/plain; charset=UTF-8", outbox.get(p.get("phone")));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private JsonObject api(Map<String, String> p, String base) {
		String method = str(p.get("method"));
		switch (method) {
		case "ticket.qrycity":
			return qryCity(str(p.get("regioncode")));
		case "ticket.qrystation":
			return qryStation(p.get("cityid"));
		case "ticket.qryEndStationList":
			return qryEndStationList(p);
		case "ticket.qryEndStation":
			return qryEndStation(p);
		case "ticket.qryscheme":
			return qryScheme(p);
		case "ticket.qryprice":
			return qryPrice(p);
		case "ticket.qryStationPay":
			return qryStationPay(p.get("spCode"), p.get("stationCode"));
		case "ticket.qryStationInfo":
			return qryStationInfo(p.get("spcode"), p.get("stcode"));
		case "ticket.genOrder":
			return genOrder(p);
		case "ticket.qryorder":
			return qryOrder(p);
		case "ticket.sendsms":
			return sendOrderSms(p.get("orderId"));
		case "ticket.sendSmsCode":
			return sendSmsCode(str(p.get("telephone")));
		case "ticket.verifySmsCode":
			return verifySmsCode(str(p.get("phone")), str(p.get("smscode")));
		case "ticket.userLog":
			return userLog(str(p.get("frame")), base);
		case "ticket.buyDesc": {
			JsonObject r = ok();
			r.addProperty("http_url", base + "/help/buydesc.htm");
			return r;
		}
		case "ticket.checkVersion": {
			JsonObject r = ok();
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("version").entrySet()) {
				r.add(e.getKey(), e.getValue());
			}
			r.addProperty("path", base + "/download/ticket.apk");
			return r;
		}
		case "pay.wapEncode":
		case "pay.aliWapEncode":
		case "pay.newUWapEncode":
			return payEncode(method, p);
		case "pay.payOrder":
		case "pay.payQuery":
		case "pay.unionPayQuery":
		case "pay.aliPayQuery":
		case "pay.newUnionPayQuery":
			return payState(method, p);
		case "ticket.qryphone": {
			if (networkPhone == null) {
				return error("99", "无法识别本机号码，请用短信验证码登录");
			}
			JsonObject r = ok();
			r.addProperty("phone", networkPhone);
			return r;
		}
		default:
			return error("99", "暂不支持该业务：" + method);
		}
	}

	// ---- places and buses

	private JsonObject qryCity(String regioncode) {
		JsonArray provs = new JsonArray();
		for (JsonElement prov : data.getAsJsonArray("provs")) {
			if (regioncode.isEmpty() || regioncode.equals(get(prov, "provcode"))) {
				provs.add(prov);
			}
		}
		if (provs.size() == 0) {
			return error("03", "没有该地区的城市");
		}
		JsonObject r = ok();
		r.add("provs", provs);
		return r;
	}

	private JsonObject qryStation(String cityid) {
		JsonArray stations = new JsonArray();
		for (JsonObject station : stationsOf(cityid, null)) {
			stations.add(station);
		}
		if (stations.size() == 0) {
			return error("03", "该城市暂无可售票车站");
		}
		JsonObject r = ok();
		r.add("stations", stations);
		return r;
	}

	private JsonObject qryEndStationList(Map<String, String> p) {
		JsonObject station = station(p.get("spcode"), p.get("stationCode"));
		if (station == null) {
			return error("02", "请先选择出发站");
		}
		List<String> cities = new ArrayList<String>();
		for (JsonObject route : routesOf(station)) {
			if (!cities.contains(get(route, "destcity"))) {
				cities.add(get(route, "destcity"));
			}
		}
		Map<String, JsonObject> provinces = new LinkedHashMap<String, JsonObject>();
		for (JsonElement city : data.getAsJsonArray("destCities")) {
			if (cities.contains(get(city, "cityName"))) {
				String provname = get(city, "provname");
				if (!provinces.containsKey(provname)) {
					JsonObject prov = new JsonObject();
					prov.addProperty("provname", provname);
					prov.add("cityList", new JsonArray());
					provinces.put(provname, prov);
				}
				JsonObject endCity = new JsonObject();
				endCity.addProperty("cityName", get(city, "cityName"));
				endCity.addProperty("cityPinyin", get(city, "cityPinyin"));
				endCity.addProperty("startStationCode", get(station, "stcode"));
				provinces.get(provname).getAsJsonArray("cityList").add(endCity);
			}
		}
		JsonObject r = ok();
		JsonArray list = new JsonArray();
		for (JsonObject prov : provinces.values()) {
			list.add(prov);
		}
		r.add("provinceList", list);
		return r;
	}

	private JsonObject qryEndStation(Map<String, String> p) {
		JsonObject station = station(p.get("spcode"), p.get("stationCode"));
		if (station == null) {
			return error("02", "请先选择出发站");
		}
		String city = str(p.get("qryValue"));
		JsonArray list = new JsonArray();
		List<String> seen = new ArrayList<String>();
		for (JsonObject route : routesOf(station)) {
			if ((city.isEmpty() || city.equals(get(route, "destcity"))) && !seen.contains(get(route, "destcode"))) {
				seen.add(get(route, "destcode"));
				JsonObject dto = new JsonObject();
				dto.addProperty("stationCode", get(route, "destcode"));
				dto.addProperty("stationName", get(route, "destname"));
				dto.addProperty("cityName", get(route, "destcity"));
				dto.addProperty("startStationCode", get(station, "stcode"));
				list.add(dto);
			}
		}
		JsonObject r = ok();
		r.add("endStationList", list);
		return r;
	}

	private JsonObject qryScheme(Map<String, String> p) {
		String cityid = p.get("cityid");
		if (stationsOf(cityid, null).isEmpty()) {
			return error("03", "该城市暂无可售票车站");
		}
		List<JsonObject> departs = new ArrayList<JsonObject>();
		if ("0000".equals(p.get("departstation"))) {
			departs = stationsOf(cityid, p.get("spcode"));
		} else {
			JsonObject station = station(p.get("spcode"), p.get("departstation"));
			if (station != null && cityid.equals(get(station, "cityid"))) {
				departs.add(station);
			}
		}
		String dest = str(p.get("deststation"));
		if (departs.isEmpty() || dest.isEmpty()) {
			return error("02", "请选择出发站和到达地");
		}
		String date = p.get("date") == null ? LocalDate.now().format(YMD) : p.get("date");
		String refusal = dateRefusal(date, departs.get(0));
		if (refusal != null) {
			return error("05", refusal);
		}
		String time = str(p.get("time"));
		List<JsonObject> schemes = new ArrayList<JsonObject>();
		for (JsonObject station : departs) {
			for (JsonObject route : routesOf(station)) {
				if (dest.equals(get(route, "destcity")) || dest.equals(get(route, "destcode"))) {
					for (JsonElement run : route.getAsJsonArray("runs")) {
						if (get(run, "time").compareTo(time) >= 0) {
							schemes.add(scheme(station, route, run.getAsJsonObject(), date));
						}
					}
				}
			}
		}
		schemes.sort((a, b) -> get(a, "time").compareTo(get(b, "time")));
		JsonArray list = new JsonArray();
		for (JsonObject scheme : schemes) {
			list.add(scheme);
		}
		JsonObject r = ok();
		r.add("schemes", list);
		return r;
	}

	private JsonObject scheme(JsonObject station, JsonObject route, JsonObject run, String date) {
		JsonObject s = new JsonObject();
		s.addProperty("no", get(run, "no"));
		s.addProperty("time", get(run, "time"));
		for (String key : new String[] { "spcode", "price", "halfprice", "destcode", "destname", "termstation", "nature",
				"type", "faretype", "level", "park", "checkin" }) {
			s.addProperty(key, get(route, key));
		}
		if ("0".equals(get(route, "listprice"))) {
			s.remove("price"); // this route's price is only told by ticket.qryprice
		}
		s.addProperty("depot", get(station, "stcode"));
		s.addProperty("areadepot", get(station, "stcode"));
		s.addProperty("ownerdepot", get(station, "stcode"));
		s.addProperty("departarea", get(station, "stname"));
		s.addProperty("remaintickets", String.valueOf(remaining(station, run, date)));
		return s;
	}

	private JsonObject qryPrice(Map<String, String> p) {
		JsonObject station = station(p.get("spcode"), p.get("depot"));
		JsonObject route = route(station, p.get("destcode"), p.get("no"));
		if (route == null) {
			return error("03", "暂无该班次信息");
		}
		JsonObject r = ok();
		r.addProperty("no", p.get("no"));
		r.addProperty("price", get(route, "price"));
		r.addProperty("baf", "0.00");
		r.addProperty("checkin", get(route, "checkin"));
		r.addProperty("park", get(route, "park"));
		return r;
	}

	private JsonObject qryStationPay(String spCode, String stationCode) {
		JsonObject station = station(spCode, stationCode);
		if (station == null) {
			return error("03", "没有该车站");
		}
		JsonObject r = ok();
		r.addProperty("openStatus", get(station, "openStatus"));
		if (!"1".equals(get(station, "openStatus"))) {
			r.addProperty("msg", "该车站暂未开通网上购票");
		}
		return r;
	}

	private JsonObject qryStationInfo(String spcode, String stcode) {
		JsonObject station = station(spcode, stcode);
		if (station == null) {
			return error("03", "没有该车站");
		}
		JsonObject r = station.deepCopy();
		r.addProperty("errorcode", OK);
		r.addProperty("msg", "");
		return r;
	}

	// ---- orders

	private JsonObject genOrder(Map<String, String> p) {
		for (String key : new String[] { "orderphone", "username", "idcard", "usercontact", "date" }) {
			if (str(p.get(key)).isEmpty()) {
				return error("02", "订票信息不完整");
			}
		}
		int num;
		try {
			num = Integer.parseInt(str(p.get("ticketnum")));
		} catch (NumberFormatException e) {
			num = 0;
		}
		if (num < 1) {
			return error("02", "购票张数不正确");
		}
		JsonObject station = station(p.get("spcode"), p.get("depot"));
		JsonObject route = route(station, p.get("destcode"), p.get("no"));
		if (route == null) {
			return error("03", "暂无该班次信息");
		}
		JsonObject run = run(route, p.get("no"));
		String date = p.get("date");
		String refusal = dateRefusal(date, station);
		if (refusal == null && !"1".equals(get(station, "openStatus"))) {
			refusal = "该车站暂未开通网上购票";
		}
		if (refusal == null && remaining(station, run, date) < num) {
			refusal = "余票不足，剩余" + remaining(station, run, date) + "张";
		}
		if (refusal != null) {
			return error("05", refusal);
		}
		String price = get(route, "price");
		String total = String.format("%.2f", Double.parseDouble(price) * num);
		String orderId = LocalDate.now().format(YMD) + String.format("%06d", ++orderSeq);

		JsonObject info = new JsonObject();
		info.addProperty("orderId", orderId);
		info.addProperty("spcode", get(station, "spcode"));
		info.addProperty("status", "0");
		info.addProperty("departDate", date);
		info.addProperty("departTime", get(run, "time"));
		info.addProperty("departStname", get(station, "stname"));
		info.addProperty("departStcode", get(station, "stcode"));
		info.addProperty("destStname", get(route, "destname"));
		info.addProperty("destStcode", get(route, "destcode"));
		info.addProperty("startCity", cityName(get(station, "cityid")));
		info.addProperty("endCity", get(route, "destcity"));
		info.addProperty("ticketName", get(run, "no"));
		info.addProperty("ticketLevel", get(route, "level"));
		info.addProperty("checkin", get(route, "checkin"));
		info.addProperty("park", get(route, "park"));
		info.addProperty("ticketNum", String.valueOf(num));
		info.addProperty("unionPrice", price);
		info.addProperty("baf", "0.00");
		info.addProperty("totalPrice", total);
		info.addProperty("orderPhone", p.get("orderphone"));
		info.addProperty("userName", p.get("username"));
		info.addProperty("idcard", p.get("idcard"));
		info.addProperty("userContact", p.get("usercontact"));
		info.addProperty("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		info.addProperty("ticketBarcode", String.format("%08d", random.nextInt(100000000)));
		info.addProperty("ticketSign", String.format("%06d", random.nextInt(1000000)));
		orders.put(orderId, info);

		JsonObject r = ok();
		r.addProperty("msg", "下单成功");
		r.addProperty("orderId", orderId);
		r.addProperty("orderstatus", "1");
		r.addProperty("price", price);
		r.addProperty("totalPrice", total);
		r.addProperty("payType", get(spInfo(get(station, "spcode")), "payType"));
		r.addProperty("ticketbarcode", get(info, "ticketBarcode"));
		r.addProperty("ticketsign", get(info, "ticketSign"));
		return r;
	}

	private JsonObject qryOrder(Map<String, String> p) {
		String qryparam = str(p.get("qryparam"));
		if ("4".equals(p.get("type"))) {
			JsonObject info = orders.get(qryparam);
			if (info == null) {
				return error("04", "此订单不存在");
			}
			JsonObject r = info.deepCopy();
			r.addProperty("errorcode", OK);
			r.addProperty("msg", "");
			return r;
		}
		if (!"0".equals(p.get("type"))) {
			return error("02", "不支持的查询类型");
		}
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject info : orders.values()) {
			if (qryparam.equals(get(info, "orderPhone"))) {
				mine.add(0, info);
			}
		}
		int page = intOr(p.get("page"), 0);
		int size = intOr(p.get("pageSize"), mine.size());
		JsonArray list = new JsonArray();
		for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
			list.add(mine.get(i));
		}
		JsonObject r = ok();
		r.addProperty("count", mine.size());
		r.add("orders", list);
		return r;
	}

	private JsonObject sendOrderSms(String orderId) {
		JsonObject info = orders.get(orderId);
		if (info == null) {
			return error("04", "此订单不存在");
		}
		if (!"1".equals(get(info, "status"))) {
			return error("05", "订单尚未支付，暂无取票信息");
		}
		sms(get(info, "orderPhone"), "您已购" + get(info, "departDate") + " " + get(info, "departTime") + " "
				+ get(info, "departStname") + "至" + get(info, "destStname") + "车票" + get(info, "ticketNum") + "张，订单号"
				+ orderId + "，电子票号" + get(info, "ticketBarcode") + "，取票密码" + get(info, "ticketSign") + "。");
		info.addProperty("lastSendMsgTime", new SimpleDateFormat("yyyyMMdd HH:mm").format(new Date()));
		return ok();
	}

	private JsonObject sendSmsCode(String telephone) {
		if (!telephone.matches("1\\d{10}")) {
			return error("02", "手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(telephone, code);
		smsTimes.put(telephone, System.currentTimeMillis());
		sms(telephone, "您的验证码是" + code + "，60秒内有效。");
		return ok();
	}

	private JsonObject verifySmsCode(String phone, String smscode) {
		String code = smsCodes.get(phone);
		if (code == null) {
			return error("01", "请先获取验证码");
		}
		if (System.currentTimeMillis() - smsTimes.get(phone) > SMS_CODE_MILLIS) {
			smsCodes.remove(phone);
			return error("01", "验证码已过期，请重新获取");
		}
		if (!code.equals(smscode)) {
			return error("01", "");
		}
		smsCodes.remove(phone);
		return ok();
	}

	/**
	 * Only keeps the text as the latest message for that phone number, replacing any earlier one,
	 * so /test/sms can show it, and prints it to standard output. No message reaches a phone,
	 * unlike a real SMS gateway, which delivers it.
	 */
	private void sms(String phone, String text) {
		outbox.put(phone, text);
		System.out.println("[SMS to " + phone + "] " + text);
	}

	private JsonObject userLog(String frame, String base) {
		JsonObject splash = data.getAsJsonObject("splash");
		JsonObject r = ok();
		r.addProperty("version", get(splash, "version"));
		r.addProperty("keep_time", get(splash, "keep_time"));
		r.addProperty("splash_url", base + "/splash.png?frame=" + frame);
		r.add("infolist", data.getAsJsonArray("infolist"));
		return r;
	}

	// ---- payment: nothing is ever charged here

	private JsonObject payEncode(String method, Map<String, String> p) {
		JsonObject info = orders.get(p.get("orderId"));
		if (info == null) {
			return error("04", "此订单不存在");
		}
		String text = "orderId=" + get(info, "orderId") + "&amount=" + get(info, "totalPrice") + "&payType="
				+ str(p.get("payType")) + "&bankId=" + str(p.get("bankId"));
		String encode = Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
		String sign = sha256(encode + SIGN_KEY);
		JsonObject r = ok();
		if ("pay.wapEncode".equals(method)) {
			r.addProperty("encode", encode);
			r.addProperty("sign", sign);
		} else if ("pay.aliWapEncode".equals(method)) {
			r.addProperty("sign", text + "&sign=" + sign);
			r.addProperty("rsaAlipayPublic", sha256("public" + SIGN_KEY));
		} else {
			r.addProperty("sign", encode + "." + sign);
			r.addProperty("sp_id", get(info, "spcode"));
			r.addProperty("sysProvider", str(p.get("busiType")));
		}
		return r;
	}

	private JsonObject payState(String method, Map<String, String> p) {
		JsonObject info = orders.get(p.get("orderId"));
		if (info == null) {
			return error("04", "此订单不存在");
		}
		boolean paid = "0".equals(get(info, "payStatus"));
		JsonObject r = ok();
		r.addProperty("orderId", get(info, "orderId"));
		r.addProperty("orderstatus", get(info, "status"));
		r.addProperty("status", paid ? ("pay.payOrder".equals(method) ? "01" : "0") : "1");
		r.addProperty("reason", paid ? "已支付" : "订单未支付");
		if (p.containsKey("account")) {
			r.addProperty("account", p.get("account"));
		}
		return r;
	}

	private JsonObject markPaid(String orderId) {
		JsonObject info = orders.get(orderId);
		if (info == null) {
			return error("04", "此订单不存在");
		}
		if (!"1".equals(get(info, "status"))) {
			info.addProperty("status", "1");
			info.addProperty("payStatus", "0");
		}
		JsonObject r = info.deepCopy();
		r.addProperty("errorcode", OK);
		return r;
	}

	private JsonObject setVersion(Map<String, String> p) {
		JsonObject version = p.isEmpty() ? fileVersion.deepCopy() : data.getAsJsonObject("version");
		for (Map.Entry<String, String> e : p.entrySet()) {
			version.addProperty(e.getKey(), e.getValue());
		}
		data.add("version", version);
		return version;
	}

	/** The station cancels the order (status "2", 已废单); a payment already taken stays taken. */
	private JsonObject cancel(String orderId) {
		JsonObject info = orders.get(orderId);
		if (info == null) {
			return error("04", "此订单不存在");
		}
		info.addProperty("status", "2");
		return ok();
	}

	private String wapOrderPage(String encode, String sign) {
		if (encode == null || !sha256(encode + SIGN_KEY).equals(sign)) {
			return page("订单支付", "<p>支付请求签名错误</p>");
		}
		Map<String, String> req = parse(new String(Base64.getUrlDecoder().decode(encode), StandardCharsets.UTF_8));
		JsonObject info = orders.get(req.get("orderId"));
		if (info == null) {
			return page("订单支付", "<p>此订单不存在</p>");
		}
		return page("订单支付", "<p>订单号：" + get(info, "orderId") + "</p><p>" + get(info, "departStname") + " → "
				+ get(info, "destStname") + "，" + get(info, "departDate") + " " + get(info, "departTime") + "，"
				+ get(info, "ticketNum") + "张</p><p>金额：" + req.get("amount") + "元，支付方式：" + req.get("bankId")
				+ "</p><p>支付状态：" + ("0".equals(get(info, "payStatus")) ? "已支付" : "未支付") + "</p>");
	}

	// ---- data lookups

	private String cityName(String cityid) {
		for (JsonElement prov : data.getAsJsonArray("provs")) {
			for (JsonElement city : prov.getAsJsonObject().getAsJsonArray("citys")) {
				if (get(city, "cityid").equals(cityid)) {
					return get(city, "cityname");
				}
			}
		}
		return "";
	}

	private List<JsonObject> stationsOf(String cityid, String spcode) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("stations")) {
			if (get(e, "cityid").equals(cityid) && (spcode == null || get(e, "spcode").equalsIgnoreCase(spcode))) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** The first station with this code and this spcode, each when given; null when neither is. */
	private JsonObject station(String spcode, String stcode) {
		if (str(spcode).isEmpty() && str(stcode).isEmpty()) {
			return null;
		}
		for (JsonElement e : data.getAsJsonArray("stations")) {
			if ((str(stcode).isEmpty() || get(e, "stcode").equals(stcode))
					&& (str(spcode).isEmpty() || get(e, "spcode").equalsIgnoreCase(spcode))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private List<JsonObject> routesOf(JsonObject station) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("routes")) {
			if (get(e, "spcode").equals(get(station, "spcode")) && get(e, "stcode").equals(get(station, "stcode"))) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject route(JsonObject station, String destcode, String no) {
		if (station != null) {
			for (JsonObject route : routesOf(station)) {
				if (get(route, "destcode").equals(destcode) && run(route, no) != null) {
					return route;
				}
			}
		}
		return null;
	}

	private static JsonObject run(JsonObject route, String no) {
		for (JsonElement run : route.getAsJsonArray("runs")) {
			if (get(run, "no").equals(no)) {
				return run.getAsJsonObject();
			}
		}
		return null;
	}

	private int remaining(JsonObject station, JsonElement run, String date) {
		int left = Integer.parseInt(get(run, "seats"));
		for (JsonObject info : orders.values()) {
			if (get(info, "spcode").equals(get(station, "spcode")) && get(info, "departStcode").equals(get(station, "stcode"))
					&& get(info, "ticketName").equals(get(run, "no")) && get(info, "departDate").equals(date)) {
				left -= Integer.parseInt(get(info, "ticketNum"));
			}
		}
		return left;
	}

	/** Null when date (yyyyMMdd) lies between today and the station's last presale day. */
	private static String dateRefusal(String date, JsonObject station) {
		LocalDate day;
		try {
			day = LocalDate.parse(date, YMD);
		} catch (RuntimeException e) {
			return "日期格式不正确";
		}
		LocalDate today = LocalDate.now();
		if (day.isBefore(today) || day.isAfter(today.plusDays(Integer.parseInt(get(station, "presales"))))) {
			return "所选日期不在预售期内";
		}
		return null;
	}

	private JsonObject spInfo(String spcode) {
		for (JsonElement e : data.getAsJsonArray("infolist")) {
			if (get(e, "spcode").equals(spcode)) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	// ---- files

	private byte[] apk() throws IOException {
		// The download is a zip holding only version.txt, with the offered version and its desc.
		// It goes out with the Android package content type, but it cannot be installed, since an
		// installable APK must at least carry a manifest.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version.txt"));
		JsonObject version = data.getAsJsonObject("version");
		zip.write((get(version, "version") + "\n" + get(version, "desc")).getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	private byte[] splash(String frame) throws IOException {
		int width = 480;
		int height = 800;
		if (frame != null && frame.matches("\\d{1,4}x\\d{1,4}")) {
			width = Math.max(1, Integer.parseInt(frame.split("x")[0]));
			height = Math.max(1, Integer.parseInt(frame.split("x")[1]));
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(get(data.getAsJsonObject("splash"), "color")).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	// ---- helpers

	private static JsonObject ok() {
		return error(OK, "");
	}

	private static JsonObject error(String code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("errorcode", code);
		r.addProperty("msg", msg);
		return r;
	}

	private static String get(JsonElement obj, String key) {
		JsonElement value = obj.getAsJsonObject().get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int intOr(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String lines(JsonArray items) {
		StringBuilder html = new StringBuilder();
		for (JsonElement item : items) {
			html.append("<p>").append(item.getAsString()).append("</p>");
		}
		return html.toString();
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		p.putAll(parse(new String(body.toByteArray(), StandardCharsets.UTF_8)));
		return p;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> p = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				try {
					p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, String type, String text) throws IOException {
		send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
