// Backend replacement for the app's server (in-memory, local): the course actions. Membership
// types, course series, their lessons and the store courses come from the data file
// courses.json beside this class (read from the class path, else from stubs/backend/ under the
// working directory); the media they name (audio files, the series' and store courses' pictures)
// are made here and served under /media/. Play counts are kept in memory; praises, collects and comments are
// FeedHandlers' (which answers the articleCourse* actions for the feed and the courses alike: a
// series, lesson or store course is praised as "3", collected as "1", its comments listed as "2");
// the details here read their counts from there. Access
// follows what the user holds as bought (BackendServer.bought, which only a test's own call
// fills): a lesson plays when it is free or its series or the series' membership type is held; a
// store course plays when it or any membership type is held.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class CourseHandlers {

	/** Store courses listed per page. */
	private static final int PAGE_SIZE = 20;

	private final BackendServer s;

	/** The data file's banner, usertype, series, lessons and courses arrays. */
	private final JSONObject data;

	/** Likes, collections and comments, kept by FeedHandlers. */
	private final FeedHandlers feed;

	/** lesson id -> times its play details were given out. */
	private final Map<String, Integer> plays = new HashMap<String, Integer>();

	private CourseHandlers(BackendServer s, FeedHandlers feed) {
		this.s = s;
		this.feed = feed;
		try {
			data = new JSONObject(BackendServer.readDataFile("courses.json"));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("course data file unreadable", e);
		}
	}

	static CourseHandlers register(BackendServer s, FeedHandlers feed) {
		CourseHandlers h = new CourseHandlers(s, feed);
		feed.courses = h;
		s.actions.put("courseIndex", h::courseIndex);
		s.actions.put("courseTypeList", h::courseTypeList);
		s.actions.put("courseTypeDetails", h::courseTypeDetails);
		s.actions.put("courseList", h::courseList);
		s.actions.put("coursePlayDetailsV2", h::coursePlayDetailsV2);
		s.actions.put("coursePlayDetails", h::coursePlayDetails);
		s.actions.put("courseMyList", h::courseMyList);
		s.actions.put("courseStoreDetails", h::courseStoreDetails);
		h.publishCourseDetailPages();
		h.publishMedia();
		return h;
	}

	/** Each store course's details page, served at /media/course-<id>.html (its details_url). */
	private void publishCourseDetailPages() {
		JSONArray courses = data.optJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			JSONObject course = courses.optJSONObject(i);
			s.publishPage("course-" + course.optString("id") + ".html", course.optString("title"), course.optString("details"));
		}
	}

	/**
	 * The media the data names, made here: each lesson's and store course's audio file (a second of
	 * silence) at /media/<its audio>, and each series' and store course's picture (a PNG of one
	 * colour of its own) at /media/picture-<id>.png, which its image_url, cover and pic_url name.
	 */
	private void publishMedia() {
		// MPEG-1 Layer III frames of 417 bytes (128 kbit/s, 44.1 kHz): each a header and no sound.
		byte[] silence = new byte[38 * 417];
		for (int i = 0; i < silence.length; i += 417) {
			System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44}, 0, silence, i, 4);
		}
		for (String list : new String[] {"lessons", "courses"}) {
			for (JSONObject item : all(list)) {
				if (item.has("audio")) {
					s.media.put(item.optString("audio"), silence);
				}
			}
		}
		List<JSONObject> pictured = all("series");
		pictured.addAll(all("courses"));
		int[] colours = {0xC0504D, 0x4F81BD, 0x9BBB59, 0x8064A2, 0xF79646};
		try {
			for (int i = 0; i < pictured.size(); i++) {
				JSONObject item = pictured.get(i);
				BufferedImage picture = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				picture.setRGB(0, 0, colours[i % colours.length]);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(picture, "png", png);
				String name = "picture-" + item.optString("id") + ".png";
				s.media.put(name, png.toByteArray());
				for (String key : new String[] {"image_url", "cover", "pic_url"}) {
					if (item.has(key)) {
						item.put(key, "http://" + s.mediaDomain() + "/" + name);
					}
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- browsing ----

	/** {current_uid}: the banners and the membership types. */
	private JSONObject courseIndex(JSONObject req) throws JSONException {
		return BackendServer.ok(new JSONObject().put("banner", data.getJSONArray("banner"))
				.put("usertype", data.getJSONArray("usertype")));
	}

	/** {user_id, user_type_id, order}: the series of one membership type, in the data file's order. */
	private JSONObject courseTypeList(JSONObject req) throws JSONException {
		String userTypeId = req.optString("user_type_id");
		if (find("usertype", userTypeId) == null) {
			return BackendServer.fail("1", "没有该会员类别");
		}
		JSONArray list = new JSONArray();
		for (JSONObject series : all("series")) {
			if (userTypeId.equals(series.optString("typeid"))) {
				list.put(pick(series, "id", "title", "details", "status", "typeid", "image_url", "linkurl"));
			}
		}
		return BackendServer.ok(list);
	}

	/** {user_id, course_type_id}: one series with its counts, the user's praise and collect, and is_have. */
	private JSONObject courseTypeDetails(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		JSONObject series = find("series", req.optString("course_type_id"));
		if (series == null) {
			return BackendServer.fail("1", "没有该课程");
		}
		String id = series.getString("id");
		JSONObject detail = pick(series, "id", "title", "details", "image_url", "price");
		detail.put("praise_num", String.valueOf(praisers(id).size()))
				.put("collect_num", String.valueOf(collectors(id).size()))
				.put("comment_num", String.valueOf(commentsOn(id).size()))
				.put("is_praise", praisers(id).contains(userId) ? 1 : 0)
				.put("is_collect", collectors(id).contains(userId) ? 1 : 0)
				.put("is_have", holdsSeries(userId, series) ? 1 : 0);
		return BackendServer.ok(detail);
	}

	/** {user_id, type_id, order}: the lessons of one series, with their play counts. */
	private JSONObject courseList(JSONObject req) throws JSONException {
		String seriesId = req.optString("type_id");
		if (find("series", seriesId) == null) {
			return BackendServer.fail("1", "没有该课程");
		}
		JSONArray list = new JSONArray();
		for (JSONObject lesson : all("lessons")) {
			if (seriesId.equals(lesson.optString("type_id"))) {
				list.put(pick(lesson, "id", "title", "have_video", "have_audio", "have_text", "is_free", "duration",
						"create_time", "timestr").put("play_num", String.valueOf(playsOf(lesson.getString("id")))));
			}
		}
		return BackendServer.ok(list);
	}

	/**
	 * {course_id, user_id, course_type ("0" video, "1" audio), type}: what the player needs for a
	 * lesson: for audio its URL in vuid (and content), for video the LeCloud uuid and vuid. Refused
	 * with the members-only message unless the lesson is free or its series is held.
	 */
	private JSONObject coursePlayDetailsV2(JSONObject req) throws JSONException {
		JSONObject lesson = find("lessons", req.optString("course_id"));
		if (lesson == null) {
			return BackendServer.fail("1", "没有该课程");
		}
		JSONObject series = find("series", lesson.optString("type_id"));
		if (!"1".equals(lesson.optString("is_free")) && !holdsSeries(req.optString("user_id"), series)) {
			return BackendServer.fail("2", "该课程仅对会员开放");
		}
		boolean audio = "1".equals(req.optString("course_type"));
		if (!"1".equals(lesson.optString(audio ? "have_audio" : "have_video"))) {
			return BackendServer.fail("3", audio ? "该课程没有音频" : "该课程没有视频");
		}
		String id = lesson.getString("id");
		plays.put(id, playsOf(id) + 1);
		JSONObject play = new JSONObject().put("id", id).put("duration", lesson.optString("duration"));
		if (audio) {
			String url = audioUrl(lesson);
			play.put("content", url).put("uuid", "").put("vuid", url);
		} else {
			play.put("content", lesson.optString("vuid")).put("uuid", lesson.optString("uuid"))
					.put("vuid", lesson.optString("vuid"));
		}
		return BackendServer.ok(play);
	}

	/**
	 * {course_id, user_id, course_type ("0" video, "1" audio)}: a store course for its players:
	 * content is the audio URL or the LeCloud video id. Refused unless the course (or a membership)
	 * is held.
	 */
	private JSONObject coursePlayDetails(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		JSONObject course = find("courses", req.optString("course_id"));
		if (course == null) {
			return BackendServer.fail("1", "没有该课程");
		}
		if ("0".equals(userLevel(userId, course))) {
			return BackendServer.fail("2", "该课程仅对会员开放");
		}
		String id = course.getString("id");
		boolean audio = "1".equals(req.optString("course_type"));
		JSONObject play = pick(course, "id", "title", "details", "cover", "teacher", "teacher_intro", "create_time");
		play.put("content", audio ? audioUrl(course) : course.optString("vuid"))
				.put("uuid", audio ? "" : course.optString("uuid"))
				.put("is_praise", praisers(id).contains(userId) ? "1" : "0")
				.put("is_collect", collectors(id).contains(userId) ? "1" : "0")
				.put("praise_num", String.valueOf(praisers(id).size()))
				.put("collect_num", String.valueOf(collectors(id).size()))
				.put("comment_num", String.valueOf(commentsOn(id).size()));
		return BackendServer.ok(play);
	}

	/** {p, user_id}: the store courses the user holds as bought, 20 a page. */
	private JSONObject courseMyList(JSONObject req) throws JSONException {
		Set<String> held = s.bought.get(req.optString("user_id"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject course : all("courses")) {
			if (held != null && held.contains("course:" + course.getString("id"))) {
				mine.add(pick(course, "id", "title", "name", "pic_url"));
			}
		}
		return BackendServer.ok(new JSONArray(page(mine, req.optString("p"))));
	}

	/**
	 * {course_id, user_id}: a store course's media flags, price in fen, details page and the
	 * user's level for it: "3" bought, "1" holds a membership, "0" neither.
	 */
	private JSONObject courseStoreDetails(JSONObject req) throws JSONException {
		JSONObject course = find("courses", req.optString("course_id"));
		if (course == null) {
			return BackendServer.fail("1", "没有该课程");
		}
		JSONObject detail = pick(course, "have_text", "have_audio", "have_video", "price");
		detail.put("is_user_level", userLevel(req.optString("user_id"), course))
				.put("details_url", "http://" + s.mediaDomain() + "/course-" + course.getString("id") + ".html");
		return BackendServer.ok(detail);
	}

	// ---- helpers ----

	/** Who praised a series, lesson or store course, who collected it and its comments, as
	 *  FeedHandlers keeps them (types "3", "1" and "2"). */
	private Set<String> praisers(String relateId) {
		return FeedHandlers.users(feed.praises, "3", relateId);
	}

	private Set<String> collectors(String relateId) {
		return FeedHandlers.users(feed.collects, "1", relateId);
	}

	private List<JSONObject> commentsOn(String relateId) {
		return FeedHandlers.list(feed.comments, "2", relateId);
	}

	private boolean holdsSeries(String userId, JSONObject series) {
		Set<String> held = s.bought.get(userId);
		return held != null && series != null && (held.contains("course_type:" + series.optString("id"))
				|| held.contains("user_type:" + series.optString("typeid")));
	}

	private String userLevel(String userId, JSONObject course) {
		Set<String> held = s.bought.get(userId);
		if (held == null) {
			return "0";
		}
		if (held.contains("course:" + course.optString("id"))) {
			return "3";
		}
		for (String product : held) {
			if (product.startsWith("user_type:")) {
				return "1";
			}
		}
		return "0";
	}

	private String audioUrl(JSONObject media) {
		return "http://" + s.mediaDomain() + "/" + media.optString("audio");
	}

	private int playsOf(String lessonId) {
		Integer n = plays.get(lessonId);
		return n == null ? 0 : n;
	}

	private static int pageNumber(String p) {
		try {
			return Math.max(1, Integer.parseInt(p));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static List<JSONObject> page(List<JSONObject> list, String p) {
		int from = (pageNumber(p) - 1) * PAGE_SIZE;
		return from >= list.size() ? new ArrayList<JSONObject>()
				: list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	List<JSONObject> all(String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	JSONObject find(String name, String id) {
		for (JSONObject item : all(name)) {
			if (item.optString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			to.put(key, from.optString(key));
		}
		return to;
	}
}
