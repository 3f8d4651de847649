// Stand-in for the app's backend: logging in and out (tokens), the version check, the forgotten
// password (SMS code by user name, new password) and the daily sign-in.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

public class LoginApi {

	static void register(Backend b) {
		b.route("login/loginManager.do", LoginApi::login);
		b.route("login/outLogin.do", LoginApi::logout);
		b.route("VersionUpdate/CheckVersion", LoginApi::checkVersion);
		b.route("login/getSmsCodeByuserName.do", LoginApi::smsCodeByUserName);
		b.route("login/saveUserPwd.do", LoginApi::saveUserPwd);
		b.route("login/userSign.do", LoginApi::userSign);
	}

	/** user_name + user_pwd (user_pad from the older screen): a new token, rc_token "<userId>:<random>:<ids of the
	 * chat groups of the user's property, split by ','>" (the IM stand-in learns his groups from it). */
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
		res.put("rc_token", u.get("id") + ":" + UUID.randomUUID() + ":"
				+ ChatApi.groups(r, u).stream().map(g -> String.valueOf(g.get("id"))).collect(Collectors.joining(",")));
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

	/** The user whose login name (or phone) is userName; answers success=false if there is none. */
	static Map<String, Object> byUserName(Req r) {
		Map<String, Object> u = r.store.first("users", "user", r.param("userName"));
		u = u != null ? u : r.store.first("users", "phone", r.param("userName"));
		if (u == null) {
			throw new Backend.Failure("用户不存在");
		}
		return u;
	}

	/** The SMS that would go to the user's phone: a 6-digit code, kept, and answered as a number. */
	static Object smsCodeByUserName(Req r) {
		Map<String, Object> u = byUserName(r);
		int code = 100000 + new Random().nextInt(900000);
		r.store.all("smsCodes").removeAll(r.store.where("smsCodes", c -> Store.same(c.get("userId"), u.get("id"))));
		r.store.insert("smsCodes", Store.rec("userId", u.get("id"), "code", code));
		return Backend.ok(code);
	}

	/** userName + the code sent to it + the new pwd: the password is changed, the code used up. */
	static Object saveUserPwd(Req r) {
		Map<String, Object> u = byUserName(r);
		Map<String, Object> sms = r.store.first("smsCodes", "userId", u.get("id"));
		if (sms == null || !Store.same(sms.get("code"), r.param("code"))) {
			return Backend.fail("验证码错误");
		}
		r.store.all("smsCodes").remove(sms);
		u.put("password", r.param("pwd"));
		Map<String, Object> res = Backend.ok(person(u));
		res.put("message", "修改成功");
		return res;
	}

	/** Once a day: +10 credits and a credit record (the wallet's items); later that day success=false. */
	static Object userSign(Req r) {
		Map<String, Object> u = r.user();
		String today = LocalDate.now().toString();
		if (today.equals(u.get("lastSignDay"))) {
			return Backend.fail("今天已经签到过了");
		}
		u.put("lastSignDay", today);
		u.put("credit", (int) Store.num(u.get("credit")) + 10);
		MeApi.addRecord(r, u, "每日签到", 10, 1, "签到");
		Map<String, Object> res = Backend.ok(null);
		res.put("message", "签到成功");
		res.put("integral", 10);
		return res;
	}
}
