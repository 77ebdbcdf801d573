// Backend replacement for the app's server (in-memory, local): the "me" actions. Profile fields
// one at a time (editMyUserInfo, on the account records), the industry list, labels, education and
// work entries, the class representatives' approvals, points with their records, and feedback.
// Industries are a fixed list below; schools and classes are the contact area's (ContactHandlers),
// and education entries live in its store, the user record's "edu", where an entry that names a
// class is an application to it; everything else starts empty. Two actions are the operator's
// side, never sent by the app: classRepresentative names a class's representative, feedbackList
// reads the feedback.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class MeHandlers {

	/** The profile fields editMyUserInfo may change (user_industry takes an industry id). */
	private static final String[] EDITABLE = { "user_icon", "user_name", "user_company", "user_job", "user_sex",
			"user_birthday", "user_city", "user_native", "user_industry" };

	/** Industry groups, each with its industries (VocationParentListModel). */
	private static final String INDUSTRIES = "[" //
			+ "{\"id\":\"1\",\"name\":\"金融\",\"son\":[{\"id\":\"101\",\"name\":\"银行\"},{\"id\":\"102\",\"name\":\"证券\"},"
			+ "{\"id\":\"103\",\"name\":\"投资\"}]}," //
			+ "{\"id\":\"2\",\"name\":\"互联网\",\"son\":[{\"id\":\"201\",\"name\":\"电子商务\"},{\"id\":\"202\",\"name\":\"软件\"}]},"
			+ "{\"id\":\"3\",\"name\":\"教育\",\"son\":[{\"id\":\"301\",\"name\":\"培训\"},{\"id\":\"302\",\"name\":\"学校\"}]}]";

	/** The points rules, as getUserScoreAndRuleIntro shows them; the numbers are the ones given below. */
	private static final String INTRO = "<p>积分规则</p><p>添加一条教育经历 +10</p><p>添加一条工作经历 +10</p>"
			+ "<p>提交一次意见反馈 +5</p>";
	private static final int EDU_POINTS = 10;
	private static final int WORK_POINTS = 10;
	private static final int FEEDBACK_POINTS = 5;

	private final BackendServer s;
	private final ContactHandlers contacts;
	private final JSONArray industries;

	/** {id, current_uid (whose label), from_uid (who gave it), label, agree_count}. */
	private final List<JSONObject> labels = new ArrayList<JSONObject>();
	/** WorkExpModel fields plus user_id. */
	private final List<JSONObject> works = new ArrayList<JSONObject>();
	/** {user_id, msg, score, create_date}. */
	private final List<JSONObject> scoreRecords = new ArrayList<JSONObject>();
	/** {user_id, content, create_date}. */
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int lastId = 0;

	private MeHandlers(BackendServer s, ContactHandlers contacts) throws JSONException {
		this.s = s;
		this.contacts = contacts;
		industries = new JSONArray(INDUSTRIES);
	}

	static void register(BackendServer s, ContactHandlers contacts) {
		MeHandlers h;
		try {
			h = new MeHandlers(s, contacts);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		s.actions.put("editMyUserInfo", h::editMyUserInfo);
		s.actions.put("industry", h::industry);
		s.actions.put("labelList", h::labelList);
		s.actions.put("labelSave", h::labelSave);
		s.actions.put("eduList", h::eduList);
		s.actions.put("workList", h::workList);
		s.actions.put("eduSave", h::eduSave);
		s.actions.put("workSave", h::workSave);
		s.actions.put("examine", h::examine);
		s.actions.put("examineOperate", h::examineOperate);
		s.actions.put("getUserScoreAndRuleIntro", h::getUserScoreAndRuleIntro);
		s.actions.put("getScoreRecordList", h::getScoreRecordList);
		s.actions.put("sendFeedback", h::sendFeedback);
		s.actions.put("classRepresentative", h::classRepresentative);
		s.actions.put("feedbackList", h::feedbackList);
	}

	// ---- profile ----

	/**
	 * {current_uid, field, value}: sets one profile field. user_sex takes "1" or "2";
	 * user_industry takes an industry id and stores its name (user_industry_id keeps the id).
	 */
	private JSONObject editMyUserInfo(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		String field = req.optString("field");
		String value = req.optString("value").trim();
		if (!contains(EDITABLE, field)) {
			return BackendServer.fail("1", "不能修改该项");
		}
		if (!req.has("value")) {
			return BackendServer.fail("1", "请填写内容");
		}
		if ("user_name".equals(field) && value.isEmpty()) {
			return BackendServer.fail("1", "请填写姓名");
		}
		if ("user_sex".equals(field) && !"1".equals(value) && !"2".equals(value)) {
			return BackendServer.fail("1", "性别错误");
		}
		if ("user_industry".equals(field)) {
			JSONObject industry = findIndustry(value);
			if (industry == null) {
				return BackendServer.fail("1", "没有该行业");
			}
			user.put("user_industry_id", value);
			value = industry.getString("name");
		}
		user.put(field, value);
		return BackendServer.ok("");
	}

	/** {}: the industry groups with their industries. */
	private JSONObject industry(JSONObject req) throws JSONException {
		return BackendServer.ok(new JSONArray(industries.toString()));
	}

	// ---- labels ----

	/** {current_uid}: that user's labels. */
	private JSONObject labelList(JSONObject req) throws JSONException {
		String owner = req.optString("current_uid");
		JSONArray data = new JSONArray();
		for (JSONObject label : labels) {
			if (owner.equals(label.getString("current_uid"))) {
				data.put(new JSONObject().put("id", label.getString("id")).put("label", label.getString("label"))
						.put("agree_count", label.getString("agree_count")).put("from_uid", label.getString("from_uid")));
			}
		}
		return BackendServer.ok(data);
	}

	/**
	 * {current_uid, from_uid, label, status, ul_id}: status "0" gives current_uid the label from
	 * from_uid and answers its id as insertid; status "1" takes label ul_id off current_uid.
	 */
	private JSONObject labelSave(JSONObject req) throws JSONException {
		String owner = req.optString("current_uid");
		if (s.users.get(owner) == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		if ("1".equals(req.optString("status"))) {
			JSONObject label = find(labels, "id", req.optString("ul_id"));
			if (label == null || !owner.equals(label.getString("current_uid"))) {
				return BackendServer.fail("1", "标签不存在");
			}
			labels.remove(label);
			return BackendServer.ok("").put("insertid", "");
		}
		String text = req.optString("label").trim();
		if (text.isEmpty()) {
			return BackendServer.fail("1", "请填写标签");
		}
		for (JSONObject label : labels) {
			if (owner.equals(label.getString("current_uid")) && text.equals(label.getString("label"))) {
				return BackendServer.fail("2", "已有该标签");
			}
		}
		String id = nextId();
		labels.add(new JSONObject().put("id", id).put("current_uid", owner).put("from_uid", req.optString("from_uid"))
				.put("label", text).put("agree_count", "0"));
		return BackendServer.ok("").put("insertid", id);
	}

	// ---- education and work ----

	/** {current_uid}: that user's education entries; "暂无数据" (result 1) when there are none. */
	private JSONObject eduList(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		return listOrNone(user == null ? new JSONArray() : ContactHandlers.edu(user));
	}

	/** {current_uid}: that user's work entries; "暂无数据" (result 1) when there are none. */
	private JSONObject workList(JSONObject req) throws JSONException {
		return listOrNone(ofUser(works, req.optString("current_uid")));
	}

	/**
	 * An empty list is answered as no data: the experience screen then shows each section's
	 * header and add link (it does so for a failed reply, not for an empty one).
	 */
	private static JSONObject listOrNone(JSONArray list) throws JSONException {
		return list.length() == 0 ? BackendServer.fail("1", "暂无数据") : BackendServer.ok(list);
	}

	/**
	 * {current_uid, school_name, department, class_name?, begin_year, end_year, description,
	 * status, edu_id}: adds an entry (edu_id "") or changes the user's entry edu_id; answers its id
	 * as insertid. A class_name names an MBA/EMBA class of that school: the entry then asks to join
	 * the class (unless another entry of the user's names it), and the class's representative
	 * approves it (examine). A new entry earns points.
	 */
	private JSONObject eduSave(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		JSONObject user = s.users.get(uid);
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		String error = checkYears(req);
		if (req.optString("school_name").trim().isEmpty()) {
			error = "请填写学校";
		}
		if (error != null) {
			return BackendServer.fail("1", error).put("insertid", "");
		}
		JSONObject edu = entry(ContactHandlers.edu(user), req.optString("edu_id"));
		if (edu == null) {
			return BackendServer.fail("1", "该经历不存在").put("insertid", "");
		}
		boolean added = !edu.has("id");
		if (added) {
			edu.put("id", contacts.nextId()).put("school_id", "").put("class_id", "").put("status", "0")
					.put("is_authenticate", "0").put("representative", "0").put("is_mba", "0");
			ContactHandlers.edu(user).put(edu);
		}
		edu.put("school_name", req.optString("school_name").trim())
				.put("department_name", req.optString("department").trim())
				.put("class_name", req.optString("class_name").trim()).put("begin_year", req.optString("begin_year"))
				.put("end_year", req.optString("end_year")).put("description", req.optString("description").trim());
		JSONObject schoolClass = classNamed(edu.getString("school_name"), edu.getString("class_name"));
		if (schoolClass != null) {
			edu.put("school_id", schoolClass.getString("school_id")).put("is_mba", "1");
			if (ContactHandlers.entryOf(user, schoolClass.getString("class_id")) == null) {
				edu.put("class_id", schoolClass.getString("class_id"));
			}
		}
		if (added) {
			addPoints(uid, EDU_POINTS, "添加教育经历");
		}
		return BackendServer.ok("").put("insertid", edu.getString("id")).put("message", "");
	}

	/**
	 * {current_uid, company, job, begin_year, end_year, description, status, work_id}: adds or
	 * changes a work entry like eduSave; a new entry earns points.
	 */
	private JSONObject workSave(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		if (s.users.get(uid) == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		String error = checkYears(req);
		if (req.optString("company").trim().isEmpty()) {
			error = "请填写公司";
		}
		if (error != null) {
			return BackendServer.fail("1", error).put("insertid", "");
		}
		JSONObject work = entry(ofUser(works, uid), req.optString("work_id"));
		if (work == null) {
			return BackendServer.fail("1", "该经历不存在").put("insertid", "");
		}
		boolean added = !work.has("id");
		if (added) {
			work.put("id", nextId()).put("user_id", uid);
			works.add(work);
		}
		work.put("company", req.optString("company").trim()).put("job", req.optString("job").trim())
				.put("begin_year", req.optString("begin_year")).put("end_year", req.optString("end_year"))
				.put("description", req.optString("description").trim());
		if (added) {
			addPoints(uid, WORK_POINTS, "添加工作经历");
		}
		return BackendServer.ok("").put("insertid", work.getString("id")).put("message", "");
	}

	/** The entry id of the user's entries; a new one (no id yet) when id is empty; null if not found. */
	private static JSONObject entry(JSONArray entries, String id) throws JSONException {
		return id.isEmpty() ? new JSONObject() : find(entries, "id", id);
	}

	/** An error message when the begin and end years are missing or out of order, else null. */
	private static String checkYears(JSONObject req) {
		int begin = req.optInt("begin_year");
		int end = req.optInt("end_year");
		if (begin == 0 || end == 0) {
			return "请选择年份";
		}
		return begin > end ? "开始年份不能晚于结束年份" : null;
	}

	// ---- class approvals ----

	/** {class_id, current_uid}: for the class's representative, everyone who asked to join it. */
	private JSONObject examine(JSONObject req) throws JSONException {
		String classId = req.optString("class_id");
		if (!isRepresentative(req.optString("current_uid"), classId)) {
			return BackendServer.fail("1", "只有班级代表可以审核");
		}
		JSONArray data = new JSONArray();
		for (JSONObject user : s.users.values()) {
			JSONObject entry = ContactHandlers.entryOf(user, classId);
			if (entry == null || "1".equals(entry.optString("representative"))) {
				continue;
			}
			JSONArray school = new JSONArray().put(new JSONObject().put("school_name", entry.optString("school_name"))
					.put("department_name", entry.optString("department_name"))
					.put("class_name", entry.optString("class_name")));
			data.put(new JSONObject().put("id", entry.getString("id")).put("real_name", user.optString("user_name"))
					.put("company", user.optString("user_company")).put("job", user.optString("user_job"))
					.put("examine_user", entry.getString("status")).put("school", school));
		}
		return BackendServer.ok(data);
	}

	/**
	 * {operate, examine_id, current_uid}: the class's representative approves ("1": the applicant
	 * joins the class and is verified, see ContactHandlers.approve) or refuses ("2") a waiting
	 * request, an education entry that names the class.
	 */
	private JSONObject examineOperate(JSONObject req) throws JSONException {
		JSONObject applicant = null;
		JSONObject entry = null;
		for (JSONObject user : s.users.values()) {
			entry = find(ContactHandlers.edu(user), "id", req.optString("examine_id"));
			if (entry != null) {
				applicant = user;
				break;
			}
		}
		String operate = req.optString("operate");
		String classId = entry == null ? "" : entry.optString("class_id");
		if (classId.isEmpty() || !isRepresentative(req.optString("current_uid"), classId)) {
			return BackendServer.fail("1", "只有班级代表可以审核");
		}
		if (!"0".equals(entry.getString("status"))) {
			return BackendServer.fail("2", "已审核");
		}
		if (!"1".equals(operate) && !"2".equals(operate)) {
			return BackendServer.fail("1", "审核操作错误");
		}
		if ("1".equals(operate)) {
			ContactHandlers.approve(applicant, entry);
		} else {
			entry.put("status", operate);
		}
		return BackendServer.ok("");
	}

	/**
	 * {class_id, user_id} (the operator's side, not sent by the app): makes the user a member and
	 * the representative of the class, with an authenticated education entry for it.
	 */
	private JSONObject classRepresentative(JSONObject req) throws JSONException {
		String uid = req.optString("user_id");
		String classId = req.optString("class_id");
		JSONObject user = s.users.get(uid);
		JSONObject c = contacts.classes.get(classId);
		if (user == null || c == null) {
			return BackendServer.fail("1", "用户或班级不存在");
		}
		JSONObject entry = ContactHandlers.entryOf(user, classId);
		if (entry == null) {
			entry = contacts.newEntry(c);
			ContactHandlers.edu(user).put(entry);
		}
		ContactHandlers.approve(user, entry);
		entry.put("representative", "1");
		return BackendServer.ok("");
	}

	// ---- points and feedback ----

	/** {user_id}: data{score, intro}. */
	private JSONObject getUserScoreAndRuleIntro(JSONObject req) throws JSONException {
		String uid = req.optString("user_id");
		if (s.users.get(uid) == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		int score = 0;
		for (JSONObject record : scoreRecords) {
			if (uid.equals(record.getString("user_id"))) {
				score += record.getInt("score");
			}
		}
		return BackendServer.ok(new JSONObject().put("score", String.valueOf(score)).put("intro", INTRO));
	}

	/** {user_id}: the user's points records, newest first. */
	private JSONObject getScoreRecordList(JSONObject req) throws JSONException {
		String uid = req.optString("user_id");
		JSONArray data = new JSONArray();
		for (int i = scoreRecords.size() - 1; i >= 0; i--) {
			JSONObject record = scoreRecords.get(i);
			if (uid.equals(record.getString("user_id"))) {
				data.put(new JSONObject().put("msg", record.getString("msg")).put("create_date",
						record.getString("create_date")));
			}
		}
		return BackendServer.ok(data);
	}

	/** {current_uid, content}: keeps the feedback; it earns points. */
	private JSONObject sendFeedback(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		String content = req.optString("content").trim();
		if (s.users.get(uid) == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (content.isEmpty()) {
			return BackendServer.fail("1", "请填写反馈内容");
		}
		feedback.add(new JSONObject().put("user_id", uid).put("content", content).put("create_date", now()));
		addPoints(uid, FEEDBACK_POINTS, "意见反馈");
		return BackendServer.ok("");
	}

	/** {} (the operator's side, not sent by the app): all feedback received, oldest first. */
	private JSONObject feedbackList(JSONObject req) throws JSONException {
		return BackendServer.ok(new JSONArray(feedback.toString()));
	}

	private void addPoints(String uid, int score, String reason) throws JSONException {
		scoreRecords.add(new JSONObject().put("user_id", uid).put("score", score)
				.put("msg", reason + " +" + score).put("create_date", now()));
	}

	// ---- helpers ----

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	private static boolean contains(String[] values, String value) {
		for (String v : values) {
			if (v.equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static JSONArray ofUser(List<JSONObject> list, String uid) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject entry : list) {
			if (uid.equals(entry.getString("user_id"))) {
				data.put(entry);
			}
		}
		return data;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) throws JSONException {
		for (JSONObject entry : list) {
			if (value.equals(entry.optString(key))) {
				return entry;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (value.equals(array.getJSONObject(i).optString(key))) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject findIndustry(String id) throws JSONException {
		for (int i = 0; i < industries.length(); i++) {
			JSONObject child = find(industries.getJSONObject(i).getJSONArray("son"), "id", id);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** The class named className of the school named schoolName, or null. */
	private JSONObject classNamed(String schoolName, String className) throws JSONException {
		for (JSONObject c : contacts.classes.values()) {
			if (className.equals(c.getString("class_name"))
					&& schoolName.equals(contacts.schools.get(c.getString("school_id")).getString("school_name"))) {
				return c;
			}
		}
		return null;
	}

	private boolean isRepresentative(String uid, String classId) throws JSONException {
		JSONObject user = s.users.get(uid);
		JSONObject entry = user == null ? null : ContactHandlers.entryOf(user, classId);
		return entry != null && "1".equals(entry.getString("status")) && "1".equals(entry.getString("representative"));
	}
}
