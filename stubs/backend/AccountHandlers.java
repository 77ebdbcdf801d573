// Backend replacement for the app's server (in-memory, local): the account actions (SMS code,
// register, login, WeChat login and binding, passwords, own profile, IM signature, app version).
// A user is a record of the MyUserInfoModel fields plus "password"; login names are phone numbers.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

class AccountHandlers {

	/** The fields getMyUserInfo answers (MyUserInfoModel's); userEdit may change the first ten. */
	private static final String[] PROFILE = { "user_icon", "user_name", "user_company", "user_job", "user_sex",
			"user_birthday", "user_native", "user_city", "user_industry", "user_interest", "user_personal",
			"user_email", "user_industry_id", "user_phone", "user_weixin", "is_auth" };
	private static final int EDITABLE = 10;

	private final BackendServer s;
	private final Random random = new Random();

	private AccountHandlers(BackendServer s) {
		this.s = s;
	}

	static void register(BackendServer s) {
		AccountHandlers h = new AccountHandlers(s);
		s.actions.put("sendCode", h::sendCode);
		s.actions.put("userRegister", h::userRegister);
		s.actions.put("login", h::login);
		s.actions.put("loginWX", h::loginWX);
		s.actions.put("getMyUserInfo", h::getMyUserInfo);
		s.actions.put("tsl", h::tsl);
		s.actions.put("pwdForget", h::pwdForget);
		s.actions.put("pwdReset", h::pwdReset);
		s.actions.put("bindWX", h::bindWX);
		s.actions.put("userEdit", h::userEdit);
		s.actions.put("version", h::version);
		try {
			s.release.put("version_code", "1.0").put("version_name", "1.0")
					.put("download_url", s.baseUrl()).put("update_log", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** {reg, phone}: makes a 6-digit code for the phone and prints it for a person to type. */
	private JSONObject sendCode(JSONObject req) throws JSONException {
		String phone = req.optString("phone").trim();
		if (phone.isEmpty()) {
			return BackendServer.fail("1", "请输入手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(phone, code);
		System.out.println("[backend] code for " + phone + ": " + code);
		return BackendServer.ok("");
	}

	/** {source, code, password, phone}: a new user whose login is the phone. */
	private JSONObject userRegister(JSONObject req) throws JSONException {
		String phone = req.optString("phone");
		String password = req.optString("password");
		if (phone.isEmpty() || password.isEmpty()) {
			return BackendServer.fail("1", "请输入手机号和密码");
		}
		if (!takeCode(phone, req.optString("code"))) {
			return BackendServer.fail("2", "验证码错误");
		}
		if (s.findUser("user_phone", phone) != null) {
			return BackendServer.fail("3", "该手机号已注册");
		}
		JSONObject user = newUser();
		user.put("user_phone", phone).put("password", password);
		return BackendServer.ok(new JSONObject().put("user_id", user.getString("user_id")));
	}

	/** {user_login, user_pwd, first, phone_type, source}: answers data{_id, user_login}. */
	private JSONObject login(JSONObject req) throws JSONException {
		String login = req.optString("user_login");
		JSONObject user = s.findUser("user_phone", login);
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (!user.optString("password").equals(req.optString("user_pwd"))) {
			return BackendServer.fail("2", "密码错误");
		}
		return BackendServer.ok(new JSONObject().put("_id", user.getString("user_id")).put("user_login", login));
	}

	/** {openid, nickname, sex, city, headimgurl, ...}: the user holding that openid, made on first use; answers user_id. */
	private JSONObject loginWX(JSONObject req) throws JSONException {
		String openid = req.optString("openid");
		if (openid.isEmpty()) {
			return BackendServer.fail("1", "缺少openid");
		}
		JSONObject user = s.findUser("user_weixin", openid);
		if (user == null) {
			user = newUser();
			user.put("user_weixin", openid).put("user_name", req.optString("nickname"))
					.put("user_icon", req.optString("headimgurl")).put("user_sex", req.optString("sex"))
					.put("user_city", req.optString("city"));
		}
		String id = user.getString("user_id");
		return BackendServer.ok(new JSONObject().put("user_id", id)).put("user_id", id);
	}

	/** {current_uid}: data = the user's MyUserInfoModel fields. */
	private JSONObject getMyUserInfo(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		JSONObject info = new JSONObject().put("user_id", user.getString("user_id"));
		for (String key : PROFILE) {
			info.put(key, user.optString(key));
		}
		return BackendServer.ok(info);
	}

	/** {current_uid, reset}: the IM UserSig, derived from the user id (the IM replacement checks none). */
	private JSONObject tsl(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		return BackendServer.ok(Base64.getEncoder().encodeToString(user.getString("user_id").getBytes(StandardCharsets.UTF_8)));
	}

	/** {code, password, phone}: sets a new password after an SMS code. */
	private JSONObject pwdForget(JSONObject req) throws JSONException {
		String phone = req.optString("phone");
		JSONObject user = s.findUser("user_phone", phone);
		if (user == null) {
			return BackendServer.fail("1", "该手机号未注册");
		}
		if (req.optString("password").isEmpty()) {
			return BackendServer.fail("1", "请输入新密码");
		}
		if (!takeCode(phone, req.optString("code"))) {
			return BackendServer.fail("2", "验证码错误");
		}
		user.put("password", req.optString("password"));
		return BackendServer.ok("");
	}

	/** {current_uid, pwd_old, pwd_new}: changes the password when the old one matches. */
	private JSONObject pwdReset(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (!user.optString("password").equals(req.optString("pwd_old"))) {
			return BackendServer.fail("2", "原密码错误");
		}
		if (req.optString("pwd_new").isEmpty()) {
			return BackendServer.fail("1", "请输入新密码");
		}
		user.put("password", req.optString("pwd_new"));
		return BackendServer.ok("");
	}

	/**
	 * {current_uid, openid, phone, code}: binds the phone to the WeChat account; when the phone
	 * already has an account, the openid moves to that one. Answers the bound account's user_id.
	 */
	private JSONObject bindWX(JSONObject req) throws JSONException {
		JSONObject current = s.users.get(req.optString("current_uid"));
		String phone = req.optString("phone");
		String openid = req.optString("openid");
		if (current == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		if (phone.isEmpty() || !takeCode(phone, req.optString("code"))) {
			return BackendServer.fail("2", "验证码错误");
		}
		JSONObject target = s.findUser("user_phone", phone);
		if (target == null) {
			target = current;
			target.put("user_phone", phone);
		}
		if (!openid.isEmpty()) {
			if (target != current && openid.equals(current.optString("user_weixin"))) {
				current.put("user_weixin", "");
			}
			target.put("user_weixin", openid);
		}
		String id = target.getString("user_id");
		return BackendServer.ok(new JSONObject().put("user_id", id)).put("user_id", id);
	}

	/** {current_uid, data{user_icon, user_name, user_company, user_job, ...}}: updates the profile. */
	private JSONObject userEdit(JSONObject req) throws JSONException {
		JSONObject user = s.users.get(req.optString("current_uid"));
		if (user == null) {
			return BackendServer.fail("1", "用户不存在");
		}
		Object data = req.opt("data");
		JSONObject fields = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
		for (int i = 0; i < EDITABLE; i++) {
			if (fields.has(PROFILE[i])) {
				user.put(PROFILE[i], fields.optString(PROFILE[i]));
			}
		}
		return BackendServer.ok("");
	}

	/** {current_uid, type}: data = the release (version_code, version_name, download_url, update_log). */
	private JSONObject version(JSONObject req) throws JSONException {
		return BackendServer.ok(new JSONObject(s.release.toString()));
	}

	/** A new user with every profile field empty and not authenticated. */
	private JSONObject newUser() throws JSONException {
		JSONObject user = s.newUser();
		for (String key : PROFILE) {
			user.put(key, "");
		}
		return user.put("is_auth", "0");
	}

	/** Whether code is the last one sent to phone; a matching code is used up. */
	private boolean takeCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(s.codes.get(phone))) {
			return false;
		}
		s.codes.remove(phone);
		return true;
	}
}
