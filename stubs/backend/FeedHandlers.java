// Backend replacement for the app's server (in-memory, local): the feed. Its banners and menu come
// from the data file feed.json beside this class (bannerAndMenu); its cards are the articles and
// activities in BackendServer.articles (made and listed by ActivityHandlers, whose cards get their
// counts from counts()). Likes, collections and comments (articleCourse*) are kept per item type
// and id: an article is liked with type "2", collected and commented with type "0"; a course
// (series, lesson or store course, whose counts CourseHandlers reads from here) is liked with "3",
// collected with "1" and commented with "2" (a lesson's comments, sent as "1", too); a comment is
// liked with type "0" or "1".
// Comments with likes (the three most liked) are the hot ones, answered apart from the others.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class FeedHandlers {

	private static final int PAGE = 20;
	private static final int HOT = 3;
	/** Praise type of an item -> the collect type of the same item (article, course). */
	private static final Map<String, String> COLLECT_TYPE = new HashMap<String, String>();

	static {
		COLLECT_TYPE.put("2", "0");
		COLLECT_TYPE.put("3", "1");
	}

	private final BackendServer s;
	/** The data file's {banner[], menu[]}. */
	private final JSONObject header;
	/** "type:relate_id" -> the users who liked it / collected it, in order. */
	final Map<String, Set<String>> praises = new HashMap<String, Set<String>>();
	final Map<String, Set<String>> collects = new HashMap<String, Set<String>>();
	/** "type:relate_id" -> its comments {id, user_id, content, create_time}, oldest first. */
	final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	/** comment id -> comment. */
	private final Map<String, JSONObject> commentsById = new HashMap<String, JSONObject>();
	private int lastCommentId;
	/** The store courses, whose collected ones collectList lists; set by CourseHandlers.register. */
	CourseHandlers courses;

	private FeedHandlers(BackendServer s) throws IOException, JSONException {
		this.s = s;
		header = new JSONObject(BackendServer.readDataFile("feed.json"));
	}

	static FeedHandlers register(BackendServer s) {
		FeedHandlers h;
		try {
			h = new FeedHandlers(s);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("feed.json could not be read", e);
		}
		s.actions.put("bannerAndMenu", h::bannerAndMenu);
		s.actions.put("articleCourseIsPraise", h::isPraise);
		s.actions.put("articleCoursePraise", h::praise);
		s.actions.put("articleCourseCollectEdit", h::collect);
		s.actions.put("articleCourseCollectList", h::collectList);
		s.actions.put("articleCourseCommentEdit", h::commentEdit);
		s.actions.put("articleCourseCommentList", h::commentList);
		return h;
	}

	/** {}: data{banner[], menu[]} from the data file. */
	private JSONObject bannerAndMenu(JSONObject req) throws JSONException {
		return BackendServer.ok(new JSONObject(header.toString()));
	}

	/** Puts the article's counts on its card: praise_num, collect_num, comment_num. */
	JSONObject counts(JSONObject card, String id) throws JSONException {
		return card.put("praise_num", String.valueOf(users(praises, "2", id).size()))
				.put("collect_num", String.valueOf(users(collects, "0", id).size()))
				.put("comment_num", String.valueOf(list(comments, "0", id).size()));
	}

	/** {relate_id, user_id, type (a praise type)}: data{is_praise, is_collect}, "1" or "0". */
	private JSONObject isPraise(JSONObject req) throws JSONException {
		String type = req.optString("type");
		String relateId = req.optString("relate_id");
		String userId = req.optString("user_id");
		boolean collected = COLLECT_TYPE.containsKey(type) && users(collects, COLLECT_TYPE.get(type), relateId).contains(userId);
		return BackendServer.ok(new JSONObject().put("is_praise", flag(users(praises, type, relateId).contains(userId)))
				.put("is_collect", flag(collected)));
	}

	/** {relate_id, user_id, state "0" like / "1" take back, type}: data{id, count, state}. */
	private JSONObject praise(JSONObject req) throws JSONException {
		return toggle(praises, req);
	}

	/** {relate_id, user_id, state "0" collect / "1" take back, type}: data{id, count, state}. */
	private JSONObject collect(JSONObject req) throws JSONException {
		return toggle(collects, req);
	}

	private JSONObject toggle(Map<String, Set<String>> store, JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		String relateId = req.optString("relate_id");
		String type = req.optString("type");
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "用户不存在");
		}
		boolean isComment = store == praises && ("0".equals(type) || "1".equals(type));
		if (isComment ? !commentsById.containsKey(relateId) : isArticleType(store, type) && !s.articles.containsKey(relateId)) {
			return BackendServer.fail("2", "内容不存在");
		}
		Set<String> users = users(store, type, relateId);
		if ("1".equals(req.optString("state"))) {
			users.remove(userId);
		} else {
			users.add(userId);
		}
		return BackendServer.ok(new JSONObject().put("id", relateId).put("count", String.valueOf(users.size()))
				.put("state", flag(users.contains(userId))));
	}

	/**
	 * {user_id, p}: the user's collected articles and store courses, 20 a page. An article:
	 * {id, type "0", title, imgurl, create_time, detail_url, comment_num, praise_num, collect_num};
	 * a store course (the collections screen opens a type "1" item as one): {id, type "1", title,
	 * imgurl, create_time}. Series and lessons collected as "1" are not listed.
	 */
	private JSONObject collectList(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (Map.Entry<String, Set<String>> e : collects.entrySet()) {
			String[] key = e.getKey().split(":", 2);
			boolean collected = e.getValue().contains(userId);
			JSONObject a = collected && "0".equals(key[0]) ? s.articles.get(key[1]) : null;
			JSONObject c = collected && "1".equals(key[0]) ? courses.find("courses", key[1]) : null;
			if (a != null) {
				mine.add(counts(new JSONObject().put("id", key[1]).put("type", "0").put("title", a.optString("title"))
						.put("imgurl", a.optString("imgurl")).put("create_time", a.getString("create_time"))
						.put("detail_url", a.getString("url")), key[1]));
			} else if (c != null) {
				mine.add(new JSONObject().put("id", key[1]).put("type", "1").put("title", c.optString("title"))
						.put("imgurl", c.optString("pic_url")).put("create_time", c.optString("create_time")));
			}
		}
		int page = Math.max(1, req.optInt("p", 1));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
			list.put(mine.get(i));
		}
		return BackendServer.ok(list);
	}

	/**
	 * {relate_id, user_id, content, type, (id)}: without id a new comment on the item; with id the
	 * author's own comment gets the content, or is deleted when the content is empty. Answers
	 * data{id (the comment's), count (the item's comments)}.
	 */
	private JSONObject commentEdit(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		// A lesson's comments are listed as the courses' comment lists ask: type "2".
		String type = "1".equals(req.optString("type")) ? "2" : req.optString("type");
		String relateId = req.optString("relate_id");
		String content = req.optString("content").trim();
		if (!s.users.containsKey(userId)) {
			return BackendServer.fail("1", "用户不存在");
		}
		if ("0".equals(type) && !s.articles.containsKey(relateId)) {
			return BackendServer.fail("2", "内容不存在");
		}
		List<JSONObject> list = list(comments, type, relateId);
		JSONObject comment;
		if (req.has("id")) {
			comment = commentsById.get(req.optString("id"));
			if (comment == null || !list.contains(comment) || !userId.equals(comment.getString("user_id"))) {
				return BackendServer.fail("3", "评论不存在");
			}
			if (content.isEmpty()) {
				list.remove(comment);
				commentsById.remove(comment.getString("id"));
			} else {
				comment.put("content", content);
			}
		} else {
			if (content.isEmpty()) {
				return BackendServer.fail("4", "请输入评论内容");
			}
			comment = new JSONObject().put("id", String.valueOf(++lastCommentId)).put("user_id", userId)
					.put("content", content).put("create_time", now());
			list.add(comment);
			commentsById.put(comment.getString("id"), comment);
		}
		return BackendServer.ok(new JSONObject().put("id", comment.getString("id")).put("count", String.valueOf(list.size()))
				.put("state", "1"));
	}

	/**
	 * {relate_id, user_id, type, p}: data{hot[], common[]}: on the first page the liked comments,
	 * the three most liked; in common the others, newest first, 20 a page. Each comment has
	 * {id, user_id, real_name, icon, content, create_time, praise_num, is_praise (by this user),
	 * is_hot}.
	 */
	private JSONObject commentList(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		List<JSONObject> all = list(comments, req.optString("type"), req.optString("relate_id"));
		List<JSONObject> hot = new ArrayList<JSONObject>();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (likes(all.get(i)) > 0) {
				hot.add(all.get(i));
			}
		}
		hot.sort((a, b) -> likes(b) - likes(a));
		hot = new ArrayList<JSONObject>(hot.subList(0, Math.min(HOT, hot.size())));
		List<JSONObject> common = new ArrayList<JSONObject>();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (!hot.contains(all.get(i))) {
				common.add(all.get(i));
			}
		}
		int page = Math.max(1, req.optInt("p", 1));
		JSONArray hotOut = new JSONArray();
		if (page == 1) {
			for (JSONObject c : hot) {
				hotOut.put(shown(c, userId, "1"));
			}
		}
		JSONArray commonOut = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(common.size(), page * PAGE); i++) {
			commonOut.put(shown(common.get(i), userId, "0"));
		}
		return BackendServer.ok(new JSONObject().put("hot", hotOut).put("common", commonOut));
	}

	private JSONObject shown(JSONObject comment, String userId, String isHot) throws JSONException {
		JSONObject author = s.users.get(comment.getString("user_id"));
		String id = comment.getString("id");
		boolean praised = users(praises, "0", id).contains(userId) || users(praises, "1", id).contains(userId);
		return new JSONObject().put("id", id).put("user_id", comment.getString("user_id"))
				.put("real_name", author.optString("user_name")).put("icon", author.optString("user_icon"))
				.put("content", comment.getString("content")).put("create_time", comment.getString("create_time"))
				.put("praise_num", String.valueOf(likes(comment))).put("is_praise", flag(praised)).put("is_hot", isHot);
	}

	private int likes(JSONObject comment) {
		String id = comment.optString("id");
		return users(praises, "0", id).size() + users(praises, "1", id).size();
	}

	/** Whether the type names an article in this store: liked as "2", collected as "0". */
	private boolean isArticleType(Map<String, Set<String>> store, String type) {
		return (store == praises ? "2" : "0").equals(type);
	}

	static Set<String> users(Map<String, Set<String>> store, String type, String relateId) {
		Set<String> users = store.get(type + ":" + relateId);
		if (users == null) {
			users = new LinkedHashSet<String>();
			store.put(type + ":" + relateId, users);
		}
		return users;
	}

	static List<JSONObject> list(Map<String, List<JSONObject>> store, String type, String relateId) {
		List<JSONObject> list = store.get(type + ":" + relateId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			store.put(type + ":" + relateId, list);
		}
		return list;
	}

	private static String flag(boolean on) {
		return on ? "1" : "0";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
