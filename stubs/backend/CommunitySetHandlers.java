// Backend replacement for the app's server (in-memory, local): a community's settings, members,
// captain's edits, invitations and file library (getCommunity, getCommunityUserList,
// quitCommunity, modifyCommunity, inviteCommunityUser, fileList, fileAdd, fileDel). The
// communities are the records CommunityHandlers keeps (it reads communities.json and takes the
// joins): one names its captain by login phone (captain_phone), and the captain is a member once
// that user exists. Everything else is made through the app: members quit and are invited; the
// captain edits; members add folders and files (a file's name is the URL the Qiniu replacement's
// upload answered) and delete their own.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CommunitySetHandlers {

	/** Members a getCommunityUserList page holds (MemberCommunityListActivity's page). */
	private static final int MEMBER_PAGE = 20;
	/** The longest name modifyCommunity takes (EditCloudName's limit). */
	private static final int NAME_MAX = 30;

	private final BackendServer s;
	/** The communities' home, which keeps the records. */
	private final CommunityHandlers home;

	/** community_id -> the home's records; this side adds member_id to a membership. */
	private final Map<String, JSONObject> communities;

	/** doc id -> the FolderModel fields (is_dir "1" a folder, "0" a file). */
	private final Map<String, JSONObject> docs = new LinkedHashMap<String, JSONObject>();

	private int lastMemberId = 0;
	private int lastDocId = 0;

	private CommunitySetHandlers(BackendServer s, CommunityHandlers home) {
		this.s = s;
		this.home = home;
		this.communities = home.communities;
	}

	static void register(BackendServer s, CommunityHandlers home) {
		CommunitySetHandlers h = new CommunitySetHandlers(s, home);
		s.actions.put("getCommunity", h::getCommunity);
		s.actions.put("getCommunityUserList", h::getCommunityUserList);
		s.actions.put("quitCommunity", h::quitCommunity);
		s.actions.put("modifyCommunity", h::modifyCommunity);
		s.actions.put("inviteCommunityUser", h::inviteCommunityUser);
		s.actions.put("fileList", h::fileList);
		s.actions.put("fileAdd", h::fileAdd);
		s.actions.put("fileDel", h::fileDel);
	}

	// ---- communities and members ----

	/** The community, its captain made a member once the captain's account exists; or null. */
	private JSONObject community(String id) throws JSONException {
		JSONObject c = communities.get(id);
		if (c != null) {
			home.members(c);
		}
		return c;
	}

	/** The members' user ids in joining order; each gets its member_id (the paging cursor) here. */
	private List<String> memberIds(JSONObject c) throws JSONException {
		List<String> ids = new ArrayList<String>();
		JSONObject members = c.getJSONObject("members");
		for (Iterator<String> it = members.keys(); it.hasNext();) {
			String id = it.next();
			if (!members.getJSONObject(id).has("member_id")) {
				members.getJSONObject(id).put("member_id", String.valueOf(++lastMemberId));
			}
			ids.add(id);
		}
		return ids;
	}

	/** {community_id, user_id}: data = the community (name, logo, remark, member_count, captain). */
	private JSONObject getCommunity(JSONObject req) throws JSONException {
		JSONObject c = community(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		return BackendServer.ok(home.describe(c, req.optString("user_id")));
	}

	/**
	 * {community_id, topic_id}: one page of members in joining order, after the member whose
	 * member_id is topic_id ("0" = the first page); count = all members.
	 */
	private JSONObject getCommunityUserList(JSONObject req) throws JSONException {
		JSONObject c = community(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		long after = CommunityHandlers.number(req.optString("topic_id"), 0);
		String captainId = home.captainId(c);
		List<String> ids = memberIds(c);
		JSONArray page = new JSONArray();
		for (int i = 0; i < ids.size() && page.length() < MEMBER_PAGE; i++) {
			String memberId = c.getJSONObject("members").getJSONObject(ids.get(i)).getString("member_id");
			if (Long.parseLong(memberId) <= after) {
				continue;
			}
			JSONObject user = s.users.get(ids.get(i));
			boolean captain = ids.get(i).equals(captainId);
			page.put(new JSONObject().put("member_id", memberId)
					.put("user_id", ids.get(i)).put("user_name", user.optString("user_name"))
					.put("user_icon", user.optString("user_icon")).put("user_phone", user.optString("user_phone"))
					.put("school_short_name", user.optString("school_short_name"))
					.put("level", captain ? "1" : "0").put("level_name", captain ? "团长" : "成员"));
		}
		return BackendServer.ok(page).put("count", String.valueOf(ids.size()));
	}

	/** {community_id, user_id}: leaves; the captain cannot. */
	private JSONObject quitCommunity(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		JSONObject c = community(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		if (home.member(c, userId) == null) {
			return BackendServer.fail("2", "您不是该社群成员");
		}
		if (userId.equals(home.captainId(c))) {
			return BackendServer.fail("3", "团长不能退出社群");
		}
		c.getJSONObject("members").remove(userId);
		return message(BackendServer.ok(""), "已退出社群");
	}

	/**
	 * {user_id, community_id, community_name, logo_img, remark}: the captain's edit. A field sent
	 * empty is left as it was (the avatar edit sends remark "").
	 */
	private JSONObject modifyCommunity(JSONObject req) throws JSONException {
		JSONObject c = community(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		if (!req.optString("user_id").equals(home.captainId(c))) {
			return BackendServer.fail("2", "只有团长可以修改社群资料");
		}
		String name = req.optString("community_name").trim();
		if (name.length() > NAME_MAX) {
			return BackendServer.fail("3", "社群名称不能超过" + NAME_MAX + "字");
		}
		for (String key : new String[] { "community_name", "logo_img", "remark" }) {
			String value = key.equals("community_name") ? name : req.optString(key);
			if (!value.isEmpty()) {
				c.put(key, value);
			}
		}
		return message(BackendServer.ok(home.describe(c, req.optString("user_id"))), "修改成功");
	}

	/** {community_id, user_ids (comma-joined), invite_id}: a member brings in users as members. */
	private JSONObject inviteCommunityUser(JSONObject req) throws JSONException {
		JSONObject c = community(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		if (home.member(c, req.optString("invite_id")) == null) {
			return BackendServer.fail("2", "您不是该社群成员");
		}
		int added = 0;
		for (String id : req.optString("user_ids").split(",")) {
			id = id.trim();
			if (s.users.containsKey(id) && home.member(c, id) == null) {
				home.join(c, id);
				added++;
			}
		}
		if (added == 0) {
			return BackendServer.fail("3", "邀请的好友已在社群中");
		}
		return message(BackendServer.ok(""), "已邀请" + added + "位好友加入社群");
	}

	// ---- file library ----

	/** "" and "0" both name the top folder. */
	private static String folderKey(String parentId) {
		return parentId == null || parentId.isEmpty() ? "0" : parentId;
	}

	/**
	 * {user_id, community_id, parent_id, file_name, file_type, is_dir, start, length}: one page of
	 * the folder's entries, folders first, newest first; the empty filters match all. next_start =
	 * where the next page starts.
	 */
	private JSONObject fileList(JSONObject req) throws JSONException {
		if (community(req.optString("community_id")) == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		String parent = folderKey(req.optString("parent_id"));
		List<JSONObject> folders = new ArrayList<JSONObject>();
		List<JSONObject> files = new ArrayList<JSONObject>();
		for (JSONObject d : docs.values()) {
			if (!d.getString("community_id").equals(req.optString("community_id"))
					|| !folderKey(d.getString("parent_id")).equals(parent)
					|| !matches(req, d, "user_id") || !matches(req, d, "file_name")
					|| !matches(req, d, "file_type") || !matches(req, d, "is_dir")) {
				continue;
			}
			("1".equals(d.getString("is_dir")) ? folders : files).add(0, d);
		}
		folders.addAll(files);
		int start = (int) CommunityHandlers.number(req.optString("start"), 0);
		int length = (int) CommunityHandlers.number(req.optString("length"), 20);
		JSONArray page = new JSONArray();
		for (int i = start; i < folders.size() && page.length() < length; i++) {
			JSONObject d = new JSONObject(folders.get(i).toString());
			if ("1".equals(d.getString("is_dir"))) {
				d.put("total", String.valueOf(children(d.getString("id")).size()));
			}
			page.put(d);
		}
		return BackendServer.ok(page).put("next_start", String.valueOf(start + page.length()));
	}

	private static boolean matches(JSONObject req, JSONObject doc, String key) {
		String wanted = req.optString(key);
		return wanted.isEmpty() || wanted.equals(doc.optString(key));
	}

	/**
	 * {user_id, community_id, parent_id, file_name, file_type, is_dir, file_size}: a member adds a
	 * folder or a file (its name is its URL); doc_id = the new entry's id.
	 */
	private JSONObject fileAdd(JSONObject req) throws JSONException {
		String userId = req.optString("user_id");
		JSONObject c = community(req.optString("community_id"));
		if (c == null) {
			return BackendServer.fail("1", "社群不存在");
		}
		if (home.member(c, userId) == null) {
			return BackendServer.fail("2", "您不是该社群成员");
		}
		String name = req.optString("file_name").trim();
		if (name.isEmpty()) {
			return BackendServer.fail("3", "请输入名称");
		}
		String parent = folderKey(req.optString("parent_id"));
		JSONObject folder = docs.get(parent);
		if (!parent.equals("0") && (folder == null || !"1".equals(folder.getString("is_dir"))
				|| !folder.getString("community_id").equals(c.getString("community_id")))) {
			return BackendServer.fail("4", "文件夹不存在");
		}
		boolean dir = "1".equals(req.optString("is_dir"));
		String id = String.valueOf(++lastDocId);
		JSONObject user = s.users.get(userId);
		JSONObject doc = new JSONObject().put("id", id).put("community_id", c.getString("community_id"))
				.put("parent_id", parent).put("file_name", name).put("file_type", req.optString("file_type"))
				.put("file_size", dir ? "0" : String.valueOf(CommunityHandlers.number(req.optString("file_size"), 0)))
				.put("is_dir", dir ? "1" : "0").put("user_id", userId)
				.put("user_name", user.optString("user_name"))
				.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
				.put("download_status", "0").put("total", "0");
		docs.put(id, doc);
		return BackendServer.ok(doc).put("doc_id", id);
	}

	/** {user_id, doc_id}: the uploader or the captain deletes an entry, a folder with all inside. */
	private JSONObject fileDel(JSONObject req) throws JSONException {
		JSONObject doc = docs.get(req.optString("doc_id"));
		if (doc == null) {
			return BackendServer.fail("1", "文件不存在");
		}
		String userId = req.optString("user_id");
		if (!userId.equals(doc.getString("user_id"))
				&& !userId.equals(home.captainId(communities.get(doc.getString("community_id"))))) {
			return BackendServer.fail("2", "只能删除自己上传的文件");
		}
		remove(doc.getString("id"));
		return message(BackendServer.ok(""), "删除成功");
	}

	private List<String> children(String folderId) throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (JSONObject d : docs.values()) {
			if (d.getString("parent_id").equals(folderId)) {
				ids.add(d.getString("id"));
			}
		}
		return ids;
	}

	private void remove(String id) throws JSONException {
		for (String child : children(id)) {
			remove(child);
		}
		docs.remove(id);
	}

	// ---- helpers ----

	private static JSONObject message(JSONObject reply, String text) throws JSONException {
		return reply.put("msg", text).put("message", text);
	}
}
