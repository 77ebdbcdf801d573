// Backend replacement for the app's server (in-memory, local): purchase. The store's courses, the
// course series and the membership types with their prices are CourseHandlers' (courses.json:
// store prices in fen, series and membership prices in yuan); what a user holds is
// BackendServer.bought and the wallet is BackendServer.balances (fen), which only a test's own
// call fills (giveBalance). WeChat Pay orders (weixinPay, userPay, coursePay) are kept here and
// answered with the parameters the app hands to WeChat's PayReq; WeChat never reports back to
// this server, so an order counts as paid only when the user holds its product (which only a
// test's own call, markBought, gives): the pay checks (userPayCheck, coursePaySuccess) answer
// unpaid otherwise, and a wallet recharge is never paid. A store course bought with the balance
// (coursePayBalance) is held at once; it and every order found paid go into the purchase records.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class PayHandlers {

	/** The app id the app registers with WeChat and the merchant. */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String MERCHANT_ID = "YOUR_WECHAT_MCH_ID";

	/** Recharge products: "android_" and the amount in yuan. */
	private static final String RECHARGE_PREFIX = "android_";

	private final BackendServer s;
	private final CourseHandlers courses;
	private final SecureRandom random = new SecureRandom();

	/** out_trade_no -> order: user_id, product ("course_type:id", "user_type:id", "course:id" or
	 *  "recharge:android_6"), title, fee (fen), paid (set once a check found it paid). */
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

	/** user id -> purchases, oldest first: title, fee (fen), pay_type ("0" WeChat, "1" balance), create_time. */
	private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();

	private int lastOrder;

	private PayHandlers(BackendServer s, CourseHandlers courses) {
		this.s = s;
		this.courses = courses;
	}

	static void register(BackendServer s, CourseHandlers courses) {
		PayHandlers h = new PayHandlers(s, courses);
		s.actions.put("courseStoreList", h::courseStoreList);
		s.actions.put("userTypeList", h::userTypeList);
		s.actions.put("weixinPay", h::weixinPay);
		s.actions.put("userPay", h::userPay);
		s.actions.put("coursePay", h::coursePay);
		s.actions.put("userPayCheck", h::userPayCheck);
		s.actions.put("coursePaySuccess", h::coursePaySuccess);
		s.actions.put("coursePayBalance", h::coursePayBalance);
		s.actions.put("userBalance", h::userBalance);
		s.actions.put("courseConsumptionRecord", h::courseConsumptionRecord);
	}

	// ---- store and membership types ----

	/** {p, row}: page p of the store's courses, row a page (20 when not given), each with how many hold it. */
	private JSONObject courseStoreList(JSONObject req) throws JSONException {
		int row = Math.max(1, req.optInt("row", 20));
		int from = (Math.max(1, req.optInt("p", 1)) - 1) * row;
		List<JSONObject> all = courses.all("courses");
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + row); i++) {
			JSONObject course = all.get(i);
			JSONObject item = new JSONObject();
			for (String key : new String[]{"id", "title", "cover", "price", "member_price", "promotion_price", "teacher"}) {
				item.put(key, course.optString(key));
			}
			list.put(item.put("play_num", String.valueOf(holders("course:" + course.getString("id")))));
		}
		return BackendServer.ok(list);
	}

	/** {user_id}: the membership types. */
	private JSONObject userTypeList(JSONObject req) throws JSONException {
		return BackendServer.ok(new JSONArray(courses.all("usertype")));
	}

	// ---- WeChat Pay orders ----

	/** {user_id, product_type "course_type" or "user_type", product_id}: an order for a series or a membership. */
	private JSONObject weixinPay(JSONObject req) throws JSONException {
		String type = req.optString("product_type");
		String id = req.optString("product_id");
		JSONObject product = "course_type".equals(type) ? courses.find("series", id)
				: "user_type".equals(type) ? courses.find("usertype", id) : null;
		if (product == null) {
			return BackendServer.fail("1", "没有该商品");
		}
		return order(req.optString("user_id"), type + ":" + id, product.optString("title"), yuanToFen(product.optString("price")));
	}

	/** {user_type_id, user_id}: an order for a membership. */
	private JSONObject userPay(JSONObject req) throws JSONException {
		JSONObject type = courses.find("usertype", req.optString("user_type_id"));
		if (type == null) {
			return BackendServer.fail("1", "没有该会员类别");
		}
		return order(req.optString("user_id"), "user_type:" + type.getString("id"), type.optString("title"),
				yuanToFen(type.optString("price")));
	}

	/**
	 * {course_id, user_id, fee, course_name, state}: state "1" an order recharging the wallet by
	 * the product course_id (android_6, android_68, ...), otherwise an order for a store course at
	 * its price.
	 */
	private JSONObject coursePay(JSONObject req) throws JSONException {
		String id = req.optString("course_id");
		if ("1".equals(req.optString("state"))) {
			long yuan;
			try {
				yuan = id.startsWith(RECHARGE_PREFIX) ? Long.parseLong(id.substring(RECHARGE_PREFIX.length())) : 0;
			} catch (NumberFormatException e) {
				yuan = 0;
			}
			if (yuan <= 0) {
				return BackendServer.fail("1", "没有该充值项");
			}
			return order(req.optString("user_id"), "recharge:" + id, "余额充值", yuan * 100);
		}
		JSONObject course = courses.find("courses", id);
		if (course == null) {
			return BackendServer.fail("1", "没有该课程");
		}
		return order(req.optString("user_id"), "course:" + id, course.optString("title"), Long.parseLong(course.getString("price")));
	}

	private JSONObject order(String userId, String product, String title, long fee) throws JSONException {
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "请先登录");
		}
		if (fee <= 0) {
			return BackendServer.fail("2", "该商品无需购买");
		}
		if (held(userId, product)) {
			return BackendServer.fail("3", "您已购买");
		}
		String outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + (++lastOrder);
		orders.put(outTradeNo, new JSONObject().put("user_id", userId).put("product", product).put("title", title)
				.put("fee", fee).put("paid", false));
		// The parameters the app hands to WeChat's PayReq; unsigned, as nothing here checks a sign.
		JSONObject parameters = new JSONObject().put("appid", APP_ID).put("partnerid", MERCHANT_ID)
				.put("prepayid", "wx" + outTradeNo).put("package", "Sign=WXPay")
				.put("noncestr", Long.toHexString(random.nextLong()))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "");
		return BackendServer.ok(new JSONObject().put("appApiParameters", parameters).put("out_trade_no", outTradeNo));
	}

	/** {user_id, type, out_trade_no, user_type_id, state}: data{trade_state} "SUCCESS" or "NOTPAY". */
	private JSONObject userPayCheck(JSONObject req) throws JSONException {
		JSONObject order = orderOf(req);
		if (order == null) {
			return BackendServer.fail("1", "没有该订单");
		}
		return BackendServer.ok(new JSONObject().put("out_trade_no", req.optString("out_trade_no"))
				.put("trade_state", paid(order) ? "SUCCESS" : "NOTPAY"));
	}

	/** {course_id, user_id, type, out_trade_no, state}: result "0" when the order is paid. */
	private JSONObject coursePaySuccess(JSONObject req) throws JSONException {
		JSONObject order = orderOf(req);
		if (order == null || !order.getString("product").endsWith(":" + req.optString("course_id"))) {
			return BackendServer.fail("1", "没有该订单");
		}
		if (!paid(order)) {
			return BackendServer.fail("2", "订单未支付");
		}
		return BackendServer.ok(new JSONObject().put("course_id", req.optString("course_id")));
	}

	/** The order out_trade_no of the request's user, or null. */
	private JSONObject orderOf(JSONObject req) {
		JSONObject order = orders.get(req.optString("out_trade_no"));
		return order != null && order.optString("user_id").equals(req.optString("user_id")) ? order : null;
	}

	/** Whether the user holds the order's product; the first time it does, the purchase is recorded. */
	private boolean paid(JSONObject order) throws JSONException {
		if (!order.getBoolean("paid") && held(order.getString("user_id"), order.getString("product"))) {
			order.put("paid", true);
			record(order.getString("user_id"), order.getString("title"), order.getLong("fee"), "0");
		}
		return order.getBoolean("paid");
	}

	// ---- wallet ----

	/** {course_id, user_id, fee, device}: buys the store course with the balance at its price. */
	private JSONObject coursePayBalance(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		JSONObject course = courses.find("courses", req.optString("course_id"));
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "请先登录");
		}
		if (course == null) {
			return BackendServer.fail("1", "没有该课程");
		}
		String product = "course:" + course.getString("id");
		if (held(userId, product)) {
			return BackendServer.fail("3", "您已购买该课程");
		}
		long price = Long.parseLong(course.getString("price"));
		long balance = balance(userId);
		if (balance < price) {
			return BackendServer.fail("2", "余额不足");
		}
		s.balances.put(userId, balance - price);
		s.markBought(userId, "course", course.getString("id"));
		record(userId, course.optString("title"), price, "1");
		return BackendServer.ok(new JSONObject().put("android_money", String.valueOf(balance - price)));
	}

	/** {user_id, device}: data{android_money}, the balance in fen. */
	private JSONObject userBalance(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "请先登录");
		}
		return BackendServer.ok(new JSONObject().put("android_money", String.valueOf(balance(userId))));
	}

	/** {user_id}: the user's purchases, newest first. */
	private JSONObject courseConsumptionRecord(JSONObject req) throws JSONException {
		List<JSONObject> mine = records.getOrDefault(req.optString("user_id"), new ArrayList<JSONObject>());
		JSONArray list = new JSONArray();
		for (int i = mine.size() - 1; i >= 0; i--) {
			list.put(mine.get(i));
		}
		return BackendServer.ok(list);
	}

	// ---- helpers ----

	private void record(String userId, String title, long fee, String payType) throws JSONException {
		records.computeIfAbsent(userId, k -> new ArrayList<JSONObject>()).add(new JSONObject().put("title", title)
				.put("fee", String.valueOf(fee)).put("pay_type", payType)
				.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())));
	}

	private long balance(String userId) {
		Long balance = s.balances.get(userId);
		return balance == null ? 0 : balance;
	}

	private boolean held(String userId, String product) {
		Set<String> held = s.bought.get(userId);
		return held != null && held.contains(product);
	}

	/** How many users hold the product. */
	private int holders(String product) {
		int n = 0;
		for (Set<String> held : s.bought.values()) {
			if (held.contains(product)) {
				n++;
			}
		}
		return n;
	}

	private static long yuanToFen(String yuan) {
		try {
			return new BigDecimal(yuan).movePointRight(2).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
