// Backend replacement for the app's server (in-memory, local): the contact actions (friends and
// friend requests, search, profile cards, the school and community directories, classes and class
// applications). Schools, classes, community address books and their alumni come from the plain
// data file stubs/backend/contacts.json (read from the working directory, the project root); the
// alumni become users without a login. A user's education entries are kept in the user record as
// "edu" (id, school_id, class_id, names, begin_year, status "0" applied / "1" member / "2"
// refused, ...): the class entries made here and the entries the me area's eduSave adds
// (MeHandlers, which also owns eduList and the approvals); an entry with a class_id is a class entry.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ContactHandlers {

	static final String DATA_FILE = "contacts.json";

	/** The index letters of the A-Z lists, "#" for names that start with no letter. */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/** First GB2312 区位 code of each pinyin initial (the first-level hanzi are in pinyin order), and the end. */
	private static final int[] GB_START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String GB_LETTERS = "abcdefghjklmnopqrstwxyz";

	private final BackendServer s;
	final Map<String, JSONObject> schools = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> classes = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> communities = new LinkedHashMap<String, JSONObject>();
	/** address-book class id -> its community and students (user ids). */
	private final Map<String, JSONObject> bookClasses = new LinkedHashMap<String, JSONObject>();

	/** user id -> friend ids; friendship is mutual. */
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	/** message_id -> friend request {from, to, message, status "0" waiting / "1" accepted / "2" refused}. */
	private final Map<String, JSONObject> requests = new LinkedHashMap<String, JSONObject>();
	/** Class-info reports: {user_id, content}. */
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int lastId = 0;

	private ContactHandlers(BackendServer s) {
		this.s = s;
	}

	static ContactHandlers register(BackendServer s) {
		ContactHandlers h = new ContactHandlers(s);
		try {
			h.load();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + DATA_FILE, e);
		}
		s.actions.put("friend", h::friend);
		s.actions.put("friendDel", h::friendDel);
		s.actions.put("search", h::search);
		s.actions.put("userView", h::userView);
		s.actions.put("friendCommon", h::friendCommon);
		s.actions.put("friendAdd", h::friendAdd);
		s.actions.put("friendMsg", h::friendMsg);
		s.actions.put("school", h::school);
		s.actions.put("schoolUser", h::schoolUser);
		s.actions.put("schoolClass", h::schoolClass);
		s.actions.put("communityContacts", h::communityContacts);
		s.actions.put("getAddressListClassList", h::getAddressListClassList);
		s.actions.put("getAddressListStudentList", h::getAddressListStudentList);
		s.actions.put("getToBeAddClassList", h::getToBeAddClassList);
		s.actions.put("applyJoinClass", h::applyJoinClass);
		s.actions.put("feedbackClass", h::feedbackClass);
		s.actions.put("userEducation", h::userEducation);
		return h;
	}

	/**
	 * A class representative's approval (the me area's examineOperate does it in the app): the
	 * user's application, entry (one of the user's "edu"), becomes membership and the user is verified.
	 */
	static void approve(JSONObject user, JSONObject entry) throws JSONException {
		entry.put("status", "1").put("is_authenticate", "1");
		user.put("is_auth", "1");
	}

	private void load() throws IOException, JSONException {
		JSONObject data = new JSONObject(BackendServer.readDataFile(DATA_FILE));
		JSONArray list = data.getJSONArray("schools");
		for (int i = 0; i < list.length(); i++) {
			schools.put(list.getJSONObject(i).getString("school_id"), list.getJSONObject(i));
		}
		list = data.getJSONArray("classes");
		for (int i = 0; i < list.length(); i++) {
			classes.put(list.getJSONObject(i).getString("class_id"), list.getJSONObject(i));
		}
		Map<String, String> alumni = new HashMap<String, String>();
		list = data.getJSONArray("alumni");
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			JSONObject user = s.newUser();
			for (String key : new String[] { "user_name", "user_company", "user_job", "user_city" }) {
				user.put(key, a.optString(key));
			}
			user.put("user_icon", "").put("user_phone", "").put("user_sex", "").put("user_birthday", "")
					.put("user_native", "").put("user_industry", "").put("is_auth", "1");
			JSONObject entry = newEntry(classes.get(a.getString("class_id")));
			entry.put("status", "1").put("is_authenticate", "1").put("representative", a.optString("representative", "0"));
			edu(user).put(entry);
			alumni.put(a.getString("key"), user.getString("user_id"));
		}
		list = data.getJSONArray("communities");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			communities.put(c.getString("id"), c);
			JSONArray books = c.getJSONArray("classes");
			for (int j = 0; j < books.length(); j++) {
				JSONObject book = books.getJSONObject(j);
				JSONArray students = new JSONArray();
				for (int k = 0; k < book.getJSONArray("students").length(); k++) {
					students.put(alumni.get(book.getJSONArray("students").getString(k)));
				}
				bookClasses.put(book.getString("id"), new JSONObject().put("community_id", c.getString("id"))
						.put("class_name", book.getString("class_name")).put("periods", book.optString("periods"))
						.put("students", students));
			}
		}
	}

	// ---- friends ----

	/** {current_uid, keyword}: data = the friends in A-Z groups (every letter and "#" present), filtered by name. */
	private JSONObject friend(JSONObject req) throws JSONException {
		JSONObject me = s.users.get(req.optString("current_uid"));
		if (me == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		String keyword = req.optString("keyword").trim();
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (String id : friendsOf(me.getString("user_id"))) {
			JSONObject user = s.users.get(id);
			if (keyword.isEmpty() || user.optString("user_name").contains(keyword)) {
				cards.add(card(user));
			}
		}
		return BackendServer.ok(byLetter(cards));
	}

	/** {user_id, current_uid}: ends the friendship on both sides. */
	private JSONObject friendDel(JSONObject req) throws JSONException {
		String me = req.optString("current_uid");
		String other = req.optString("user_id");
		if (!friendsOf(me).contains(other)) {
			return BackendServer.fail("1", "对方不是您的好友");
		}
		friendsOf(me).remove(other);
		friendsOf(other).remove(me);
		return BackendServer.ok("");
	}

	/** {p, row, q, current_uid}: page p (from 1) of row people whose name holds q or whose phone is q. */
	private JSONObject search(JSONObject req) throws JSONException {
		String q = req.optString("q").trim();
		if (q.isEmpty()) {
			return BackendServer.fail("1", "请输入搜索内容");
		}
		int page = Math.max(1, req.optInt("p", 1));
		int row = Math.max(1, req.optInt("row", 20));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject user : s.users.values()) {
			if (!user.getString("user_id").equals(req.optString("current_uid"))
					&& (user.optString("user_name").contains(q) || q.equals(user.optString("user_phone")))) {
				found.add(user);
			}
		}
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * row; i < found.size() && i < page * row; i++) {
			data.put(card(found.get(i)));
		}
		return BackendServer.ok(data);
	}

	/** {current_uid, user_id}: data = the person's card; env.type "1" when they are friends, else "0". The phone only for friends. */
	private JSONObject userView(JSONObject req) throws JSONException {
		String me = req.optString("current_uid");
		JSONObject user = s.users.get(req.optString("user_id"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		String id = user.getString("user_id");
		boolean friend = friendsOf(me).contains(id);
		JSONObject data = new JSONObject().put("user_id", id).put("real_name", user.optString("user_name"))
				.put("icon", user.optString("user_icon")).put("company", user.optString("user_company"))
				.put("job", user.optString("user_job"))
				.put("phone", friend || id.equals(me) ? user.optString("user_phone") : "")
				.put("sex", user.optString("user_sex")).put("birthday", user.optString("user_birthday"))
				.put("province", "").put("city", user.optString("user_city"))
				.put("industry", user.optString("user_industry")).put("native_province", "")
				.put("native_city", user.optString("user_native")).put("is_auth", user.optString("is_auth"));
		return BackendServer.ok(data).put("type", friend ? "1" : "0");
	}

	/** {current_uid, user_id}: data = the friends the two have in common. */
	private JSONObject friendCommon(JSONObject req) throws JSONException {
		Set<String> other = friendsOf(req.optString("user_id"));
		JSONArray data = new JSONArray();
		for (String id : friendsOf(req.optString("current_uid"))) {
			if (other.contains(id)) {
				data.put(card(s.users.get(id)));
			}
		}
		return BackendServer.ok(data);
	}

	/**
	 * {current_uid, user_id, message}: a friend request; env.message_id is its id, or "0" when
	 * they are friends at once (already friends, or the other had asked first).
	 */
	private JSONObject friendAdd(JSONObject req) throws JSONException {
		String me = req.optString("current_uid");
		String other = req.optString("user_id");
		if (!s.users.containsKey(me) || !s.users.containsKey(other)) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (me.equals(other)) {
			return BackendServer.fail("2", "不能添加自己为好友");
		}
		if (friendsOf(me).contains(other)) {
			return BackendServer.ok("").put("message_id", "0");
		}
		for (JSONObject request : requests.values()) {
			if ("0".equals(request.getString("status")) && other.equals(request.getString("from"))
					&& me.equals(request.getString("to"))) {
				accept(request);
				return BackendServer.ok("").put("message_id", "0");
			}
		}
		for (Map.Entry<String, JSONObject> e : requests.entrySet()) {
			JSONObject request = e.getValue();
			if ("0".equals(request.getString("status")) && me.equals(request.getString("from"))
					&& other.equals(request.getString("to"))) {
				request.put("message", req.optString("message"));
				return BackendServer.ok("").put("message_id", e.getKey());
			}
		}
		String id = String.valueOf(++lastId);
		requests.put(id, new JSONObject().put("from", me).put("to", other).put("message", req.optString("message"))
				.put("status", "0"));
		return BackendServer.ok("").put("message_id", id);
	}

	/** {current_uid, type, user_id, message_id}: answers a request sent to current_uid by user_id; type "1" accepts, others refuse. */
	private JSONObject friendMsg(JSONObject req) throws JSONException {
		JSONObject request = requests.get(req.optString("message_id"));
		if (request == null || !"0".equals(request.getString("status"))
				|| !request.getString("to").equals(req.optString("current_uid"))
				|| !request.getString("from").equals(req.optString("user_id"))) {
			return BackendServer.fail("1", "申请不存在或已处理");
		}
		if ("1".equals(req.optString("type"))) {
			accept(request);
		} else {
			request.put("status", "2");
		}
		return BackendServer.ok("");
	}

	private void accept(JSONObject request) throws JSONException {
		request.put("status", "1");
		friendsOf(request.getString("from")).add(request.getString("to"));
		friendsOf(request.getString("to")).add(request.getString("from"));
	}

	private Set<String> friendsOf(String id) {
		Set<String> set = friends.get(id);
		if (set == null) {
			friends.put(id, set = new LinkedHashSet<String>());
		}
		return set;
	}

	// ---- schools and classes ----

	/** {current_uid}: data = the schools in A-Z groups with their member counts. */
	private JSONObject school(JSONObject req) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject school : schools.values()) {
			list.add(schoolCard(school));
		}
		return BackendServer.ok(byLetter(list));
	}

	/** {school_id, current_uid, is_mba_emba, begin_year}: the school's classes (of that kind and year when given). */
	private JSONObject schoolClass(JSONObject req) throws JSONException {
		if (!schools.containsKey(req.optString("school_id"))) {
			return BackendServer.fail("1", "学校不存在");
		}
		JSONObject user = s.users.get(req.optString("current_uid"));
		String kind = req.optString("is_mba_emba");
		String year = req.optString("begin_year");
		JSONArray data = new JSONArray();
		for (JSONObject c : classes.values()) {
			if (c.getString("school_id").equals(req.optString("school_id"))
					&& (kind.isEmpty() || kind.equals(c.optString("is_mba_emba")))
					&& (year.isEmpty() || "0".equals(year) || year.equals(c.optString("begin_year")))) {
				JSONObject entry = user == null ? null : entryOf(user, c.getString("class_id"));
				data.put(new JSONObject().put("class_id", c.getString("class_id"))
						.put("class_name", c.getString("class_name")).put("school_id", c.getString("school_id"))
						.put("num_people", String.valueOf(members(c.getString("class_id"), null).size()))
						.put("is_has", entry != null && "1".equals(entry.getString("status")) ? "1" : "0"));
			}
		}
		return BackendServer.ok(data);
	}

	/** {school_id, class_id, current_uid}: data = the members of the class (of the whole school when class_id is ""); env.school. */
	private JSONObject schoolUser(JSONObject req) throws JSONException {
		JSONObject school = schools.get(req.optString("school_id"));
		String classId = req.optString("class_id");
		JSONObject c = classes.get(classId);
		if (school == null || (!classId.isEmpty() && (c == null || !c.getString("school_id").equals(school.getString("school_id"))))) {
			return BackendServer.fail("1", "班级不存在");
		}
		JSONArray data = new JSONArray();
		for (JSONObject user : members(classId.isEmpty() ? null : classId, school.getString("school_id"))) {
			data.put(card(user));
		}
		JSONObject info = new JSONObject().put("school_name", school.getString("school_name"))
				.put("department_name", c == null ? "" : c.optString("department_name"))
				.put("begin_year", c == null ? "" : c.optString("begin_year"))
				.put("invite_url", inviteUrl(c == null ? school.getString("school_id") : classId));
		return BackendServer.ok(data).put("school", info);
	}

	/** {current_uid, is_auth}: data = the user's classes, applied ("0") and joined ("1"). */
	private JSONObject userEducation(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		JSONArray data = new JSONArray();
		JSONArray entries = edu(user);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if (!entry.optString("class_id").isEmpty()) {
				JSONObject school = schools.get(entry.getString("school_id"));
				data.put(new JSONObject(entry.toString()).put("school_icon", school == null ? "" : school.optString("school_icon"))
						.put("school_num", String.valueOf(members(null, entry.getString("school_id")).size()))
						.put("class_num", String.valueOf(members(entry.getString("class_id"), null).size()))
						.put("invite_url", inviteUrl(entry.getString("class_id"))));
			}
		}
		return BackendServer.ok(data);
	}

	/**
	 * {current_uid}: the classes of the schools the user has classes in that the user has not yet
	 * applied to: env.classes and env.schools; result "1" when there are none.
	 */
	private JSONObject getToBeAddClassList(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		Set<String> mySchools = new LinkedHashSet<String>();
		JSONArray entries = edu(user);
		for (int i = 0; i < entries.length(); i++) {
			mySchools.add(entries.getJSONObject(i).optString("school_id"));
		}
		JSONArray classList = new JSONArray();
		JSONArray schoolList = new JSONArray();
		for (String schoolId : mySchools) {
			JSONObject school = schools.get(schoolId);
			if (school == null) {
				continue;
			}
			boolean any = false;
			for (JSONObject c : classes.values()) {
				if (c.getString("school_id").equals(schoolId) && entryOf(user, c.getString("class_id")) == null) {
					any = true;
					classList.put(new JSONObject().put("class_id", c.getString("class_id"))
							.put("class_name", c.getString("class_name")).put("school_id", schoolId)
							.put("school_name", school.getString("school_name"))
							.put("school_icon", school.optString("school_icon"))
							.put("begin_year", c.optString("begin_year"))
							.put("department_name", c.optString("department_name"))
							.put("num_people", String.valueOf(members(c.getString("class_id"), null).size()))
							.put("app_status", "0"));
				}
			}
			if (any) {
				schoolList.put(schoolCard(school));
			}
		}
		if (classList.length() == 0) {
			return BackendServer.fail("1", "暂无可加入的班级");
		}
		return BackendServer.ok("").put("classes", classList).put("schools", schoolList);
	}

	/** {current_uid, class_id}: an application to join the class, waiting for its representative. */
	private JSONObject applyJoinClass(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		JSONObject c = classes.get(req.optString("class_id"));
		if (user == null || c == null) {
			return BackendServer.fail("1", "班级不存在");
		}
		JSONObject entry = entryOf(user, c.getString("class_id"));
		if (entry != null) {
			return BackendServer.fail("2", "1".equals(entry.getString("status")) ? "您已是该班级成员" : "已提交过申请, 请耐心等待审核");
		}
		edu(user).put(newEntry(c));
		return BackendServer.ok("");
	}

	/** {current_uid, content}: a report of wrong or missing class information, printed for the operators. */
	private JSONObject feedbackClass(JSONObject req) throws JSONException {
		String content = req.optString("content").trim();
		if (!s.users.containsKey(req.optString("current_uid")) || content.isEmpty()) {
			return BackendServer.fail("1", "请填写反馈内容");
		}
		feedback.add(new JSONObject().put("user_id", req.optString("current_uid")).put("content", content));
		System.out.println("[backend] class feedback from " + req.optString("current_uid") + ": " + content);
		return BackendServer.ok("");
	}

	// ---- community address books ----

	/** {user_id}: data = the community address books. */
	private JSONObject communityContacts(JSONObject req) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject c : communities.values()) {
			data.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
					.put("icon", c.optString("icon")));
		}
		return BackendServer.ok(data);
	}

	/** {community_id, current_uid}: data = the community's address-book classes with their sizes. */
	private JSONObject getAddressListClassList(JSONObject req) throws JSONException {
		if (!communities.containsKey(req.optString("community_id"))) {
			return BackendServer.fail("1", "社群不存在");
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, JSONObject> e : bookClasses.entrySet()) {
			JSONObject book = e.getValue();
			if (book.getString("community_id").equals(req.optString("community_id"))) {
				data.put(new JSONObject().put("id", e.getKey()).put("class_name", book.getString("class_name"))
						.put("number", String.valueOf(book.getJSONArray("students").length()))
						.put("periods", book.optString("periods")));
			}
		}
		return BackendServer.ok(data);
	}

	/** {class_id, user_id}: data = the students of an address-book class. */
	private JSONObject getAddressListStudentList(JSONObject req) throws JSONException {
		JSONObject book = bookClasses.get(req.optString("class_id"));
		if (book == null) {
			return BackendServer.fail("1", "班级不存在");
		}
		JSONArray data = new JSONArray();
		JSONArray students = book.getJSONArray("students");
		for (int i = 0; i < students.length(); i++) {
			JSONObject user = s.users.get(students.getString(i));
			data.put(new JSONObject().put("user_id", user.getString("user_id")).put("real_name", user.optString("user_name"))
					.put("icon", user.optString("user_icon")).put("company", user.optString("user_company"))
					.put("job", user.optString("user_job")));
		}
		return BackendServer.ok(data);
	}

	// ---- helpers ----

	/** A person as the lists show one (FriendsModel's fields). */
	private JSONObject card(JSONObject user) throws JSONException {
		String name = user.optString("user_name");
		String pyin = pinyin(name);
		JSONObject card = new JSONObject().put("user_id", user.getString("user_id")).put("real_name", name)
				.put("icon", user.optString("user_icon")).put("company", user.optString("user_company"))
				.put("job", user.optString("user_job")).put("pyin", pyin).put("pyin_first", letterOf(pyin))
				.put("is_authenticate", user.optString("is_auth")).put("representative", "0");
		JSONArray entries = edu(user);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if ("1".equals(entry.getString("status"))) {
				card.put("representative", entry.optString("representative", "0"));
				card.put("school", new JSONObject().put("school_name", entry.optString("school_name"))
						.put("department_name", entry.optString("department_name"))
						.put("begin_year", entry.optString("begin_year"))
						.put("invite_url", inviteUrl(entry.optString("class_id"))));
				break;
			}
		}
		return card;
	}

	private JSONObject schoolCard(JSONObject school) throws JSONException {
		return new JSONObject(school.toString()).put("school_icon", school.optString("school_icon"))
				.put("num_people", String.valueOf(members(null, school.getString("school_id")).size()));
	}

	/** Items with a "pyin" in an object keyed by every index letter, each group in pinyin order. */
	private static JSONObject byLetter(List<JSONObject> items) throws JSONException {
		items.sort((a, b) -> a.optString("pyin").compareTo(b.optString("pyin")));
		JSONObject groups = new JSONObject();
		for (String letter : LETTERS) {
			groups.put(letter, new JSONArray());
		}
		for (JSONObject item : items) {
			groups.getJSONArray(letterOf(item.optString("pyin"))).put(item);
		}
		return groups;
	}

	/** Members (status "1") of the class, or of every class of the school when classId is null. */
	private List<JSONObject> members(String classId, String schoolId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject user : s.users.values()) {
			JSONArray entries = edu(user);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.optJSONObject(i);
				if ("1".equals(entry.optString("status")) && (classId != null ? classId.equals(entry.optString("class_id"))
						: schoolId.equals(entry.optString("school_id")))) {
					list.add(user);
					break;
				}
			}
		}
		return list;
	}

	/** A new id for an education entry (or a friend request). */
	String nextId() {
		return String.valueOf(++lastId);
	}

	/** A new application entry (status "0") for the class. */
	JSONObject newEntry(JSONObject c) throws JSONException {
		JSONObject school = schools.get(c.getString("school_id"));
		return new JSONObject().put("id", nextId()).put("school_id", c.getString("school_id"))
				.put("school_name", school.getString("school_name")).put("class_id", c.getString("class_id"))
				.put("class_name", c.getString("class_name")).put("department_id", c.optString("department_id"))
				.put("department_name", c.optString("department_name")).put("begin_year", c.optString("begin_year"))
				.put("end_year", "").put("description", "").put("is_mba", c.optString("is_mba_emba"))
				.put("status", "0").put("is_authenticate", "0").put("representative", "0");
	}

	static JSONObject entryOf(JSONObject user, String classId) {
		JSONArray entries = edu(user);
		for (int i = 0; i < entries.length(); i++) {
			if (classId.equals(entries.optJSONObject(i).optString("class_id"))) {
				return entries.optJSONObject(i);
			}
		}
		return null;
	}

	static JSONArray edu(JSONObject user) {
		return listOf(user, "edu");
	}

	private static JSONArray listOf(JSONObject user, String key) {
		JSONArray list = user.optJSONArray(key);
		if (list == null) {
			list = new JSONArray();
			try {
				user.put(key, list);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return list;
	}

	private String inviteUrl(String id) {
		return s.baseUrl() + "invite/" + id;
	}

	/** "A".."Z" for the first letter of a pinyin, "#" otherwise. */
	private static String letterOf(String pyin) {
		char first = pyin.isEmpty() ? '#' : Character.toUpperCase(pyin.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	/**
	 * The sort key of a name: Latin letters and digits lower-cased, each common hanzi by its pinyin
	 * initial (from its place in GB2312), other characters dropped: "Li Na" gives "lina", "张伟" "zw".
	 */
	static String pinyin(String name) {
		StringBuilder out = new StringBuilder();
		Charset gb = Charset.forName("GB2312");
		for (char ch : name.toCharArray()) {
			if (ch < 128) {
				if (Character.isLetterOrDigit(ch)) {
					out.append(Character.toLowerCase(ch));
				}
				continue;
			}
			byte[] bytes = String.valueOf(ch).getBytes(gb);
			if (bytes.length != 2) {
				continue;
			}
			int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
			for (int i = 0; i < GB_LETTERS.length(); i++) {
				if (code >= GB_START[i] && code < GB_START[i + 1]) {
					out.append(GB_LETTERS.charAt(i));
					break;
				}
			}
		}
		return out.toString();
	}
}
