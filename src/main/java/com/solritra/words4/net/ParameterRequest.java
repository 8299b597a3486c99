/*
 * Calls remote SOAP operations and maps their answers into Result objects. Each public method
 * passes an operation name and alternating parameter names and values to request, which hands them
 * to call. call builds the envelope, POSTs it to UrlPath.ws and returns the text of the
 * <method>Result element, and request parses that text as JSON. loginResult instead returns the
 * raw text, or AlertMsg.LINK_SERVER_FAILE on any error. All network I/O runs on the calling
 * thread.
 */
package com.solritra.words4.net;

import android.content.Context;
import android.util.Log;

import com.solritra.words4.dao.Sentence;
import com.solritra.words4.dao.Word;
import com.solritra.words4.util.AlertMsg;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.UrlPath;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访问学习网站的Web服务（SOAP 1.1，UrlPath.ws），每个操作返回JSON：{"result":"true"|"false","info":...}
 */
public class ParameterRequest {
	private static final String tag = "ParameterRequest-->";
	private Context context;

	public ParameterRequest(Context context) {
		this.context = context;
	}

	/** 登录，返回服务器的JSON，连接失败时为AlertMsg.LINK_SERVER_FAILE */
	public String loginResult(Context context, String email, String password) {
		try {
			// Unlike the methods below, this does not go through request, so the caller receives
			// the JSON text unparsed.
			return call("Login", "email", email, "password", password);
		} catch (Exception e) {
			Log.e("tag", tag + "Login:" + e);
			return AlertMsg.LINK_SERVER_FAILE;
		}
	}

	public Result register(String email, String password) {
		return request("Register", "email", email, "password", password);
	}

	/** 服务器上的学习进度，info为单元号 */
	public Result getLearnProgress(String email, String app) {
		return request("GetLearnProgress", "email", email, "app", app);
	}

	/** 提交单元闯关记录 */
	public Result UnitBreach(String email, String app, String unit, String time) {
		return request("UnitBreach", "email", email, "app", app, "unit", unit, "time", time);
	}

	/** 检查更新，有新版本时info为新安装包在UrlPath.url下的路径 */
	public Result getAppUpdate(String app, String versionCode) {
		return request("GetAppUpdate", "app", app, "versionCode", versionCode);
	}

	/** 第page页（从1开始）的每日E句；info为"1"表示该用户已收藏 */
	public Result getSentence(String email, String page) {
		return request("GetSentence", "email", email, "page", page);
	}

	/** flag为句子当前的状态："1"已收藏，取消收藏；"0"未收藏，收藏 */
	public Result collectSentence(String email, String id, String flag) {
		return request("CollectSentence", "email", email, "id", id, "flag", flag);
	}

	/** 我的收藏，第page页，每页count句 */
	public Result myCollect(String email, String page, String count) {
		return request("MyCollect", "email", email, "page", page, "count", count);
	}

	public Result feedback(String email, String content) {
		return request("Feedback", "email", email, "content", content);
	}

	/** 句子纠错 */
	public Result sentenceError(String email, String id, String content) {
		return request("SentenceError", "email", email, "id", id, "content", content);
	}

	/** 在线查词 */
	public Result seachWord(String word) {
		return request("SeachWord", "word", word);
	}

	/**
	 * params must come in name/value pairs. An odd count makes call read past the array, and
	 * request reports that as a link failure.
	 */
	private Result request(String method, String... params) {
		Result result = new Result();
		try {
			// Any failure, whether network, a missing Result element or text that is not JSON,
			// lands in the catch and marks the Result as not linked.
			JSONObject json = new JSONObject(call(method, params));
			// optString gives "" for a missing key, so an absent result reads as failure. A JSON
			// boolean true also becomes "true".
			result.setResult_b("true".equals(json.optString("result")));
			result.setInfo(json.optString("info"));
			// sentences and word are optional: each is copied only when present, so one parser
			// serves every operation.
			JSONArray array = json.optJSONArray("sentences");
			if (array != null) {
				List<Sentence> list = new ArrayList<Sentence>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					Sentence sentence = new Sentence();
					sentence.setId(o.optString("id"));
					sentence.setEnglish(o.optString("english"));
					sentence.setChinese(o.optString("chinese"));
					sentence.setCollectNum(o.optString("collectNum"));
					sentence.setImage(o.optString("image"));
					list.add(sentence);
				}
				// When sentences is present but empty, an empty list is still set, which is
				// different from leaving it unset.
				result.setSententList(list);
			}
			JSONObject w = json.optJSONObject("word");
			if (w != null) {
				// Only the seven keys read below are copied. pronounce, vocabulary and difficulty
				// stay null.
				Word word = new Word();
				word.setW_id(w.optString("w_id"));
				word.setW_word(w.optString("w_word"));
				word.setW_soundmark(w.optString("w_soundmark"));
				word.setW_mean(w.optString("w_mean"));
				word.setW_example(w.optString("w_example"));
				word.setW_phrase(w.optString("w_phrase"));
				word.setW_homoionym(w.optString("w_homoionym"));
				result.setWord(word);
			}
		} catch (Exception e) {
			Log.e("tag", tag + method + ":" + e);
			result.setLink(false);
		}
		return result;
	}

	/** 发送SOAP请求，返回methodResult元素中的文本 */
	private String call(String method, String... params) throws Exception {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(method).append(" xmlns=\"").append(UrlPath.nameSpace).append("\">");
		// Even indices are element names and odd ones are their values. Names are inserted as
		// written, so they must be valid XML names.
		for (int i = 0; i < params.length; i += 2) {
			// A null value becomes an empty element. & is escaped before < and > so the new
			// entities are not escaped twice: "a<b&c" becomes "a&lt;b&amp;c".
			String value = params[i + 1] == null ? "" : params[i + 1];
			body.append('<').append(params[i]).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(params[i]).append('>');
		}
		body.append("</").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(UrlPath.ws).openConnection();
		// The connect timeout is 10 s and the read timeout 20 s. When either expires, an exception
		// goes to the caller's catch.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The quoted SOAPAction header that SOAP 1.1 expects is the namespace text joined directly
		// to the method name, with nothing between them.
		conn.setRequestProperty("SOAPAction", "\"" + UrlPath.nameSpace + method + "\"");
		OutputStream out = conn.getOutputStream();
		// The body is sent as UTF-8 to match the charset declared in Content-Type and in the XML
		// prolog.
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		try {
			// The default factory is not namespace-aware, so the lookup matches the literal tag
			// name. A non-200 status makes getInputStream throw, and a missing element makes
			// item(0) null, so both failures throw; finally disconnects in every case.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream())
					.getElementsByTagName(method + "Result").item(0).getTextContent();
		} finally {
			conn.disconnect();
		}
	}
}
