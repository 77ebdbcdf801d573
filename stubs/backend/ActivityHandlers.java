// Backend replacement for the app's server (in-memory, local): the organisers' activities and
// articles, which are also the feed's cards. An article is a record of the ActivityDetailModel
// fields (type "0" an article, else an activity; "from" its sign-up form fields; state "0" sign-up
// open, "1" closed) plus its owner's user_id, kept in BackendServer.articles; its page (the
// content as HTML) is served from the media store at its url. articleList answers both the feed's
// cards (author; likes, collections and comments from FeedHandlers) and the organiser's list.
// Sign-ups to an activity come from its web page, here the action articleApply (a test's own
// call); the organiser lists, checks in and exports them, and fetches the activity's QR code.
// Exports and QR codes are put in the media store and handed out as downloadurl.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ActivityHandlers {

	private static final int PAGE = 20;

	private final BackendServer s;
	private final FeedHandlers feed;
	/** article id -> its sign-ups {id, user_id, name, phone, headimgurl, time, is_sign, fields{}}. */
	private final Map<String, List<JSONObject>> applies = new LinkedHashMap<String, List<JSONObject>>();
	private int lastArticleId;
	private int lastFieldId;
	private int lastApplyId;
	private int lastExport;

	private ActivityHandlers(BackendServer s, FeedHandlers feed) {
		this.s = s;
		this.feed = feed;
	}

	static void register(BackendServer s, FeedHandlers feed) {
		ActivityHandlers h = new ActivityHandlers(s, feed);
		s.actions.put("articleList", h::articleList);
		s.actions.put("articleDel", h::articleDel);
		s.actions.put("articleEdit", h::articleEdit);
		s.actions.put("articleEditV3", h::articleEdit);
		s.actions.put("ArticleTails", h::articleTails);
		s.actions.put("ArticleTailsV2", h::articleTails);
		s.actions.put("articleApply", h::articleApply);
		s.actions.put("articleApplyList", h::articleApplyList);
		s.actions.put("articleApplySign", h::articleApplySign);
		s.actions.put("articleApplyState", h::articleApplyState);
		s.actions.put("articleExportV2", h::articleExport);
		s.actions.put("articleOrCode", h::articleOrCode);
		s.actions.put("articleShare", h::articleShare);
	}

	/**
	 * {save "add"|"edit", user_id, id, title, type, start_time, end_time, content, site, imgurl,
	 * is_issue, froms}: makes or changes the user's article and its page; answers data{id, url}. An
	 * activity needs both times (seconds), the end not before the start. froms (a JSON array text)
	 * adds the fields with an empty id and status "0" and takes off those with an id and status "1";
	 * without froms the form stays. A field the edit leaves out keeps its value.
	 */
	private JSONObject articleEdit(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("user_id"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		JSONObject article;
		if ("add".equals(req.optString("save"))) {
			String id = String.valueOf(++lastArticleId);
			article = new JSONObject().put("id", id).put("user_id", user.getString("user_id"))
					.put("create_by", user.optString("user_name")).put("create_time", time(now()))
					.put("url", "http://" + s.mediaDomain() + "/" + page(id)).put("state", "0").put("is_issue", "0")
					.put("enroll_num", "0").put("read_num", "0").put("share_num", "0")
					.put("tags", new JSONArray()).put("from", new JSONArray())
					.put("start_time", "0").put("end_time", "0").put("site", "").put("imgurl", "");
		} else {
			article = s.articles.get(req.optString("id"));
			if (article == null || !article.getString("user_id").equals(user.getString("user_id"))) {
				return BackendServer.fail("2", "文章不存在");
			}
			article = new JSONObject(article.toString());
		}
		for (String key : new String[] { "title", "type", "start_time", "end_time", "content", "site", "imgurl", "is_issue" }) {
			if (req.has(key) && !req.isNull(key)) {
				article.put(key, req.optString(key));
			}
		}
		if (article.optString("title").trim().isEmpty()) {
			return BackendServer.fail("3", "请填写标题");
		}
		if (!"0".equals(article.optString("type"))) {
			long start = seconds(article.optString("start_time"));
			long end = seconds(article.optString("end_time"));
			if (start <= 0 || end <= 0) {
				return BackendServer.fail("4", "请选择活动时间");
			}
			if (end < start) {
				return BackendServer.fail("5", "结束时间不能早于开始时间");
			}
		}
		if (req.has("froms")) {
			JSONArray form = article.getJSONArray("from");
			JSONArray changes = new JSONArray(req.optString("froms", "[]"));
			for (int i = 0; i < changes.length(); i++) {
				JSONObject change = changes.getJSONObject(i);
				String fieldId = change.optString("id");
				if (fieldId.isEmpty()) {
					if ("0".equals(change.optString("status")) && !change.optString("input_name").isEmpty()) {
						form.put(new JSONObject().put("id", String.valueOf(++lastFieldId))
								.put("input_name", change.optString("input_name")).put("status", "0"));
					}
				} else if ("1".equals(change.optString("status"))) {
					for (int j = 0; j < form.length(); j++) {
						if (fieldId.equals(form.getJSONObject(j).optString("id"))) {
							form.remove(j);
							break;
						}
					}
				}
			}
		}
		String html = "<html><head><title>" + article.optString("title") + "</title></head><body>"
				+ article.optString("content") + "</body></html>";
		s.media.put(page(article.getString("id")), html.getBytes(StandardCharsets.UTF_8));
		s.articles.put(article.getString("id"), article);
		return BackendServer.ok(new JSONObject().put("id", article.getString("id")).put("url", article.getString("url")));
	}

	/**
	 * {(user_id), p, is_issue}: 20 a page, newest first. With user_id, that user's articles and
	 * activities; without, only those issued (is_issue "1") to everyone. Each has the keys of the
	 * feed's cards (author, times, counts) and of the organiser's list (status, state, tip).
	 */
	private JSONObject articleList(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject article : s.articles.values()) {
			if (userId.isEmpty() ? "1".equals(article.optString("is_issue")) : userId.equals(article.getString("user_id"))) {
				mine.add(0, article);
			}
		}
		int page = Math.max(1, req.optInt("p", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
			JSONObject a = mine.get(i);
			JSONObject author = s.users.get(a.getString("user_id"));
			list.put(feed.counts(new JSONObject().put("id", a.getString("id")).put("title", a.optString("title"))
					.put("type", a.optString("type")).put("status", status(a)).put("state", a.optString("state"))
					.put("is_top", "0").put("head_url", author.optString("user_icon"))
					.put("nick_name", author.optString("user_name"))
					.put("start_time", shownTime(a.optString("start_time"))).put("end_time", shownTime(a.optString("end_time")))
					.put("site", a.optString("site")).put("imgurl", a.optString("imgurl"))
					.put("detail_url", a.optString("url")).put("create_time", a.optString("create_time"))
					.put("enroll_num", enrollNum(a)).put("read_num", a.optString("read_num"))
					.put("tip", a.optString("create_time") + " "), a.getString("id")));
		}
		return BackendServer.ok(list);
	}

	/** {user_id, id}: the owner deletes an article or activity with its sign-ups. */
	private JSONObject articleDel(JSONObject req) throws JSONException {
		JSONObject article = owned(req);
		if (article == null) {
			return BackendServer.fail("2", "文章不存在");
		}
		s.articles.remove(article.getString("id"));
		applies.remove(article.getString("id"));
		return BackendServer.ok("");
	}

	/**
	 * {user_id, id}: data = the ActivityDetailModel fields, with apply_ids the ids of its sign-ups.
	 * A reader other than the owner counts as a read.
	 */
	private JSONObject articleTails(JSONObject req) throws JSONException {
		JSONObject article = s.articles.get(req.optString("id"));
		if (article == null) {
			return BackendServer.fail("2", "文章不存在");
		}
		if (!article.getString("user_id").equals(req.optString("user_id"))) {
			article.put("read_num", String.valueOf(article.optInt("read_num") + 1));
		}
		JSONObject detail = new JSONObject(article.toString());
		detail.remove("user_id");
		JSONArray ids = new JSONArray();
		for (JSONObject apply : signUps(article)) {
			ids.put(apply.getString("id"));
		}
		return BackendServer.ok(detail.put("status", status(article)).put("enroll_num", enrollNum(article)).put("apply_ids", ids));
	}

	/**
	 * {id, user_id, name, phone, fields{input_name: value}}: a user signs up to an activity on its
	 * page. Refused for an article, while sign-up is closed, and a second time for the same user.
	 * Name and phone default to the user's own.
	 */
	private JSONObject articleApply(JSONObject req) throws JSONException {
		JSONObject article = s.articles.get(req.optString("id"));
		JSONObject user = s.users.get(req.optString("user_id"));
		if (article == null || "0".equals(article.optString("type"))) {
			return BackendServer.fail("2", "活动不存在");
		}
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (!"0".equals(article.optString("state"))) {
			return BackendServer.fail("3", "报名已关闭");
		}
		List<JSONObject> list = signUps(article);
		for (JSONObject apply : list) {
			if (apply.getString("user_id").equals(user.getString("user_id"))) {
				return BackendServer.fail("4", "您已报名");
			}
		}
		String name = req.optString("name", user.optString("user_name"));
		String phone = req.optString("phone", user.optString("user_phone"));
		if (name.isEmpty() || phone.isEmpty()) {
			return BackendServer.fail("5", "请填写姓名和手机号");
		}
		JSONObject fields = req.optJSONObject("fields") != null ? req.optJSONObject("fields") : new JSONObject();
		JSONArray form = article.getJSONArray("from");
		for (int i = 0; i < form.length(); i++) {
			if (fields.optString(form.getJSONObject(i).optString("input_name")).isEmpty()) {
				return BackendServer.fail("6", "请填写" + form.getJSONObject(i).optString("input_name"));
			}
		}
		JSONObject apply = new JSONObject().put("id", String.valueOf(++lastApplyId)).put("user_id", user.getString("user_id"))
				.put("name", name).put("phone", phone).put("headimgurl", user.optString("user_icon"))
				.put("time", time(now())).put("is_sign", "0").put("fields", fields);
		list.add(apply);
		return BackendServer.ok(new JSONObject().put("id", apply.getString("id")));
	}

	/** {p, id}: the activity's sign-ups, 20 a page, in order of signing up. */
	private JSONObject articleApplyList(JSONObject req) throws JSONException {
		JSONObject article = s.articles.get(req.optString("id"));
		if (article == null) {
			return BackendServer.fail("2", "活动不存在");
		}
		List<JSONObject> list = signUps(article);
		int page = Math.max(1, req.optInt("p", 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
			JSONObject a = list.get(i);
			items.put(new JSONObject().put("id", a.getString("id")).put("name", a.optString("name"))
					.put("phone", a.optString("phone")).put("headimgurl", a.optString("headimgurl"))
					.put("time", a.optString("time")).put("is_sign", a.optString("is_sign")));
		}
		return BackendServer.ok(items);
	}

	/** {id}: checks a sign-up in (is_sign "1"). */
	private JSONObject articleApplySign(JSONObject req) throws JSONException {
		for (List<JSONObject> list : applies.values()) {
			for (JSONObject apply : list) {
				if (apply.getString("id").equals(req.optString("id"))) {
					apply.put("is_sign", "1");
					return BackendServer.ok("");
				}
			}
		}
		return BackendServer.fail("2", "报名不存在");
	}

	/** {user_id, id, state}: the owner opens ("0") or closes ("1") sign-up. */
	private JSONObject articleApplyState(JSONObject req) throws JSONException {
		JSONObject article = owned(req);
		String state = req.optString("state");
		if (article == null) {
			return BackendServer.fail("2", "活动不存在");
		}
		if (!"0".equals(state) && !"1".equals(state)) {
			return BackendServer.fail("3", "state必须为0或1");
		}
		article.put("state", state);
		return BackendServer.ok("");
	}

	/**
	 * {user_id, id}: the owner's table of sign-ups (tab-separated text, which spreadsheets open):
	 * name, phone, one column a form field, time, checked in. env.downloadurl is where to fetch it,
	 * "" when nobody signed up.
	 */
	private JSONObject articleExport(JSONObject req) throws JSONException {
		JSONObject article = owned(req);
		if (article == null) {
			return BackendServer.fail("2", "活动不存在");
		}
		List<JSONObject> list = signUps(article);
		if (list.isEmpty()) {
			return BackendServer.ok("").put("downloadurl", "");
		}
		JSONArray form = article.getJSONArray("from");
		StringBuilder table = new StringBuilder("姓名\t手机");
		for (int i = 0; i < form.length(); i++) {
			table.append('\t').append(form.getJSONObject(i).optString("input_name"));
		}
		table.append("\t报名时间\t签到\n");
		for (JSONObject apply : list) {
			table.append(apply.optString("name")).append('\t').append(apply.optString("phone"));
			for (int i = 0; i < form.length(); i++) {
				table.append('\t').append(apply.getJSONObject("fields").optString(form.getJSONObject(i).optString("input_name")));
			}
			table.append('\t').append(apply.optString("time")).append('\t')
					.append("1".equals(apply.optString("is_sign")) ? "已签到" : "未签到").append('\n');
		}
		String key = "export-" + article.getString("id") + "-" + (++lastExport) + ".xls";
		s.media.put(key, table.toString().getBytes(StandardCharsets.UTF_8));
		return BackendServer.ok("").put("downloadurl", "http://" + s.mediaDomain() + "/" + key);
	}

	/** {id}: a PNG QR code of the activity's link; env.downloadurl is where to fetch it. */
	private JSONObject articleOrCode(JSONObject req) throws JSONException {
		JSONObject article = s.articles.get(req.optString("id"));
		if (article == null) {
			return BackendServer.fail("2", "活动不存在");
		}
		String key = "qrcode-" + article.getString("id") + ".png";
		s.media.put(key, QrCode.png(article.getString("url"), 8));
		return BackendServer.ok("").put("downloadurl", "http://" + s.mediaDomain() + "/" + key);
	}

	/** {id}: one more share of the article. */
	private JSONObject articleShare(JSONObject req) throws JSONException {
		JSONObject article = s.articles.get(req.optString("id"));
		if (article == null) {
			return BackendServer.fail("2", "文章不存在");
		}
		article.put("share_num", String.valueOf(article.optInt("share_num") + 1));
		return BackendServer.ok("");
	}

	// ---- helpers ----

	/** The article of req's id when req's user_id owns it, else null. */
	private JSONObject owned(JSONObject req) throws JSONException {
		JSONObject article = s.articles.get(req.optString("id"));
		return article != null && article.getString("user_id").equals(req.optString("user_id")) ? article : null;
	}

	private List<JSONObject> signUps(JSONObject article) throws JSONException {
		List<JSONObject> list = applies.get(article.getString("id"));
		if (list == null) {
			list = new ArrayList<JSONObject>();
			applies.put(article.getString("id"), list);
		}
		return list;
	}

	/** The media store key of the article's page. */
	private static String page(String id) {
		return "article-" + id + ".html";
	}

	private String enrollNum(JSONObject article) throws JSONException {
		return String.valueOf(signUps(article).size());
	}

	/** "1" once an activity's end has passed, else "0". */
	private static String status(JSONObject article) {
		long end = seconds(article.optString("end_time"));
		return !"0".equals(article.optString("type")) && end > 0 && end < now() ? "1" : "0";
	}

	private static long seconds(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A time in seconds as the feed's cards show it; "" when unset. */
	private static String shownTime(String value) {
		return seconds(value) > 0 ? time(seconds(value)) : "";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
	}
}
