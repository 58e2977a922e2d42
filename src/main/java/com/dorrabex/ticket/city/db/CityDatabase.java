/*
 * Keeps a fixed list of destination places in the table dest_table, each a Chinese name paired
 * with a short lowercase code of syllable initials, and reads it back as EndCity objects. One
 * CityDatabase, built by getInstance around a TicketDbHelper, is shared by all callers.
 * insertCities writes the rows, getAllCities and searchCities read them back sorted by that code,
 * and clearCities empties the table. Each method asks the shared helper for a database, does its
 * work and closes the helper before it returns, so on the success path no connection stays open
 * between calls. Errors are printed and swallowed, so callers see a failure only through the
 * return value: null from getAllCities, a short or empty list from searchCities, and nothing from
 * the two void methods.
 */
package com.dorrabex.ticket.city.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dorrabex.ticket.data.db.TicketDbHelper;
import com.dorrabex.ticket.model.EndCity;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于操作所有城市列表的数据库类
 * 
 */
public final class CityDatabase implements BaseColumns {

	/**
	 * The one shared instance. The first getInstance call creates it, and nothing in this class
	 * replaces or clears it, so it lasts as long as the class stays loaded.
	 */
	private static CityDatabase instance = null;

	/**
	 * Source of every SQLiteDatabase used below. Only the one-argument constructor sets it, so the
	 * instance returned by getInstance always keeps the helper passed on the very first call.
	 */
	private TicketDbHelper helper;

	/**
	 * Private, like the other constructor, so code outside this class cannot create an instance
	 * and has to go through getInstance.
	 */
	private CityDatabase() {

	}

	/**
	 * Stores the helper exactly as given, without checking it. A null helper therefore shows up
	 * later as a NullPointerException, which each method's own catch block prints and swallows.
	 */
	private CityDatabase(TicketDbHelper helper) {
		this.helper = helper;
	}

	/** 获得所有站点数据库实例的单实例方法 */
	public static synchronized CityDatabase getInstance(TicketDbHelper helper) {
		// Only the first call builds the instance, and every later call returns that same object
		// and ignores its argument. For example, getInstance(a) followed by getInstance(b) gives
		// two references to one object that keeps using helper a. The class-level lock from
		// synchronized stops two threads from each building an instance during the first call.
		if (instance == null)
			instance = new CityDatabase(helper);
		return instance;
	}

	/**
	 * 插入所有城市的方法
	 */
	public final void insertCities() {
		// Declared before the try so both names cover the whole method. Only one ContentValues
		// object is ever created, and every row below refills it.
		ContentValues values = null;
		SQLiteDatabase db = null;
		try {
			// Opens a writable database from the shared helper. If opening fails, control jumps
			// straight to the catch block and no row is written.
			db = helper.getWritableDatabase();
			// Each put replaces the value already stored under the same key, so every insert sees
			// exactly the current name and code. A new block must set both keys; otherwise the key
			// it leaves out keeps the value from the row before it and is written again.
			values = new ContentValues();

			// Rows are inserted one by one with no surrounding transaction, so SQLite commits each
			// statement separately. The order of these blocks only decides rowid order; both
			// reading methods sort by dest_pinyin, so moving a block changes nothing they return.
			values.put("dest_name", "安化");
			values.put("dest_pinyin", "ah");
			// The null second argument is the nullColumnHack, which only matters for an empty
			// ContentValues; that never happens here because both keys are always set.
			// SQLiteDatabase.insert reports a rejected row by returning -1 instead of throwing, so
			// one failed row does not stop the rows after it.
			db.insert("dest_table", null, values);

			values.put("dest_name", "安铺");
			values.put("dest_pinyin", "ap");
			db.insert("dest_table", null, values);
			
			values.put("dest_name", "安溪");
			values.put("dest_pinyin", "ax");
			db.insert("dest_table", null, values);

			values.put("dest_name", "安远");
			values.put("dest_pinyin", "ay");
			db.insert("dest_table", null, values);

			// The code bb also belongs to 蚌埠 and 博白 further down, so codes are not unique. A
			// searchCities call with key bb returns all three places.
			values.put("dest_name", "八步");
			values.put("dest_pinyin", "bb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "巴马");
			values.put("dest_pinyin", "bm");
			db.insert("dest_table", null, values);

			// The code bz is shared with 白诸 and 滨州. Searching bz returns those three, and typing
			// BZ returns the same rows, because SQLite's LIKE ignores case for ASCII letters by
			// default.
			values.put("dest_name", "巴中");
			values.put("dest_pinyin", "bz");
			db.insert("dest_table", null, values);

			// 白沙, 白石 and 百色 all carry bs. The readers sort only on dest_pinyin, and SQL leaves the
			// order among tied rows undefined, so these three may come back in any relative order.
			values.put("dest_name", "白沙");
			values.put("dest_pinyin", "bs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "白石");
			values.put("dest_pinyin", "bs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "白土");
			values.put("dest_pinyin", "bt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "白诸");
			values.put("dest_pinyin", "bz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "百色");
			values.put("dest_pinyin", "bs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "蚌埠");
			values.put("dest_pinyin", "bb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宝安");
			values.put("dest_pinyin", "ba");
			db.insert("dest_table", null, values);

			values.put("dest_name", "北海");
			values.put("dest_pinyin", "bh");
			db.insert("dest_table", null, values);

			// 北流 and 博罗 both use bl, so a list sorted by code cannot tell them apart by position
			// alone. Callers have to read cityName to know which place is which.
			values.put("dest_name", "北流");
			values.put("dest_pinyin", "bl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宾阳");
			values.put("dest_pinyin", "by");
			db.insert("dest_table", null, values);

			values.put("dest_name", "滨州");
			values.put("dest_pinyin", "bz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "博白");
			values.put("dest_pinyin", "bb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "博罗");
			values.put("dest_pinyin", "bl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "布吉");
			values.put("dest_pinyin", "bj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "苍南");
			values.put("dest_pinyin", "cn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "苍梧");
			values.put("dest_pinyin", "cw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "岑溪");
			values.put("dest_pinyin", "cx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "茶陵");
			values.put("dest_pinyin", "cl");
			db.insert("dest_table", null, values);

			// The codes are literal strings typed here, not computed from the names at run time.
			// Editing a name therefore leaves its code unchanged, and a search finds a place by
			// code only through the value stored in its block.
			values.put("dest_name", "长安");
			values.put("dest_pinyin", "ca");
			db.insert("dest_table", null, values);

			// 茶陵 and 长乐 both use cl. Searching cl returns both, in whatever order SQLite picks for
			// equal codes.
			values.put("dest_name", "长乐");
			values.put("dest_pinyin", "cl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "长沙");
			values.put("dest_pinyin", "cs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "长汀");
			values.put("dest_pinyin", "ct");
			db.insert("dest_table", null, values);

			values.put("dest_name", "常德");
			values.put("dest_pinyin", "cd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "常宁");
			values.put("dest_pinyin", "cn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "常平");
			values.put("dest_pinyin", "cp");
			db.insert("dest_table", null, values);

			// cz is one of the larger groups: 常州, 潮州, 崇左 and 滁州 all use it. A search for cz
			// returns four rows, and their relative order is not fixed.
			values.put("dest_name", "常州");
			values.put("dest_pinyin", "cz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "潮阳");
			values.put("dest_pinyin", "cy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "潮州");
			values.put("dest_pinyin", "cz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "澄海");
			values.put("dest_pinyin", "ch");
			db.insert("dest_table", null, values);

			values.put("dest_name", "赤溪");
			values.put("dest_pinyin", "cx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "崇仁");
			values.put("dest_pinyin", "cr");
			db.insert("dest_table", null, values);

			values.put("dest_name", "崇阳");
			values.put("dest_pinyin", "cy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "崇义");
			values.put("dest_pinyin", "cy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "崇左");
			values.put("dest_pinyin", "cz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "滁州");
			values.put("dest_pinyin", "cz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "从化");
			values.put("dest_pinyin", "ch");
			db.insert("dest_table", null, values);

			values.put("dest_name", "从江");
			values.put("dest_pinyin", "cj");
			db.insert("dest_table", null, values);
			
			values.put("dest_name", "大墩");
			values.put("dest_pinyin", "dd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大化");
			values.put("dest_pinyin", "dh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大朗");
			values.put("dest_pinyin", "dl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大沥");
			values.put("dest_pinyin", "dl");
			db.insert("dest_table", null, values);

			// 大朗, 大沥, 大良, 大岭 and 东兰 all carry dl. In getAllCities these five sit together after dk
			// (洞口) and before dm (斗门).
			values.put("dest_name", "大良");
			values.put("dest_pinyin", "dl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大岭");
			values.put("dest_pinyin", "dl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大鹏");
			values.put("dest_pinyin", "dp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大埔");
			values.put("dest_pinyin", "dp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大寺");
			values.put("dest_pinyin", "ds");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大塘");
			values.put("dest_pinyin", "dt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大田");
			values.put("dest_pinyin", "dt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大湾");
			values.put("dest_pinyin", "dw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大新");
			values.put("dest_pinyin", "dx");
			db.insert("dest_table", null, values);

			// One of the few three-letter codes. Ascending order puts a string before any longer
			// string that starts with it, so dy (大余, 都匀) comes before dyw, and dyw comes before dz
			// (丹灶, 儋州).
			values.put("dest_name", "大亚湾");
			values.put("dest_pinyin", "dyw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "大余");
			values.put("dest_pinyin", "dy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "丹灶");
			values.put("dest_pinyin", "dz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "郸城");
			values.put("dest_pinyin", "dc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "儋州");
			values.put("dest_pinyin", "dz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "道县");
			values.put("dest_pinyin", "dx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "德化");
			values.put("dest_pinyin", "dh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "德庆");
			values.put("dest_pinyin", "dq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "电白");
			values.put("dest_pinyin", "db");
			db.insert("dest_table", null, values);

			values.put("dest_name", "定南");
			values.put("dest_pinyin", "dn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "东安");
			values.put("dest_pinyin", "da");
			db.insert("dest_table", null, values);

			values.put("dest_name", "东方");
			values.put("dest_pinyin", "df");
			db.insert("dest_table", null, values);

			values.put("dest_name", "东兰");
			values.put("dest_pinyin", "dl");
			db.insert("dest_table", null, values);

			// Searching the single letter g matches every code that contains g anywhere, not only
			// codes that start with it. For example, g matches this dg as well as 龙岗 (lg) and 张家港
			// (zjg), because the key is wrapped in % on both sides.
			values.put("dest_name", "东莞");
			values.put("dest_pinyin", "dg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "东兴");
			values.put("dest_pinyin", "dx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "洞口");
			values.put("dest_pinyin", "dk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "都安");
			values.put("dest_pinyin", "da");
			db.insert("dest_table", null, values);

			values.put("dest_name", "都城");
			values.put("dest_pinyin", "dc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "都匀");
			values.put("dest_pinyin", "dy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "斗门");
			values.put("dest_pinyin", "dm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "斗山");
			values.put("dest_pinyin", "ds");
			db.insert("dest_table", null, values);

			values.put("dest_name", "杜桥");
			values.put("dest_pinyin", "dq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "恩平");
			values.put("dest_pinyin", "ep");
			db.insert("dest_table", null, values);

			values.put("dest_name", "恩施");
			values.put("dest_pinyin", "es");
			db.insert("dest_table", null, values);

			values.put("dest_name", "防城");
			values.put("dest_pinyin", "fc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "丰顺");
			values.put("dest_pinyin", "fs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "封开");
			values.put("dest_pinyin", "fk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "佛冈");
			values.put("dest_pinyin", "fg");
			db.insert("dest_table", null, values);

			// 丰顺 and 佛山 both use fs. Searching by name instead, with key 佛, matches 佛冈 and 佛山, and
			// sorting by code returns fg before fs.
			values.put("dest_name", "佛山");
			values.put("dest_pinyin", "fs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "福安");
			values.put("dest_pinyin", "fa");
			db.insert("dest_table", null, values);

			values.put("dest_name", "福鼎");
			values.put("dest_pinyin", "fd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "福建");
			values.put("dest_pinyin", "fj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "福清");
			values.put("dest_pinyin", "fq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "福田");
			values.put("dest_pinyin", "ft");
			db.insert("dest_table", null, values);

			values.put("dest_name", "福永");
			values.put("dest_pinyin", "fy");
			db.insert("dest_table", null, values);

			// 福州 and 抚州 both use fz. A search for 州 returns every name that contains that
			// character, spread across the whole alphabet of codes.
			values.put("dest_name", "福州");
			values.put("dest_pinyin", "fz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "抚州");
			values.put("dest_pinyin", "fz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "富川");
			values.put("dest_pinyin", "fc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "富宁");
			values.put("dest_pinyin", "fn");
			db.insert("dest_table", null, values);

			// This block comes before the other g places, yet 广州 is not read back first among
			// them. getAllCities orders by code, so gz lands after every gy row, tied with 赣州, 高州,
			// 古镇 and 桂洲.
			values.put("dest_name", "广州");
			values.put("dest_pinyin", "gz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "赣州");
			values.put("dest_pinyin", "gz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "港口");
			values.put("dest_pinyin", "gk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "高明");
			values.put("dest_pinyin", "gm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "高山");
			values.put("dest_pinyin", "gs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "高要");
			values.put("dest_pinyin", "gy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "高州");
			values.put("dest_pinyin", "gz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "公安");
			values.put("dest_pinyin", "ga");
			db.insert("dest_table", null, values);

			values.put("dest_name", "公明");
			values.put("dest_pinyin", "gm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "恭城");
			values.put("dest_pinyin", "gc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "巩桥");
			values.put("dest_pinyin", "gq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "拱北");
			values.put("dest_pinyin", "gb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "古田");
			values.put("dest_pinyin", "gt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "古镇");
			values.put("dest_pinyin", "gz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "谷饶");
			values.put("dest_pinyin", "gr");
			db.insert("dest_table", null, values);

			values.put("dest_name", "关埠");
			values.put("dest_pinyin", "gb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "观澜");
			values.put("dest_pinyin", "gl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "官窑");
			values.put("dest_pinyin", "gy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "广海");
			values.put("dest_pinyin", "gh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "广宁");
			values.put("dest_pinyin", "gn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "贵港");
			values.put("dest_pinyin", "gg");
			db.insert("dest_table", null, values);

			// gy is shared by 高要, 官窑, 贵阳, 贵屿 and 桂园. A search for gy returns all five.
			values.put("dest_name", "贵阳");
			values.put("dest_pinyin", "gy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "贵屿");
			values.put("dest_pinyin", "gy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "桂城");
			values.put("dest_pinyin", "gc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "桂林");
			values.put("dest_pinyin", "gl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "桂平");
			values.put("dest_pinyin", "gp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "桂园");
			values.put("dest_pinyin", "gy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "桂洲");
			values.put("dest_pinyin", "gz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "海安");
			values.put("dest_pinyin", "ha");
			db.insert("dest_table", null, values);

			values.put("dest_name", "海丰");
			values.put("dest_pinyin", "hf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "海口");
			values.put("dest_pinyin", "hk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "涵江");
			values.put("dest_pinyin", "hj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "杭州");
			values.put("dest_pinyin", "hz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "合肥");
			values.put("dest_pinyin", "hf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "合浦");
			values.put("dest_pinyin", "hp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "合山");
			values.put("dest_pinyin", "hs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "和平");
			values.put("dest_pinyin", "hp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "河池");
			values.put("dest_pinyin", "hc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "河台");
			values.put("dest_pinyin", "ht");
			db.insert("dest_table", null, values);

			values.put("dest_name", "河源");
			values.put("dest_pinyin", "hy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "荷塘");
			values.put("dest_pinyin", "ht");
			db.insert("dest_table", null, values);

			values.put("dest_name", "鹤山");
			values.put("dest_pinyin", "hs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "横岗");
			values.put("dest_pinyin", "hg");
			db.insert("dest_table", null, values);

			// hs is used by 合山, 鹤山, 横山, 横石 and 华商, so searching hs returns five rows. Searching h
			// alone also matches codes with h in second place, such as ah, bh and ch.
			values.put("dest_name", "横山");
			values.put("dest_pinyin", "hs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "横石");
			values.put("dest_pinyin", "hs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "横县");
			values.put("dest_pinyin", "hx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "衡东");
			values.put("dest_pinyin", "hd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "衡阳");
			values.put("dest_pinyin", "hy");
			db.insert("dest_table", null, values);

			// Another three-letter code. hhw sorts after hh (怀化) and before hj (涵江, 厚街, 怀集),
			// because the third letter is only compared when the first two match.
			values.put("dest_name", "红海湾");
			values.put("dest_pinyin", "hhw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "厚街");
			values.put("dest_pinyin", "hj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "虎门");
			values.put("dest_pinyin", "hm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "花都");
			values.put("dest_pinyin", "hd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "华容");
			values.put("dest_pinyin", "hr");
			db.insert("dest_table", null, values);

			values.put("dest_name", "华商");
			values.put("dest_pinyin", "hs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "化州");
			values.put("dest_pinyin", "hz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "怀化");
			values.put("dest_pinyin", "hh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "怀集");
			values.put("dest_pinyin", "hj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "皇岗");
			values.put("dest_pinyin", "hg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "黄埠");
			values.put("dest_pinyin", "hb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "黄冈");
			values.put("dest_pinyin", "hg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "黄岩");
			values.put("dest_pinyin", "hy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "回龙");
			values.put("dest_pinyin", "hl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "会昌");
			values.put("dest_pinyin", "hc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "惠东");
			values.put("dest_pinyin", "hd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "惠来");
			values.put("dest_pinyin", "hl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "惠阳");
			values.put("dest_pinyin", "hy");
			db.insert("dest_table", null, values);

			// 杭州, 化州 and 惠州 share hz. Searching hz returns exactly these three, since no other
			// code contains that pair.
			values.put("dest_name", "惠州");
			values.put("dest_pinyin", "hz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "吉安");
			values.put("dest_pinyin", "ja");
			db.insert("dest_table", null, values);

			values.put("dest_name", "嘉兴");
			values.put("dest_pinyin", "jx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "甲子");
			values.put("dest_pinyin", "jz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "江华");
			values.put("dest_pinyin", "jh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "江门");
			values.put("dest_pinyin", "jm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "江永");
			values.put("dest_pinyin", "jy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "蕉岭");
			values.put("dest_pinyin", "jl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "揭东");
			values.put("dest_pinyin", "jd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "揭西");
			values.put("dest_pinyin", "jx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "揭阳");
			values.put("dest_pinyin", "jy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "碣石");
			values.put("dest_pinyin", "js");
			db.insert("dest_table", null, values);

			values.put("dest_name", "金湖");
			values.put("dest_pinyin", "jh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "金利");
			values.put("dest_pinyin", "jl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "金田");
			values.put("dest_pinyin", "jt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "津市");
			values.put("dest_pinyin", "js");
			db.insert("dest_table", null, values);

			values.put("dest_name", "晋江");
			values.put("dest_pinyin", "jj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "京山");
			values.put("dest_pinyin", "js");
			db.insert("dest_table", null, values);

			values.put("dest_name", "荆门");
			values.put("dest_pinyin", "jm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "迳口");
			values.put("dest_pinyin", "jk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "靖西");
			values.put("dest_pinyin", "jx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "九江");
			values.put("dest_pinyin", "jj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "开平");
			values.put("dest_pinyin", "kp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "开县");
			values.put("dest_pinyin", "kx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "凯里");
			values.put("dest_pinyin", "kl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "昆明");
			values.put("dest_pinyin", "km");
			db.insert("dest_table", null, values);

			values.put("dest_name", "来宾");
			values.put("dest_pinyin", "lb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "来凤");
			values.put("dest_pinyin", "lf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "蓝山");
			values.put("dest_pinyin", "ls");
			db.insert("dest_table", null, values);

			values.put("dest_name", "阆中");
			values.put("dest_pinyin", "lz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "乐清");
			values.put("dest_pinyin", "lq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "雷山");
			values.put("dest_pinyin", "ls");
			db.insert("dest_table", null, values);

			values.put("dest_name", "雷州");
			values.put("dest_pinyin", "lz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "耒阳");
			values.put("dest_pinyin", "ly");
			db.insert("dest_table", null, values);

			values.put("dest_name", "冷水");
			values.put("dest_pinyin", "ls");
			db.insert("dest_table", null, values);

			values.put("dest_name", "黎川");
			values.put("dest_pinyin", "lc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "黎塘");
			values.put("dest_pinyin", "lt");
			db.insert("dest_table", null, values);

			// ls is the largest tie of two letters together with ss. 蓝山, 雷山, 冷水, 丽水, 连山, 灵山 and 龙山
			// all use it, so searching ls returns seven rows.
			values.put("dest_name", "丽水");
			values.put("dest_pinyin", "ls");
			db.insert("dest_table", null, values);

			values.put("dest_name", "荔城");
			values.put("dest_pinyin", "lc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "荔浦");
			values.put("dest_pinyin", "lp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "连南");
			values.put("dest_pinyin", "ln");
			db.insert("dest_table", null, values);

			values.put("dest_name", "连平");
			values.put("dest_pinyin", "lp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "连山");
			values.put("dest_pinyin", "ls");
			db.insert("dest_table", null, values);

			values.put("dest_name", "连滩");
			values.put("dest_pinyin", "lt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "连州");
			values.put("dest_pinyin", "lz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "莲花");
			values.put("dest_pinyin", "lh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "莲塘");
			values.put("dest_pinyin", "lt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "联安");
			values.put("dest_pinyin", "la");
			db.insert("dest_table", null, values);

			values.put("dest_name", "廉江");
			values.put("dest_pinyin", "lj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "两英");
			values.put("dest_pinyin", "ly");
			db.insert("dest_table", null, values);

			values.put("dest_name", "临武");
			values.put("dest_pinyin", "lw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "临沂");
			values.put("dest_pinyin", "ly");
			db.insert("dest_table", null, values);

			values.put("dest_name", "灵山");
			values.put("dest_pinyin", "ls");
			db.insert("dest_table", null, values);

			values.put("dest_name", "岭南");
			values.put("dest_pinyin", "ln");
			db.insert("dest_table", null, values);

			values.put("dest_name", "零陵");
			values.put("dest_pinyin", "ll");
			db.insert("dest_table", null, values);

			values.put("dest_name", "柳州");
			values.put("dest_pinyin", "lz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙川");
			values.put("dest_pinyin", "lc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙岗");
			values.put("dest_pinyin", "lg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙港");
			values.put("dest_pinyin", "lg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙华");
			values.put("dest_pinyin", "lh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙江");
			values.put("dest_pinyin", "lj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙门");
			values.put("dest_pinyin", "lm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙南");
			values.put("dest_pinyin", "ln");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙泉");
			values.put("dest_pinyin", "lq");
			db.insert("dest_table", null, values);

			// Searching with a Chinese character matches through dest_name. Key 龙 returns the
			// eleven names that begin with 龙 plus 回龙 and 石龙, ordered by code: hl first, then lc
			// through lz, then sl.
			values.put("dest_name", "龙山");
			values.put("dest_pinyin", "ls");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙岩");
			values.put("dest_pinyin", "ly");
			db.insert("dest_table", null, values);

			values.put("dest_name", "龙州");
			values.put("dest_pinyin", "lz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "隆安");
			values.put("dest_pinyin", "la");
			db.insert("dest_table", null, values);

			values.put("dest_name", "隆回");
			values.put("dest_pinyin", "lh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "隆林");
			values.put("dest_pinyin", "ll");
			db.insert("dest_table", null, values);

			values.put("dest_name", "娄底");
			values.put("dest_pinyin", "ld");
			db.insert("dest_table", null, values);

			values.put("dest_name", "陆川");
			values.put("dest_pinyin", "lc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "陆丰");
			values.put("dest_pinyin", "lf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "陆河");
			values.put("dest_pinyin", "lh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "鹿寨");
			values.put("dest_pinyin", "lz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "罗城");
			values.put("dest_pinyin", "lc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "罗定");
			values.put("dest_pinyin", "ld");
			db.insert("dest_table", null, values);

			values.put("dest_name", "罗湖");
			values.put("dest_pinyin", "lh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "罗镜");
			values.put("dest_pinyin", "lj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "罗源");
			values.put("dest_pinyin", "ly");
			db.insert("dest_table", null, values);

			values.put("dest_name", "茂名");
			values.put("dest_pinyin", "mm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "茂芝");
			values.put("dest_pinyin", "mz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "梅城");
			values.put("dest_pinyin", "mc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "梅州");
			values.put("dest_pinyin", "mz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "蒙山");
			values.put("dest_pinyin", "ms");
			db.insert("dest_table", null, values);

			values.put("dest_name", "民安");
			values.put("dest_pinyin", "ma");
			db.insert("dest_table", null, values);

			values.put("dest_name", "那坡");
			values.put("dest_pinyin", "np");
			db.insert("dest_table", null, values);

			values.put("dest_name", "那琴");
			values.put("dest_pinyin", "nq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "纳溪");
			values.put("dest_pinyin", "nx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南昌");
			values.put("dest_pinyin", "nc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南冲");
			values.put("dest_pinyin", "nc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南丹");
			values.put("dest_pinyin", "nd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南丰");
			values.put("dest_pinyin", "nf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南京");
			values.put("dest_pinyin", "nj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南康");
			values.put("dest_pinyin", "nk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南朗");
			values.put("dest_pinyin", "nl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南宁");
			values.put("dest_pinyin", "nn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南平");
			values.put("dest_pinyin", "np");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南山");
			values.put("dest_pinyin", "ns");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南水");
			values.put("dest_pinyin", "ns");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南通");
			values.put("dest_pinyin", "nt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南头");
			values.put("dest_pinyin", "nt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南溪");
			values.put("dest_pinyin", "nx");
			db.insert("dest_table", null, values);

			// 纳溪, 南溪, 南县, 南雄 and 南浔 all use nx. Searching nx returns five rows, while searching 南
			// returns every name that contains that character.
			values.put("dest_name", "南县");
			values.put("dest_pinyin", "nx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南雄");
			values.put("dest_pinyin", "nx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南浔");
			values.put("dest_pinyin", "nx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "南阳");
			values.put("dest_pinyin", "ny");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宁波");
			values.put("dest_pinyin", "nb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宁德");
			values.put("dest_pinyin", "nd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宁都");
			values.put("dest_pinyin", "nd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宁化");
			values.put("dest_pinyin", "nh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宁明");
			values.put("dest_pinyin", "nm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宁远");
			values.put("dest_pinyin", "ny");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平定");
			values.put("dest_pinyin", "pd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平果");
			values.put("dest_pinyin", "pg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平湖");
			values.put("dest_pinyin", "ph");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平乐");
			values.put("dest_pinyin", "pl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平南");
			values.put("dest_pinyin", "pn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平沙");
			values.put("dest_pinyin", "ps");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平阳");
			values.put("dest_pinyin", "py");
			db.insert("dest_table", null, values);

			values.put("dest_name", "平远");
			values.put("dest_pinyin", "py");
			db.insert("dest_table", null, values);

			values.put("dest_name", "凭祥");
			values.put("dest_pinyin", "px");
			db.insert("dest_table", null, values);

			values.put("dest_name", "坪山");
			values.put("dest_pinyin", "ps");
			db.insert("dest_table", null, values);

			values.put("dest_name", "萍乡");
			values.put("dest_pinyin", "px");
			db.insert("dest_table", null, values);

			values.put("dest_name", "鄱阳");
			values.put("dest_pinyin", "py");
			db.insert("dest_table", null, values);

			values.put("dest_name", "莆田");
			values.put("dest_pinyin", "pt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "浦北");
			values.put("dest_pinyin", "pb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "普宁");
			values.put("dest_pinyin", "pn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "祁阳");
			values.put("dest_pinyin", "qy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "岐关");
			values.put("dest_pinyin", "qg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "启东");
			values.put("dest_pinyin", "qd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "千官");
			values.put("dest_pinyin", "qg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "桥头");
			values.put("dest_pinyin", "qt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "钦州");
			values.put("dest_pinyin", "qz");
			db.insert("dest_table", null, values);

			// 启东 and 青岛 share qd. Searching qd returns both, while searching 青 matches only 青岛 and
			// 青塘 by name.
			values.put("dest_name", "青岛");
			values.put("dest_pinyin", "qd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "青塘");
			values.put("dest_pinyin", "qt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "清溪");
			values.put("dest_pinyin", "qx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "清新");
			values.put("dest_pinyin", "qx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "清远");
			values.put("dest_pinyin", "qy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "琼海");
			values.put("dest_pinyin", "qh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "全南");
			values.put("dest_pinyin", "qn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "全州");
			values.put("dest_pinyin", "qz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "泉州");
			values.put("dest_pinyin", "qz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "饶平");
			values.put("dest_pinyin", "rp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "仁化");
			values.put("dest_pinyin", "rh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "容桂");
			values.put("dest_pinyin", "rg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "容奇");
			values.put("dest_pinyin", "rq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "容县");
			values.put("dest_pinyin", "rx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "融水");
			values.put("dest_pinyin", "rs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "汝城");
			values.put("dest_pinyin", "rc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "乳源");
			values.put("dest_pinyin", "ry");
			db.insert("dest_table", null, values);

			values.put("dest_name", "瑞安");
			values.put("dest_pinyin", "ra");
			db.insert("dest_table", null, values);

			values.put("dest_name", "瑞金");
			values.put("dest_pinyin", "rj");
			db.insert("dest_table", null, values);

			// This block sits at the head of the s places, but sz is the highest s code. 深圳
			// therefore comes last among the s rows in getAllCities, tied with 三灶, 沙子 and 水寨;
			// searching sz returns those four.
			values.put("dest_name", "深圳");
			values.put("dest_pinyin", "sz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "三江");
			values.put("dest_pinyin", "sj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "三门");
			values.put("dest_pinyin", "sm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "三水");
			values.put("dest_pinyin", "ss");
			db.insert("dest_table", null, values);

			values.put("dest_name", "三乡");
			values.put("dest_pinyin", "sx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "三亚");
			values.put("dest_pinyin", "sy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "三灶");
			values.put("dest_pinyin", "sz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙井");
			values.put("dest_pinyin", "sj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙口");
			values.put("dest_pinyin", "sk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙琅");
			values.put("dest_pinyin", "sl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙坪");
			values.put("dest_pinyin", "sp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙浦");
			values.put("dest_pinyin", "sp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙市");
			values.put("dest_pinyin", "ss");
			db.insert("dest_table", null, values);

			// st is shared by 沙田, 沙头, 汕头, 石滩, 石潭 and 水腾. Searching st returns six rows.
			values.put("dest_name", "沙田");
			values.put("dest_pinyin", "st");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙头");
			values.put("dest_pinyin", "st");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙县");
			values.put("dest_pinyin", "sx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沙子");
			values.put("dest_pinyin", "sz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "山咀");
			values.put("dest_pinyin", "sj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "汕头");
			values.put("dest_pinyin", "st");
			db.insert("dest_table", null, values);

			values.put("dest_name", "汕尾");
			values.put("dest_pinyin", "sw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "上海");
			values.put("dest_pinyin", "sh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "上杭");
			values.put("dest_pinyin", "sh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "上林");
			values.put("dest_pinyin", "sl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "上帅");
			values.put("dest_pinyin", "ss");
			db.insert("dest_table", null, values);

			values.put("dest_name", "上思");
			values.put("dest_pinyin", "ss");
			db.insert("dest_table", null, values);

			values.put("dest_name", "上犹");
			values.put("dest_pinyin", "sy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "上虞");
			values.put("dest_pinyin", "sy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "韶关");
			values.put("dest_pinyin", "sg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "邵东");
			values.put("dest_pinyin", "sd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "邵武");
			values.put("dest_pinyin", "sw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "邵阳");
			values.put("dest_pinyin", "sy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "绍兴");
			values.put("dest_pinyin", "sx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "蛇口");
			values.put("dest_pinyin", "sk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石城");
			values.put("dest_pinyin", "sc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石角");
			values.put("dest_pinyin", "sj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石啃");
			values.put("dest_pinyin", "sk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石龙");
			values.put("dest_pinyin", "sl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石排");
			values.put("dest_pinyin", "sp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石岐");
			values.put("dest_pinyin", "sq");
			db.insert("dest_table", null, values);

			// 三水, 沙市, 上帅, 上思, 石狮, 石首 and 宿松 all use ss. Searching s matches every code that
			// contains s, which covers far more rows than these seven.
			values.put("dest_name", "石狮");
			values.put("dest_pinyin", "ss");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石首");
			values.put("dest_pinyin", "ss");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石滩");
			values.put("dest_pinyin", "st");
			db.insert("dest_table", null, values);

			values.put("dest_name", "石潭");
			values.put("dest_pinyin", "st");
			db.insert("dest_table", null, values);

			values.put("dest_name", "始兴");
			values.put("dest_pinyin", "sx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "市桥");
			values.put("dest_pinyin", "sq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "寿宁");
			values.put("dest_pinyin", "sn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "沭阳");
			values.put("dest_pinyin", "sy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "水边");
			values.put("dest_pinyin", "sb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "水腾");
			values.put("dest_pinyin", "st");
			db.insert("dest_table", null, values);

			values.put("dest_name", "水寨");
			values.put("dest_pinyin", "sz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "顺德");
			values.put("dest_pinyin", "sd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "四会");
			values.put("dest_pinyin", "sh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "四九");
			values.put("dest_pinyin", "sj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "松溪");
			values.put("dest_pinyin", "sx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "松源");
			values.put("dest_pinyin", "sy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宿松");
			values.put("dest_pinyin", "ss");
			db.insert("dest_table", null, values);

			values.put("dest_name", "遂川");
			values.put("dest_pinyin", "sc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "遂溪");
			values.put("dest_pinyin", "sx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "台山");
			values.put("dest_pinyin", "ts");
			db.insert("dest_table", null, values);

			values.put("dest_name", "太平");
			values.put("dest_pinyin", "tp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "太原");
			values.put("dest_pinyin", "ty");
			db.insert("dest_table", null, values);

			values.put("dest_name", "泰宁");
			values.put("dest_pinyin", "tn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "坦洲");
			values.put("dest_pinyin", "tz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "炭步");
			values.put("dest_pinyin", "tb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "唐江");
			values.put("dest_pinyin", "tj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "塘厦");
			values.put("dest_pinyin", "tx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "藤县");
			values.put("dest_pinyin", "tx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "天等");
			values.put("dest_pinyin", "td");
			db.insert("dest_table", null, values);

			values.put("dest_name", "天门");
			values.put("dest_pinyin", "tm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "天台");
			values.put("dest_pinyin", "tt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "天堂");
			values.put("dest_pinyin", "tt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "田东");
			values.put("dest_pinyin", "td");
			db.insert("dest_table", null, values);

			values.put("dest_name", "田林");
			values.put("dest_pinyin", "tl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "田阳");
			values.put("dest_pinyin", "ty");
			db.insert("dest_table", null, values);

			values.put("dest_name", "通城");
			values.put("dest_pinyin", "tc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "通大");
			values.put("dest_pinyin", "td");
			db.insert("dest_table", null, values);

			values.put("dest_name", "铜鼓");
			values.put("dest_pinyin", "tg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "温岭");
			values.put("dest_pinyin", "wl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "温州");
			values.put("dest_pinyin", "wz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "文成");
			values.put("dest_pinyin", "wc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "文山");
			values.put("dest_pinyin", "ws");
			db.insert("dest_table", null, values);

			values.put("dest_name", "汶村");
			values.put("dest_pinyin", "wc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "翁源");
			values.put("dest_pinyin", "wy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "无锡");
			values.put("dest_pinyin", "wx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "吴川");
			values.put("dest_pinyin", "wc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "芜湖");
			values.put("dest_pinyin", "wh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "梧州");
			values.put("dest_pinyin", "wz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "五华");
			values.put("dest_pinyin", "wh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "武冈");
			values.put("dest_pinyin", "wg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "武鸣");
			values.put("dest_pinyin", "wm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "武宣");
			values.put("dest_pinyin", "wx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "武夷");
			values.put("dest_pinyin", "wy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "西安");
			values.put("dest_pinyin", "xa");
			db.insert("dest_table", null, values);

			values.put("dest_name", "西林");
			values.put("dest_pinyin", "xl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "西南");
			values.put("dest_pinyin", "xn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "西牛");
			values.put("dest_pinyin", "xn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "西埔");
			values.put("dest_pinyin", "xp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "西樵");
			values.put("dest_pinyin", "xq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "霞浦");
			values.put("dest_pinyin", "xp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "霞山");
			values.put("dest_pinyin", "xs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "厦门");
			values.put("dest_pinyin", "xm");
			db.insert("dest_table", null, values);

			values.put("dest_name", "仙居");
			values.put("dest_pinyin", "xj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "仙游");
			values.put("dest_pinyin", "xy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "蚬岗");
			values.put("dest_pinyin", "xg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "香洲");
			values.put("dest_pinyin", "xz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "象山");
			values.put("dest_pinyin", "xs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "象州");
			values.put("dest_pinyin", "xz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "小江");
			values.put("dest_pinyin", "xj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "小榄");
			values.put("dest_pinyin", "xl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "小塘");
			values.put("dest_pinyin", "xt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "忻城");
			values.put("dest_pinyin", "xc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新白");
			values.put("dest_pinyin", "xb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新蔡");
			values.put("dest_pinyin", "xc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新丰");
			values.put("dest_pinyin", "xf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新干");
			values.put("dest_pinyin", "xg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新会");
			values.put("dest_pinyin", "xh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新宁");
			values.put("dest_pinyin", "xn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新桥");
			values.put("dest_pinyin", "xq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新塘");
			values.put("dest_pinyin", "xt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新田");
			values.put("dest_pinyin", "xt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "新兴");
			values.put("dest_pinyin", "xx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "信都");
			values.put("dest_pinyin", "xd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "信丰");
			values.put("dest_pinyin", "xf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "信宜");
			values.put("dest_pinyin", "xy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "兴安");
			values.put("dest_pinyin", "xa");
			db.insert("dest_table", null, values);

			values.put("dest_name", "兴宁");
			values.put("dest_pinyin", "xn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "兴义");
			values.put("dest_pinyin", "xy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "杏坛");
			values.put("dest_pinyin", "xt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "徐州");
			values.put("dest_pinyin", "xz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宣恩");
			values.put("dest_pinyin", "xe");
			db.insert("dest_table", null, values);

			values.put("dest_name", "寻乌");
			values.put("dest_pinyin", "xw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "岩背");
			values.put("dest_pinyin", "yb");
			db.insert("dest_table", null, values);

			values.put("dest_name", "炎陵");
			values.put("dest_pinyin", "yl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "盐城");
			values.put("dest_pinyin", "yc");
			db.insert("dest_table", null, values);

			// yc is shared by 盐城, 阳春, 宜昌, 宜春, 永川 and 运城. Searching yc returns six rows.
			values.put("dest_name", "阳春");
			values.put("dest_pinyin", "yc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "阳江");
			values.put("dest_pinyin", "yj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "阳山");
			values.put("dest_pinyin", "ys");
			db.insert("dest_table", null, values);

			values.put("dest_name", "阳朔");
			values.put("dest_pinyin", "ys");
			db.insert("dest_table", null, values);

			values.put("dest_name", "阳西");
			values.put("dest_pinyin", "yx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "仪陇");
			values.put("dest_pinyin", "yl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宜昌");
			values.put("dest_pinyin", "yc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宜春");
			values.put("dest_pinyin", "yc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宜都");
			values.put("dest_pinyin", "yd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "宜州");
			values.put("dest_pinyin", "yz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "义乌");
			values.put("dest_pinyin", "yw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "益阳");
			values.put("dest_pinyin", "yy");
			db.insert("dest_table", null, values);

			values.put("dest_name", "英德");
			values.put("dest_pinyin", "yd");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永川");
			values.put("dest_pinyin", "yc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永汉");
			values.put("dest_pinyin", "yh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永和");
			values.put("dest_pinyin", "yh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永嘉");
			values.put("dest_pinyin", "yj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永康");
			values.put("dest_pinyin", "yk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永泰");
			values.put("dest_pinyin", "yt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永新");
			values.put("dest_pinyin", "yx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "永州");
			values.put("dest_pinyin", "yz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "攸县");
			values.put("dest_pinyin", "yx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "于都");
			values.put("dest_pinyin", "yd");
			db.insert("dest_table", null, values);

			// 义乌 and 渔湾 use yw. Searching yw also matches 大亚湾 through the end of its code dyw, so
			// the result is dyw, yw, yw in that order.
			values.put("dest_name", "渔湾");
			values.put("dest_pinyin", "yw");
			db.insert("dest_table", null, values);

			values.put("dest_name", "禹州");
			values.put("dest_pinyin", "yz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "玉林");
			values.put("dest_pinyin", "yl");
			db.insert("dest_table", null, values);

			values.put("dest_name", "郁南");
			values.put("dest_pinyin", "yn");
			db.insert("dest_table", null, values);

			values.put("dest_name", "源潭");
			values.put("dest_pinyin", "yt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "云浮");
			values.put("dest_pinyin", "yf");
			db.insert("dest_table", null, values);

			values.put("dest_name", "运城");
			values.put("dest_pinyin", "yc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "增城");
			values.put("dest_pinyin", "zc");
			db.insert("dest_table", null, values);

			values.put("dest_name", "闸坡");
			values.put("dest_pinyin", "zp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "寨岗");
			values.put("dest_pinyin", "zg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "湛江");
			values.put("dest_pinyin", "zj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "张黄");
			values.put("dest_pinyin", "zh");
			db.insert("dest_table", null, values);

			// zjg sorts after the zj rows 湛江, 镇江 and 紫金 and before zk (周口). Searching jg returns
			// only this row, matched in the middle of its code.
			values.put("dest_name", "张家港");
			values.put("dest_pinyin", "zjg");
			db.insert("dest_table", null, values);

			values.put("dest_name", "漳州");
			values.put("dest_pinyin", "zz");
			db.insert("dest_table", null, values);

			// zmt sorts between zk (周口) and zn (周宁), because the second letter already decides the
			// order before length matters.
			values.put("dest_name", "樟木头");
			values.put("dest_pinyin", "zmt");
			db.insert("dest_table", null, values);

			values.put("dest_name", "昭平");
			values.put("dest_pinyin", "zp");
			db.insert("dest_table", null, values);

			values.put("dest_name", "肇庆");
			values.put("dest_pinyin", "zq");
			db.insert("dest_table", null, values);

			values.put("dest_name", "镇江");
			values.put("dest_pinyin", "zj");
			db.insert("dest_table", null, values);

			values.put("dest_name", "正安");
			values.put("dest_pinyin", "za");
			db.insert("dest_table", null, values);

			values.put("dest_name", "郑州");
			values.put("dest_pinyin", "zz");
			db.insert("dest_table", null, values);

			values.put("dest_name", "中山");
			values.put("dest_pinyin", "zs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "忠信");
			values.put("dest_pinyin", "zx");
			db.insert("dest_table", null, values);

			values.put("dest_name", "钟山");
			values.put("dest_pinyin", "zs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "周口");
			values.put("dest_pinyin", "zk");
			db.insert("dest_table", null, values);

			values.put("dest_name", "周宁");
			values.put("dest_pinyin", "zn");
			db.insert("dest_table", null, values);

			// 张黄 and 珠海 share zh. Searching zh returns both.
			values.put("dest_name", "珠海");
			values.put("dest_pinyin", "zh");
			db.insert("dest_table", null, values);

			values.put("dest_name", "珠山");
			values.put("dest_pinyin", "zs");
			db.insert("dest_table", null, values);

			values.put("dest_name", "紫金");
			values.put("dest_pinyin", "zj");
			db.insert("dest_table", null, values);

			// Closes the database handle and then the helper, so no connection stays open after
			// seeding. Both steps sit inside the try, so an exception from any earlier statement
			// skips them.
			db.close();
			helper.close();
		} catch (Exception e) {
			// The exception is printed and dropped, and the caller receives no signal. Rows
			// inserted before the failure stay in the table, because each was committed on its
			// own.
			e.printStackTrace();
		}
	}

	/**
	 * 返回所有数据的列表
	 * 
	 * @return 按拼音排序的城市列表，出错时为null
	 */
	public final List<EndCity> getAllCities() {
		// Declared before the try so the cleanup calls at the end of the try can reach both
		// values.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// Starts with room for one element and grows as rows are added. A table with no rows gives
		// this empty list, not null.
		List<EndCity> cities = new ArrayList<EndCity>(1);
		try {
			// Only reads are needed, so the readable database is enough. It comes from the same
			// shared helper that insertCities and clearCities use.
			db = helper.getReadableDatabase();
			// Selects every column of every row. Ascending dest_pinyin puts ah (安化) first and zz
			// (漳州, 郑州) last among the codes insertCities writes, with no defined order among rows
			// that share a code.
			cursor = db.rawQuery(
					"SELECT * FROM dest_table ORDER BY dest_pinyin ASC", null);
			// getCount gives the number of result rows. Walking positions 0 to n−1 adds rows in
			// cursor order, so the list keeps the order the query produced.
			int n = cursor.getCount();
			for (int i = 0; i < n; i++) {
				// moveToPosition returns false only for a position outside 0 to n−1, which this
				// loop never asks for. A false result would simply skip that row rather than end
				// the loop.
				if (cursor.moveToPosition(i)) {
					EndCity city = new EndCity();
					// getColumnIndex returns -1 when the named column is missing from the result.
					// getString(-1) then throws, and the catch below turns the whole result into
					// null.
					city.cityName = cursor.getString(cursor
							.getColumnIndex("dest_name"));
					city.cityPinyin = cursor
							.getString(cursor
									.getColumnIndex("dest_pinyin"));
					// Each row gets its own new EndCity, so the list never holds the same object
					// twice, even when two rows share both name and code.
					cities.add(city);
				}
			}
			// Closes the cursor first, then the database, then the helper, releasing each resource
			// before the thing it came from. These calls only run when every row was read without
			// an exception.
			cursor.close();
			db.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Throws away any rows already gathered. Any failure, even after some rows were read,
			// makes the method return null, so callers must check for null before they iterate.
			cities = null;
		}

		// On success this is the sorted list, possibly empty. On failure it is null.
		return cities;
	}

	/**
	 * 该方法用于关键字查找符合要求的城市
	 * 
	 * @param key 关键字
	 * @return 返回一个符合条件的城市列表
	 */
	public final ArrayList<EndCity> searchCities(String key) {
		// Only the cursor is declared before the try. The database handle is local to the try
		// block.
		Cursor cursor = null;
		// Same starting capacity as in getAllCities. This list is the return value on every path,
		// so this method never returns null.
		ArrayList<EndCity> cities = new ArrayList<EndCity>(1);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Both placeholders receive key wrapped in %, so LIKE matches key anywhere in the code
			// or in the name, and a row that matches both is still returned once. Binding through
			// ? passes key as a value rather than as SQL text, but % and _ inside key still act as
			// LIKE wildcards. An empty key becomes %% and matches every row whose name or code is
			// not null, and a null key is joined into the text %null%.
			cursor = db.rawQuery("SELECT * FROM dest_table WHERE "
					+ "dest_pinyin like ? or dest_name like ? "
					+ "ORDER BY dest_pinyin ASC", new String[] {
					"%" + key + "%", "%" + key + "%" });
			// The count covers only matching rows. For key gz it is five: 广州, 赣州, 高州, 古镇 and 桂洲.
			int n = cursor.getCount();
			for (int i = 0; i < n; i++) {
				if (cursor.moveToPosition(i)) {
					// Same mapping as in getAllCities, so both readers build identical EndCity
					// objects for the same row.
					EndCity city = new EndCity();
					city.cityName = cursor.getString(cursor
							.getColumnIndex("dest_name"));
					city.cityPinyin = cursor
							.getString(cursor
									.getColumnIndex("dest_pinyin"));
					cities.add(city);
				}
			}
			// Closing the helper also closes the database it handed out. The next call to any
			// method then opens a fresh one from the same helper.
			cursor.close();
			helper.close();
		} catch (Exception e) {
			// The exception is printed, and the rows read before it stay in the list. A caller can
			// therefore get a partial but non-null result, and an empty list does not always mean
			// nothing matched.
			e.printStackTrace();
		}
		return cities;
	}

	/** 清空所有城市列表的方法 */
	public final void clearCities() {
		// Declared before the try and assigned inside it, following the same pattern as the other
		// methods.
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// A null where clause with null arguments deletes every row of dest_table but keeps
			// the table itself. Running clearCities before insertCities leaves the table holding
			// only the rows insertCities writes.
			db.delete("dest_table", null, null);
			// The helper is closed before the handle. Both calls run only if the delete did not
			// throw.
			helper.close();
			db.close();
		} catch (Exception e) {
			// A failed delete is only printed, and the caller cannot tell whether any rows were
			// removed.
			e.printStackTrace();
		}
	}
}
