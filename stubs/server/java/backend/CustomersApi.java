// Stand-in for the app's backend: the customers tab (statistics, adding, the A-Z lists and their filters,
// batch allotting, search, scanning a broker's visit code). Customers are received at refereeTime.
package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CustomersApi {

	static void register(Backend b) {
		b.route("crm/queryCrmCustomerCount.do", CustomersApi::counts);
		b.route("recommend/countStage.do", CustomersApi::stageCounts);
		b.route("crm/queryChannelStatistics.do", CustomersApi::channels);
		b.route("recommend/queryLabelsStatus.do", CustomersApi::labels);
		b.route("recommend/AddRec.do", CustomersApi::save);
		b.route("recommend/queryCulsomerList.do", CustomersApi::list);
		b.route("crm/batchAllotCustomer.do", CustomersApi::batchAllot);
		b.route("recommend/queryRecConditions.do", CustomersApi::conditions);
		b.route("recommend/searchRecByStages.do", CustomersApi::search);
		b.route("recommend/setLookType.do", CustomersApi::scan);
	}

	static LocalDate received(Map<String, Object> c) {
		return Store.day(c.get("refereeTime"));
	}

	/** The user's customers received in the request's year and month. */
	static List<Map<String, Object>> ofMonth(Req r) {
		List<Map<String, Object>> l = Customers.visible(r.store, r.user());
		l.removeIf(c -> received(c).getYear() != r.intParam("year", 0) || received(c).getMonthValue() != r.intParam("month", 0));
		return l;
	}

	static long count(List<Map<String, Object>> l, Predicate<Map<String, Object>> test) {
		return l.stream().filter(test).count();
	}

	static boolean referred(Map<String, Object> c) {
		String ref = String.valueOf(c.get("refereeId"));
		return !ref.isEmpty() && !"null".equals(ref);
	}

	static Predicate<Map<String, Object>> stageIn(int... stages) {
		return c -> {
			for (int s : stages) {
				if (Store.num(c.get("stage")) == s) {
					return true;
				}
			}
			return false;
		};
	}

	static Object counts(Req r) {
		List<Map<String, Object>> l = Customers.visible(r.store, r.user());
		Map<String, Object> res = Backend.ok(null);
		res.put("day_count", count(l, c -> received(c).equals(LocalDate.now())));
		res.put("total_count", l.size());
		return res;
	}

	static Object stageCounts(Req r) {
		List<Map<String, Object>> l = ofMonth(r);
		Map<String, Object> res = Backend.ok(null);
		res.put("haveIntntion", count(l, stageIn(21, 6, 7, 8)));
		res.put("noIntntion", count(l, stageIn(22)));
		res.put("visited", count(l, stageIn(19)));
		res.put("identified", count(l, stageIn(9)));
		res.put("already", count(l, stageIn(20)));
		res.put("signed", count(l, stageIn(10)));
		res.put("invalid", count(l, stageIn(11)));
		return res;
	}

	static Object channels(Req r) {
		List<Map<String, Object>> l = ofMonth(r);
		Map<String, Object> res = Backend.ok(null);
		res.put("recommend_count", count(l, CustomersApi::referred));
		res.put("visit_count", count(l, c -> !referred(c)));
		return res;
	}

	/** The stage and intention pickers (table "labels", kinds "process" and "intention"), in seed order. */
	static Object labels(Req r) {
		Map<String, Object> d = new TreeMap<>();
		for (String kind : new String[] { "process", "intention" }) {
			d.put(kind + "List", r.store.where("labels", l -> kind.equals(l.get("kind"))));
		}
		return Backend.ok(d);
	}

	/** Adds (no id) or updates a customer; a phone that another customer holds is refused (SaveErrorResp). */
	static Object save(Req r) {
		Map<String, Object> u = r.user();
		Store s = r.store;
		Map<String, Object> c = Customers.find(s, r.param("id"));
		if (r.param("id") != null && (c == null || !Customers.visibleTo(s, u, c))) {
			return Backend.fail("客户不存在");
		}
		String name = r.param("name", c == null ? "" : String.valueOf(c.get("name"))).trim();
		String phone = r.param("phone", c == null ? "" : String.valueOf(c.get("phone"))).trim();
		if (name.isEmpty() || phone.isEmpty()) {
			return Backend.fail("请输入客户姓名和手机号");
		}
		for (Map<String, Object> o : s.where("customers", o -> Store.same(o.get("phone"), phone))) {
			if (o != c) {
				Map<String, Object> users = s.find("users", o.get("staffId"));
				Map<String, Object> res = Backend.fail("该客户已被登记");
				res.put("time", o.get("refereeTime"));
				res.put("adviser", users == null ? "" : users.get("name"));
				res.put("developerName", referred(o) ? o.get("refereeName") : "自然到访");
				return res;
			}
		}
		int stage = r.intParam("stage", c == null ? 21 : (int) Store.num(c.get("stage")));
		int room = r.intParam("roomNumber", c == null ? 0 : (int) Store.num(c.get("roomNumber")));
		if ((stage == 10 || stage == 20) && s.find("houses", room) == null) {
			return Backend.fail("请添加房源");
		}
		if (stage == 10 && r.intParam("dealmony", c == null ? 0 : (int) Store.num(c.get("dealmony"))) <= 0) {
			return Backend.fail("请输入总价");
		}
		String now = Store.now();
		if (c == null) {
			boolean counsellor = Store.num(u.get("identity")) == 1;
			c = s.insert("customers", Store.rec("face", "", "age", "0", "propertyId", u.get("property_id"),
					"staffId", counsellor ? u.get("id") : 0, "directorId", counsellor ? u.get("superId") : u.get("id"),
					"allotOrGrab", 0, "refereeId", "", "refereeName", "", "refereePhone", "", "refereeTime", now,
					"allotTime", now, "remarks", "", "roomNumber", 0, "dealmony", 0, "signTime", "", "returnTime", "",
					"openReturnTime", 2));
		}
		if (Store.num(c.get("stage")) != stage) {
			c.put("processTime", now);
			if (stage == 10) {
				c.put("signTime", Customers.date(now));
			}
		}
		c.put("name", name);
		c.put("phone", phone);
		c.put("stage", stage);
		c.put("roomNumber", room);
		c.put("sex", r.intParam("sexId", (int) Store.num(c.get("sex"))));
		c.put("intention", r.intParam("intention", (int) Store.num(c.get("intention"))));
		c.put("dealmony", r.intParam("dealmony", (int) Store.num(c.get("dealmony"))));
		c.put("remarks", r.param("remarks", String.valueOf(c.get("remarks"))));
		c.put("applyId", r.intParam("applyId", (int) Store.num(c.get("applyId"))));
		Map<String, Object> res = Backend.ok(Customers.render(s, c));
		res.put("message", "保存成功");
		return res;
	}

	/** The pinyin initial of a name (A-Z, else "#"). */
	static String initial(String name) {
		String p = pinyin(name);
		char first = p.isEmpty() ? '#' : Character.toUpperCase(p.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	static String pinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] p = PinyinHelper.toHanyuPinyinStringArray(ch);
			sb.append(p != null && p.length > 0 ? p[0] : String.valueOf(ch).toLowerCase(Locale.ROOT));
		}
		return sb.toString();
	}

	/**
	 * The A-Z list of the processed customers (those waiting to be allotted or processed, stages 1-4, are on the
	 * home screen): state (0 all; 21 also the older intention stages), source (2 referred, 13 natural), purpose
	 * (intention), dateId (received: 1 this week, 2 this month, 3 the last three months, 4 this year) and staffId.
	 */
	static Object list(Req r) {
		int state = r.intParam("state", 0), source = r.intParam("source", 0), purpose = r.intParam("purpose", 0);
		int staff = r.intParam("staffId", 0), dateId = r.intParam("dateId", 100);
		LocalDate today = LocalDate.now();
		LocalDate from = dateId == 1 ? today.with(WeekFields.of(Locale.CHINA).dayOfWeek(), 1)
				: dateId == 2 ? today.withDayOfMonth(1)
				: dateId == 3 ? today.minus(3, ChronoUnit.MONTHS)
				: dateId == 4 ? today.withDayOfYear(1) : LocalDate.MIN;
		TreeMap<String, List<Map<String, Object>>> groups = new TreeMap<>((a, b) -> "#".equals(a) ? 1 : "#".equals(b) ? -1 : a.compareTo(b));
		List<Map<String, Object>> l = Customers.visible(r.store, r.user());
		l.sort((a, b) -> pinyin(String.valueOf(a.get("name"))).compareTo(pinyin(String.valueOf(b.get("name")))));
		for (Map<String, Object> c : l) {
			if (stageIn(1, 2, 3, 4).test(c) || (state == 21 ? !stageIn(21, 6, 7, 8).test(c) : state != 0 && !stageIn(state).test(c))
					|| (source == 2 && !referred(c)) || (source == 13 && referred(c))
					|| (purpose != 0 && Store.num(c.get("intention")) != purpose)
					|| (staff != 0 && Store.num(c.get("staffId")) != staff) || received(c).isBefore(from)) {
				continue;
			}
			groups.computeIfAbsent(initial(String.valueOf(c.get("name"))), k -> new ArrayList<>()).add(Customers.render(r.store, c));
		}
		List<Map<String, Object>> datas = new ArrayList<>();
		groups.forEach((title, list) -> datas.add(Store.rec("title", title, "list", list)));
		return Backend.ok(datas);
	}

	/** A director allots the customers of recommendIds ("12,15") to a counsellor of his team. */
	static Object batchAllot(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> staff = r.store.find("users", r.param("staffId"));
		if (staff == null || !Store.same(staff.get("superId"), u.get("id")) || Store.num(staff.get("identity")) != 1) {
			return Backend.fail("只能分配给您团队的置业顾问");
		}
		for (String id : r.param("recommendIds", "").split(",")) {
			Map<String, Object> c = Customers.find(r.store, id.trim());
			if (c != null && Customers.visibleTo(r.store, u, c)) {
				Customers.allot(r.store, u, c, staff);
			}
		}
		return Backend.ok(null);
	}

	/** [0] = the counsellors the user may filter by (a director's team; for a manager all of them). */
	static Object conditions(Req r) {
		Map<String, Object> u = r.user();
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> p : r.store.all("users")) {
			Map<String, Object> boss = r.store.find("users", p.get("superId"));
			if (Store.num(p.get("identity")) == 1 && (Store.same(p.get("superId"), u.get("id"))
					|| Store.num(u.get("identity")) == 3 && boss != null && Store.same(boss.get("superId"), u.get("id")))) {
				l.add(Store.rec("id", p.get("id"), "name", p.get("name")));
			}
		}
		List<Object> datas = new ArrayList<>();
		datas.add(l);
		return Backend.ok(datas);
	}

	static Object search(Req r) {
		String key = r.param("keyWard", "").trim();
		List<Map<String, Object>> l = Customers.visible(r.store, r.user());
		l.removeIf(c -> key.isEmpty() || !String.valueOf(c.get("name")).contains(key) && !String.valueOf(c.get("phone")).contains(key));
		return Backend.ok(Customers.render(r.store, r.page(l)));
	}

	/**
	 * A counsellor scans a broker's visit code: the referred customer is marked visited (stage 19, a visit record
	 * in the detail's "records") and taken by him if nobody holds it yet; a customer already past that point is
	 * only shown.
	 */
	static Object scan(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> c = Customers.find(r.store, r.param("id"));
		if (c == null || !referred(c) || !Customers.visibleTo(r.store, u, c)
				&& !(Store.num(c.get("staffId")) == 0 && Store.same(c.get("directorId"), u.get("superId")))) {
			return Backend.fail("无效的带看码");
		}
		String message = "该客户已确认到访";
		if (stageIn(1, 2, 3, 4).test(c)) {
			if (Store.num(c.get("staffId")) == 0) {
				c.put("staffId", u.get("id"));
				c.put("directorId", u.get("superId"));
				c.put("allotTime", Store.now());
			}
			c.put("stage", 19);
			c.put("processTime", Store.now());
			int visits = r.store.where("records", m -> Store.same(m.get("customerId"), c.get("id")) && Store.same(m.get("type"), 2)).size();
			r.store.insert("records", Store.rec("customerId", c.get("id"), "staffId", u.get("id"), "type", 2, "recodeType", 2,
					"followType", String.valueOf(visits + 1), "remarks", "扫码确认到访", "voiceUrl", "", "recodeTime", Store.now()));
			message = "确认到访成功";
		}
		Map<String, Object> res = Backend.ok(Customers.render(r.store, c));
		res.put("message", message);
		return res;
	}
}
