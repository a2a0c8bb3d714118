/*
 * Stand-in for the school's web server (Configs.SERVER_URL, ".../index.php"), which cannot be had.
 * Written from the app's callers: a JDK HttpServer answering every path the app calls with
 * {"states","msg","data"}, computed from the seed data in seed.json (read fresh at each start, state
 * kept in memory), plus the FTP server (Apache FtpServer) that voice files go through. Uploaded and
 * generated files live in one folder, served over HTTP under "/index.php/Uploads/" and used as the
 * FTP home. A password change also changes the user's chat account on the chat server, as the
 * school's server provisions those. Test-scope code; not part of the app.
 */
package com.branetra.schoolyard.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 学校服务器替身：HTTP 接口 + FTP（语音文件）。
 */
public class SchoolServer {

	private static final Gson GSON = new Gson();
	private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	private final JsonObject seed;
	private final Path files;
	private final HttpServer http;
	private final ExecutorService pool;
	private final FtpServer ftp;
	private final int ftpPort;
	private final List<Map<String, String>> sms = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> savedMessages = new CopyOnWriteArrayList<>();

	/** 启动（端口为 0 时取空闲端口） */
	public static SchoolServer start(int httpPort, int ftpPort) {
		try {
			return new SchoolServer(httpPort, ftpPort);
		} catch (Exception e) {
			throw new IllegalStateException("school server failed to start", e);
		}
	}

	private SchoolServer(int httpPort, int ftpPort) throws Exception {
		try (InputStream in = SchoolServer.class.getResourceAsStream("/seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		files = Files.createTempDirectory("schoolyard-server");
		Path apk = Files.createDirectories(files.resolve("apk")).resolve(seed.getAsJsonObject("app").get("apk").getAsString());
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("placeholder APK of the school server stand-in".getBytes(StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "school-server"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.start();

		this.ftpPort = ftpPort != 0 ? ftpPort : freePort();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(this.ftpPort);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(System.getProperty("schoolyard.ftp.user", "ftp_user"));
		user.setPassword(System.getProperty("schoolyard.ftp.password", "YOUR_FTP_PASSWORD"));
		user.setHomeDirectory(files.toString());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** 接口根地址 http://127.0.0.1:port/index.php */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php";
	}

	public int ftpPort() {
		return ftpPort;
	}

	/** 文件目录（上传头像、APK、FTP 语音文件） */
	public Path filesDir() {
		return files;
	}

	/** 记录的短信（/Index/getmsg 的参数） */
	public List<Map<String, String>> sms() {
		return Collections.unmodifiableList(sms);
	}

	/** 记录的推送（/Index/sendPush 的参数，另加 tels：解析出的接收人手机号） */
	public List<Map<String, String>> pushes() {
		return Collections.unmodifiableList(pushes);
	}

	/** 记录的群发消息（/Demand/savemsg 的参数） */
	public List<Map<String, String>> savedMessages() {
		return Collections.unmodifiableList(savedMessages);
	}

	public void stop() {
		ftp.stop();
		http.stop(0);
		pool.shutdownNow();
		try (var walk = Files.walk(files)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException ignored) {
		}
	}

	public static void main(String[] args) {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int ftpPort = args.length > 1 ? Integer.parseInt(args[1]) : 2121;
		SchoolServer server = start(httpPort, ftpPort);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("School server: " + server.url() + "  FTP: 127.0.0.1:" + server.ftpPort());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/index.php/")) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			path = path.substring("/index.php".length());
			if (path.startsWith("/Uploads/")) {
				Path f = files.resolve(path.substring("/Uploads/".length())).normalize();
				if (!f.startsWith(files) || !Files.isRegularFile(f)) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = Files.probeContentType(f);
					send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
				}
				return;
			}
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> uploads = new HashMap<>();
			readParams(ex, p, uploads);
			Object[] answer;
			synchronized (this) {
				answer = route(path, p, uploads);
			}
			JsonObject o = new JsonObject();
			o.addProperty("states", (String) answer[0]);
			o.addProperty("msg", (String) answer[1]);
			o.add("data", (JsonElement) answer[2]);
			send(ex, answer == NOT_FOUND ? 404 : 200, "application/json; charset=utf-8", ascii(GSON.toJson(o)));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** JSON 中的非 ASCII 字符全部写成 \\uXXXX，客户端无论用哪种默认编码都能正确解析 */
	private static byte[] ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c < 128) sb.append(c); else sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** 查询串 + 表单（urlencoded 或 multipart/form-data，文件部分放进 uploads） */
	private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> uploads) throws IOException {
		decodeForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = ct.indexOf("boundary=");
		if (!ct.startsWith("multipart/form-data") || b < 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), p);
			return;
		}
		String boundary = ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(part);
			if (h < 0 || !name.find() || name.start() > h) continue;
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
			Matcher file = PART_FILE.matcher(part.substring(0, h));
			if (file.find()) {
				p.put(name.group(1), file.group(1));
				uploads.put(name.group(1), raw);
			} else {
				p.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
			}
		}
	}

	private static void decodeForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- answers

	private static final Object[] NOT_FOUND = fail("接口不存在");

	private static Object[] ok(String msg, JsonElement data) {
		return new Object[] {"1", msg, data};
	}

	private static Object[] ok(JsonElement data) {
		return ok("成功", data);
	}

	/** 失败：states "0"，data 也带上提示（有的页面显示 data） */
	private static Object[] fail(String msg) {
		return new Object[] {"0", msg, new JsonPrimitive(msg)};
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private Object[] route(String path, Map<String, String> p, Map<String, byte[]> uploads) {
		switch (path) {
		case "/Index/login": return login(p);
		case "/Index/getInfo": return getInfo(p);
		case "/Index/getmsg":
			if (empty(p.get("tel")) || empty(p.get("content"))) return fail("参数错误");
			sms.add(new LinkedHashMap<>(p));
			return ok("短信已发送", new JsonPrimitive(""));
		case "/Index/sendPush": return sendPush(p);
		case "/Index/updateapp": return updateApp(p);
		}
		if (!path.startsWith("/Demand/")) return NOT_FOUND;
		if (empty(p.get("key")) || empty(p.get("uid"))) return fail("参数错误，请重新登录");
		JsonObject me = account(p.get("uid"));
		if (me == null || !str(me, "pwd").equals(p.get("key"))) return fail("登录已失效，请重新登录");
		switch (path) {
		case "/Demand/index": return mainInfo(me);
		case "/Demand/about": return ok(new JsonPrimitive(str(school(), "about")));
		case "/Demand/kaoqin": return kaoqin(me, p);
		case "/Demand/score": return score(me, p);
		case "/Demand/score_s": return scoreStudents(me, p);
		case "/Demand/lookscore": return lookScore(me, p);
		case "/Demand/students": return classParents(me, p);
		case "/Demand/OAlist": return oaList();
		case "/Demand/grouplist": return ok(groupList(me));
		case "/Demand/readmsg": return readMsg(me, p);
		case "/Demand/savemsg":
			if (empty(p.get("content"))) return fail("消息内容不能为空");
			savedMessages.add(new LinkedHashMap<>(p));
			return ok("保存成功", new JsonPrimitive(""));
		case "/Demand/editpwd": return editPwd(me, p);
		case "/Demand/uploadpic": return uploadPic(me, p, uploads);
		case "/Demand/relation": return relation(me);
		default: return NOT_FOUND;
		}
	}

	private Object[] login(Map<String, String> p) {
		String tel = p.get("tel"), pwd = p.get("pwd"), tid = p.get("tid");
		if (empty(tel) || empty(pwd) || empty(tid)) return fail("请输入帐号和密码");
		for (JsonObject a : list("accounts")) {
			if (tel.equals(str(a, "tel")) && tid.equals(str(a, "type"))) {
				if (!pwd.equals(str(a, "pwd"))) return fail("密码错误");
				return ok("登录成功", userInfo(a));
			}
		}
		return fail("帐号不存在");
	}

	private JsonObject userInfo(JsonObject a) {
		JsonObject u = new JsonObject();
		u.addProperty("uid", str(a, "uid"));
		u.addProperty("tel", str(a, "tel"));
		u.addProperty("name", name(a));
		u.addProperty("pic", str(a, "pic"));
		u.addProperty("sid", str(school(), "sid"));
		u.addProperty("school", str(school(), "name"));
		JsonObject c = parent(a) ? find("classes", "cid", str(student(a), "cid"))
				: find("classes", "cid", empty(str(a, "head")) ? classesOf(a).get(0) : str(a, "head"));
		u.addProperty("cid", str(c, "cid"));
		u.addProperty("classa", str(c, "name"));
		u.addProperty("code", parent(a) ? str(a, "code") : "");
		u.addProperty("chushi", str(a, "chushi"));
		return u;
	}

	private Object[] getInfo(Map<String, String> p) {
		String id = String.valueOf(p.get("id")).replaceFirst("^[ut]", "");
		JsonObject a = account(id);
		if (a == null) return fail("用户不存在");
		JsonObject info = new JsonObject();
		info.addProperty("nickname", name(a));
		info.addProperty("pic", str(a, "pic"));
		info.addProperty("tel", str(a, "tel"));
		return ok(info);
	}

	/** arr 为 "u101,t201"：u 家长、t 老师 */
	private Object[] sendPush(Map<String, String> p) {
		if (account(p.get("uid")) == null || empty(p.get("arr"))) return fail("参数错误");
		List<String> tels = new ArrayList<>();
		for (String r : p.get("arr").split(",")) {
			JsonObject a = account(r.replaceFirst("^[ut]", ""));
			if (a != null) tels.add(str(a, "tel"));
		}
		Map<String, String> rec = new LinkedHashMap<>(p);
		rec.put("tels", String.join(",", tels));
		pushes.add(rec);
		return ok("推送成功", new JsonPrimitive(""));
	}

	private Object[] updateApp(Map<String, String> p) {
		int version;
		try {
			version = Integer.parseInt(p.get("version"));
		} catch (NumberFormatException e) {
			return fail("参数错误");
		}
		JsonObject app = seed.getAsJsonObject("app");
		if (version < app.get("version").getAsInt()) {
			return new Object[] {"2", "发现新版本", new JsonPrimitive(url() + "/Uploads/apk/" + str(app, "apk"))};
		}
		return ok("已是最新版本", new JsonPrimitive(""));
	}

	private Object[] mainInfo(JsonObject me) {
		JsonObject m = new JsonObject();
		int unread = 0;
		for (JsonElement n : groupList(me)) {
			if ("0".equals(str(n.getAsJsonObject(), "status"))) unread++;
		}
		int oa = 0;
		for (JsonObject g : list("oa_groups")) {
			if (g.getAsJsonArray("members").contains(new JsonPrimitive(str(me, "uid")))) oa++;
		}
		m.addProperty("msgnum", String.valueOf(unread));
		m.addProperty("num", String.valueOf(list("school_notices").size()));
		m.addProperty("oa", String.valueOf(oa));
		m.addProperty("chengji", String.valueOf(exams(me, null).size()));
		JsonArray l = new JsonArray();
		for (JsonObject n : list("school_notices")) l.add(n.deepCopy());
		m.add("list", l);
		return ok(m);
	}

	private Object[] kaoqin(JsonObject me, Map<String, String> p) {
		String code = empty(p.get("code")) ? str(me, "code") : p.get("code");
		if (!visibleStudent(me, code)) return fail("没有该学生的考勤信息");
		List<String> times = new ArrayList<>();
		for (JsonObject r : list("attendance")) {
			if (code.equals(str(r, "code"))) times.add(str(r, "addtime"));
		}
		times.sort(Comparator.reverseOrder());
		JsonArray arr = new JsonArray();
		for (String t : times) {
			JsonObject o = new JsonObject();
			o.addProperty("addtime", t);
			arr.add(o);
		}
		return ok(arr.size() == 0 ? JsonNull.INSTANCE : arr);
	}

	/** 用户可见的考试：家长为孩子参加的，老师为所教班级（或 classa 指定的班级）的 */
	private List<JsonObject> exams(JsonObject me, String classa) {
		List<String> cids = classesOf(me);
		JsonObject c = empty(classa) ? null : find("classes", "name", classa);
		if (c != null && cids.contains(str(c, "cid"))) cids = Collections.singletonList(str(c, "cid"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject e : list("exams")) {
			boolean mine = false;
			for (JsonElement cid : e.getAsJsonArray("cids")) mine |= cids.contains(cid.getAsString());
			if (mine && (!parent(me) || e.getAsJsonObject("scores").has(str(me, "code")))) out.add(e);
		}
		out.sort(Comparator.comparing((JsonObject e) -> str(e, "addtime")).reversed());
		return out;
	}

	private Object[] score(JsonObject me, Map<String, String> p) {
		JsonArray arr = new JsonArray();
		for (JsonObject e : exams(me, p.get("classa"))) {
			JsonObject o = new JsonObject();
			o.addProperty("id", str(e, "id"));
			o.addProperty("name", str(e, "name"));
			o.addProperty("addtime", str(e, "addtime"));
			arr.add(o);
		}
		return ok(arr.size() == 0 ? JsonNull.INSTANCE : arr);
	}

	private Object[] scoreStudents(JsonObject me, Map<String, String> p) {
		JsonObject exam = find("exams", "id", p.get("id"));
		if (exam == null) return fail("考试不存在");
		JsonArray arr = new JsonArray();
		for (String code : exam.getAsJsonObject("scores").keySet()) {
			if (!visibleStudent(me, code)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("name", str(find("students", "code", code), "name"));
			o.addProperty("code", code);
			arr.add(o);
		}
		return ok(arr);
	}

	/** 各科成绩，班级排名 classtop 与年级（本次考试全部学生）排名 gradetop 现算 */
	private Object[] lookScore(JsonObject me, Map<String, String> p) {
		JsonObject exam = find("exams", "id", p.get("id"));
		String code = p.get("code");
		if (exam == null || !visibleStudent(me, code) || !exam.getAsJsonObject("scores").has(code)) return fail("暂无成绩");
		JsonObject scores = exam.getAsJsonObject("scores");
		String cid = str(find("students", "code", code), "cid");
		JsonArray arr = new JsonArray();
		for (Map.Entry<String, JsonElement> s : scores.getAsJsonObject(code).entrySet()) {
			double mine = Double.parseDouble(s.getValue().getAsString());
			int classTop = 1, gradeTop = 1;
			for (String other : scores.keySet()) {
				JsonElement v = scores.getAsJsonObject(other).get(s.getKey());
				if (v == null || Double.parseDouble(v.getAsString()) <= mine) continue;
				gradeTop++;
				if (cid.equals(str(find("students", "code", other), "cid"))) classTop++;
			}
			JsonObject o = new JsonObject();
			o.addProperty("subject", s.getKey());
			o.addProperty("score", s.getValue().getAsString());
			o.addProperty("classtop", String.valueOf(classTop));
			o.addProperty("gradetop", String.valueOf(gradeTop));
			arr.add(o);
		}
		return ok(arr);
	}

	/** 班级家长通讯录（Friends） */
	private Object[] classParents(JsonObject me, Map<String, String> p) {
		JsonObject c = find("classes", "name", p.get("classa"));
		if (c == null) return fail("班级不存在");
		if (!classesOf(me).contains(str(c, "cid"))) return fail("您不是该班级的老师");
		return ok(parentsOf(str(c, "cid")));
	}

	private JsonArray parentsOf(String cid) {
		JsonArray arr = new JsonArray();
		for (JsonObject a : list("accounts")) {
			if (parent(a) && cid.equals(str(student(a), "cid"))) arr.add(friend(a));
		}
		return arr;
	}

	private Object[] oaList() {
		JsonArray arr = new JsonArray();
		for (JsonObject g : list("oa_groups")) {
			JsonArray members = new JsonArray();
			for (JsonElement uid : g.getAsJsonArray("members")) members.add(friend(account(uid.getAsString())));
			JsonObject o = new JsonObject();
			o.addProperty("team", str(g, "team"));
			o.add("list", members);
			arr.add(o);
		}
		return ok(arr);
	}

	/** 家长：孩子班级的班级通知；老师：本处室的处室通知。status "1" 已读 "0" 未读 */
	private JsonArray groupList(JsonObject me) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject n : list("notices")) {
			if (noticeFor(n, me)) mine.add(n);
		}
		mine.sort(Comparator.comparing((JsonObject n) -> str(n, "addtime")).reversed());
		JsonArray arr = new JsonArray();
		for (JsonObject n : mine) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"id", "send", "addtime", "remark"}) o.addProperty(k, str(n, k));
			o.addProperty("status", n.getAsJsonArray("read").contains(new JsonPrimitive(str(me, "uid"))) ? "1" : "0");
			arr.add(o);
		}
		return arr;
	}

	private boolean noticeFor(JsonObject n, JsonObject me) {
		return parent(me) ? str(student(me), "cid").equals(str(n, "cid"))
				: !empty(str(n, "chushi")) && str(n, "chushi").equals(str(me, "chushi"));
	}

	private Object[] readMsg(JsonObject me, Map<String, String> p) {
		JsonObject n = find("notices", "id", p.get("id"));
		if (n == null || !noticeFor(n, me)) return fail("通知不存在");
		JsonPrimitive uid = new JsonPrimitive(str(me, "uid"));
		if (!n.getAsJsonArray("read").contains(uid)) n.getAsJsonArray("read").add(uid);
		return ok("已读", new JsonPrimitive(""));
	}

	private Object[] editPwd(JsonObject me, Map<String, String> p) {
		if (empty(p.get("oldpwd")) || empty(p.get("newpwd"))) return fail("请输入密码");
		if (!p.get("oldpwd").equals(str(me, "pwd"))) return fail("原密码错误");
		try {
			changeChatPassword(str(me, "tel") + "_" + str(me, "type"), p.get("oldpwd"), p.get("newpwd"));
		} catch (Exception e) {
			return fail("密码修改失败，请稍后再试");
		}
		me.addProperty("pwd", p.get("newpwd"));
		return ok("密码修改成功，请重新登录", new JsonPrimitive(""));
	}

	/**
	 * 聊天帐号 tel_type 的密码跟着改（学校服务器负责开聊天帐号）：用原密码登录聊天服务器，
	 * 再按 XEP-0077 改密码。聊天服务器的地址与应用的设置相同。
	 */
	private static void changeChatPassword(String user, String oldPwd, String newPwd) throws Exception {
		String host = System.getProperty("schoolyard.chat.host", "localhost");
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost(host).setServiceName(host).setPort(Integer.getInteger("schoolyard.chat.port", 5222))
				.setSecurityMode(SecurityMode.disabled).build());
		try {
			c.connect();
			c.login(user, oldPwd);
			AccountManager accounts = AccountManager.getInstance(c);
			accounts.sensitiveOperationOverInsecureConnection(true);// 聊天服务器本就不用 TLS
			accounts.changePassword(newPwd);
		} finally {
			c.disconnect();
		}
	}

	private Object[] uploadPic(JsonObject me, Map<String, String> p, Map<String, byte[]> uploads) {
		byte[] img = uploads.get("img");
		if (img == null || img.length == 0) return fail("请选择图片");
		String name = p.get("img");
		String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String file = str(me, "uid") + "_" + System.currentTimeMillis() + ext;
		try {
			Files.write(Files.createDirectories(files.resolve("pic")).resolve(file), img);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String url = url() + "/Uploads/pic/" + file;
		me.addProperty("pic", url);
		return ok("头像上传成功", new JsonPrimitive(url));
	}

	/** 家校关系：家长看孩子班级的老师，老师看所教班级 */
	private Object[] relation(JsonObject me) {
		JsonArray arr = new JsonArray();
		if (parent(me)) {
			String cid = str(student(me), "cid");
			for (JsonObject t : list("accounts")) {
				if (parent(t) || !classesOf(t).contains(cid)) continue;
				JsonObject o = new JsonObject();
				o.addProperty("nickname", str(t, "name"));
				o.addProperty("tel", str(t, "tel"));
				o.addProperty("pic", str(t, "pic"));
				o.addProperty("master", cid.equals(str(t, "head")) ? "1" : "0");
				o.addProperty("subject", str(t, "subject"));
				arr.add(o);
			}
		} else {
			for (String cid : classesOf(me)) {
				JsonArray parents = parentsOf(cid);
				List<String> ids = new ArrayList<>();
				for (JsonElement f : parents) ids.add("u" + str(f.getAsJsonObject(), "aid"));
				int num = 0;
				for (JsonObject s : list("students")) if (cid.equals(str(s, "cid"))) num++;
				JsonObject o = new JsonObject();
				o.addProperty("classa", str(find("classes", "cid", cid), "name"));
				o.addProperty("num", String.valueOf(num));
				o.addProperty("arr", String.join(",", ids));
				o.addProperty("pic", str(me, "pic"));
				arr.add(o);
			}
		}
		return ok(arr);
	}

	// ---------------------------------------------------------------- seed helpers

	private JsonObject school() {
		return seed.getAsJsonObject("school");
	}

	private List<JsonObject> list(String name) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(name)) out.add(e.getAsJsonObject());
		return out;
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonObject o : list(list)) {
			if (value != null && value.equals(str(o, key))) return o;
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private JsonObject account(String uid) {
		return find("accounts", "uid", uid);
	}

	private static boolean parent(JsonObject a) {
		return "1".equals(str(a, "type"));
	}

	private JsonObject student(JsonObject parent) {
		return find("students", "code", str(parent, "code"));
	}

	/** 家长名即孩子名 */
	private String name(JsonObject a) {
		return parent(a) ? str(student(a), "name") : str(a, "name");
	}

	private List<String> classesOf(JsonObject a) {
		List<String> cids = new ArrayList<>();
		if (parent(a)) {
			cids.add(str(student(a), "cid"));
		} else {
			for (JsonElement c : a.getAsJsonArray("classes")) cids.add(c.getAsString());
		}
		return cids;
	}

	private boolean visibleStudent(JsonObject me, String code) {
		JsonObject s = find("students", "code", code);
		return s != null && (parent(me) ? code.equals(str(me, "code")) : classesOf(me).contains(str(s, "cid")));
	}

	private JsonObject friend(JsonObject a) {
		JsonObject f = new JsonObject();
		f.addProperty("aid", str(a, "uid"));
		f.addProperty("tel", str(a, "tel"));
		f.addProperty("nickname", name(a));
		f.addProperty("is_app", str(a, "is_app"));
		return f;
	}
}
