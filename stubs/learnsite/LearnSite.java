/*
 * Stand-in for the learning site that util/UrlPath names (http://www.learnsite.example/server/), which can't be
 * had here: its SOAP web service WebService.asmx (namespace http://tempuri.org/) and its downloads. It does the
 * site's work from its own data: the word database is built from stubs/cet4.sql, accounts, breaches,
 * collections, feedback and the daily sentences live in a SQLite file made from stubs/site.sql. The audio files
 * and the APK it serves are stand-in bytes. The app reaches it through the JVM's http.proxyHost/http.proxyPort
 * pointed at 127.0.0.1 and this server's port (system property learnsite.port, default 18080). The same site is
 * served over HTTPS, for the word and voice archives, with the certificate for www.learnsite.example that the
 * build makes with keytool (learnsite.keystore): https.proxyHost/https.proxyPort point at TLS_PORT, which
 * answers each CONNECT and pipes the bytes to it.
 */
package learnsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LearnSite {
	public static final int PORT = Integer.getInteger("learnsite.port", 18080);
	public static final int TLS_PORT = Integer.getInteger("learnsite.tlsPort", 18443);
	// 最新版本号，高于应用的版本号时提供更新
	static final int LATEST_VERSION = 2;
	static final String APK = "downloads/words4_" + LATEST_VERSION + ".apk";

	private final Connection words;
	private final Connection site;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** Starts the site on PORT: stubs/ holds its SQL, dataDir its state (created from site.sql when new). */
	public static void main(String[] args) throws Exception {
		start(new File("stubs"), new File(args.length > 0 ? args[0] : "target/learnsite"));
		System.out.println("learning site on 127.0.0.1:" + PORT);
	}

	public static HttpServer start(File stubs, File dataDir) throws Exception {
		final LearnSite site = new LearnSite(stubs, dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", exchange -> site.handle(exchange));
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "learnsite");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();

		char[] pass = "learnsite".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("learnsite.keystore", "target/learnsite.p12"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", exchange -> site.handle(exchange));
		secure.setExecutor(executor);
		secure.start();
		ServerSocket proxy = new ServerSocket(TLS_PORT, 50, InetAddress.getByName("127.0.0.1"));
		executor.execute(() -> {
			while (true) {
				try {
					Socket client = proxy.accept();
					executor.execute(() -> tunnel(client, secure.getAddress().getPort(), executor));
				} catch (IOException e) {
					return;
				}
			}
		});
		return server;
	}

	/** One CONNECT: its request, up to the empty line, is answered and the bytes then go both ways. */
	private static void tunnel(Socket client, int port, ExecutorService executor) {
		try (client) {
			InputStream in = client.getInputStream();
			for (int breaks = 0, c; breaks < 4 && (c = in.read()) != -1;) {
				breaks = c == '\r' || c == '\n' ? breaks + 1 : 0;
			}
			Socket site = new Socket("127.0.0.1", port);
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			executor.execute(() -> pipe(site, client));
			pipe(client, site);
		} catch (IOException e) {
			// the app went away
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
		try {
			from.close();
			to.close();
		} catch (IOException e) {
			// already closed
		}
	}

	LearnSite(File stubs, File dataDir) throws Exception {
		dataDir.mkdirs();
		File wordDb = new File(dataDir, "cet4.db");
		wordDb.delete();
		words = load(wordDb, new File(stubs, "cet4.sql"), true);
		File siteDb = new File(dataDir, "site.db");
		site = load(siteDb, new File(stubs, "site.sql"), !siteDb.exists());

		files.put("/server/downloads/cet4.zip", zip(Map.of("cet4.db", Files.readAllBytes(wordDb.toPath()))));
		Map<String, byte[]> voices = new LinkedHashMap<String, byte[]>();
		for (Map<String, String> row : query(words, "SELECT w_word FROM WORD")) {
			voices.put("voiceCET4/CET4Word/" + row.get("w_word") + ".mp3", silentMp3());
			files.put("/server/voice/" + row.get("w_word") + ".mp3", silentMp3());
		}
		files.put("/server/downloads/voiceCET4.zip", zip(voices));
		files.put("/server/" + APK, "stand-in APK of version 2".getBytes("UTF-8"));
		int color = 0x5b9bd5;
		for (Map<String, String> row : query(site, "SELECT image FROM Sentence")) {
			files.put("/server/" + md5(row.get("image")) + ".data", png(color += 0x203010));
		}
		files.put("/server/FunnyTest/hsgsj.aspx", page("课外娱乐", "单词小游戏（学习网站的替身页面）"));
		files.put("/server/findpwd.aspx", page("找回密码", "请输入注册邮箱，我们会把重置密码的链接发给你。（学习网站的替身页面）"));
	}

	private static Connection load(File db, File sql, boolean run) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
		if (run) {
			Statement st = c.createStatement();
			for (String line : Files.readAllLines(sql.toPath())) {
				if (line.endsWith(";")) {
					st.executeUpdate(line);
				}
			}
			st.close();
		}
		return c;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = files.get(path);
		String type = path.endsWith(".aspx") ? "text/html; charset=utf-8" : "application/octet-stream";
		if (path.equals("/server/WebService.asmx") && "POST".equals(exchange.getRequestMethod())) {
			try {
				body = soap(exchange.getRequestBody().readAllBytes());
				type = "text/xml; charset=utf-8";
			} catch (Exception e) {
				body = null;
				e.printStackTrace();
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** One SOAP 1.1 call: the operation is the Body's element, its children the parameters. */
	private byte[] soap(byte[] request) throws Exception {
		Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(request)).getDocumentElement();
		Element op = firstElement(firstElement(envelope));
		String name = op.getTagName().replaceFirst("^.*:", "");
		Map<String, String> p = new HashMap<String, String>();
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				p.put(((Element) n).getTagName().replaceFirst("^.*:", ""), n.getTextContent());
			}
		}
		String json = call(name, p);
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
				+ json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + "Result></"
				+ name + "Response></soap:Body></soap:Envelope>").getBytes("UTF-8");
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element in " + parent.getTagName());
	}

	synchronized String call(String op, Map<String, String> p) throws SQLException {
		String email = p.get("email");
		switch (op) {
		case "Register":
			if (!query(site, "SELECT email FROM Account WHERE email=?", email).isEmpty()) {
				return answer(false, "该邮箱已被注册");
			}
			update("INSERT INTO Account VALUES(?,?)", email, p.get("password"));
			return answer(true, "注册成功");
		case "Login":
			List<Map<String, String>> account = query(site, "SELECT password FROM Account WHERE email=?", email);
			if (account.isEmpty()) {
				return answer(false, "该邮箱尚未注册");
			}
			if (!account.get(0).get("password").equals(p.get("password"))) {
				return answer(false, "密码错误，请重新输入");
			}
			return answer(true, "登录成功");
		case "GetLearnProgress":
			String unit = query(site, "SELECT IFNULL(MAX(unit),1) AS unit FROM Breach WHERE email=?", email).get(0).get("unit");
			return answer(true, unit);
		case "UnitBreach":
			update("INSERT INTO Breach VALUES(?,?,?)", email, Integer.valueOf(p.get("unit")), p.get("time"));
			return answer(true, "提交成功");
		case "GetSentence":
			List<Map<String, String>> one = sentences("WHERE s.id=?", p.get("page"));
			// info: "1" when this email has collected the sentence, else "0"
			String collected = query(site, "SELECT s_id FROM Collect WHERE email=? AND s_id=?", email, p.get("page")).isEmpty() ? "0" : "1";
			return one.isEmpty() ? answer(false, "当前没有数据") : json(Map.of("result", "true", "info", collected, "sentences", one));
		case "CollectSentence":
			if (query(site, "SELECT id FROM Sentence WHERE id=?", p.get("id")).isEmpty()) {
				return answer(false, "没有这个句子");
			}
			// flag: the sentence's state now; "1" (collected) uncollects it, "0" collects it
			update("DELETE FROM Collect WHERE email=? AND s_id=?", email, p.get("id"));
			if ("0".equals(p.get("flag"))) {
				update("INSERT INTO Collect VALUES(?,?)", email, p.get("id"));
				return answer(true, "收藏成功");
			}
			return answer(true, "已取消收藏");
		case "MyCollect":
			int count = Integer.parseInt(p.get("count"));
			List<Map<String, String>> list = sentences("JOIN Collect c ON c.s_id=s.id WHERE c.email=? ORDER BY c.rowid LIMIT ? OFFSET ?",
					email, count, (Integer.parseInt(p.get("page")) - 1) * count);
			return list.isEmpty() ? answer(false, "没有收藏的句子") : json(Map.of("result", "true", "info", "", "sentences", list));
		case "Feedback":
		case "SentenceError":
			if (p.get("content") == null || p.get("content").trim().isEmpty()) {
				return answer(false, "内容不能为空");
			}
			if (op.equals("Feedback")) {
				update("INSERT INTO Feedback VALUES(?,?)", email, p.get("content"));
			} else {
				update("INSERT INTO SentenceError VALUES(?,?,?)", email, p.get("id"), p.get("content"));
			}
			return answer(true, "提交成功");
		case "SeachWord":
			return seachWord(p.get("word").trim().toLowerCase());
		case "GetAppUpdate":
			boolean newer = Integer.parseInt(p.get("versionCode")) < LATEST_VERSION;
			return answer(newer, newer ? APK : "当前是最新版本");
		default:
			throw new IllegalArgumentException("unknown operation " + op);
		}
	}

	private List<Map<String, String>> sentences(String where, Object... args) throws SQLException {
		return query(site, "SELECT s.id AS id,english,chinese,image,"
				+ "(SELECT COUNT(*) FROM Collect WHERE s_id=s.id) AS collectNum FROM Sentence s " + where, args);
	}

	private String seachWord(String word) throws SQLException {
		List<Map<String, String>> rows = query(words, "SELECT w_id,w_word,w_soundmark,w_mean,w_example,w_phrase,w_homoionym"
				+ " FROM WORD WHERE w_word=?", word);
		if (rows.isEmpty()) {
			return answer(false, "没有找到该单词");
		}
		Map<String, String> w = rows.get(0);
		// 例句以“英文#中文”表示，多个例句以@分隔
		List<String> examples = new ArrayList<String>();
		for (String id : w.get("w_example").split("@")) {
			for (Map<String, String> e : query(words, "SELECT e_english,e_chinese FROM Example WHERE e_id=?", id)) {
				examples.add(e.get("e_english") + "#" + e.get("e_chinese"));
			}
		}
		w.put("w_example", String.join("@", examples));
		return json(Map.of("result", "true", "info", "", "word", w));
	}

	private static String answer(boolean result, String info) {
		return json(Map.of("result", String.valueOf(result), "info", info));
	}

	@SuppressWarnings("unchecked")
	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<Object>) value) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			return sb.append(']').toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : String.valueOf(value).toCharArray()) {
			sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		}
		return sb.append('"').toString();
	}

	private static List<Map<String, String>> query(Connection c, String sql, Object... args) throws SQLException {
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			st.setObject(i + 1, args[i]);
		}
		ResultSet rs = st.executeQuery();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
			}
			rows.add(row);
		}
		st.close();
		return rows;
	}

	private void update(String sql, Object... args) throws SQLException {
		PreparedStatement st = site.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			st.setObject(i + 1, args[i]);
		}
		st.executeUpdate();
		st.close();
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			zip.putNextEntry(new ZipEntry(e.getKey()));
			zip.write(e.getValue());
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** Stand-in audio: two silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
	private static byte[] silentMp3() {
		byte[] frames = new byte[2 * 417];
		for (int i = 0; i < frames.length; i += 417) {
			frames[i] = (byte) 0xFF;
			frames[i + 1] = (byte) 0xFB;
			frames[i + 2] = (byte) 0x90;
			frames[i + 3] = (byte) 0x64;
		}
		return frames;
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 180; y++) {
				image.setRGB(x, y, rgb & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] page(String title, String text) throws IOException {
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
				+ "</h2><p>" + text + "</p></body></html>").getBytes("UTF-8");
	}

	static String md5(String s) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
