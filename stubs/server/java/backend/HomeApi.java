// Stand-in for the app's backend: the home tab (home tiles, pending and new customers, allotting, the
// allot log, unpaid rewards and payments, notices, broker applications, sign audits, follow-up reminders,
// announcements). Tables: "applications" and "announcements" (seed), "notices" (seed, and written on events),
// "signs" (a sign audit per signed customer, made when first listed), "payRecords", "announceReads"; it
// reads the shared "customers" and "allotLog" (Customers) and the detail's follow "records".
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HomeApi {

	/** A broker's reward for a signed referral, unless the customer has its own "reward": this share of the price. */
	static final double REWARD_RATE = 0.005;
	static final String TODAY = "今日需跟进客户";

	static void register(Backend b) {
		b.route("home/home_page.do", HomeApi::homePage);
		b.route("home/dynamic_list.do", HomeApi::announcements);
		b.route("home/read_dynamic.do", HomeApi::readAnnouncement);
		b.route("index.php/Home/Article/dynamic/id/", HomeApi::announcementPage);
		b.route("recommend/queryRecBystages.do", HomeApi::byStage);
		b.route("recommend/queryStaffs.do", HomeApi::staffs);
		b.route("recommend/AllotRec.do", HomeApi::allot);
		b.route("recommend/setInvalid.do", HomeApi::invalid);
		b.route("recommend/queryAllotOrGrabRec.do", HomeApi::allotLog);
		b.route("recommend/queryPaymoneyApply.do", HomeApi::unpaid);
		b.route("recommend/payRec.do", HomeApi::pay);
		b.route("payRecord/queryPayRecord.do", HomeApi::payRecords);
		b.route("recommend/queryManagerPushMsg.do", HomeApi::notices);
		b.route("recommend/queryApplicatVisit1_4.do", HomeApi::applications);
		b.route("recommend/auditCustomer.do", HomeApi::audit);
		b.route("recommend/queryFinish.do", HomeApi::signs);
		b.route("recommend/setSginPass.do", HomeApi::signPass);
		b.route("recommend/queryReturnTime.do", HomeApi::reminders);
	}

	static int role(Map<String, Object> u) {
		return (int) Store.num(u.get("identity"));
	}

	static long stage(Map<String, Object> c) {
		return Store.num(c.get("stage"));
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l, String key) {
		l.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get(key))).reversed());
		return l;
	}

	/** Stage 0, "waiting for me": a counsellor's allotted customers he has not taken on, a director's team's unallotted ones. */
	static List<Map<String, Object>> pending(Store s, Map<String, Object> u) {
		List<Map<String, Object>> l = Customers.visible(s, u);
		l.removeIf(c -> role(u) == 1 ? stage(c) != 2 && stage(c) != 4 : stage(c) != 1);
		return l;
	}

	/** stage 0 = pending (above), 100 = all, else that stage; within the user's customers. */
	static Object byStage(Req r) {
		Map<String, Object> u = r.user();
		int stage = r.intParam("stage", 0);
		List<Map<String, Object>> l = stage == 0 ? pending(r.store, u) : Customers.visible(r.store, u);
		if (stage != 0 && stage != 100) {
			l.removeIf(c -> stage(c) != stage);
		}
		return Backend.ok(Customers.render(r.store, r.page(l)));
	}

	/** The counsellors under the user (a director's team; a manager's directors' teams), with counts per stage. */
	static Object staffs(Req r) {
		Map<String, Object> u = r.user();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : r.store.where("users", p -> Store.num(p.get("identity")) == 1)) {
			Map<String, Object> boss = r.store.find("users", p.get("superId"));
			if (Store.same(p.get("superId"), u.get("id")) || boss != null && Store.same(boss.get("superId"), u.get("id"))) {
				List<Map<String, Object>> lines = new ArrayList<>();
				List<Map<String, Object>> own = Customers.visible(r.store, p);
				for (int stage : new int[] { 21, 22, 19, 9, 20, 10, 11 }) {
					lines.add(Store.rec("id", stage, "name", Customers.stageName(stage), "code", String.valueOf(stage),
							"recSum", own.stream().filter(c -> stage(c) == stage).count()));
				}
				Map<String, Object> person = LoginApi.person(p);
				person.put("procesLines", lines);
				out.add(person);
			}
		}
		return Backend.ok(r.page(out));
	}

	/** staff_id + id: allots (or re-allots) one of the user's customers to a counsellor of his team. */
	static Object allot(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> c = Customers.find(r.store, r.param("id"));
		Map<String, Object> staff = r.store.find("users", r.param("staff_id"));
		if (c == null || !Customers.visibleTo(r.store, u, c)) {
			return Backend.fail("客户不存在");
		}
		if (staff == null || Store.num(staff.get("identity")) != 1 || Store.same(staff.get("id"), c.get("staffId"))
				|| role(u) == 2 && !Store.same(staff.get("superId"), u.get("id"))) {
			return Backend.fail("请选择您团队的其他置业顾问");
		}
		Customers.allot(r.store, u, c, staff);
		Map<String, Object> res = Backend.ok(null);
		res.put("message", "分配成功");
		res.put("integral", 0);
		return res;
	}

	static Object invalid(Req r) {
		Map<String, Object> c = Customers.find(r.store, r.param("id"));
		if (c == null || !Customers.visibleTo(r.store, r.user(), c)) {
			return Backend.fail("客户不存在");
		}
		c.put("stage", 11);
		c.put("processTime", Store.now());
		return Backend.ok(null);
	}

	/** type 1: what the user allotted; 2: what was grabbed or shared in his team. Newest first. */
	static Object allotLog(Req r) {
		Map<String, Object> u = r.user();
		String type = r.param("type", "1");
		List<Map<String, Object>> l = r.store.where("allotLog", g -> Store.same(g.get("type"), type)
				&& (Store.same(g.get("managerId"), u.get("id")) || Store.same(g.get("staffId"), u.get("id"))));
		l.sort(Comparator.comparing((Map<String, Object> g) -> Store.num(g.get("id"))).reversed());
		return Backend.ok(r.page(l));
	}

	/** Signed referrals of the manager's project whose broker reward is not paid yet, with the reward. */
	static List<Map<String, Object>> unpaid(Store s, Map<String, Object> u) {
		List<Map<String, Object>> l = Customers.visible(s, u);
		l.removeIf(c -> stage(c) != 10 || String.valueOf(c.get("refereeId")).matches("|null") || s.first("payRecords", "customerId", c.get("id")) != null);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : newestFirst(l, "signTime")) {
			Map<String, Object> rc = Customers.render(s, c);
			rc.put("reward", c.containsKey("reward") ? Store.num(c.get("reward")) : Math.round(Store.num(c.get("dealmony")) * REWARD_RATE));
			out.add(rc);
		}
		return out;
	}

	static Object unpaid(Req r) {
		Map<String, Object> u = r.user();
		return Backend.ok(role(u) == 3 ? r.page(unpaid(r.store, u)) : new ArrayList<>());
	}

	/** id + pwd (the pay password): pays the reward from the manager's prepaid balance and keeps a pay record. */
	static Object pay(Req r) {
		Map<String, Object> u = r.user();
		if (u.get("payPwd") == null || "".equals(u.get("payPwd"))) {
			return Backend.fail("请先设置支付密码");
		}
		if (!Store.same(u.get("payPwd"), r.param("pwd"))) {
			return Backend.fail("支付密码错误");
		}
		Map<String, Object> c = null;
		for (Map<String, Object> o : role(u) == 3 ? unpaid(r.store, u) : new ArrayList<Map<String, Object>>()) {
			c = Store.same(o.get("id"), r.param("id")) ? o : c;
		}
		if (c == null) {
			return Backend.fail("没有待付款的该客户");
		}
		long reward = Store.num(c.get("reward"));
		if (Store.num(u.get("prepaidBalance")) < reward) {
			return Backend.fail("预存款余额不足");
		}
		u.put("prepaidBalance", Store.num(u.get("prepaidBalance")) - reward);
		String now = Store.now();
		r.store.insert("payRecords", Store.rec("customerId", c.get("id"), "managerId", u.get("id"), "staffId", c.get("staffId"),
				"rec_name", c.get("name"), "staff_name", c.get("staffName"), "paymoneySum", reward, "paymoneyTime", now));
		r.store.insert("notices", Store.rec("userId", c.get("staffId"), "title", "佣金发放通知", "content",
				"客户" + c.get("name") + "的推荐佣金" + reward + "元已发放。", "proInfor", u.get("propertyName"),
				"time", Customers.date(now), "read", 0));
		Map<String, Object> res = Backend.ok(null);
		res.put("message", "付款成功");
		return res;
	}

	static Object payRecords(Req r) {
		Map<String, Object> u = r.user();
		List<Map<String, Object>> l = r.store.where("payRecords", p -> Store.same(p.get("managerId"), u.get("id")));
		l.sort(Comparator.comparing((Map<String, Object> p) -> Store.num(p.get("id"))).reversed());
		return Backend.ok(r.page(l));
	}

	/** The user's notices, newest first; listing them marks them read. */
	static Object notices(Req r) {
		Map<String, Object> u = r.user();
		List<Map<String, Object>> l = r.page(newestFirst(r.store.where("notices", n -> Store.same(n.get("userId"), u.get("id"))), "time"));
		l.forEach(n -> n.put("read", 1));
		return Backend.ok(l);
	}

	static Object application(Store s, Map<String, Object> a) {
		Map<String, Object> c = Customers.render(s, Customers.find(s, a.get("customerId")));
		Map<String, Object> m = new java.util.LinkedHashMap<>(a);
		m.put("recomid", c.get("id"));
		m.put("title", "申请" + Customers.stageName(a.get("applicantStage")));
		m.put("statuName", new String[] { "待审核", "已通过", "已拒绝" }[(int) Store.num(a.get("statu"))]);
		m.put("name", c.get("name"));
		m.put("phone", c.get("phone"));
		m.put("staffId", c.get("staffId"));
		m.put("staffName", c.get("staffName"));
		m.put("propertyName", c.get("propertyName"));
		m.put("vrecommendRecord", c);
		return m;
	}

	static List<Map<String, Object>> applications(Store s, Map<String, Object> u) {
		List<Map<String, Object>> l = newestFirst(s.where("applications", a -> {
			Map<String, Object> c = Customers.find(s, a.get("customerId"));
			return c != null && Customers.visibleTo(s, u, c);
		}), "addTime");
		l.sort(Comparator.comparing(a -> Store.num(a.get("statu")) != 0));
		return l;
	}

	/** A broker's stage applications for the user's customers, the pending ones first. */
	static Object applications(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : r.page(applications(r.store, r.user()))) {
			out.add(application(r.store, a));
		}
		return Backend.ok(out);
	}

	/** id + status 1 (approved; the app has set the stage with AddRec) or 2 (rejected, with a reason). */
	static Object audit(Req r) {
		Map<String, Object> a = r.store.find("applications", r.param("id"));
		if (a == null || !applications(r.store, r.user()).contains(a)) {
			return Backend.fail("申请不存在");
		}
		int status = r.intParam("status", 0);
		if (Store.num(a.get("statu")) != 0 || status != 1 && status != 2) {
			return Backend.fail("该申请已审核");
		}
		a.put("statu", status);
		a.put("reason", r.param("reason", ""));
		a.put("auditTime", Store.now());
		Map<String, Object> res = Backend.ok(application(r.store, a));
		res.put("message", status == 1 ? "审核通过" : "已拒绝");
		return res;
	}

	/** The sign audit of each signed customer the user may see (made on first listing, waiting for the director). */
	static List<Map<String, Object>> signs(Store s, Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : Customers.visible(s, u)) {
			Map<String, Object> sign = s.first("signs", "customerId", c.get("id"));
			if (sign == null && stage(c) == 10) {
				sign = s.insert("signs", Store.rec("customerId", c.get("id"), "signChecked", "0", "statusname", "待审核",
						"addtime", String.valueOf(seconds(c.get("signTime"))),
						"audittime", "", "remarks", ""));
			}
			if (sign != null && (role(u) != 3 || Store.num(sign.get("signChecked")) >= 2)) {
				out.add(sign);
			}
		}
		return newestFirst(out, "addtime");
	}

	static Map<String, Object> sign(Store s, Map<String, Object> sign) {
		Map<String, Object> c = Customers.render(s, Customers.find(s, sign.get("customerId")));
		Map<String, Object> m = new java.util.LinkedHashMap<>(sign);
		m.put("id", String.valueOf(sign.get("id")));
		Object[] kv = { "property_id", "propertyId", "property_name", "propertyName", "name", "name", "phone", "phone",
				"referee_name", "refereeName", "referee_phone", "refereePhone", "referee_time", "refereeTime",
				"dealmoney", "dealmony", "room_number", "roomNumber", "staff_name", "staffName" };
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], String.valueOf(c.get(kv[i + 1])));
		}
		return m;
	}

	static Object signs(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> sign : r.page(signs(r.store, r.user()))) {
			out.add(sign(r.store, sign));
		}
		return Backend.ok(out);
	}

	/** recid + ispass pass|unpass (+reason): the director decides "0" -> "2"/"1", then the manager "2" -> "4"/"3". */
	static Object signPass(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> sign = r.store.find("signs", r.param("recid"));
		boolean pass = "pass".equals(r.param("ispass"));
		String from = role(u) == 2 ? "0" : "2";
		if (sign == null || role(u) == 1 || !signs(r.store, u).contains(sign) || !Store.same(sign.get("signChecked"), from)) {
			return Backend.fail("该签约不在待您审核之列");
		}
		String who = role(u) == 2 ? "销售经理" : "总经理";
		sign.put("signChecked", String.valueOf(Store.num(from) + (pass ? 2 : 1)));
		sign.put("statusname", who + (pass ? "审核通过" : "审核未通过"));
		sign.put("remarks", r.param("reason", ""));
		sign.put("audittime", Store.now());
		Map<String, Object> c = Customers.find(r.store, sign.get("customerId"));
		r.store.insert("notices", Store.rec("userId", c.get("staffId"), "title", "签约审核通知", "content",
				"客户" + c.get("name") + "的签约" + sign.get("statusname") + "。", "proInfor", u.get("propertyName"),
				"time", Customers.date(Store.now()), "read", 0));
		return Backend.ok(sign(r.store, sign));
	}

	/** "yyyy-MM-dd HH:mm:ss" as unix seconds (now if it is no such date). */
	static long seconds(Object date) {
		try {
			return java.sql.Timestamp.valueOf(String.valueOf(date)).getTime() / 1000;
		} catch (IllegalArgumentException e) {
			return Store.num(Store.now());
		}
	}

	/** Customers with the reminder on and no record since: [0] due today, [1] overdue (outTime = days past it). */
	static List<Map<String, Object>> reminders(Store s, Map<String, Object> u) {
		List<Object> today = new ArrayList<>();
		List<Object> overdue = new ArrayList<>();
		for (Map<String, Object> c : Customers.visible(s, u)) {
			if (Store.num(c.get("openReturnTime")) != 1 || Store.num(c.get("returnTime")) == 0 || !s.where("records",
					f -> Store.same(f.get("customerId"), c.get("id")) && Store.num(f.get("recodeTime")) >= Store.num(c.get("returnTime"))).isEmpty()) {
				continue;
			}
			LocalDate due = Store.day(c.get("returnTime"));
			Map<String, Object> rc = Customers.render(s, c);
			rc.put("outTime", ChronoUnit.DAYS.between(due, LocalDate.now()));
			if (due.equals(LocalDate.now())) {
				today.add(rc);
			} else if (due.isBefore(LocalDate.now())) {
				overdue.add(rc);
			}
		}
		List<Map<String, Object>> groups = new ArrayList<>();
		groups.add(Store.rec("title", TODAY, "list", today));
		groups.add(Store.rec("title", "逾期未跟进客户", "list", overdue));
		return groups;
	}

	static Object reminders(Req r) {
		return Backend.ok(reminders(r.store, r.user()));
	}

	static Object announcements(Req r) {
		return Backend.ok(r.page(newestFirst(new ArrayList<>(r.store.all("announcements")), "addTime")));
	}

	static boolean read(Store s, Map<String, Object> u, Object id) {
		return !s.where("announceReads", m -> Store.same(m.get("userId"), u.get("id")) && Store.same(m.get("dynamicId"), id)).isEmpty();
	}

	static Object readAnnouncement(Req r) {
		Map<String, Object> u = r.user();
		if (r.store.find("announcements", r.param("dynamicId")) == null) {
			return Backend.fail("公告不存在");
		}
		if (!read(r.store, u, r.param("dynamicId"))) {
			r.store.insert("announceReads", Store.rec("userId", u.get("id"), "dynamicId", r.param("dynamicId")));
		}
		return Backend.ok(null);
	}

	/** The announcement page that DynamicDetailActivity shows. */
	static Object announcementPage(Req r) {
		Map<String, Object> a = r.store.find("announcements", r.path.substring(r.path.lastIndexOf('/') + 1));
		if (a == null) {
			throw new Backend.Failure("公告不存在");
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + a.get("topic") + "</title></head><body><h3>" + a.get("topic")
				+ "</h3><p>" + Customers.date(String.valueOf(a.get("addTime"))) + "</p>" + a.get("contents") + "</body></html>";
	}

	/** A home tile: its count and the latest entry's text and time. */
	static Map<String, Object> tile(int type, String title, int count, String content, Object upTime) {
		return Store.rec("type", type, "title", title, "count", count, "content", count == 0 && content == null ? "暂无消息" : content,
				"up_time", upTime == null ? "" : String.valueOf(upTime));
	}

	static Object homePage(Req r) {
		Map<String, Object> u = r.user();
		Store s = r.store;
		List<Map<String, Object>> tiles = new ArrayList<>();
		if (role(u) == 3) {
			List<Map<String, Object>> l = unpaid(s, u);
			Map<String, Object> c = l.isEmpty() ? null : l.get(0);
			tiles.add(tile(1, "新客户", l.size(), c == null ? null : "待付款客户：" + c.get("name"),
					c == null ? null : seconds(c.get("signTime"))));
		} else {
			List<Map<String, Object>> l = newestFirst(pending(s, u), role(u) == 1 ? "allotTime" : "refereeTime");
			Map<String, Object> c = l.isEmpty() ? null : l.get(0);
			tiles.add(tile(1, "新客户", l.size(), c == null ? null : (role(u) == 1 ? "新分配客户：" : "待分配客户：") + c.get("name"),
					c == null ? null : c.get(role(u) == 1 ? "allotTime" : "refereeTime")));
		}
		if (role(u) == 1) {
			List<Map<String, Object>> l = applications(s, u);
			l.removeIf(a -> Store.num(a.get("statu")) != 0);
			Map<String, Object> a = l.isEmpty() ? null : l.get(0);
			tiles.add(tile(2, "待审核提醒", l.size(), a == null ? null : Customers.find(s, a.get("customerId")).get("refereeName") + "申请"
					+ Customers.stageName(a.get("applicantStage")), a == null ? null : a.get("addTime")));
		} else {
			List<Map<String, Object>> l = signs(s, u);
			l.removeIf(g -> !Store.same(g.get("signChecked"), role(u) == 2 ? "0" : "2"));
			Map<String, Object> g = l.isEmpty() ? null : l.get(0);
			tiles.add(tile(2, "待审核提醒", l.size(), g == null ? null : "您有一组客户申请签约，请及时确认", g == null ? null : g.get("addtime")));
		}
		List<Map<String, Object>> n = newestFirst(s.where("notices", m -> Store.same(m.get("userId"), u.get("id"))), "time");
		tiles.add(tile(3, "通知提醒", (int) n.stream().filter(m -> Store.num(m.get("read")) == 0).count(),
				n.isEmpty() ? null : String.valueOf(n.get(0).get("content")),
				n.isEmpty() ? null : seconds(n.get(0).get("time"))));
		if (role(u) == 1) {
			@SuppressWarnings("unchecked")
			List<Object> today = (List<Object>) reminders(s, u).get(0).get("list");
			tiles.add(tile(4, "跟进提醒", today.size(), today.isEmpty() ? null : "今天有" + today.size() + "位客户需要跟进", null));
		}
		List<Map<String, Object>> a = newestFirst(new ArrayList<>(s.all("announcements")), "addTime");
		tiles.add(tile(5, "动态公告", (int) a.stream().filter(m -> !read(s, u, m.get("id"))).count(),
				a.isEmpty() ? null : String.valueOf(a.get(0).get("topic")), a.isEmpty() ? null : a.get(0).get("addTime")));
		return Backend.ok(tiles);
	}
}
