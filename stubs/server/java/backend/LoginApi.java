// Stand-in for the app's backend: logging in and out (tokens) and the version check.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginApi {

	static void register(Backend b) {
		b.route("login/loginManager.do", LoginApi::login);
		b.route("login/outLogin.do", LoginApi::logout);
		b.route("VersionUpdate/CheckVersion", LoginApi::checkVersion);
	}

	/** user_name + user_pwd (user_pad from the older screen): a new token, rc_token "<userId>:<random>". */
	static Object login(Req r) {
		Map<String, Object> u = r.store.first("users", "user", r.param("user_name"));
		if (u == null || !Store.same(u.get("password"), r.param("user_pwd", r.param("user_pad")))) {
			return Backend.fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		r.store.insert("sessions", Store.rec("token", token, "userId", u.get("id")));
		u.put("registrationId", r.param("RegistrationID"));
		Map<String, Object> res = Backend.ok(person(u));
		res.put("message", "登录成功");
		res.put("token", token);
		res.put("rc_token", u.get("id") + ":" + UUID.randomUUID());
		res.put("phoneKey", u.get("phoneKey"));
		return res;
	}

	static Object logout(Req r) {
		r.store.all("sessions").remove(r.store.first("sessions", "token", r.param("token")));
		return Backend.ok(null);
	}

	/** The user as the app's ResPersonInfo reads it (login; getUserInfo and updateUserPwd answer it too). */
	public static Map<String, Object> person(Map<String, Object> u) {
		Map<String, Object> p = new LinkedHashMap<>(u);
		p.remove("password");
		// A non-empty payPwd / withdrawPwd only tells the app that it is set.
		p.put("payPwd", isSet(u.get("payPwd")));
		p.put("withdrawPwd", isSet(u.get("withdrawPwd")));
		p.putIfAbsent("procesLines", new ArrayList<>());
		return p;
	}

	private static String isSet(Object pwd) {
		return pwd == null || "".equals(pwd) ? "" : "******";
	}

	/** A bare array of this app's versions, the latest first. */
	static Object checkVersion(Req r) {
		List<Map<String, Object>> l = r.store.where("versions", v -> Store.same(v.get("app_name"), r.param("app_name")));
		l.sort((a, b) -> Long.compare(Store.num(b.get("id")), Store.num(a.get("id"))));
		return l;
	}
}
