// Backend replacement for the app's server (in-memory, local): the communities' home, topics and
// sign-in (getCommunityListV2, getUserCommunityList, communityApply, communityMenu, signedGet,
// signedSetV2, GetTopicListV2, getTopicList, addTopic, addTopic2, getTopic, getTopicCommentList,
// getTopicSupportList, topicSupportset, topicCommentadd, deleteTopic, deleteTopicComment,
// sendReport). The communities come from the data file communities.json beside this class (read
// from the class path, else from stubs/backend/ under the working directory): a parent
// (parent_id "0") and its children, each with its header menu items; one names its captain by
// login phone (captain_phone). CommunitySetHandlers works on these same records. Everything else
// is made through the app: members join (a child only after its parent), sign in once a day for
// experience, publish topics, comment, reply and like. essenceSet {topic_id, is_essence} is the
// operator's own action (the app never sends it): it marks a topic essence.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CommunityHandlers {

	/** Topics, comments and likes a list page holds (the app's page size). */
	private static final int PAGE = 20;
	/** Experience one daily sign-in gives. */
	private static final int SIGN_EXPERIENCE = 10;
	/** Experience a level needs is this times the level. */
	private static final int LEVEL_STEP = 20;

	private final BackendServer s;

	/** community_id -> {community_id, community_name, logo_img, remark, parent_id, create_date,
	 *  captain_phone, menus[{id, community_id, name, icon_url, url}], members{user_id -> {experience,
	 *  signed_date}}}. */
	final Map<String, JSONObject> communities = new LinkedHashMap<String, JSONObject>();

	/** topic_id -> {the CommunityTopicModel fields but user and is_support, supporters{user_id ->
	 *  support_id}, comments[comment_id]}. */
	private final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();

	/** comment_id -> the comment's fields but user. */
	private final Map<String, JSONObject> comments = new LinkedHashMap<String, JSONObject>();

	/** The reports sent, as received. */
	final List<JSONObject> reports = new ArrayList<JSONObject>();

	private int lastTopicId = 0;
	private int lastCommentId = 0;
	private int lastSupportId = 0;

	private CommunityHandlers(BackendServer s) {
		this.s = s;
	}

	static CommunityHandlers register(BackendServer s) {
		CommunityHandlers h = new CommunityHandlers(s);
		h.load();
		s.actions.put("getCommunityListV2", h::getCommunityListV2);
		s.actions.put("getUserCommunityList", h::getUserCommunityList);
		s.actions.put("communityApply", h::communityApply);
		s.actions.put("communityMenu", h::communityMenu);
		s.actions.put("signedGet", h::signedGet);
		s.actions.put("signedSetV2", h::signedSetV2);
		s.actions.put("GetTopicListV2", h::getTopicListV2);
		s.actions.put("getTopicList", h::getTopicList);
		s.actions.put("addTopic", h::addTopic);
		s.actions.put("addTopic2", h::addTopic);
		s.actions.put("getTopic", h::getTopic);
		s.actions.put("getTopicCommentList", h::getTopicCommentList);
		s.actions.put("getTopicSupportList", h::getTopicSupportList);
		s.actions.put("topicSupportset", h::topicSupportset);
		s.actions.put("topicCommentadd", h::topicCommentadd);
		s.actions.put("deleteTopic", h::deleteTopic);
		s.actions.put("deleteTopicComment", h::deleteTopicComment);
		s.actions.put("sendReport", h::sendReport);
		s.actions.put("essenceSet", h::essenceSet);
		return h;
	}

	/** Reads the communities of the data file. */
	private void load() {
		try {
			JSONArray list = new JSONArray(BackendServer.readDataFile("communities.json"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				c.put("members", new JSONObject());
				communities.put(c.getString("community_id"), c);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("communities.json could not be read", e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	static long number(String text, long otherwise) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return otherwise;
		}
	}

	// ---- communities ----

	/** c's memberships, its captain made a member once the captain's account exists. */
	JSONObject members(JSONObject c) throws JSONException {
		String captain = captainId(c);
		if (!captain.isEmpty() && !c.getJSONObject("members").has(captain)) {
			join(c, captain);
		}
		return c.getJSONObject("members");
	}

	/** The user's membership record in c, or null. */
	JSONObject member(JSONObject c, String userId) throws JSONException {
		return members(c).optJSONObject(userId);
	}

	/** Makes the user a member of c, with no experience and not signed in. */
	void join(JSONObject c, String userId) throws JSONException {
		c.getJSONObject("members").put(userId, new JSONObject().put("experience", 0).put("signed_date", ""));
	}

	/** The user id of c's captain, or "" while the captain has no account. */
	String captainId(JSONObject c) {
		JSONObject captain = s.findUser("user_phone", c.optString("captain_phone"));
		return captain == null ? "" : captain.optString("user_id");
	}

	/** The CloudCommnunityModel fields of c, is_join for userId. */
	JSONObject describe(JSONObject c, String userId) throws JSONException {
		JSONObject captain = new JSONObject().put("id", "").put("name", "").put("icon", "");
		JSONObject user = s.users.get(captainId(c));
		if (user != null) {
			captain.put("id", user.getString("user_id")).put("name", user.optString("user_name"))
					.put("icon", user.optString("user_icon"));
		}
		return new JSONObject().put("community_id", c.getString("community_id"))
				.put("community_name", c.optString("community_name")).put("logo_img", c.optString("logo_img"))
				.put("remark", c.optString("remark")).put("create_date", c.optString("create_date"))
				.put("member_count", String.valueOf(members(c).length()))
				.put("is_join", member(c, userId) != null ? "1" : "0")
				.put("invite_url", "http://community.example/weixin.php?s=/promotion/index/community_id/"
						+ c.getString("community_id"))
				.put("captain", captain);
	}

	/** {parent_id, user_id}: data{count, list} = the children of parent_id, or the top communities
	 *  without one. */
	private JSONObject getCommunityListV2(JSONObject req) throws JSONException {
		String parent = req.optString("parent_id");
		if (parent.isEmpty()) {
			parent = "0";
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : communities.values()) {
			if (parent.equals(c.optString("parent_id", "0"))) {
				list.put(describe(c, req.optString("user_id")));
			}
		}
		return BackendServer.ok(new JSONObject().put("count", String.valueOf(list.length())).put("list", list));
	}

	/** {user_id}: data = the communities the user joined. */
	private JSONObject getUserCommunityList(JSONObject req) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : communities.values()) {
			if (member(c, req.optString("user_id")) != null) {
				list.put(describe(c, req.optString("user_id")));
			}
		}
		return BackendServer.ok(list);
	}

	/** {user_id, community_id}: joins; a child community needs its parent joined first. */
	private JSONObject communityApply(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		JSONObject c = communities.get(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (member(c, userId) != null) {
			return BackendServer.fail("2", "您已经是该社群成员");
		}
		JSONObject parent = communities.get(c.optString("parent_id", "0"));
		if (parent != null && member(parent, userId) == null) {
			return BackendServer.fail("3", "加入主社群后，才能申请加入子社群");
		}
		join(c, userId);
		return BackendServer.ok("").put("message", "加入成功").put("msg", "加入成功");
	}

	/** {community_id, user_id}: data = the community's header menu items. */
	private JSONObject communityMenu(JSONObject req) throws JSONException {
		JSONObject c = communities.get(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		return BackendServer.ok(c.optJSONArray("menus") != null ? c.getJSONArray("menus") : new JSONArray());
	}

	// ---- sign-in and level ----

	/** The whole SignModel reply for a membership: level n holds LEVEL_STEP * n experience. */
	private static JSONObject signReply(JSONObject m) throws JSONException {
		int experience = m.getInt("experience");
		int level = 1;
		while (experience >= LEVEL_STEP * level) {
			experience -= LEVEL_STEP * level;
			level++;
		}
		return new JSONObject().put("result", "0").put("level", String.valueOf(level))
				.put("level_name", "Lv" + level).put("experience", String.valueOf(experience))
				.put("max_experience", String.valueOf(LEVEL_STEP * level))
				.put("sign_status", today().equals(m.optString("signed_date")) ? "1" : "0")
				.put("sign_path", "");
	}

	/** {current_uid, community_id}: the member's level, experience and whether signed in today. */
	private JSONObject signedGet(JSONObject req) throws JSONException {
		JSONObject c = communities.get(req.optString("community_id"));
		JSONObject m = c == null ? null : member(c, req.optString("current_uid"));
		if (m == null) {
			return BackendServer.fail("1", "您还不是该社群成员");
		}
		return signReply(m);
	}

	/** {current_uid, community_id}: signs in for today, once, for SIGN_EXPERIENCE experience. */
	private JSONObject signedSetV2(JSONObject req) throws JSONException {
		JSONObject c = communities.get(req.optString("community_id"));
		JSONObject m = c == null ? null : member(c, req.optString("current_uid"));
		if (m == null) {
			return BackendServer.fail("1", "您还不是该社群成员");
		}
		if (today().equals(m.optString("signed_date"))) {
			return BackendServer.fail("2", "今天已经签到过了");
		}
		m.put("signed_date", today()).put("experience", m.getInt("experience") + SIGN_EXPERIENCE);
		return signReply(m);
	}

	// ---- topics ----

	/** The CommunityTopicUserModel fields of a user, with the level in community c. */
	private JSONObject author(String userId, JSONObject c) throws JSONException {
		JSONObject user = s.users.get(userId);
		JSONObject out = new JSONObject().put("user_id", userId);
		if (user != null) {
			out.put("user_name", user.optString("user_name")).put("user_icon", user.optString("user_icon"))
					.put("user_company", user.optString("user_company")).put("user_job", user.optString("user_job"))
					.put("user_phone", user.optString("user_phone")).put("user_city", user.optString("user_city"))
					.put("school_short_name", "");
		}
		JSONObject m = c == null ? null : member(c, userId);
		JSONObject level = m == null ? null : signReply(m);
		out.put("experience", level == null ? "0" : level.getString("experience"))
				.put("experience_level", level == null ? "1" : level.getString("level"))
				.put("experience_name", level == null ? "Lv1" : level.getString("level_name"));
		return out;
	}

	/** The CommunityTopicModel fields of t as userId sees them. */
	private JSONObject describeTopic(JSONObject t, String userId) throws JSONException {
		JSONObject out = new JSONObject(t.toString());
		out.remove("supporters");
		out.remove("comments");
		out.put("support_count", String.valueOf(t.getJSONObject("supporters").length()));
		out.put("comment_count", String.valueOf(t.getJSONArray("comments").length()));
		out.put("is_support", t.getJSONObject("supporters").has(userId) ? "1" : "0");
		out.put("user", author(t.getString("create_by"), communities.get(t.getString("community_id"))));
		return out;
	}

	/**
	 * One page of a community's topics, newest first, after the topic whose id is cursor ("0" =
	 * the first page); type "0" or empty takes every type, essence "1" only essence topics, an
	 * empty community id every community. Adds count (all the community's topics) and peopleNum.
	 */
	private JSONObject topicPage(String communityId, String cursor, String type, String essence, String userId)
			throws JSONException {
		long after = number(cursor, 0);
		List<JSONObject> all = new ArrayList<JSONObject>(topics.values());
		JSONArray page = new JSONArray();
		int count = 0;
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject t = all.get(i);
			if (!communityId.isEmpty() && !communityId.equals(t.getString("community_id"))) {
				continue;
			}
			count++;
			if ((after > 0 && number(t.getString("topic_id"), 0) >= after)
					|| (!type.isEmpty() && !"0".equals(type) && !type.equals(t.getString("type")))
					|| ("1".equals(essence) && !"1".equals(t.getString("is_essence"))) || page.length() >= PAGE) {
				continue;
			}
			page.put(describeTopic(t, userId));
		}
		JSONObject c = communities.get(communityId);
		return BackendServer.ok(page).put("count", String.valueOf(count))
				.put("peopleNum", String.valueOf(c == null ? 0 : members(c).length()));
	}

	/** {community_id, topic_id, type, user_id, is_essence}: a page of topics (see topicPage). */
	private JSONObject getTopicListV2(JSONObject req) throws JSONException {
		return topicPage(req.optString("community_id"), req.optString("topic_id"), req.optString("type"),
				req.optString("is_essence"), req.optString("user_id"));
	}

	/** {community_id, topic_id, user_id}: a page of topics of every type. */
	private JSONObject getTopicList(JSONObject req) throws JSONException {
		return topicPage(req.optString("community_id"), req.optString("topic_id"), "0", "0",
				req.optString("user_id"));
	}

	/** {user_id, community_id, title, content, img_address (comma-joined URLs), type}: a member's
	 *  new topic; addTopic2 shares an activity (type "1") or article ("2") whose content is its
	 *  card's JSON. data{insert_id}. */
	private JSONObject addTopic(JSONObject req) throws JSONException {
		JSONObject c = communities.get(req.optString("community_id"));
		String userId = req.optString("user_id");
		if (c == null || member(c, userId) == null) {
			return BackendServer.fail("1", "加入社群后才能发布话题");
		}
		if (req.optString("title").trim().isEmpty()) {
			return BackendServer.fail("2", "标题不能为空");
		}
		JSONArray images = new JSONArray();
		for (String url : req.optString("img_address").split(",")) {
			if (!url.trim().isEmpty()) {
				images.put(url.trim());
			}
		}
		String id = String.valueOf(++lastTopicId);
		String now = now();
		topics.put(id, new JSONObject().put("topic_id", id).put("community_id", c.getString("community_id"))
				.put("title", req.optString("title")).put("content", req.optString("content"))
				.put("intro", req.optString("content")).put("img_address", images).put("browse_num", "0")
				.put("is_essence", "0").put("is_recommend", "0").put("type", req.optString("type", "0")).put("status", "0")
				.put("share_url", s.baseUrl() + "topic/" + id).put("result", "").put("indexed", "")
				.put("create_date", now).put("create_by", userId).put("update_date", now).put("update_by", userId)
				.put("supporters", new JSONObject()).put("comments", new JSONArray()));
		return BackendServer.ok(new JSONObject().put("insert_id", id)).put("msg", "发布成功");
	}

	/** {topic_id, user_id}: data = the topic, one more read counted. */
	private JSONObject getTopic(JSONObject req) throws JSONException {
		JSONObject t = topics.get(req.optString("topic_id"));
		if (t == null) {
			return BackendServer.fail("1", "该话题已被删除");
		}
		t.put("browse_num", String.valueOf(number(t.optString("browse_num"), 0) + 1));
		return BackendServer.ok(describeTopic(t, req.optString("user_id")));
	}

	/** {topic_id, list_last_id}: a page of the topic's comments, newest first, older than
	 *  list_last_id ("0" = the first page). */
	private JSONObject getTopicCommentList(JSONObject req) throws JSONException {
		JSONObject t = topics.get(req.optString("topic_id"));
		if (t == null) {
			return BackendServer.fail("1", "该话题已被删除");
		}
		long before = number(req.optString("list_last_id"), 0);
		JSONArray ids = t.getJSONArray("comments");
		JSONObject c = communities.get(t.getString("community_id"));
		JSONArray page = new JSONArray();
		for (int i = ids.length() - 1; i >= 0 && page.length() < PAGE; i--) {
			JSONObject comment = comments.get(ids.getString(i));
			if (before > 0 && number(comment.getString("comment_id"), 0) >= before) {
				continue;
			}
			page.put(new JSONObject(comment.toString()).put("user", author(comment.getString("create_by"), c)));
		}
		return BackendServer.ok(page);
	}

	/** {topic_id, list_last_id}: a page of the topic's likes, newest first, older than
	 *  list_last_id ("0" = the first page). */
	private JSONObject getTopicSupportList(JSONObject req) throws JSONException {
		JSONObject t = topics.get(req.optString("topic_id"));
		if (t == null) {
			return BackendServer.fail("1", "该话题已被删除");
		}
		long before = number(req.optString("list_last_id"), 0);
		JSONObject supporters = t.getJSONObject("supporters");
		List<String> users = new ArrayList<String>();
		for (java.util.Iterator<String> it = supporters.keys(); it.hasNext();) {
			users.add(it.next());
		}
		users.sort((a, b) -> Long.compare(number(supporters.optJSONObject(b).optString("support_id"), 0),
				number(supporters.optJSONObject(a).optString("support_id"), 0)));
		JSONObject c = communities.get(t.getString("community_id"));
		JSONArray page = new JSONArray();
		for (String userId : users) {
			JSONObject like = supporters.getJSONObject(userId);
			if ((before > 0 && number(like.getString("support_id"), 0) >= before) || page.length() >= PAGE) {
				continue;
			}
			page.put(new JSONObject(like.toString()).put("user", author(userId, c)));
		}
		return BackendServer.ok(page);
	}

	/** {topic_id, user_id, support_status}: support_status is the state before the tap: "0"
	 *  likes, "1" takes the like back. data{support_count}. */
	private JSONObject topicSupportset(JSONObject req) throws JSONException {
		JSONObject t = topics.get(req.optString("topic_id"));
		String userId = req.optString("user_id");
		if (t == null) {
			return BackendServer.fail("1", "该话题已被删除");
		}
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "用户不存在");
		}
		JSONObject supporters = t.getJSONObject("supporters");
		if ("1".equals(req.optString("support_status"))) {
			supporters.remove(userId);
		} else if (!supporters.has(userId)) {
			supporters.put(userId, new JSONObject().put("support_id", String.valueOf(++lastSupportId))
					.put("topic_id", t.getString("topic_id")).put("user_id", userId).put("create_date", now()));
		}
		return BackendServer.ok(new JSONObject().put("support_count", String.valueOf(supporters.length())));
	}

	/** {user_id, reply_id, topic_id, comment_content}: a comment, or a reply to the user reply_id;
	 *  data = the comment. */
	private JSONObject topicCommentadd(JSONObject req) throws JSONException {
		JSONObject t = topics.get(req.optString("topic_id"));
		String userId = req.optString("user_id");
		if (t == null) {
			return BackendServer.fail("1", "该话题已被删除");
		}
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (req.optString("comment_content").trim().isEmpty()) {
			return BackendServer.fail("2", "评论内容不能为空");
		}
		String replyId = req.optString("reply_id");
		JSONObject replied = s.users.get(replyId);
		String id = String.valueOf(++lastCommentId);
		String now = now();
		JSONObject comment = new JSONObject().put("comment_id", id).put("topic_id", t.getString("topic_id"))
				.put("comment_content", req.optString("comment_content"))
				.put("reply_id", replied == null ? "0" : replyId)
				.put("reply_real_name", replied == null ? "" : replied.optString("user_name"))
				.put("status", "0").put("create_date", now).put("create_by", userId).put("update_date", now)
				.put("update_by", userId);
		comments.put(id, comment);
		t.getJSONArray("comments").put(id);
		return BackendServer.ok(new JSONObject(comment.toString())
				.put("user", author(userId, communities.get(t.getString("community_id")))))
				.put("message", "评论成功").put("msg", "评论成功");
	}

	/** {user_id, topic_id}: the author deletes the topic with its comments. */
	private JSONObject deleteTopic(JSONObject req) throws JSONException {
		JSONObject t = topics.get(req.optString("topic_id"));
		if (t == null) {
			return BackendServer.fail("1", "该话题已被删除");
		}
		if (!t.getString("create_by").equals(req.optString("user_id"))) {
			return BackendServer.fail("2", "只能删除自己的话题");
		}
		topics.remove(t.getString("topic_id"));
		JSONArray ids = t.getJSONArray("comments");
		for (int i = 0; i < ids.length(); i++) {
			comments.remove(ids.getString(i));
		}
		return BackendServer.ok("").put("msg", "删除成功").put("message", "删除成功");
	}

	/** {user_id, comment_id}: the comment's author deletes it. */
	private JSONObject deleteTopicComment(JSONObject req) throws JSONException {
		JSONObject comment = comments.get(req.optString("comment_id"));
		if (comment == null) {
			return BackendServer.fail("1", "该评论已被删除");
		}
		if (!comment.getString("create_by").equals(req.optString("user_id"))) {
			return BackendServer.fail("2", "只能删除自己的评论");
		}
		comments.remove(comment.getString("comment_id"));
		JSONObject t = topics.get(comment.getString("topic_id"));
		if (t != null) {
			JSONArray ids = t.getJSONArray("comments");
			for (int i = 0; i < ids.length(); i++) {
				if (ids.getString(i).equals(comment.getString("comment_id"))) {
					ids.remove(i);
					break;
				}
			}
		}
		return BackendServer.ok("").put("msg", "删除成功").put("message", "删除成功");
	}

	/**
	 * {current_uid, user_id, type, column_id, code_id, content, relevant_id}: keeps the report;
	 * column_id "5" reports a topic (CommunityDetailActivity), "2" a dynamic of the older feed
	 * (NewDynamicDetailsActivity), relevant_id being its id.
	 */
	private JSONObject sendReport(JSONObject req) throws JSONException {
		if (!s.users.containsKey(req.optString("current_uid"))) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (req.optString("relevant_id").isEmpty()) {
			return BackendServer.fail("2", "举报的内容不存在");
		}
		reports.add(req);
		return BackendServer.ok("").put("message", "举报成功").put("msg", "举报成功");
	}

	/** {topic_id, is_essence}: the operator marks a topic essence ("1") or not ("0"). */
	private JSONObject essenceSet(JSONObject req) throws JSONException {
		JSONObject t = topics.get(req.optString("topic_id"));
		if (t == null) {
			return BackendServer.fail("1", "该话题已被删除");
		}
		t.put("is_essence", "1".equals(req.optString("is_essence")) ? "1" : "0");
		return BackendServer.ok("");
	}
}
