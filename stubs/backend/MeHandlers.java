// Backend replacement for the app's server (in-memory, local): the "me" actions. Profile fields
// one at a time (editMyUserInfo, on the account records), the industry list, labels, education and
// work entries, schools and their classes, class membership with the representatives' approvals,
// points with their records, and feedback. Schools, classes and industries are fixed lists below;
// everything else starts empty. Two actions are the operator's side, never sent by the app:
// classRepresentative names a class's representative, feedbackList reads the feedback.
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

	/** Schools with their classes (is_mba_emba: "1" MBA, "2" EMBA). */
	private static final String SCHOOLS = "[" //
			+ "{\"school_id\":\"503\",\"school_name\":\"清华大学\",\"school_icon\":\"\",\"pyin\":\"qinghuadaxue\",\"pyin_first\":\"Q\","
			+ "\"classes\":[{\"class_id\":\"5031\",\"class_name\":\"EMBA 2015级1班\",\"begin_year\":\"2015\",\"is_mba_emba\":\"2\"},"
			+ "{\"class_id\":\"5032\",\"class_name\":\"MBA 2015级1班\",\"begin_year\":\"2015\",\"is_mba_emba\":\"1\"}]},"
			+ "{\"school_id\":\"308\",\"school_name\":\"北京大学\",\"school_icon\":\"\",\"pyin\":\"beijingdaxue\",\"pyin_first\":\"B\","
			+ "\"classes\":[{\"class_id\":\"3081\",\"class_name\":\"MBA 2016级2班\",\"begin_year\":\"2016\",\"is_mba_emba\":\"1\"}]}]";

	/** The points rules, as getUserScoreAndRuleIntro shows them; the numbers are the ones given below. */
	private static final String INTRO = "<p>积分规则</p><p>添加一条教育经历 +10</p><p>添加一条工作经历 +10</p>"
			+ "<p>提交一次意见反馈 +5</p>";
	private static final int EDU_POINTS = 10;
	private static final int WORK_POINTS = 10;
	private static final int FEEDBACK_POINTS = 5;

	private final BackendServer s;
	private final JSONArray industries;
	private final JSONArray schools;

	/** {id, current_uid (whose label), from_uid (who gave it), label, agree_count}. */
	private final List<JSONObject> labels = new ArrayList<JSONObject>();
	/** EduExpModel fields plus user_id. */
	private final List<JSONObject> educations = new ArrayList<JSONObject>();
	/** WorkExpModel fields plus user_id. */
	private final List<JSONObject> works = new ArrayList<JSONObject>();
	/** {id, user_id, class_id, edu_id, status ("0" waiting, "1" member, "2" refused), representative}. */
	private final List<JSONObject> memberships = new ArrayList<JSONObject>();
	/** {user_id, msg, score, create_date}. */
	private final List<JSONObject> scoreRecords = new ArrayList<JSONObject>();
	/** {user_id, content, create_date}. */
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int lastId = 0;

	private MeHandlers(BackendServer s) throws JSONException {
		this.s = s;
		industries = new JSONArray(INDUSTRIES);
		schools = new JSONArray(SCHOOLS);
	}

	static void register(BackendServer s) {
		MeHandlers h;
		try {
			h = new MeHandlers(s);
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
		s.actions.put("school", h::school);
		s.actions.put("schoolClass", h::schoolClass);
		s.actions.put("userEducation", h::userEducation);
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
		return listOrNone(ofUser(educations, req.optString("current_uid")));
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
	 * the class, and the class's representative approves it (examine). A new entry earns points.
	 */
	private JSONObject eduSave(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		if (s.users.get(uid) == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		String error = checkYears(req);
		if (req.optString("school_name").trim().isEmpty()) {
			error = "请填写学校";
		}
		if (error != null) {
			return BackendServer.fail("1", error).put("insertid", "");
		}
		JSONObject edu = entry(educations, uid, req.optString("edu_id"));
		if (edu == null) {
			return BackendServer.fail("1", "该经历不存在").put("insertid", "");
		}
		boolean added = !edu.has("id");
		if (added) {
			edu.put("id", nextId()).put("user_id", uid).put("school_id", "").put("is_authenticate", "0")
					.put("representative", "0").put("is_mba", "0");
			educations.add(edu);
		}
		edu.put("school_name", req.optString("school_name").trim())
				.put("department_name", req.optString("department").trim())
				.put("class_name", req.optString("class_name").trim()).put("begin_year", req.optString("begin_year"))
				.put("end_year", req.optString("end_year")).put("description", req.optString("description").trim());
		JSONObject school = find(schools, "school_name", edu.getString("school_name"));
		JSONObject schoolClass = school == null ? null : find(school.getJSONArray("classes"), "class_name",
				edu.getString("class_name"));
		if (schoolClass != null) {
			edu.put("school_id", school.getString("school_id")).put("is_mba", "1");
			if (membership(uid, schoolClass.getString("class_id")) == null) {
				memberships.add(new JSONObject().put("id", nextId()).put("user_id", uid)
						.put("class_id", schoolClass.getString("class_id")).put("edu_id", edu.getString("id"))
						.put("status", "0").put("representative", "0"));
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
		JSONObject work = entry(works, uid, req.optString("work_id"));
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

	/** The entry id of the user's in list; a new one (no id yet) when id is empty; null if not found. */
	private static JSONObject entry(List<JSONObject> list, String uid, String id) throws JSONException {
		if (id.isEmpty()) {
			return new JSONObject();
		}
		JSONObject entry = find(list, "id", id);
		return entry != null && uid.equals(entry.getString("user_id")) ? entry : null;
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

	// ---- schools and classes ----

	/** {current_uid}: the schools grouped by the first letter of their pinyin, A to Z. */
	private JSONObject school(JSONObject req) throws JSONException {
		JSONObject data = new JSONObject();
		for (char letter = 'A'; letter <= 'Z'; letter++) {
			data.put(String.valueOf(letter), new JSONArray());
		}
		for (int i = 0; i < schools.length(); i++) {
			JSONObject school = schools.getJSONObject(i);
			int people = 0;
			JSONArray classes = school.getJSONArray("classes");
			for (int j = 0; j < classes.length(); j++) {
				people += members(classes.getJSONObject(j).getString("class_id"));
			}
			data.getJSONArray(school.getString("pyin_first")).put(new JSONObject()
					.put("school_id", school.getString("school_id")).put("school_name", school.getString("school_name"))
					.put("school_icon", school.getString("school_icon")).put("num_people", String.valueOf(people))
					.put("pyin", school.getString("pyin")).put("pyin_first", school.getString("pyin_first")));
		}
		return BackendServer.ok(data);
	}

	/** {school_id, current_uid, is_mba_emba?, begin_year?}: the school's classes matching the filters. */
	private JSONObject schoolClass(JSONObject req) throws JSONException {
		JSONObject school = find(schools, "school_id", req.optString("school_id"));
		if (school == null) {
			return BackendServer.fail("1", "学校不存在");
		}
		String uid = req.optString("current_uid");
		JSONArray data = new JSONArray();
		JSONArray classes = school.getJSONArray("classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			if (!matches(req, "is_mba_emba", c) || !matches(req, "begin_year", c)) {
				continue;
			}
			JSONObject mine = membership(uid, c.getString("class_id"));
			data.put(new JSONObject().put("class_id", c.getString("class_id")).put("class_name", c.getString("class_name"))
					.put("num_people", String.valueOf(members(c.getString("class_id"))))
					.put("school_id", school.getString("school_id"))
					.put("is_has", mine != null && "1".equals(mine.getString("status")) ? "1" : "0"));
		}
		return BackendServer.ok(data);
	}

	/** {is_auth, current_uid}: the classes the user belongs to or asked to join, with status. */
	private JSONObject userEducation(JSONObject req) throws JSONException {
		String uid = req.optString("current_uid");
		JSONArray data = new JSONArray();
		for (JSONObject m : memberships) {
			if (!uid.equals(m.getString("user_id"))) {
				continue;
			}
			JSONObject school = schoolOf(m.getString("class_id"));
			JSONObject c = find(school.getJSONArray("classes"), "class_id", m.getString("class_id"));
			int schoolPeople = 0;
			JSONArray classes = school.getJSONArray("classes");
			for (int i = 0; i < classes.length(); i++) {
				schoolPeople += members(classes.getJSONObject(i).getString("class_id"));
			}
			data.put(new JSONObject().put("id", m.getString("id")).put("school_id", school.getString("school_id"))
					.put("class_id", c.getString("class_id")).put("department_id", c.getString("is_mba_emba"))
					.put("school_name", school.getString("school_name")).put("school_icon", school.getString("school_icon"))
					.put("class_name", c.getString("class_name")).put("begin_year", c.getString("begin_year"))
					.put("representative", m.getString("representative"))
					.put("department_name", "2".equals(c.getString("is_mba_emba")) ? "EMBA" : "MBA")
					.put("school_num", String.valueOf(schoolPeople))
					.put("class_num", String.valueOf(members(c.getString("class_id"))))
					.put("is_authenticate", "1".equals(m.getString("status")) ? "1" : "0")
					.put("invite_url", s.baseUrl() + "invite/" + c.getString("class_id"))
					.put("status", m.getString("status")));
		}
		return BackendServer.ok(data);
	}

	/** {class_id, current_uid}: for the class's representative, everyone who asked to join it. */
	private JSONObject examine(JSONObject req) throws JSONException {
		String classId = req.optString("class_id");
		if (!isRepresentative(req.optString("current_uid"), classId)) {
			return BackendServer.fail("1", "只有班级代表可以审核");
		}
		JSONArray data = new JSONArray();
		for (JSONObject m : memberships) {
			if (!classId.equals(m.getString("class_id")) || "1".equals(m.getString("representative"))) {
				continue;
			}
			JSONObject user = s.users.get(m.getString("user_id"));
			JSONObject edu = find(educations, "id", m.getString("edu_id"));
			JSONArray school = new JSONArray();
			if (edu != null) {
				school.put(new JSONObject().put("school_name", edu.getString("school_name"))
						.put("department_name", edu.getString("department_name"))
						.put("class_name", edu.getString("class_name")));
			}
			data.put(new JSONObject().put("id", m.getString("id")).put("real_name", user.optString("user_name"))
					.put("company", user.optString("user_company")).put("job", user.optString("user_job"))
					.put("examine_user", m.getString("status")).put("school", school));
		}
		return BackendServer.ok(data);
	}

	/**
	 * {operate, examine_id, current_uid}: the class's representative approves ("1": the applicant
	 * joins the class and the education entry is authenticated) or refuses ("2") a waiting request.
	 */
	private JSONObject examineOperate(JSONObject req) throws JSONException {
		JSONObject m = find(memberships, "id", req.optString("examine_id"));
		String operate = req.optString("operate");
		if (m == null || !isRepresentative(req.optString("current_uid"), m.getString("class_id"))) {
			return BackendServer.fail("1", "只有班级代表可以审核");
		}
		if (!"0".equals(m.getString("status"))) {
			return BackendServer.fail("2", "已审核");
		}
		if (!"1".equals(operate) && !"2".equals(operate)) {
			return BackendServer.fail("1", "审核操作错误");
		}
		m.put("status", operate);
		JSONObject edu = find(educations, "id", m.getString("edu_id"));
		if (edu != null && "1".equals(operate)) {
			edu.put("is_authenticate", "1");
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
		JSONObject school = schoolOf(classId);
		if (s.users.get(uid) == null || school == null) {
			return BackendServer.fail("1", "用户或班级不存在");
		}
		JSONObject c = find(school.getJSONArray("classes"), "class_id", classId);
		JSONObject m = membership(uid, classId);
		if (m == null) {
			JSONObject edu = new JSONObject().put("id", nextId()).put("user_id", uid)
					.put("school_id", school.getString("school_id")).put("school_name", school.getString("school_name"))
					.put("department_name", "2".equals(c.getString("is_mba_emba")) ? "EMBA" : "MBA")
					.put("class_name", c.getString("class_name")).put("begin_year", c.getString("begin_year"))
					.put("end_year", c.getString("begin_year")).put("description", "").put("is_authenticate", "1")
					.put("representative", "1").put("is_mba", "1");
			educations.add(edu);
			m = new JSONObject().put("id", nextId()).put("user_id", uid).put("class_id", classId)
					.put("edu_id", edu.getString("id"));
			memberships.add(m);
		}
		m.put("status", "1").put("representative", "1");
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

	/** Whether the request leaves key out (or empty), or gives the class's own value. */
	private static boolean matches(JSONObject req, String key, JSONObject c) throws JSONException {
		String wanted = req.optString(key);
		return wanted.isEmpty() || "0".equals(wanted) || wanted.equals(c.getString(key));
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

	private JSONObject schoolOf(String classId) throws JSONException {
		for (int i = 0; i < schools.length(); i++) {
			if (find(schools.getJSONObject(i).getJSONArray("classes"), "class_id", classId) != null) {
				return schools.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject membership(String uid, String classId) throws JSONException {
		for (JSONObject m : memberships) {
			if (uid.equals(m.getString("user_id")) && classId.equals(m.getString("class_id"))) {
				return m;
			}
		}
		return null;
	}

	private int members(String classId) throws JSONException {
		int count = 0;
		for (JSONObject m : memberships) {
			if (classId.equals(m.getString("class_id")) && "1".equals(m.getString("status"))) {
				count++;
			}
		}
		return count;
	}

	private boolean isRepresentative(String uid, String classId) throws JSONException {
		JSONObject m = membership(uid, classId);
		return m != null && "1".equals(m.getString("status")) && "1".equals(m.getString("representative"));
	}
}
