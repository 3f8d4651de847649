// Stand-in for the app's backend: the customer detail (the detail and its contacts, chance labels, related
// customers, visit and follow-up records with voice notes, the follow-up reminder switch and time, reactivating)
// and choosing a house (selecthouse/*). Tables: "chanceLabels" (seed: the chance option lists by kind),
// "records" (customerId, staffId, type 2 visit / 3 follow-up, followType, remarks, voiceUrl, recodeTime),
// "relations" (customerId, relatedId, relationName, date); customers are the shared table of Customers, which
// keeps the chance label ids (familyInfo, labelId, car, firstPay, labelUseId, labelFactorId, hxrequery), age,
// openReturnTime and returnTime; houses and zutuans are the core seed's.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailApi {

	/** The chance lists of queryChangeLabels: list key, the customer's id field, its name key in "C". */
	static final String[][] CHANCE = { { "familyInfor", "familyInfo", "labelFamilyinfo" }, { "label", "labelId", "labelName" },
			{ "car", "car", "labelCar" }, { "firstPay", "firstPay", "labelFirstpay" }, { "labelUse", "labelUseId", "label_use_name" },
			{ "labelFactor", "labelFactorId", "label_factor_name" }, { "hx", "hxrequery", "labelHxrequery" } };

	static void register(Backend b) {
		b.route("recommend/getRecInfoByid.do", DetailApi::detail);
		b.route("recommend/getConn.do", DetailApi::contacts);
		b.route("recommend/gotoCustomerChange.do", DetailApi::chance);
		b.route("recommend/queryChangeLabels.do", DetailApi::chanceLists);
		b.route("recommend/addCustomerChange.do", DetailApi::saveChance);
		b.route("recommend/queryRecByNameOrPhone.do", DetailApi::find);
		b.route("recommend/addRelationRec.do", DetailApi::relate);
		b.route("properToken/queryFollowRecord.do", DetailApi::records);
		b.route("upload/uploadVoice.do", DetailApi::uploadVoice);
		b.route("recommend/MaddFollowRecord.do", DetailApi::addRecord);
		b.route("crm/followUpRemindSwitch.do", DetailApi::remindSwitch);
		b.route("recommend/addReturnTime.do", DetailApi::remindTime);
		b.route("recommend/setOpenRec.do", DetailApi::reactivate);
		b.route("selecthouse/queryzt.do", DetailApi::houseTree);
		b.route("selecthouse/queryAllhouse.do", DetailApi::houses);
		b.route("selecthouse/queryhouse.do", DetailApi::houses);
		b.route("selecthouse/queryonehouse.do", DetailApi::house);
	}

	/** The user's customer of that id; answers success=false if there is none. */
	static Map<String, Object> customer(Req r, String idParam) {
		Map<String, Object> c = Customers.find(r.store, r.param(idParam));
		if (c == null || !Customers.visibleTo(r.store, r.user(), c)) {
			throw new Backend.Failure("客户不存在");
		}
		return c;
	}

	/** Adds to "C" the record's relations (lines, relationContent) and the names of its chance labels. */
	static void addDetail(Store s, Map<String, Object> rec, Map<String, Object> c) {
		List<Map<String, Object>> lines = new ArrayList<>();
		StringBuilder content = new StringBuilder();
		for (Map<String, Object> rel : s.where("relations", m -> Store.same(m.get("customerId"), rec.get("id")))) {
			Map<String, Object> o = Customers.find(s, rel.get("relatedId"));
			lines.add(Store.rec("id", o.get("id"), "name", o.get("name"), "phone", o.get("phone"), "relationName",
					rel.get("relationName"), "date", rel.get("date")));
			content.append(content.length() == 0 ? "" : "、").append(o.get("name")).append("(").append(rel.get("relationName")).append(")");
		}
		c.put("lines", lines);
		c.put("relationContent", content.toString());
		for (String[] k : CHANCE) {
			Map<String, Object> label = s.find("chanceLabels", rec.get(k[1]));
			c.put(k[1], Store.num(rec.get(k[1])));
			c.put(k[2], label != null && k[0].equals(label.get("kind")) ? label.get("name") : "");
		}
	}

	static Object detail(Req r) {
		return Backend.ok(Customers.render(r.store, customer(r, "id")));
	}

	/** The people attached to the customer: its counsellor, his director and the referring broker. */
	static Object contacts(Req r) {
		Map<String, Object> c = customer(r, "recid");
		List<Map<String, Object>> l = new ArrayList<>();
		Map<String, Object> staff = r.store.find("users", c.get("staffId"));
		Map<String, Object> director = r.store.find("users", Customers.directorOf(r.store, c));
		for (Map<String, Object> p : new Map[] { staff, director }) {
			if (p != null) {
				l.add(Store.rec("name", p.get("name"), "rolename", Store.num(p.get("identity")) == 1 ? "置业顾问" : "销售经理",
						"phone", p.get("phone"), "face", p.get("face")));
			}
		}
		if (CustomersApi.referred(c)) {
			l.add(Store.rec("name", c.get("refereeName"), "rolename", "经纪人", "phone", c.get("refereePhone"), "face", ""));
		}
		return Backend.ok(l);
	}

	static Object chance(Req r) {
		return Backend.ok(Customers.render(r.store, customer(r, "recomId")));
	}

	static Object chanceLists(Req r) {
		r.user();
		Map<String, Object> d = new LinkedHashMap<>();
		for (String[] k : CHANCE) {
			d.put(k[0] + "List", r.store.where("chanceLabels", l -> k[0].equals(l.get("kind"))));
		}
		return Backend.ok(d);
	}

	/** Keeps the age and the label ids (0 = unset; an id of another list is refused). */
	static Object saveChance(Req r) {
		Map<String, Object> c = customer(r, "recomId");
		Map<String, Object> changes = new LinkedHashMap<>();
		for (String[] k : CHANCE) {
			int id = r.intParam(k[1], (int) Store.num(c.get(k[1])));
			Map<String, Object> label = r.store.find("chanceLabels", id);
			if (id != 0 && (label == null || !k[0].equals(label.get("kind")))) {
				return Backend.fail("选项不存在");
			}
			changes.put(k[1], id);
		}
		String age = r.param("age", "").trim();
		if (!age.isEmpty() && !"null".equals(age)) {
			if (!age.matches("\\d{1,3}")) {
				return Backend.fail("请输入正确的年龄");
			}
			changes.put("age", age);
		}
		c.putAll(changes);
		Map<String, Object> res = Backend.ok(Customers.render(r.store, c));
		res.put("message", "保存成功");
		return res;
	}

	/** The user's customers whose phone or name holds the condition. */
	static Object find(Req r) {
		String key = r.param("condition", "").trim();
		List<Map<String, Object>> l = Customers.visible(r.store, r.user());
		l.removeIf(c -> key.isEmpty() || !String.valueOf(c.get("phone")).contains(key) && !String.valueOf(c.get("name")).contains(key));
		return Backend.ok(Customers.render(r.store, l));
	}

	static Object relate(Req r) {
		Map<String, Object> c = customer(r, "id");
		Map<String, Object> o = customer(r, "relationId");
		String name = r.param("relationName", "").trim();
		if (c == o) {
			return Backend.fail("不能关联客户本人");
		}
		if (name.isEmpty()) {
			return Backend.fail("请选择与客户关系");
		}
		if (!r.store.where("relations", m -> Store.same(m.get("customerId"), c.get("id")) && Store.same(m.get("relatedId"), o.get("id"))).isEmpty()) {
			return Backend.fail("已关联该客户");
		}
		r.store.insert("relations", Store.rec("customerId", c.get("id"), "relatedId", o.get("id"), "relationName", name,
				"date", Customers.date(Store.now())));
		return Backend.ok(null);
	}

	/** A page of the customer's records of a type, the newest first. */
	static Object records(Req r) {
		Map<String, Object> c = customer(r, "recommendId");
		List<Map<String, Object>> l = r.store.where("records",
				m -> Store.same(m.get("customerId"), c.get("id")) && Store.same(m.get("type"), r.param("type")));
		l.sort((a, b) -> Long.compare(Store.num(b.get("recodeTime")) * 100000 + Store.num(b.get("id")),
				Store.num(a.get("recodeTime")) * 100000 + Store.num(a.get("id"))));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : r.page(l)) {
			Map<String, Object> rec = new LinkedHashMap<>(m);
			rec.put("recommendId", m.get("customerId"));
			rec.put("refereeId", c.get("refereeId"));
			rec.put("refereeAccount", c.get("name"));
			out.add(rec);
		}
		return Backend.ok(out);
	}

	/** Keeps the voice file (any file part); datas = its path, served under the stand-in. */
	static Object uploadVoice(Req r) {
		Req.Upload f = r.file();
		if (f == null || f.data.length == 0) {
			return Backend.fail("没有语音文件");
		}
		String name = f.fileName.replaceAll("[^A-Za-z0-9._-]", "");
		return Backend.ok(r.backend.saveFile("upload/voice/" + System.nanoTime() + "_" + name, f.data));
	}

	/** A visit (type 2, followType = its visit number) or a follow-up (type 3, followType as sent). */
	static Object addRecord(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> c = customer(r, "recommendId");
		int type = r.intParam("type", 0);
		if (type != 2 && type != 3) {
			return Backend.fail("记录类型错误");
		}
		String followType = r.param("followType", "");
		if (type == 2) {
			followType = String.valueOf(r.store.where("records", m -> Store.same(m.get("customerId"), c.get("id")) && Store.same(m.get("type"), 2)).size() + 1);
		}
		String time = r.param("recodeTime", "");
		r.store.insert("records", Store.rec("customerId", c.get("id"), "staffId", u.get("id"), "type", type, "recodeType", type,
				"followType", followType, "remarks", r.param("remarks", ""), "voiceUrl", r.param("voiceUrl", ""),
				"recodeTime", Store.num(time) > 0 ? time : Store.now()));
		Map<String, Object> res = Backend.ok(null);
		res.put("message", "保存成功");
		return res;
	}

	/** requestType 1 reads openReturnTime (1 on, 2 off), 2 sets it. */
	static Object remindSwitch(Req r) {
		Map<String, Object> c = customer(r, "recommendId");
		if (r.intParam("requestType", 1) == 2) {
			int state = r.intParam("openReturnTime", 0);
			if (state != 1 && state != 2) {
				return Backend.fail("提醒状态错误");
			}
			c.put("openReturnTime", state);
		}
		Map<String, Object> res = Backend.ok(null);
		res.put("openReturnTime", Store.num(c.get("openReturnTime")) == 1 ? 1 : 2);
		return res;
	}

	static Object remindTime(Req r) {
		Map<String, Object> c = customer(r, "rceomId");
		if (Store.num(r.param("returnTime")) <= 0) {
			return Backend.fail("请选择提醒时间");
		}
		c.put("returnTime", String.valueOf(Store.num(r.param("returnTime"))));
		Map<String, Object> res = Backend.ok(null);
		res.put("message", "设置提醒成功");
		return res;
	}

	/** A director brings an invalid (stage 11) customer of his team back: allotted again, or waiting to be. */
	static Object reactivate(Req r) {
		Map<String, Object> c = customer(r, "id");
		if (Store.num(r.user().get("identity")) != 2) {
			return Backend.fail("只有销售经理可以激活客户");
		}
		if (Store.num(c.get("stage")) != 11) {
			return Backend.fail("该客户不是无效客户");
		}
		c.put("stage", r.store.find("users", c.get("staffId")) != null ? 2 : 1);
		c.put("processTime", Store.now());
		return Backend.ok(null);
	}

	/** "H": the house with the number of interested customers; sold (isState 2) once one has signed for it. */
	static Map<String, Object> house(Store s, Map<String, Object> h) {
		Map<String, Object> out = new LinkedHashMap<>(h);
		List<Map<String, Object>> l = s.where("customers", c -> Store.same(c.get("roomNumber"), h.get("id")));
		out.put("count", l.size());
		for (Map<String, Object> c : l) {
			if (Store.num(c.get("stage")) == 10) {
				out.put("isState", 2);
				out.put("dealmony", Store.num(c.get("dealmony")));
			}
		}
		return out;
	}

	/** zuTuans (top level): group -> buildings -> units -> house types, from the houses of each group. */
	static Object houseTree(Req r) {
		r.user();
		List<Map<String, Object>> groups = new ArrayList<>();
		for (Map<String, Object> zt : r.store.all("zutuans")) {
			Map<Object, Map<String, Object>> buildings = new LinkedHashMap<>();
			for (Map<String, Object> h : r.store.where("houses", h -> Store.same(h.get("ztId"), zt.get("id")))) {
				Map<String, Object> b = buildings.computeIfAbsent(h.get("loudong"),
						k -> Store.rec("id", k, "name", k, "vunits", new LinkedHashMap<Object, Map<String, Object>>()));
				@SuppressWarnings("unchecked")
				Map<Object, Map<String, Object>> units = (Map<Object, Map<String, Object>>) b.get("vunits");
				Map<String, Object> unit = units.computeIfAbsent(h.get("danYuan"),
						k -> Store.rec("danyuan", k, "vhuxing", new LinkedHashMap<Object, Map<String, Object>>()));
				@SuppressWarnings("unchecked")
				Map<Object, Map<String, Object>> types = (Map<Object, Map<String, Object>>) unit.get("vhuxing");
				types.putIfAbsent(h.get("huXing"), Store.rec("huxing", h.get("huXing"), "shi", h.get("shi"), "ting", h.get("ting")));
			}
			List<Object> bl = new ArrayList<>();
			for (Map<String, Object> b : buildings.values()) {
				@SuppressWarnings("unchecked")
				Map<Object, Map<String, Object>> units = (Map<Object, Map<String, Object>>) b.get("vunits");
				List<Object> ul = new ArrayList<>();
				for (Map<String, Object> u : units.values()) {
					@SuppressWarnings("unchecked")
					Map<Object, Map<String, Object>> types = (Map<Object, Map<String, Object>>) u.get("vhuxing");
					ul.add(Store.rec("danyuan", u.get("danyuan"), "vhuxing", new ArrayList<>(types.values())));
				}
				bl.add(Store.rec("id", b.get("id"), "name", b.get("name"), "vunits", ul));
			}
			groups.add(Store.rec("id", zt.get("id"), "topic", zt.get("topic"), "zstate", zt.get("zstate"), "vResidenceBuildings", bl));
		}
		Map<String, Object> res = Backend.ok(null);
		res.put("zuTuans", groups);
		return res;
	}

	/** All houses (queryAllhouse), or those of a group and optionally its building, unit and type (queryhouse). */
	static Object houses(Req r) {
		boolean filtered = r.path.endsWith("queryhouse.do");
		if (!filtered) {
			r.user();
		} else if (r.param("ztId") == null) {
			return Backend.fail("请至少选择组团条件");
		}
		List<Map<String, Object>> l = r.store.where("houses", h -> !filtered || Store.same(h.get("ztId"), r.param("ztId"))
				&& (r.param("buidId") == null || Store.same(h.get("loudong"), r.param("buidId")))
				&& (r.param("danyuan") == null || Store.same(h.get("danYuan"), r.param("danyuan")))
				&& (r.param("huxing") == null || Store.same(h.get("huXing"), r.param("huxing"))));
		int size = r.intParam("pageSize", 20);
		int from = Math.min(l.size(), (Math.max(r.intParam("pageNumber", 1), 1) - 1) * size);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> h : l.subList(from, Math.min(l.size(), from + size))) {
			out.add(house(r.store, h));
		}
		return Backend.ok(out);
	}

	/** One house under "data" (the app reads it with its own bean). */
	static Object house(Req r) {
		Map<String, Object> h = r.store.find("houses", r.param("id"));
		if (h == null) {
			return Backend.fail("房源不存在");
		}
		Map<String, Object> res = Backend.ok(null);
		res.remove("datas");
		res.put("data", house(r.store, h));
		return res;
	}
}
