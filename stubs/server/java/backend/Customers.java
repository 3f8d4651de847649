// Stand-in for the app's backend: the shared customers table (seed section "customers"). A stored record:
// id, name, phone, sex, age, face, propertyId, staffId (0 = not allotted), directorId (the team's director),
// stage, intention, allotOrGrab, refereeId ("" = natural visit), refereeName, refereePhone, refereeTime,
// allotTime, processTime (unix seconds as text), remarks, roomNumber (house id), dealmony, signTime
// ("yyyy-MM-dd HH:mm:ss"), returnTime, openReturnTime. Other areas may add fields; render() passes them on.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Customers {

	/** The stage code table (endpoints.md "Code tables"); the app compares these names. */
	static final Map<Integer, String> STAGES = new LinkedHashMap<>();

	static {
		Object[] t = { 1, "未分案", 2, "已分配", 3, "无保护", 4, "保护", 6, "有意向", 7, "有意向", 8, "有意向", 9, "已认筹",
				10, "已签约", 11, "无效", 13, "自然到访", 17, "失效", 19, "已到访", 20, "已认购", 21, "有意向", 22, "无意向" };
		for (int i = 0; i < t.length; i += 2) {
			STAGES.put((Integer) t[i], (String) t[i + 1]);
		}
	}

	public static String stageName(Object stage) {
		return STAGES.getOrDefault((int) Store.num(stage), "");
	}

	public static Map<String, Object> find(Store s, Object id) {
		return s.find("customers", id);
	}

	/** The record as the app's customer object "C" (ResCustomerInfo + Person). */
	public static Map<String, Object> render(Store s, Map<String, Object> rec) {
		Map<String, Object> c = new LinkedHashMap<>(rec);
		Map<String, Object> staff = s.find("users", rec.get("staffId"));
		Map<String, Object> boss = staff != null ? staff : s.find("users", rec.get("directorId"));
		c.put("stageName", stageName(rec.get("stage")));
		c.put("staffName", staff == null ? "" : staff.get("name"));
		c.put("staff_name", c.get("staffName"));
		c.put("propertyName", boss == null ? "" : boss.get("propertyName"));
		Map<String, Object> h = s.find("houses", rec.get("roomNumber"));
		c.put("newroomNumber_name", h == null ? "" : h.get("topic") + "" + h.get("lnum") + "栋" + h.get("danYuan") + "单元" + h.get("num"));
		DetailApi.addDetail(s, rec, c); // relations (lines, relationContent) and chance label names
		return c;
	}

	public static List<Map<String, Object>> render(Store s, List<Map<String, Object>> recs) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : recs) {
			out.add(render(s, r));
		}
		return out;
	}

	/** The director of a record's team (its staff's superior, or directorId while nobody holds it). */
	public static Object directorOf(Store s, Map<String, Object> rec) {
		Map<String, Object> staff = s.find("users", rec.get("staffId"));
		return staff != null ? staff.get("superId") : rec.get("directorId");
	}

	/**
	 * Allots a customer to a counsellor (AllotRec, batchAllotCustomer): the staff, allotOrGrab 2, allotTime,
	 * stage 2 while it waited to be allotted; a line in the allot log "allotLog" (GrabInfo, type 1), +1 to
	 * the counsellor's allotCount and a notice for him.
	 */
	public static void allot(Store s, Map<String, Object> director, Map<String, Object> rec, Map<String, Object> staff) {
		String now = Store.now();
		rec.put("staffId", staff.get("id"));
		rec.put("directorId", staff.get("superId"));
		rec.put("allotOrGrab", 2);
		rec.put("allotTime", now);
		if (Store.num(rec.get("stage")) == 1) {
			rec.put("stage", 2);
			rec.put("processTime", now);
		}
		s.insert("allotLog", Store.rec("date", date(now), "managerId", director.get("id"), "name", rec.get("name"),
				"phone", rec.get("phone"), "refereeName", rec.get("refereeName"), "refereePhone", rec.get("refereePhone"),
				"recommendId", rec.get("id"), "staffId", staff.get("id"), "staffName", staff.get("name"), "type", "1"));
		staff.put("allotCount", Store.num(staff.get("allotCount")) + 1);
		s.insert("notices", Store.rec("userId", staff.get("id"), "title", "客户分配通知", "content",
				director.get("name") + "给您分配了新客户" + rec.get("name") + "，请及时跟进。", "proInfor",
				director.get("propertyName"), "time", date(now), "read", 0));
	}

	/** Unix seconds (text) as "yyyy-MM-dd HH:mm:ss". */
	public static String date(String seconds) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Store.num(seconds) * 1000));
	}

	/** Whether the user may see the record: a counsellor his own, a director his team's, a manager all. */
	public static boolean visibleTo(Store s, Map<String, Object> user, Map<String, Object> rec) {
		switch ((int) Store.num(user.get("identity"))) {
		case 1:
			return Store.same(rec.get("staffId"), user.get("id"));
		case 2:
			return Store.same(directorOf(s, rec), user.get("id"));
		default:
			return true;
		}
	}

	/** The stored records the user may see, newest first. */
	public static List<Map<String, Object>> visible(Store s, Map<String, Object> user) {
		List<Map<String, Object>> l = s.where("customers", r -> visibleTo(s, user, r));
		l.sort((a, b) -> Long.compare(Store.num(b.get("id")), Store.num(a.get("id"))));
		return l;
	}
}
