// Stand-in for the app's backend: the "me" tab. The profile (name, face, login password), the credit
// records (the wallet's items; table creditRecords), the bank catalogue and the users' bank cards,
// withdrawals, the pay and withdrawal passwords with their SMS codes, the help articles, and the
// money-saving call service (cellphoneservice/user/*, itself an outside service: its balance is the
// user's phoneBalance, topped up with credits or with a recharge card, each card once).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MeApi {

	/** Credits for one yuan of call balance. */
	static final int CREDITS_PER_YUAN = 100;

	static void register(Backend b) {
		b.route("login/getUserInfo.do", r -> Backend.ok(LoginApi.person(r.user())));
		b.route("login/updateUserPwd.do", MeApi::updateUserPwd);
		b.route("login/saveUserNameAnd.do", MeApi::saveNameAndFace);
		b.route("upload/uploadImages.do", MeApi::uploadImage);
		b.route("credit/queryCreditRecords.do", MeApi::creditRecords);
		b.route("credit/getCreditRecordsByPhone.do", MeApi::creditRecordsOf);
		b.route("withdraw/queryBanks.do", r -> Backend.ok(r.page(r.store.all("banks"))));
		b.route("withdraw/queryUserBanks.do", MeApi::userBanks);
		b.route("withdraw/saveUserBank.do", MeApi::saveUserBank);
		b.route("withdraw/delUserBankById.do", MeApi::delUserBank);
		b.route("withdraw/saveWithdrawRecord.do", MeApi::withdraw);
		b.route("login/getSmsCode.do", MeApi::smsCode);
		b.route("login/savePayPaw.do", r -> setPwd(r, "payPwd", 3));
		b.route("login/saveWithdrawals.do", r -> setPwd(r, "withdrawPwd", 4));
		b.route("login/updatePayPaw.do", r -> updatePwd(r, "payPwd"));
		b.route("login/updateWithdrawals.do", r -> updatePwd(r, "withdrawPwd"));
		b.route("login/savePhoneMoney.do", MeApi::creditsToCallBalance);
		b.route("cellphoneservice/user/getBalance", r -> call(phoneUser(r), null, "查询成功"));
		b.route("cellphoneservice/user/charge", MeApi::chargeCard);
		b.route("Home/Article/syscontent/id/", MeApi::article);
	}

	static Object updateUserPwd(Req r) {
		Map<String, Object> u = r.user();
		if (!Store.same(u.get("password"), r.param("oldPwd"))) {
			return Backend.fail("原密码错误");
		}
		u.put("password", newPwd(r));
		Map<String, Object> res = Backend.ok(LoginApi.person(u));
		res.put("message", "修改成功");
		return res;
	}

	static String newPwd(Req r) {
		String pwd = r.param("pwd", "");
		if (pwd.length() < 6) {
			throw new Backend.Failure("请输入6-16位密码");
		}
		return pwd;
	}

	/** name and face (the path uploadImages answered); an absent one stays. */
	static Object saveNameAndFace(Req r) {
		Map<String, Object> u = r.user();
		for (String key : new String[] { "name", "face" }) {
			if (!r.param(key, "").isEmpty()) {
				u.put(key, r.param(key));
			}
		}
		return Backend.ok(LoginApi.person(u));
	}

	/** Keeps the picture and answers its path (no token is sent). */
	static Object uploadImage(Req r) {
		Req.Upload f = r.file();
		if (f == null || f.data.length == 0) {
			return Backend.fail("没有收到图片");
		}
		return Backend.ok(r.backend.saveFile("upload/face/" + UUID.randomUUID() + ".jpg", f.data));
	}

	/** The user's records, newest first. */
	static List<Map<String, Object>> records(Req r, Map<String, Object> u) {
		List<Map<String, Object>> l = r.store.where("creditRecords", c -> Store.same(c.get("userId"), u.get("id")));
		l.sort((a, b) -> Long.compare(Store.num(b.get("opTime")) * 100000 + Store.num(b.get("id")),
				Store.num(a.get("opTime")) * 100000 + Store.num(a.get("id"))));
		return l;
	}

	/** A page of the user's records (the page counts records), grouped by month: [{name, data:[...]}]. */
	static Object creditRecords(Req r) {
		List<Map<String, Object>> groups = new ArrayList<>();
		SimpleDateFormat month = new SimpleDateFormat("yyyy年MM月");
		for (Map<String, Object> c : r.page(records(r, r.user()))) {
			String name = month.format(new Date(Store.num(c.get("opTime")) * 1000));
			if (groups.isEmpty() || !name.equals(groups.get(groups.size() - 1).get("name"))) {
				groups.add(Store.rec("name", name, "data", new ArrayList<>()));
			}
			((List<Object>) groups.get(groups.size() - 1).get("data")).add(c);
		}
		return Backend.ok(groups);
	}

	/** A page of the user's records about one customer (recId; 0 = the user's own). */
	static Object creditRecordsOf(Req r) {
		List<Map<String, Object>> l = records(r, r.user());
		l.removeIf(c -> Store.num(c.get("recId")) != Store.num(r.param("recId")));
		return Backend.ok(r.page(l));
	}

	static void addRecord(Req r, Map<String, Object> u, String name, long credit, int op, String opName) {
		r.store.insert("creditRecords", Store.rec("userId", u.get("id"), "recId", 0, "name", name, "phone",
				u.get("phone"), "credit", credit, "op", op, "opName", opName, "opTime", Store.now(), "status", 1,
				"identity", u.get("identity"), "opDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
	}

	/** bankId (of the catalogue), bankNumber (spaces allowed), name (the holder). */
	static Object saveUserBank(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> bank = r.store.find("banks", r.param("bankId"));
		String number = r.param("bankNumber", "").replace(" ", "");
		if (bank == null) {
			return Backend.fail("请选择银行卡类型");
		}
		if (!number.matches("\\d{12,19}")) {
			return Backend.fail("银行卡号格式不正确");
		}
		if (r.param("name", "").trim().isEmpty()) {
			return Backend.fail("请输入用户姓名");
		}
		if (!r.store.where("bankCards", c -> Store.same(c.get("userId"), u.get("id"))
				&& Store.same(c.get("account"), number)).isEmpty()) {
			return Backend.fail("该银行卡已绑定");
		}
		r.store.insert("bankCards", Store.rec("userId", u.get("id"), "bankid", bank.get("id"), "bankName",
				bank.get("name"), "bankIcon", bank.get("icon"), "account", number, "type", 1, "name", r.param("name").trim()));
		return Backend.ok(null);
	}

	static Object userBanks(Req r) {
		Object id = r.user().get("id");
		return Backend.ok(r.page(r.store.where("bankCards", c -> Store.same(c.get("userId"), id))));
	}

	static Map<String, Object> card(Req r, String param) {
		Map<String, Object> c = r.store.find("bankCards", r.param(param));
		if (c == null || !Store.same(c.get("userId"), r.user().get("id"))) {
			throw new Backend.Failure("银行卡不存在");
		}
		return c;
	}

	static Object delUserBank(Req r) {
		r.store.all("bankCards").remove(card(r, "WithdrawBankId"));
		return Backend.ok(null);
	}

	/** withdrawId (a card), withdrawSum (credits, a multiple of 100), withdrawPwd. */
	static Object withdraw(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> c = card(r, "withdrawId");
		long sum = Store.num(r.param("withdrawSum"));
		if (u.get("withdrawPwd") == null || "".equals(u.get("withdrawPwd"))) {
			return Backend.fail("请先设置提现密码");
		}
		if (!Store.same(u.get("withdrawPwd"), r.param("withdrawPwd"))) {
			return Backend.fail("提现密码错误");
		}
		if (sum <= 0 || sum % 100 != 0) {
			return Backend.fail("提现金额必须为100的整数倍");
		}
		if (sum > Store.num(u.get("credit"))) {
			return Backend.fail("可提现积分不足");
		}
		u.put("credit", Store.num(u.get("credit")) - sum);
		r.store.insert("withdrawals", Store.rec("userId", u.get("id"), "cardId", c.get("id"), "withdrawSum", sum,
				"time", Store.now(), "status", 0));
		String account = String.valueOf(c.get("account"));
		addRecord(r, u, c.get("bankName") + "(尾号" + account.substring(account.length() - 4) + ")", sum, 0, "提现");
		Map<String, Object> res = Backend.ok(null);
		res.put("message", "提现成功");
		return res;
	}

	/** The SMS that would go to the phone: a 6-digit code for type 3 (pay) or 4 (withdrawal), as a number. */
	static Object smsCode(Req r) {
		Map<String, Object> u = r.store.first("users", "phone", r.param("phone"));
		if (u == null) {
			return Backend.fail("手机号未注册");
		}
		int code = 100000 + new Random().nextInt(900000);
		r.store.all("paySmsCodes").removeAll(r.store.where("paySmsCodes",
				c -> Store.same(c.get("phone"), u.get("phone")) && Store.same(c.get("type"), r.param("type"))));
		r.store.insert("paySmsCodes", Store.rec("phone", u.get("phone"), "type", r.param("type"), "code", code));
		return Backend.ok(code);
	}

	/** Sets (or, forgotten, sets again) a password with the code sent to the user's phone. */
	static Object setPwd(Req r, String field, int type) {
		Map<String, Object> u = r.user();
		List<Map<String, Object>> sms = r.store.where("paySmsCodes", c -> Store.same(c.get("phone"), u.get("phone"))
				&& Store.same(c.get("type"), type) && Store.same(c.get("code"), r.param("code")));
		if (sms.isEmpty()) {
			return Backend.fail("验证码错误");
		}
		u.put(field, newPwd(r));
		r.store.all("paySmsCodes").removeAll(sms);
		return Backend.ok(null);
	}

	static Object updatePwd(Req r, String field) {
		Map<String, Object> u = r.user();
		if (u.get(field) == null || !Store.same(u.get(field), r.param("oldPwd"))) {
			return Backend.fail("原密码错误");
		}
		u.put(field, newPwd(r));
		return Backend.ok(null);
	}

	/** integral (a multiple of 100) credits become call balance at CREDITS_PER_YUAN. */
	static Object creditsToCallBalance(Req r) {
		Map<String, Object> u = r.user();
		long integral = Store.num(r.param("integral"));
		if (integral <= 0 || integral % CREDITS_PER_YUAN != 0) {
			return Backend.fail("积分必须为100的倍数");
		}
		if (integral > Store.num(u.get("credit"))) {
			return Backend.fail("积分不足");
		}
		u.put("credit", Store.num(u.get("credit")) - integral);
		u.put("phoneBalance", money(u.get("phoneBalance")) + integral / CREDITS_PER_YUAN);
		addRecord(r, u, "省钱电话", integral, 14, "话费充值");
		Map<String, Object> res = Backend.ok(null);
		res.put("message", "充值成功");
		return res;
	}

	static double money(Object o) {
		return o == null ? 0 : Double.parseDouble(String.valueOf(o));
	}

	/** The call service's user: token = the phoneToken and key = the phoneKey that login gave. */
	static Map<String, Object> phoneUser(Req r) {
		List<Map<String, Object>> l = r.store.where("users", u -> Store.same(u.get("phoneToken"), r.param("token"))
				&& Store.same(u.get("phoneKey"), r.param("key")));
		return l.isEmpty() ? null : l.get(0);
	}

	/** The call service's answer {code "1" ok or "0", msg, balance}, with the app's envelope keys too. */
	static Map<String, Object> call(Map<String, Object> u, String refused, String msg) {
		boolean ok = u != null && refused == null;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", ok ? "1" : "0");
		m.put("msg", u == null ? "账号验证失败" : ok ? msg : refused);
		m.put("balance", u == null ? 0 : money(u.get("phoneBalance")));
		m.put("success", ok);
		m.put("message", m.get("msg"));
		return m;
	}

	/** card_number + card_pwd of a recharge card (each is used once): its value goes to the balance. */
	static Object chargeCard(Req r) {
		Map<String, Object> u = phoneUser(r);
		Map<String, Object> card = r.store.first("rechargeCards", "number", r.param("card_number"));
		String refused = card == null || !Store.same(card.get("pwd"), r.param("card_pwd")) ? "卡号或密码错误"
				: card.get("usedBy") != null ? "该充值卡已使用" : null;
		if (u != null && refused == null) {
			card.put("usedBy", u.get("id"));
			card.put("usedTime", Store.now());
			u.put("phoneBalance", money(u.get("phoneBalance")) + money(card.get("value")));
		}
		return call(u, refused, "充值成功");
	}

	/** Home/Article/syscontent/id/<id>.html: a help article as a page. */
	static Object article(Req r) {
		Map<String, Object> a = r.store.find("articles", r.path.replaceAll(".*/id/(\\d+).*", "$1"));
		if (a == null) {
			throw new Backend.Failure("文章不存在");
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h3>"
				+ a.get("title") + "</h3>" + a.get("content") + "</body></html>";
	}
}
