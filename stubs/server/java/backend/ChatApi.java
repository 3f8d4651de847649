// Stand-in for the app's backend: the work address book and the chat users (keBangChat/*, staff from the
// users table, chat groups from the seed section "chatGroups"), and the call-back phone service
// (cellphoneservice/call), which records each call in the table "calls" (the phone network is not rebuilt).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChatApi {

	static final String[] ROLES = { "", "置业顾问", "销售经理", "总经理" };

	static void register(Backend b) {
		b.route("keBangChat/allGroupUser.do", ChatApi::addressBook);
		b.route("keBangChat/getTheUser.do", ChatApi::theUser);
		b.route("cellphoneservice/call", ChatApi::call);
	}

	/** Files are served from any host: a face as the absolute URL the app loads. */
	static String face(Object path) {
		String p = path == null ? "" : path.toString();
		return p.isEmpty() || p.startsWith("http") ? p : "http://img.example/" + p;
	}

	/** The chat groups of the user's property. */
	static List<Map<String, Object>> groups(Req r, Map<String, Object> user) {
		return r.store.where("chatGroups", g -> Store.same(g.get("propertyId"), user.get("property_id")));
	}

	/**
	 * The user's property: first its chat groups (under "群聊", with the property's head count), then the other staff under their pinyin
	 * initials, A-Z and "#" last, each letter's people by pinyin.
	 */
	static Object addressBook(Req r) {
		Map<String, Object> me = r.user();
		List<Map<String, Object>> book = new ArrayList<>();
		List<Map<String, Object>> staff = r.store.where("users",
				u -> Store.same(u.get("property_id"), me.get("property_id")) && !Store.same(u.get("id"), me.get("id")));
		List<Object> groups = new ArrayList<>();
		for (Map<String, Object> g : groups(r, me)) {
			groups.add(Store.rec("id", g.get("id"), "name", g.get("name"), "rolename", (staff.size() + 1) + "人", "sex", 0, "face", "", "phone", ""));
		}
		if (!groups.isEmpty()) {
			book.add(Store.rec("first", "群聊", "data", groups));
		}
		staff.sort((a, b) -> CustomersApi.pinyin(a.get("name").toString()).compareTo(CustomersApi.pinyin(b.get("name").toString())));
		Map<String, List<Object>> letters = new TreeMap<>((a, b) -> a.equals(b) ? 0 : "#".equals(a) ? 1 : "#".equals(b) ? -1 : a.compareTo(b));
		for (Map<String, Object> u : staff) {
			letters.computeIfAbsent(CustomersApi.initial(u.get("name").toString()), k -> new ArrayList<>())
					.add(Store.rec("id", String.valueOf(u.get("id")), "name", u.get("name"), "rolename", ROLES[(int) Store.num(u.get("identity"))],
							"sex", u.get("sex"), "face", face(u.get("face")), "phone", u.get("phone")));
		}
		letters.forEach((letter, people) -> book.add(Store.rec("first", letter, "data", people)));
		return Backend.ok(book);
	}

	/** A chat user's name and face by userId, under "data". */
	static Object theUser(Req r) {
		Map<String, Object> u = r.store.find("users", r.param("userId"));
		if (u == null) {
			return Backend.fail("用户不存在");
		}
		Map<String, Object> res = Backend.ok(null);
		res.put("data", Store.rec("id", String.valueOf(u.get("id")), "name", u.get("name"), "face", face(u.get("face"))));
		return res;
	}

	/**
	 * The call-back service (the user of token and key as MeApi finds it): with a balance left the call to
	 * `called` is recorded and the service rings the caller back. Answers as MeApi.call.
	 */
	static Object call(Req r) {
		Map<String, Object> u = MeApi.phoneUser(r);
		String refused = r.param("called", "").isEmpty() ? "被叫号码不能为空"
				: u != null && MeApi.money(u.get("phoneBalance")) <= 0 ? "余额不足，请充值" : null;
		if (u != null && refused == null) {
			r.store.insert("calls", Store.rec("userId", u.get("id"), "caller", u.get("phone"), "called", r.param("called"),
					"agentId", r.param("agent_id"), "time", Store.now()));
		}
		return MeApi.call(u, refused, "呼叫成功，请注意接听来电");
	}
}
