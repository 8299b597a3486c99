/*
 * Robolectric tests that call the server through ParameterRequest and DownloadFile and run
 * DownloadService against the site Site.ensure provides. Each test registers or reads under a new
 * address, so server-side state from other runs is not seen. Site.down runs a block while the
 * server cannot be reached, to check the failure results. The service test polls the file system,
 * because the download and unzip finish apart from the test thread.
 */
package com.solritra.words4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.solritra.words4.core.DesUtils;
import com.solritra.words4.core.TimeManage;
import com.solritra.words4.dao.Sentence;
import com.solritra.words4.net.DownloadFile;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.service.DownloadService;
import com.solritra.words4.util.AlertMsg;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.UrlPath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private Context context;
	private ParameterRequest request;
	private String email;

	@Before
	public void setUp() throws Exception {
		Site.ensure();
		// External storage is reported as mounted so code that checks the card state writes to the
		// FilePath locations.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		request = new ParameterRequest(context);
		email = "u" + System.nanoTime() + "@example.com";
	}

	@Test
	public void loginChecksTheRegisteredPassword() throws Exception {
		// Passwords are sent as MD5 hashes. Registering the same address twice fails the second
		// time, whatever the password.
		assertTrue(request.register(email, DesUtils.MD5("secret1")).isResult_b());
		assertFalse(request.register(email, DesUtils.MD5("other12")).isResult_b());
		JSONObject right = new JSONObject(request.loginResult(context, email, DesUtils.MD5("secret1")));
		assertEquals("true", right.getString("result"));
		JSONObject wrong = new JSONObject(request.loginResult(context, email, DesUtils.MD5("secret2")));
		assertEquals("false", wrong.getString("result"));
		assertEquals("密码错误，请重新输入", wrong.getString("info"));
		// With the server down, login returns the LINK_SERVER_FAILE message itself instead of
		// JSON, and other calls report isLink false.
		Site.down(() -> {
			assertEquals(AlertMsg.LINK_SERVER_FAILE, request.loginResult(context, email, DesUtils.MD5("secret1")));
			assertFalse(request.getLearnProgress(email, "1").isLink());
		});
	}

	@Test
	public void collectedSentenceIsListedWithItsCountUntilUncollected() {
		// Flag "0" collects and "1" removes the collection. Page 1 of size 10 then holds the one
		// sentence, page 2 is empty, and removal empties page 1 too.
		assertTrue(request.collectSentence(email, "12", "0").isResult_b());
		Result page = request.myCollect(email, "1", "10");
		List<Sentence> list = page.getSententList();
		assertEquals(1, list.size());
		assertEquals("The early bird catches the worm.", list.get(0).getEnglish());
		assertEquals("1", list.get(0).getCollectNum());
		assertFalse(request.myCollect(email, "2", "10").isResult_b());
		assertTrue(request.collectSentence(email, "12", "1").isResult_b());
		assertFalse(request.myCollect(email, "1", "10").isResult_b());
	}

	@Test
	public void learningProgressFollowsUnitBreaches() {
		assertEquals("1", request.getLearnProgress(email, "1").getInfo());
		// Breaching unit 3 and then unit 2 leaves progress at 3, so a lower breach does not lower
		// it.
		assertTrue(request.UnitBreach(email, "1", "3", TimeManage.getSysTime()).isResult_b());
		assertTrue(request.UnitBreach(email, "1", "2", TimeManage.getSysTime()).isResult_b());
		assertEquals("3", request.getLearnProgress(email, "1").getInfo());
	}

	@Test
	public void wordSearchFindsWordsOfTheDatabase() {
		// The leading space and capital letter still find abandon. An unknown word keeps isLink
		// true but fails with a not-found message.
		Result found = request.seachWord(" Abandon");
		assertTrue(found.isLink() && found.isResult_b());
		assertEquals("/əˈbændən/", found.getWord().getW_soundmark());
		assertEquals("He had to abandon his car in the snow.#他不得不把车丢弃在雪地里。", found.getWord().getW_example());
		assertEquals("abandon oneself to@沉溺于#with abandon@放任地", found.getWord().getW_phrase());
		Result missing = request.seachWord("abandonment");
		assertTrue(missing.isLink());
		assertFalse(missing.isResult_b());
		assertEquals("没有找到该单词", missing.getInfo());
	}

	@Test
	public void updateCheckOffersTheNewerApk() {
		// The second argument "1" gets an update whose path is joined to UrlPath.url for the
		// download; "2" gets none.
		Result update = request.getAppUpdate("1", "1");
		assertTrue(update.isResult_b());
		String apk = FilePath.APK_DATA;
		assertTrue(DownloadFile.downLoad(UrlPath.url + update.getInfo(), apk));
		assertEquals(new File(apk).length(), DownloadFile.getDownLoadFileInfo(UrlPath.url + update.getInfo()));
		assertFalse(request.getAppUpdate("1", "2").isResult_b());
	}

	@Test
	public void downloadSizesAndFailures() {
		assertTrue(UrlPath.DB.startsWith("https://") && UrlPath.VOICE.startsWith("https://"));
		long size = DownloadFile.getDownLoadFileInfo(UrlPath.DB);
		assertTrue(DownloadFile.downLoad(UrlPath.DB, FilePath.DB_DATA));
		assertEquals(new File(FilePath.DB_DATA).length(), size);
		// A missing file reports size 0 and fails to download. Worked: getShowFileSize gives "0"
		// for 0 and "1.5MB" for 1,572,864 bytes.
		assertEquals(0, DownloadFile.getDownLoadFileInfo(UrlPath.url + "downloads/none.zip"));
		assertFalse(DownloadFile.downLoad(UrlPath.url + "downloads/none.zip", FilePath.DOWAN + "none.zip"));
		assertEquals("0", DownloadFile.getShowFileSize(0));
		assertEquals("1.5MB", DownloadFile.getShowFileSize(1.5 * 1024 * 1024));
	}

	@Test
	public void serviceDownloadsTheVoicePackUnlessAlreadyThere() throws Exception {
		// Status 0 downloads the voice pack, unzips it into the voice folder and deletes the zip.
		startService(0);
		assertTrue(waitFor(new File(FilePath.VOIVE + "abandon.mp3")));
		assertTrue(waitForGone(new File(FilePath.VOICE_DATA)));

		// status 1: the zip on the card is unzipped as it is, not downloaded again
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(FilePath.VOICE_DATA));
		zip.putNextEntry(new ZipEntry("voiceCET4/CET4Word/local.mp3"));
		zip.write(1);
		zip.close();
		startService(1);
		assertTrue(waitFor(new File(FilePath.VOIVE + "local.mp3")));
		assertTrue(waitForGone(new File(FilePath.VOICE_DATA)));

		// restarted by the system after being killed: no intent, nothing to do
		DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	private void startService(int downloadStatus) {
		// The package is set so the action-only intent is bound to this app. The INIT tag and
		// downloadStatus pick what the service does.
		Intent intent = new Intent("com.solritra.words4.service").setPackage(context.getPackageName());
		intent.putExtra("tag", DownloadService.INIT);
		intent.putExtra("downloadStatus", downloadStatus);
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls every 100 ms up to 100 times, about ten seconds, then reports whether the file
	 * appeared; waitForGone does the reverse.
	 */
	private static boolean waitFor(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		return file.exists();
	}

	private static boolean waitForGone(File file) throws InterruptedException {
		for (int i = 0; i < 100 && file.exists(); i++) {
			Thread.sleep(100);
		}
		return !file.exists();
	}
}
