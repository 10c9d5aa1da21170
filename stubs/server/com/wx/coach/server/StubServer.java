/*
 * Stand-in for the app's own HTTP server (Constants.BASE_URL, ".../topdriver/"), which can't be had:
 * the 35 endpoints the coach app calls and the images it downloads, answered from an in-memory
 * store loaded at start from stubs/server/seed.json. Written from the app's callers only
 * (src/main/java/com/wx/coach). JDK com.sun.net.httpserver, no other library.
 * Start alone: javac -d /tmp/srv $(find stubs/server -name '*.java') && java -cp /tmp/srv
 * com.wx.coach.server.StubServer 8080 (from the project root). Log in with 13800000000 / 123456.
 */
package com.wx.coach.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
	static final String PREFIX = "/topdriver/";
	static final String TOKEN_KEY = "\u0000AccessToken";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] SLOT_TIME = {"08:00:00", "13:30:00", "18:30:00"};
	static final Set<String> REGIONS = Set.of("provinces", "cities", "districts", "schools");

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private Map<String, List<Map<String, Object>>> db;
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();        // token -> coach id
	private final Map<String, Set<String>> delivered = new HashMap<>(); // coach id -> message ids handed out
	private final Map<String, String> smsCodes = new HashMap<>();      // purpose:phone -> code
	private final Map<String, String> lastSms = new HashMap<>();       // phone -> last code
	private int nextId = 1000;

	private StubServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PREFIX, this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code made for this phone (any purpose), or null. */
	public synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	/** Reloads the seed: the store, images, tokens and codes as at start. */
	public synchronized void reset() {
		String text;
		try {
			String prop = System.getProperty("coach.seed");
			Path path = Paths.get(prop != null ? prop : "stubs/server/seed.json");
			if (Files.exists(path)) {
				text = Files.readString(path);
			} else {
				try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
					if (in == null) throw new IOException("seed.json not found at " + path.toAbsolutePath());
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> seed = (Map<String, Object>) Json.parse(text);
		db = new HashMap<>();
		images.clear();
		tokens.clear();
		delivered.clear();
		smsCodes.clear();
		lastSms.clear();
		LocalDate today = LocalDate.now();
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (!(e.getValue() instanceof List)) continue;
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object o : (List<?>) e.getValue()) {
				@SuppressWarnings("unchecked")
				Map<String, Object> row = (Map<String, Object>) o;
				// relative days become dates
				if (row.containsKey("day")) row.put("date", today.plusDays(num(row.remove("day"))).format(DAY));
				if (row.containsKey("next_month_day")) row.put("date", today.withDayOfMonth(1).plusMonths(1).withDayOfMonth((int) num(row.remove("next_month_day"))).format(DAY));
				if (row.containsKey("reply_day")) row.put("reply_date", today.plusDays(num(row.remove("reply_day"))).format(DAY));
				if (row.containsKey("password")) row.put("password", md5(s(row, "password")));
				if (row.containsKey("pay_password")) row.put("pay_password", md5(s(row, "pay_password")));
				if (!REGIONS.contains(e.getKey()) && s(row, "id").matches("\\d+")) nextId = Math.max(nextId, Integer.parseInt(s(row, "id")) + 1);
				rows.add(row);
			}
			db.put(e.getKey(), rows);
		}
		for (Map<String, Object> img : t("images")) images.put(s(img, "name"), png(Integer.parseInt(s(img, "color"), 16)));
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Server stand-in running at " + server.baseUrl() + "  (log in with 13800000000 / 123456)");
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String rel = ex.getRequestURI().getRawPath().substring(PREFIX.length());
			String[] seg = Arrays.stream(rel.split("/")).filter(x -> !x.isEmpty()).map(StubServer::decode).toArray(String[]::new);
			if (seg.length == 2 && seg[0].equals("img")) {
				byte[] img;
				synchronized (this) {
					img = images.get(seg[1]);
				}
				if (img == null) {
					send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				} else {
					// not image/*: the app reads (InputStream) new URL(url).getContent(), and on a desktop
					// JDK (the Robolectric host) an image type gives an AWT ImageProducer instead
					send(ex, 200, "application/octet-stream", img);
				}
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			if (body.contains("=")) form(body, p);
			else if (!body.isBlank()) p.put("", body.trim()); // a bare value, e.g. a schedule id
			String token = ex.getRequestHeaders().getFirst("AccessToken");
			Map<String, Object> reply;
			synchronized (this) {
				try {
					reply = route(seg, p, token == null ? "" : token.trim());
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = fail("服务器错误：" + e);
				}
			}
			int status = 200;
			if (reply == null) {
				status = 404;
				reply = fail("接口不存在");
			}
			Object issued = reply.remove(TOKEN_KEY);
			if (issued != null) setExact(ex.getResponseHeaders(), "AccessToken", (String) issued);
			send(ex, status, "application/json;charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/**
	 * Headers keeps names as "Accesstoken", but the app looks for the exact text "AccessToken:" in
	 * the header line, so the name is put into the header map as it is.
	 */
	@SuppressWarnings("unchecked")
	private static void setExact(Headers headers, String name, String value) {
		try {
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			Object unsafe = theUnsafe.get(null);
			long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class)
					.invoke(unsafe, Headers.class.getDeclaredField("map"));
			Map<String, List<String>> map = (Map<String, List<String>>) unsafeClass
					.getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset);
			map.put(name, new ArrayList<>(List.of(value)));
		} catch (Exception e) {
			headers.set(name, value);
		}
	}

	private static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) into.put(decode(pair), "");
			else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- endpoints

	private Map<String, Object> route(String[] seg, Map<String, String> p, String token) {
		String path = String.join("/", seg);
		// no login needed
		if (path.equals("province/list")) return ok("", t("provinces"));
		if (seg.length == 3 && path.startsWith("city/list/")) return ok("", where("cities", "province_id", seg[2]));
		if (seg.length == 3 && path.startsWith("district/list/")) return ok("", where("districts", "city_id", seg[2]));
		if (seg.length == 4 && path.startsWith("school/list/")) {
			return ok("", t("schools").stream().filter(r -> s(r, "city_id").equals(seg[2]) && s(r, "district_id").equals(seg[3])).collect(Collectors.toList()));
		}
		if (seg.length >= 2 && seg[0].equals("sms")) return sms(seg);
		if (path.equals("c/login")) return login(p);
		if (path.equals("c/register")) return register(p);
		if (path.equals("c/password/forget")) return forget(p);
		if (seg.length < 2 || !seg[0].equals("c")) return null;

		Map<String, Object> coach = tokens.containsKey(token) ? find("coaches", tokens.get(token)) : null;
		if (coach == null) return reply("2", "登录已失效，请重新登录", path.equals("c/me") ? new LinkedHashMap<>() : new ArrayList<>());
		String cid = s(coach, "id");
		String[] a = Arrays.copyOfRange(seg, 1, seg.length); // after "c"
		String op = String.join("/", a);

		switch (op) {
		case "logout":
			tokens.remove(token);
			return ok("退出成功", null);
		case "me":
			return ok("", me(coach));
		case "about":
			if (p("about", p).isEmpty()) return fail("简介不能为空");
			coach.put("about", p.get("about"));
			return ok("保存成功", null);
		case "phone":
			return changePhone(coach, p);
		case "head": {
			String name = storeImage(p.get("img"), "head_" + cid);
			if (name == null) return fail("请选择图片");
			coach.put("photo", name);
			return ok("头像上传成功", Map.of("photo_url", url(name)));
		}
		case "account/withdraw":
			return withdraw(coach, p);
		case "account/alipay": {
			String account = p("account", p);
			if (account.isEmpty()) return fail("请输入支付宝账号");
			if (!s(coach, "alipay").isEmpty()) return fail("已绑定支付宝账号");
			String code = p("sms", p);
			String phone = smsCodes.entrySet().stream().filter(e -> e.getKey().startsWith("0:") && e.getValue().equals(code))
					.map(e -> e.getKey().substring(2)).findFirst().orElse(null);
			if (code.isEmpty() || phone == null) return fail("验证码错误");
			smsCodes.remove("0:" + phone);
			coach.put("alipay", account);
			return ok("绑定成功", null);
		}
		case "schedule/this_month":
		case "schedule/next_month": {
			LocalDate month = LocalDate.now().withDayOfMonth(1).plusMonths(op.endsWith("next_month") ? 1 : 0);
			String ym = month.format(DAY).substring(0, 8);
			return ok("", slots(cid).stream().filter(r -> s(r, "date").startsWith(ym)).map(r -> slotJson(r, coach)).collect(Collectors.toList()));
		}
		case "schedule/get": {
			String from = LocalDate.now().format(DAY), to = LocalDate.now().plusDays(3).format(DAY);
			return ok("", slots(cid).stream().filter(r -> s(r, "date").compareTo(from) >= 0 && s(r, "date").compareTo(to) <= 0)
					.map(r -> slotJson(r, coach)).collect(Collectors.toList()));
		}
		case "schedule/set":
			return setSchedule(cid, p);
		case "message":
			Set<String> seen = delivered.computeIfAbsent(cid, k -> new HashSet<>());
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : where("messages", "coach", cid)) {
				if (seen.add(s(m, "id"))) out.add(obj("id", s(m, "id"), "type", s(m, "type"), "content", s(m, "content"), "datetime", s(m, "date") + " " + s(m, "time")));
			}
			return ok("", out);
		case "field/list":
			return ok("", where("fields", "coach", cid).stream().map(f -> obj("id", s(f, "id"), "title", s(f, "title"), "url", url(s(f, "image")))).collect(Collectors.toList()));
		case "field/add": {
			if (p("title", p).isEmpty()) return fail("请输入训练场名称");
			String id = String.valueOf(nextId++);
			String name = storeImage(p.get("img"), "field_" + id);
			if (name == null) return fail("请选择图片");
			t("fields").add(obj("id", id, "coach", cid, "title", p.get("title"), "image", name));
			return ok("上传成功", obj("id", id, "title", p.get("title"), "url", url(name)));
		}
		case "appoint/history":
			return ok("", page(lessons(cid), p.get("from"), p.get("count")).stream().map(this::lessonJson).collect(Collectors.toList()));
		case "appoint/comment":
			return comment(cid, p);
		case "appeal/make": {
			Map<String, Object> lesson = find("lessons", p("appoint_id", p));
			if (lesson == null || !s(lesson, "coach").equals(cid)) return fail("没有这节课");
			if (p("content", p).isEmpty()) return fail("申诉内容不能为空");
			t("appeals").add(obj("id", String.valueOf(nextId++), "coach", cid, "lesson", s(lesson, "id"), "content", p.get("content"), "date", now()));
			return ok("申诉已提交，请等待处理", null);
		}
		case "appeal/history": {
			List<Map<String, Object>> list = new ArrayList<>(where("appeals", "coach", cid));
			list.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "date")).thenComparing(r -> num(r.get("id"))).reversed());
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> ap : page(list, p.get("from"), p.get("count"))) {
				Map<String, Object> row = lessonJson(find("lessons", s(ap, "lesson")));
				row.put("appeal", s(ap, "content"));
				row.put("appeal_datetime", s(ap, "date"));
				rows.add(row);
			}
			return ok("", rows);
		}
		case "suggest/new":
			if (p("title", p).isEmpty()) return fail("主题不能为空");
			if (p("content", p).isEmpty()) return fail("内容不能为空");
			t("suggestions").add(obj("id", String.valueOf(nextId++), "coach", cid, "title", p.get("title"), "content", p.get("content"), "reply", "", "date", now(), "reply_date", ""));
			return ok("提交成功，感谢您的建议", null);
		default:
		}
		// endpoints with ids in the path
		if (a.length == 5 && op.startsWith("account/detail/")) {
			List<Map<String, Object>> list = new ArrayList<>(where("records", "coach", cid));
			if (!a[2].equals("0")) list.removeIf(r -> !s(r, "type").equals(a[2]));
			list.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "date") + " " + s(r, "time")).thenComparing(r -> num(r.get("id"))));
			return ok("", page(list, a[3], a[4]).stream().map(r -> obj("id", s(r, "id"), "type", s(r, "type"), "money", s(r, "money"),
					"description", s(r, "description"), "datetime", s(r, "date") + " " + s(r, "time"))).collect(Collectors.toList()));
		}
		if (op.startsWith("schedule/cancel")) {
			String id = a.length == 3 ? a[2] : p.containsKey("id") ? p.get("id") : p("", p);
			Map<String, Object> slot = find("slots", id);
			if (slot == null || !s(slot, "coach").equals(cid)) return fail("该时段未排班");
			if (!((List<?>) slot.get("students")).isEmpty()) return fail("该时段已有学员预约，不能取消");
			t("slots").remove(slot);
			return ok("取消成功", null);
		}
		if (a.length == 3 && op.startsWith("appoint/list/")) {
			Map<String, Object> slot = find("slots", a[2]);
			if (slot == null || !s(slot, "coach").equals(cid)) return fail("该时段未排班");
			List<Object> rows = new ArrayList<>();
			for (Object sid : (List<?>) slot.get("students")) {
				rows.add(obj("id", s(slot, "id") + "-" + sid, "date", s(slot, "date"), "which", s(slot, "which"), "subject", s(slot, "subject"),
						"student", studentJson(find("students", String.valueOf(sid)))));
			}
			return ok("", rows);
		}
		if (a.length == 3 && op.startsWith("appoint/student_learn/")) {
			if (find("students", a[2]) == null) return fail("学员不存在");
			return ok("", t("lessons").stream().filter(r -> s(r, "student").equals(a[2])).sorted(byDateDesc()).map(r -> {
				Map<String, Object> row = lessonJson(r);
				row.put("submit_time", row.get("date"));
				return row;
			}).collect(Collectors.toList()));
		}
		if (a.length == 3 && op.startsWith("appoint/student_test/")) {
			if (find("students", a[2]) == null) return fail("学员不存在");
			return ok("", t("tests").stream().filter(r -> s(r, "student").equals(a[2])).sorted(byDateDesc()).map(this::testJson).collect(Collectors.toList()));
		}
		if (a.length == 4 && op.startsWith("test/students/")) {
			List<Map<String, Object>> list = where("tests", "coach", cid);
			list.sort(byDateDesc());
			return ok("", page(list, a[2], a[3]).stream().map(this::testJson).collect(Collectors.toList()));
		}
		if (a.length == 4 && op.startsWith("suggest/history/")) {
			List<Map<String, Object>> list = where("suggestions", "coach", cid);
			list.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "date")).thenComparing(r -> num(r.get("id"))).reversed());
			return ok("", page(list, a[2], a[3]).stream().map(r -> obj("id", s(r, "id"), "title", s(r, "title"), "content", s(r, "content"),
					"reply", s(r, "reply"), "datetime", withTime(s(r, "date")), "reply_datetime", withTime(s(r, "reply_date")))).collect(Collectors.toList()));
		}
		if (a.length == 3 && op.startsWith("field/del/")) {
			Map<String, Object> f = find("fields", a[2]);
			if (f == null || !s(f, "coach").equals(cid)) return fail("训练场不存在");
			t("fields").remove(f);
			return ok("删除成功", null);
		}
		return null;
	}

	private Map<String, Object> sms(String[] seg) {
		// sms/{purpose}/{phone}; sms/{phone} (ChangePasswordActivity) counts as purpose 3
		String purpose = seg.length >= 3 ? seg[1] : "3";
		String phone = seg[seg.length - 1];
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
		boolean registered = coachByPhone(phone) != null;
		if ((purpose.equals("2") || purpose.equals("1")) && registered) return fail("该手机号已注册");
		if (purpose.equals("3") && !registered) return fail("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + ":" + phone, code);
		lastSms.put(phone, code);
		System.out.println("[StubServer] SMS to " + phone + " (purpose " + purpose + "): code " + code);
		return ok("验证码已发送", null);
	}

	private boolean checkSms(String purpose, String phone, String code) {
		String want = smsCodes.get(purpose + ":" + phone);
		if (want == null || !want.equals(code)) return false;
		smsCodes.remove(purpose + ":" + phone);
		return true;
	}

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> coach = coachByPhone(p("phone", p));
		if (coach == null) return fail("该手机号未注册");
		if (!s(coach, "password").equalsIgnoreCase(p("password", p))) return fail("密码错误");
		String token = hex(16);
		tokens.put(token, s(coach, "id"));
		Map<String, Object> r = ok("登录成功", null);
		r.put(TOKEN_KEY, token);
		return r;
	}

	private Map<String, Object> register(Map<String, String> p) {
		for (String k : new String[] {"name", "pid", "school_id", "phone", "sms", "password", "pwd_money"}) {
			if (p(k, p).isEmpty()) return fail("请填写完整的注册信息（" + k + "）");
		}
		String phone = p.get("phone");
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
		if (!p.get("pid").matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) return fail("身份证号码格式不正确");
		if (coachByPhone(phone) != null) return fail("该手机号已注册");
		if (find("schools", p.get("school_id")) == null) return fail("驾校不存在");
		if (!checkSms("2", phone, p.get("sms"))) return fail("验证码错误");
		String id = String.valueOf(nextId++);
		t("coaches").add(obj("id", id, "code", "C" + id, "phone", phone, "password", md5(p.get("password")), "pay_password", md5(p.get("pwd_money")),
				"name", p.get("name"), "pid", p.get("pid"), "school_id", p.get("school_id"), "rating", "0", "pass_rate", "0",
				"invitation_code", "WX" + id, "about", "", "alipay", "", "balance", "0", "photo", "default_head.png", "status", "0",
				"invited_by", p("invite_code", p)));
		return ok("注册成功，请登录", null);
	}

	private Map<String, Object> forget(Map<String, String> p) {
		Map<String, Object> coach = coachByPhone(p("phone", p));
		if (coach == null) return fail("该手机号未注册");
		if (p("new_password", p).isEmpty()) return fail("请输入新密码");
		if (!checkSms("3", p.get("phone"), p("sms", p))) return fail("验证码错误");
		coach.put("password", md5(p.get("new_password")));
		return ok("密码修改成功，请重新登录", null);
	}

	private Map<String, Object> changePhone(Map<String, Object> coach, Map<String, String> p) {
		String phone = p("new_phone", p), pw = p("password", p);
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
		if (!(s(coach, "password").equals(md5(pw)) || s(coach, "password").equalsIgnoreCase(pw))) return fail("登录密码错误");
		if (coachByPhone(phone) != null) return fail("该手机号已注册");
		if (!checkSms("1", phone, p("sms", p))) return fail("验证码错误");
		coach.put("phone", phone);
		return ok("手机号修改成功，请用新手机号登录", null);
	}

	private Map<String, Object> withdraw(Map<String, Object> coach, Map<String, String> p) {
		String money = p("money", p);
		if (!money.matches("[1-9]\\d*")) return fail("提现金额不正确");
		if (!s(coach, "pay_password").equalsIgnoreCase(p("password", p))) return fail("提现密码错误");
		BigDecimal balance = new BigDecimal(s(coach, "balance")), amount = new BigDecimal(money);
		if (amount.compareTo(balance) > 0) return fail("余额不足，当前余额" + balance.toPlainString() + "元");
		coach.put("balance", balance.subtract(amount).toPlainString());
		String[] dt = now().split(" ");
		t("records").add(obj("id", String.valueOf(nextId++), "coach", s(coach, "id"), "type", "3", "money", "-" + money,
				"description", "提现到支付宝" + (s(coach, "alipay").isEmpty() ? "" : "（" + s(coach, "alipay") + "）"), "date", dt[0], "time", dt[1]));
		return ok("提现申请已提交，" + money + "元将转入您的账户", null);
	}

	private Map<String, Object> setSchedule(String cid, Map<String, String> p) {
		String[] dates = p("date", p).split("\\|"), whichs = p("which", p).split("\\|");
		String subject = p("subject", p);
		if (p("date", p).isEmpty() || dates.length != whichs.length) return fail("请选择排班时间");
		if (!subject.equals("2") && !subject.equals("3")) return fail("请选择科目");
		List<String[]> add = new ArrayList<>();
		for (int i = 0; i < dates.length; i++) {
			String date;
			try {
				String[] ymd = dates[i].trim().substring(0, Math.min(10, dates[i].trim().length())).split("-");
				date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).format(DAY);
			} catch (RuntimeException e) {
				return fail("日期格式不正确：" + dates[i]);
			}
			String which = whichs[i].trim();
			if (!which.matches("[012]")) return fail("时段不正确：" + which);
			if (date.compareTo(LocalDate.now().format(DAY)) < 0) return fail("不能为今天以前的日期排班：" + date);
			add.add(new String[] {date, which});
		}
		for (String[] dw : add) {
			boolean exists = slots(cid).stream().anyMatch(r -> s(r, "date").equals(dw[0]) && s(r, "which").equals(dw[1]));
			if (!exists) t("slots").add(obj("id", String.valueOf(nextId++), "coach", cid, "date", dw[0], "which", dw[1], "subject", subject, "students", new ArrayList<>()));
		}
		return ok("排班成功", null);
	}

	private Map<String, Object> comment(String cid, Map<String, String> p) {
		Map<String, Object> lesson = find("lessons", p("appoint_id", p));
		if (lesson == null || !s(lesson, "coach").equals(cid)) return fail("没有这节课");
		if (p("comment", p).isEmpty()) return fail("评价内容不能为空");
		if (!s(lesson, "coach_comment").isEmpty()) return fail("这节课已经评价过了");
		lesson.put("coach_comment", p.get("comment"));
		lesson.put("coach_rating", p("rating", p).isEmpty() ? "1" : p.get("rating"));
		lesson.put("coach_datetime", now());
		return ok("评价成功", null);
	}

	// ---------------------------------------------------------------- JSON shapes

	private Map<String, Object> me(Map<String, Object> c) {
		Map<String, Object> school = find("schools", s(c, "school_id"));
		return obj("id", s(c, "id"), "code", s(c, "code"), "name", s(c, "name"), "pid", s(c, "pid"), "phone", s(c, "phone"),
				"about", s(c, "about"), "alipay", s(c, "alipay"), "wxpay", "", "bank", "", "photo_url", url(s(c, "photo")),
				"invitation_code", s(c, "invitation_code"), "pass_rate", s(c, "pass_rate"), "rating", s(c, "rating"),
				"balance", s(c, "balance"), "status", s(c, "status"), "school_id", s(c, "school_id"),
				"school_name", school == null ? "" : s(school, "name"),
				"city_id", school == null ? "" : s(school, "city_id"), "district_id", school == null ? "" : s(school, "district_id"));
	}

	private Map<String, Object> slotJson(Map<String, Object> r, Map<String, Object> c) {
		Map<String, Object> school = find("schools", s(c, "school_id"));
		return obj("id", s(r, "id"), "date", s(r, "date"), "which", s(r, "which"), "subject", s(r, "subject"),
				"count", String.valueOf(((List<?>) r.get("students")).size()),
				"coach_id", s(c, "id"), "coach_name", s(c, "name"), "coach_code", s(c, "code"), "coach_pid", s(c, "pid"),
				"coach_phone", s(c, "phone"), "coach_photo_url", url(s(c, "photo")), "coach_pass_rate", s(c, "pass_rate"),
				"coach_invitation_code", s(c, "invitation_code"), "city_id", school == null ? "" : s(school, "city_id"),
				"district_id", school == null ? "" : s(school, "district_id"), "school_id", s(c, "school_id"));
	}

	private Map<String, Object> studentJson(Map<String, Object> st) {
		if (st == null) return null; // a student no longer on record: the booking carries no student
		return obj("id", s(st, "id"), "name", s(st, "name"), "phone", s(st, "phone"), "address", s(st, "address"),
				"photo_url", url(s(st, "photo")), "signature", s(st, "signature"), "pid", s(st, "pid"));
	}

	private Map<String, Object> lessonJson(Map<String, Object> l) {
		Map<String, Object> c = find("coaches", s(l, "coach"));
		Map<String, Object> st = find("students", s(l, "student"));
		Map<String, Object> school = c == null ? null : find("schools", s(c, "school_id"));
		String which = s(l, "which");
		return obj("id", s(l, "id"), "subject", s(l, "subject"), "which", which,
				"date", s(l, "date") + " " + SLOT_TIME[which.matches("[012]") ? Integer.parseInt(which) : 0],
				"school_name", school == null ? "" : s(school, "name"),
				"student_rating", s(l, "student_rating"), "student_comment", s(l, "student_comment"),
				"coach_rating", s(l, "coach_rating"), "coach_comment", s(l, "coach_comment"),
				"coach", obj("id", c == null ? "" : s(c, "id"), "name", c == null ? "" : s(c, "name")),
				"student", obj("id", st == null ? "" : s(st, "id"), "name", st == null ? "" : s(st, "name")));
	}

	private Map<String, Object> testJson(Map<String, Object> r) {
		Map<String, Object> st = find("students", s(r, "student"));
		Map<String, Object> c = find("coaches", s(r, "coach"));
		Map<String, Object> school = c == null ? null : find("schools", s(c, "school_id"));
		return obj("id", s(r, "id"), "score", s(r, "score"), "result", s(r, "result"), "date", s(r, "date"),
				"subject", s(r, "subject"), "student_id", s(r, "student"), "student_name", st == null ? "" : s(st, "name"),
				"school_name", school == null ? "" : s(school, "name"));
	}

	// ---------------------------------------------------------------- store helpers

	private List<Map<String, Object>> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private List<Map<String, Object>> where(String table, String key, String value) {
		return t(table).stream().filter(r -> s(r, key).equals(value)).collect(Collectors.toList());
	}

	private Map<String, Object> find(String table, String id) {
		return t(table).stream().filter(r -> s(r, "id").equals(id)).findFirst().orElse(null);
	}

	private Map<String, Object> coachByPhone(String phone) {
		return t("coaches").stream().filter(r -> s(r, "phone").equals(phone)).findFirst().orElse(null);
	}

	private List<Map<String, Object>> slots(String cid) {
		List<Map<String, Object>> list = where("slots", "coach", cid);
		list.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "date") + s(r, "which")));
		return list;
	}

	private List<Map<String, Object>> lessons(String cid) {
		List<Map<String, Object>> list = where("lessons", "coach", cid);
		list.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "date") + s(r, "which")).reversed());
		return list;
	}

	private static Comparator<Map<String, Object>> byDateDesc() {
		return Comparator.comparing((Map<String, Object> r) -> s(r, "date")).reversed();
	}

	private static <T> List<T> page(List<T> list, String from, String count) {
		int f = Math.max(0, parseInt(from, 0)), n = Math.max(0, parseInt(count, 100));
		return f >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(f, Math.min(list.size(), f + n)));
	}

	/** Decodes an uploaded base64 image, stores it under a new name and returns the name, or null. */
	private String storeImage(String base64, String stem) {
		if (base64 == null) return null;
		String b = base64.trim();
		if (b.startsWith("data:") && b.contains(",")) b = b.substring(b.indexOf(',') + 1);
		byte[] bytes;
		try {
			bytes = java.util.Base64.getMimeDecoder().decode(b);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (bytes.length == 0) return null;
		String name = stem + "_" + (nextId++) + "_" + hex(3) + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
		images.put(name, bytes);
		return name;
	}

	private String url(String image) {
		return image == null || image.isEmpty() ? "" : baseUrl() + "img/" + image;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static String withTime(String date) {
		return date == null || date.isEmpty() || date.length() > 10 ? (date == null ? "" : date) : date + " 10:00:00";
	}

	static String s(Map<String, Object> row, String key) {
		Object v = row.get(key);
		if (v == null) return "";
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return String.valueOf(v);
	}

	private static String p(String key, Map<String, String> p) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : parseInt(String.valueOf(o), 0);
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> reply(String code, String msg, Object data) {
		Map<String, Object> r = obj("code", code, "msg", msg);
		if (data != null) r.put("data", data);
		return r;
	}

	private static Map<String, Object> ok(String msg, Object data) {
		return reply("1", msg, data);
	}

	private static Map<String, Object> fail(String msg) {
		return reply("0", msg, null);
	}

	/** A solid-colour 48x48 PNG with a lighter inner square. */
	static byte[] png(int rgb) {
		int size = 48, light = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			light |= ((((rgb >> shift) & 0xff) + 255) / 2) << shift;
		}
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean inner = x >= 12 && x < 36 && y >= 12 && y < 36;
				image.setRGB(x, y, inner ? light : rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A tiny JSON reader (objects, arrays, strings, numbers, literals) and writer (every scalar as a string). */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.i != text.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
			return v;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
					if (s.charAt(i) == ',') i++;
					else {
						expect('}');
						return m;
					}
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i) == ',') i++;
					else {
						expect(']');
						return l;
					}
				}
			}
			if (c == '"') return string();
			for (String lit : new String[] {"true", "false", "null"}) {
				if (s.startsWith(lit, i)) {
					i += lit.length();
					return lit.equals("null") ? null : Boolean.valueOf(lit);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			if (start == i) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + i);
			return Double.valueOf(s.substring(start, i));
		}

		private void expect(char c) {
			if (s.charAt(i) != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i);
			i++;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: b.append(e);
				}
			}
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (!first) b.append(',');
					first = false;
					quote(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (v instanceof List) {
				b.append('[');
				for (int k = 0; k < ((List<?>) v).size(); k++) {
					if (k > 0) b.append(',');
					write(((List<?>) v).get(k), b);
				}
				b.append(']');
			} else if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
				quote(String.valueOf(((Double) v).longValue()), b);
			} else {
				quote(v == null ? "" : String.valueOf(v), b);
			}
		}

		private static void quote(String s, StringBuilder b) {
			b.append('"');
			for (int k = 0; k < s.length(); k++) {
				char c = s.charAt(k);
				switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
			}
			b.append('"');
		}
	}
}
