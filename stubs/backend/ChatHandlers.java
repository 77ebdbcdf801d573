// Backend replacement for the app's server (in-memory, local): the action the chat jobs send.
// userView {current_uid, user_id}: another user's card, which CService fetches for a sender it does
// not know and ContactDetailActivity shows before "发消息" opens the chat.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

class ChatHandlers {

	private final BackendServer s;

	private ChatHandlers(BackendServer s) {
		this.s = s;
	}

	static void register(BackendServer s) {
		ChatHandlers h = new ChatHandlers(s);
		s.actions.put("userView", h::userView);
	}

	/**
	 * data = LoginUserModel's fields of user_id, read from the record the account actions keep;
	 * the reply's "type" is "0": no friendship is kept by these actions (the app reads "1" or "3"
	 * as a friend).
	 */
	private JSONObject userView(JSONObject req) throws JSONException {
		if (s.users.get(req.optString("current_uid")) == null) {
			return BackendServer.fail("1", "请先登录");
		}
		JSONObject user = s.users.get(req.optString("user_id"));
		if (user == null) {
			return BackendServer.fail("2", "用户不存在");
		}
		JSONObject card = new JSONObject().put("user_id", user.getString("user_id"))
				.put("real_name", user.optString("user_name")).put("icon", user.optString("user_icon"))
				.put("company", user.optString("user_company")).put("job", user.optString("user_job"))
				.put("phone", user.optString("user_phone")).put("sex", user.optString("user_sex"))
				.put("birthday", user.optString("user_birthday")).put("city", user.optString("user_city"))
				.put("industry", user.optString("user_industry")).put("is_auth", user.optString("is_auth"));
		return BackendServer.ok(card).put("type", "0");
	}
}
