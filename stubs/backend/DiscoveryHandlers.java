// Backend replacement for the app's server (in-memory, local): the discovery tab's actions and the
// older dynamic feed's. Offline activities, the communities with courses and the lecture hall come
// from the data file discovery.json beside this class (read from the class path, else from
// stubs/backend/ under the working directory); each of their pages is served at
// /media/discovery-<kind>-<id>.html. Dynamics, their comments and praises are made through the app
// (publishDynamic, sendComment, dynamicPraise) and kept in memory. A comment or praise on someone
// else's dynamic is pushed to its author as the IM custom message of type "3" (what CService keeps
// for the new-message list), sent through the IM stand-in as the real server sends through the IM
// service. Reports of dynamics (sendReport, column_id "2") are kept by CommunityHandlers' sendReport.
package backend;

import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DiscoveryHandlers {

	/** Dynamics, comments and praises a list page holds (the app's page size). */
	private static final int PAGE = 20;

	/** The IM identifier the server's pushes come from. */
	private static final String PUSH_SENDER = "admin";

	private final BackendServer s;

	/** The data file's activities, communities (with their courses) and lectures. */
	private final JSONObject data;

	/** dynamic id -> {_id, author_id, title, content, type, img_url[], add_time, read_count,
	 *  share_count}, in publishing order. */
	private final Map<String, JSONObject> dynamics = new LinkedHashMap<String, JSONObject>();

	/** dynamic id -> ids of the users who praise it, in praising order. */
	private final Map<String, Set<String>> praises = new LinkedHashMap<String, Set<String>>();

	/** comment id -> {reviewId, topicId, authorId, replyId, content, addTime, type}, oldest first. */
	private final Map<String, JSONObject> comments = new LinkedHashMap<String, JSONObject>();

	private int lastId = 7000;

	private DiscoveryHandlers(BackendServer s) {
		this.s = s;
		try {
			data = new JSONObject(BackendServer.readDataFile("discovery.json"));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("discovery data file unreadable", e);
		}
	}

	static void register(BackendServer s) {
		DiscoveryHandlers h = new DiscoveryHandlers(s);
		s.actions.put("getActivityList", h::getActivityList);
		s.actions.put("communityCourse", h::communityCourse);
		s.actions.put("communityCourseList", h::communityCourseList);
		s.actions.put("djtTop", h::djtTop);
		s.actions.put("djt", h::djt);
		s.actions.put("publishDynamic", h::publishDynamic);
		s.actions.put("getDynamicList", h::getDynamicList);
		s.actions.put("getDynamicDetails", h::getDynamicDetails);
		s.actions.put("getComment", h::getComment);
		s.actions.put("getDynamicPraise", h::getDynamicPraise);
		s.actions.put("dynamicPraise", h::dynamicPraise);
		s.actions.put("sendComment", h::sendComment);
		s.actions.put("delComments", h::delComments);
		s.actions.put("delDynamic", h::delDynamic);
		h.publishPages();
	}

	/** The page of each activity, community course and lecture, from its name and intro. */
	private void publishPages() {
		try {
			for (JSONObject a : all(data.getJSONArray("activities"))) {
				publish("activity-" + a.getString("activity_id"), a.getString("activity_name"), a.optString("intro"));
			}
			for (JSONObject c : all(data.getJSONArray("communities"))) {
				for (JSONObject course : all(c.getJSONArray("courses"))) {
					publish("course-" + course.getString("id"), course.getString("name"), course.optString("intro"));
				}
			}
			for (JSONObject l : all(data.getJSONArray("lectures"))) {
				publish("lecture-" + l.getString("id"), l.getString("name"), "<p>" + l.optString("intro_txt") + "</p>");
			}
		} catch (JSONException e) {
			throw new IllegalStateException("discovery data file unreadable", e);
		}
	}

	private void publish(String name, String title, String body) {
		s.publishPage("discovery-" + name + ".html", title, body);
	}

	private String pageUrl(String name) {
		return "http://" + s.mediaDomain() + "/discovery-" + name + ".html";
	}

	private static List<JSONObject> all(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** Up to a page of ids (newest first) after the id cursor ("0" or "": from the newest); none
	 *  when cursor is not among them. */
	private static List<String> pageAfter(List<String> ids, String cursor) {
		boolean first = "0".equals(cursor) || cursor.isEmpty();
		int from = first ? 0 : ids.indexOf(cursor) + 1;
		return !first && from == 0 ? new ArrayList<String>() : ids.subList(from, Math.min(ids.size(), from + PAGE));
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// ---- discovery: activities, community courses, lecture hall ----

	/** {}: data[] the offline activities {activity_id, activity_name, activity_url, activity_Img}. */
	private JSONObject getActivityList(JSONObject req) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject a : all(data.getJSONArray("activities"))) {
			list.put(new JSONObject().put("activity_id", a.getString("activity_id"))
					.put("activity_name", a.getString("activity_name"))
					.put("activity_url", pageUrl("activity-" + a.getString("activity_id")))
					.put("activity_Img", a.optString("activity_Img")));
		}
		return BackendServer.ok(list);
	}

	/** {user_id}: data[] the communities that have courses {id, name, icon}. */
	private JSONObject communityCourse(JSONObject req) throws JSONException {
		if (!s.users.containsKey(req.optString("user_id"))) {
			return BackendServer.fail("1", "请先登录");
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : all(data.getJSONArray("communities"))) {
			if (c.getJSONArray("courses").length() > 0) {
				list.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
						.put("icon", c.optString("icon")));
			}
		}
		return BackendServer.ok(list);
	}

	/** {user_id, community_id}: data[] the community's courses {name, pic, status, detail_url}. */
	private JSONObject communityCourseList(JSONObject req) throws JSONException {
		if (!s.users.containsKey(req.optString("user_id"))) {
			return BackendServer.fail("1", "请先登录");
		}
		for (JSONObject c : all(data.getJSONArray("communities"))) {
			if (c.getString("id").equals(req.optString("community_id"))) {
				JSONArray list = new JSONArray();
				for (JSONObject course : all(c.getJSONArray("courses"))) {
					list.put(new JSONObject().put("name", course.getString("name")).put("pic", course.optString("pic"))
							.put("status", course.getString("status"))
							.put("detail_url", pageUrl("course-" + course.getString("id"))));
				}
				return BackendServer.ok(list);
			}
		}
		return BackendServer.fail("2", "社群不存在");
	}

	/** The lectures, latest schooltime first, each with its detail and enroll page. */
	private List<JSONObject> lectures() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject l : all(data.getJSONArray("lectures"))) {
			JSONObject item = new JSONObject(l.toString());
			item.put("detail_url", pageUrl("lecture-" + l.getString("id")));
			item.put("enroll_url", pageUrl("lecture-" + l.getString("id")));
			list.add(item);
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(b.optString("schooltime")), Long.parseLong(a.optString("schooltime"))));
		return list;
	}

	/** {current_uid}: data = the lecture on top of the hall, the one of the latest schooltime. */
	private JSONObject djtTop(JSONObject req) throws JSONException {
		List<JSONObject> list = lectures();
		if (list.isEmpty()) {
			return BackendServer.fail("1", "暂无讲座");
		}
		return BackendServer.ok(list.get(0));
	}

	/** {current_uid}: data[] the other lectures, latest schooltime first. */
	private JSONObject djt(JSONObject req) throws JSONException {
		List<JSONObject> list = lectures();
		JSONArray rest = new JSONArray();
		for (int i = 1; i < list.size(); i++) {
			rest.put(list.get(i));
		}
		return BackendServer.ok(rest);
	}

	// ---- the dynamic feed ----

	/**
	 * {current_uid, title, content, type, img_url ("url,url" or "")}: a new dynamic; env.id and
	 * env.time (seconds) are its id and time. Title, content and pictures all empty is refused.
	 */
	private JSONObject publishDynamic(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		if (!s.users.containsKey(uid)) {
			return BackendServer.fail("1", "请先登录");
		}
		JSONArray images = new JSONArray();
		for (String url : req.optString("img_url").split(",")) {
			if (!url.trim().isEmpty()) {
				images.put(url.trim());
			}
		}
		if (req.optString("title").trim().isEmpty() && req.optString("content").trim().isEmpty() && images.length() == 0) {
			return BackendServer.fail("2", "请填写内容");
		}
		String id = String.valueOf(++lastId);
		String time = now();
		dynamics.put(id, new JSONObject().put("_id", id).put("author_id", uid).put("title", req.optString("title"))
				.put("content", req.optString("content")).put("type", req.optString("type")).put("img_url", images)
				.put("add_time", time).put("read_count", 0).put("share_count", 0));
		praises.put(id, new LinkedHashSet<String>());
		publish("dynamic-" + id, req.optString("title"), "<p>" + req.optString("content") + "</p>");
		return BackendServer.ok("").put("id", id).put("time", time).put("msg", "发布成功");
	}

	private int commentCount(String dynamicId) throws JSONException {
		int count = 0;
		for (JSONObject c : comments.values()) {
			if (c.getString("topicId").equals(dynamicId)) {
				count++;
			}
		}
		return count;
	}

	/** The dynamic as a list row (DynamicModel's keys), with is_praise for viewer. */
	private JSONObject row(JSONObject d, String viewer) throws JSONException {
		JSONObject author = s.users.get(d.getString("author_id"));
		String id = d.getString("_id");
		return new JSONObject().put("_id", id).put("author_id", d.getString("author_id"))
				.put("user_name", author == null ? "" : author.optString("user_name"))
				.put("user_icon", author == null ? "" : author.optString("user_icon"))
				.put("user_company", author == null ? "" : author.optString("user_company"))
				.put("user_job", author == null ? "" : author.optString("user_job"))
				.put("title", d.getString("title")).put("content", d.getString("content"))
				.put("type", d.getString("type")).put("img_url", d.getJSONArray("img_url"))
				.put("add_time", d.getString("add_time")).put("read_count", String.valueOf(d.getInt("read_count")))
				.put("share_count", String.valueOf(d.getInt("share_count")))
				.put("praise_count", String.valueOf(praises.get(id).size()))
				.put("comment_count", String.valueOf(commentCount(id)))
				.put("is_praise", praises.get(id).contains(viewer) ? "1" : "0")
				.put("school_short_name", "").put("to_stick", "0")
				.put("school", new JSONArray()).put("remarks_an", new JSONArray());
	}

	/** {current_uid, topic_id}: data[] a page of dynamics, newest first, after the one of id topic_id ("0": from the newest). */
	private JSONObject getDynamicList(JSONObject req) throws JSONException {
		List<String> newestFirst = new ArrayList<String>(dynamics.keySet());
		java.util.Collections.reverse(newestFirst);
		JSONArray page = new JSONArray();
		for (String id : pageAfter(newestFirst, req.optString("topic_id", "0"))) {
			page.put(row(dynamics.get(id), req.optString("current_uid")));
		}
		return BackendServer.ok(page);
	}

	/** {topic_id, current_uid}: data = the dynamic (DynamicDetailsModel's keys); each call is one more read. */
	private JSONObject getDynamicDetails(JSONObject req) throws JSONException {
		JSONObject d = dynamics.get(req.optString("topic_id"));
		if (d == null) {
			return BackendServer.fail("1", "该动态已被删除");
		}
		d.put("read_count", d.getInt("read_count") + 1);
		JSONObject r = row(d, req.optString("current_uid"));
		return BackendServer.ok(new JSONObject().put("id", r.getString("_id")).put("authorId", r.getString("author_id"))
				.put("userName", r.getString("user_name")).put("userIcon", r.getString("user_icon"))
				.put("userCompany", r.getString("user_company")).put("userJob", r.getString("user_job"))
				.put("school", new JSONArray()).put("schoolShortName", "").put("type", r.getString("type"))
				.put("title", r.getString("title")).put("content", r.getString("content"))
				.put("imgUrls", r.getJSONArray("img_url")).put("addTime", r.getString("add_time"))
				.put("readCount", r.getString("read_count")).put("shareCount", r.getString("share_count"))
				.put("praiseCount", r.getString("praise_count")).put("commentCount", r.getString("comment_count"))
				.put("isPraise", r.getString("is_praise")).put("wapUrl", pageUrl("dynamic-" + r.getString("_id"))));
	}

	/**
	 * {topic_id, comment_id}: data[] a page of comments, newest first, after the one of id
	 * comment_id ("0": from the newest); env.praise_count and env.comment_count are the dynamic's.
	 */
	private JSONObject getComment(JSONObject req) throws JSONException {
		String id = req.optString("topic_id");
		if (!dynamics.containsKey(id)) {
			return BackendServer.fail("1", "该动态已被删除").put("praise_count", "0").put("comment_count", "0");
		}
		List<String> newestFirst = new ArrayList<String>();
		for (JSONObject c : comments.values()) {
			if (c.getString("topicId").equals(id)) {
				newestFirst.add(0, c.getString("reviewId"));
			}
		}
		JSONArray page = new JSONArray();
		for (String commentId : pageAfter(newestFirst, req.optString("comment_id", "0"))) {
			page.put(review(comments.get(commentId)));
		}
		return BackendServer.ok(page).put("praise_count", String.valueOf(praises.get(id).size()))
				.put("comment_count", String.valueOf(newestFirst.size()));
	}

	/** A comment as ReviewModel's keys, with its author's and replied user's names and icons. */
	private JSONObject review(JSONObject c) throws JSONException {
		JSONObject author = s.users.get(c.getString("authorId"));
		JSONObject reply = s.users.get(c.getString("replyId"));
		return new JSONObject(c.toString())
				.put("authorName", author == null ? "" : author.optString("user_name"))
				.put("authorIcon", author == null ? "" : author.optString("user_icon"))
				.put("replyName", reply == null ? "" : reply.optString("user_name"))
				.put("replyIcon", reply == null ? "" : reply.optString("user_icon"));
	}

	/**
	 * {topic_id, user_id}: data[] a page of the users who praise the dynamic, latest first, after
	 * the user user_id ("0": from the latest); env.uid is the page's last user, the next cursor.
	 */
	private JSONObject getDynamicPraise(JSONObject req) throws JSONException {
		Set<String> ids = praises.get(req.optString("topic_id"));
		if (ids == null) {
			return BackendServer.fail("1", "该动态已被删除");
		}
		List<String> latestFirst = new ArrayList<String>(ids);
		java.util.Collections.reverse(latestFirst);
		String last = req.optString("user_id", "0");
		JSONArray page = new JSONArray();
		for (String uid : pageAfter(latestFirst, last)) {
			JSONObject user = s.users.get(uid);
			page.put(new JSONObject().put("id", uid).put("userName", user == null ? "" : user.optString("user_name"))
					.put("userIcon", user == null ? "" : user.optString("user_icon")));
			last = uid;
		}
		return BackendServer.ok(page).put("uid", last);
	}

	/** {current_uid, topic_id, is_cancel}: "0" praises the dynamic, "1" takes the praise back. */
	private JSONObject dynamicPraise(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		if (!s.users.containsKey(uid)) {
			return BackendServer.fail("1", "请先登录");
		}
		JSONObject d = dynamics.get(req.optString("topic_id"));
		if (d == null) {
			return BackendServer.fail("2", "该动态已被删除");
		}
		Set<String> ids = praises.get(d.getString("_id"));
		if ("1".equals(req.optString("is_cancel"))) {
			ids.remove(uid);
		} else if (ids.add(uid)) {
			push(d.getString("author_id"), uid, d, "1", "", "");
		}
		return BackendServer.ok("").put("msg", "操作成功");
	}

	/**
	 * {topic_id, current_uid, user_id, content, type}: a comment ("0") or a reply to user_id ("1");
	 * env.id is its id. The author and the replied user hear of it.
	 */
	private JSONObject sendComment(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		if (!s.users.containsKey(uid)) {
			return BackendServer.fail("1", "请先登录");
		}
		JSONObject d = dynamics.get(req.optString("topic_id"));
		if (d == null) {
			return BackendServer.fail("2", "该动态已被删除");
		}
		String content = req.optString("content").trim();
		if (content.isEmpty()) {
			return BackendServer.fail("3", "评论内容不能为空");
		}
		String replyId = "1".equals(req.optString("type")) ? req.optString("user_id") : "";
		String id = String.valueOf(++lastId);
		comments.put(id, new JSONObject().put("reviewId", id).put("topicId", d.getString("_id")).put("authorId", uid)
				.put("replyId", replyId).put("content", content).put("addTime", now())
				.put("type", replyId.isEmpty() ? "0" : "1"));
		push(d.getString("author_id"), uid, d, "2", content, id);
		if (!replyId.isEmpty() && !replyId.equals(d.getString("author_id"))) {
			push(replyId, uid, d, "2", content, id);
		}
		return BackendServer.ok("").put("id", id).put("msg", "评论成功");
	}

	/** {topic_id, comment_id}: deletes the comment. */
	private JSONObject delComments(JSONObject req) throws JSONException {
		JSONObject c = comments.get(req.optString("comment_id"));
		if (c == null || !c.getString("topicId").equals(req.optString("topic_id"))) {
			return BackendServer.fail("1", "评论不存在");
		}
		comments.remove(c.getString("reviewId"));
		return BackendServer.ok("").put("msg", "删除成功");
	}

	/** {topic_id}: deletes the dynamic with its comments and praises. */
	private JSONObject delDynamic(JSONObject req) throws JSONException {
		String id = req.optString("topic_id");
		if (dynamics.remove(id) == null) {
			return BackendServer.fail("1", "该动态已被删除");
		}
		praises.remove(id);
		comments.values().removeIf(c -> id.equals(c.optString("topicId")));
		return BackendServer.ok("").put("msg", "删除成功");
	}

	/**
	 * Tells user to that from commented on ("2", content and comment id given) or praised ("1")
	 * the dynamic d: the IM custom message of type "3" with DynamicNewMsgModel's keys. Nobody hears
	 * of their own doing. With no IM in this process (the backend replacement started on its own),
	 * nothing is sent.
	 */
	private void push(String to, String from, JSONObject d, String msgType, String content, String commentId)
			throws JSONException {
		if (to.equals(from)) {
			return;
		}
		JSONObject sender = s.users.get(from);
		JSONArray images = d.getJSONArray("img_url");
		JSONObject msg = new JSONObject().put("userId", to).put("readState", "0").put("msgType", msgType)
				.put("dynamicId", d.getString("_id"))
				.put("mainTitle", d.getString("title")).put("dynamicContent", d.getString("content"))
				.put("dynamicImage", images.length() > 0 ? images.getString(0) : "")
				.put("fromId", from).put("fromName", sender.optString("user_name")).put("fromIcon", sender.optString("user_icon"))
				.put("content", content).put("commentId", commentId).put("time", now());
		TIMCustomElem elem = new TIMCustomElem();
		elem.setData(new JSONObject().put("type", "3").put("dynamicNewMsgData", msg).toString()
				.getBytes(StandardCharsets.UTF_8));
		TIMMessage message = new TIMMessage();
		message.addElement(elem);
		try {
			TIMManager.getInstance().sendFromServer(PUSH_SENDER, to, message);
		} catch (RuntimeException | LinkageError e) {
			System.out.println("[backend] no IM in this process; not pushed to " + to);
		}
	}
}
