/*
 * Drives the app's start-up path under Robolectric against the local learning site: first-run
 * initialisation in Init, Welcome, Login, Register and the Words home screen. Before each test,
 * setUp starts the site if needed, gives the device Wi-Fi and a mounted card, deletes the local
 * word database and clears the shared User fields. Tests check outcomes through toasts, dialogs,
 * the next started intent and the finishing flag. They wait with Phone.await wherever a server
 * call runs off the main thread.
 */
package com.solritra.words4;

import static com.solritra.words4.Phone.click;
import static com.solritra.words4.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.solritra.words4.activity.Init;
import com.solritra.words4.activity.Login;
import com.solritra.words4.activity.Register;
import com.solritra.words4.activity.Welcome;
import com.solritra.words4.activity.Words;
import com.solritra.words4.core.DesUtils;
import com.solritra.words4.core.TimeManage;
import com.solritra.words4.data.APPData;
import com.solritra.words4.data.UserData;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.UrlPath;
import com.solritra.words4.util.User;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Context context;
	private String email;

	@Before
	public void setUp() throws Exception {
		Site.ensure();
		context = Phone.device();
		// A unique email per test keeps Register from answering that the address is taken, since
		// the site server and its data are shared between tests.
		email = "start" + System.nanoTime() + "@example.com";
		User.email = "";
		User.isRegister = false;
		// Deleting the word database gives each test a device without the downloaded library.
		new File(FilePath.DB).delete();
	}

	@Test
	public void firstRunDownloadsTheLibrariesThenGoesOn() throws Exception {
		final Init init = Robolectric.buildActivity(Init.class).setup().get();
		ViewPager pages = init.findViewById(R.id.viewpager);
		// The pager has five pages and the dot row marks the current page by disabling its dot. So
		// clicking dot 2 moves to page 2, disables dot 2 and re-enables dot 0.
		assertEquals(5, pages.getAdapter().getCount());
		ViewGroup dots = init.findViewById(R.id.ll);
		assertFalse(dots.getChildAt(0).isEnabled());
		dots.getChildAt(2).performClick();
		assertEquals(2, pages.getCurrentItem());
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(2).isEnabled());

		// Init opens the first-run dialog during setup. Its message must name a size in KB and the
		// Wi-Fi network that Phone.device set.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("需要初始化数据！", text(dialog, R.id.tv_title));
		assertTrue(text(dialog, R.id.tv_message).matches("第一次运行需要下载[0-9.]+KB的基本库，建议使用WIFI下载，您当前使用的是Wi-Fi网络。"));
		// btn_return accepts the download. The download finishes off the main thread, so the test
		// waits for layout_start to become visible.
		dialog.findViewById(R.id.btn_return).performClick();
		Phone.await(() -> init.findViewById(R.id.layout_start).getVisibility() == View.VISIBLE);
		assertEquals("离线文件准备完成", text(init, R.id.tv_top_show));
		// Afterwards the database and one unpacked voice file exist, while the files at DB_DATA
		// and VOICE_DATA are gone.
		assertTrue(new File(FilePath.DB).exists() && new File(FilePath.VOIVE + "abandon.mp3").exists());
		assertFalse(new File(FilePath.DB_DATA).exists() || new File(FilePath.VOICE_DATA).exists());
		assertTrue(APPData.isInit(context));

		click(init, R.id.btn_go_to_next);
		Intent welcome = shadowOf(init).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
		Welcome screen = Robolectric.buildActivity(Welcome.class, welcome).setup().get();
		// Welcome moves on by itself after a delay. Idling the main looper for 2 s lets that
		// delayed post fire and start Login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Once APPData reports the app as initialised, a new Init skips the pager, starts Welcome
		// and finishes.
		Init again = Robolectric.buildActivity(Init.class).setup().get();
		assertEquals(Welcome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void firstRunCanBeDeclinedAndTellsOfNoServerOrCard() throws Exception {
		Init init = Robolectric.buildActivity(Init.class).setup().get();
		// btn_continue in the same dialog declines the download, which finishes Init.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
		assertTrue(init.isFinishing());

		// Site.down points both proxy ports at 9, where nothing listens, so the server call made
		// during setup fails and leaves this toast.
		Site.down(() -> {
			Robolectric.buildActivity(Init.class).setup();
			assertEquals("连接服务器失败！", ShadowToast.getTextOfLatestToast());
		});
		// This Init is built while the site is reachable, so its dialog appears. The accept click
		// and the download then run with the site down, and the failure text must appear before
		// the proxy ports are restored.
		final Init failing = Robolectric.buildActivity(Init.class).setup().get();
		Site.down(() -> {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_return).performClick();
			Phone.await(() -> text(failing, R.id.tv_top_show).startsWith("离线文件下载失败"));
		});
		assertEquals("离线文件下载失败，请检查网络后重新启动程序", text(failing, R.id.tv_top_show));
		// After the failure the progress layout is GONE, not merely invisible.
		assertEquals(View.GONE, failing.findViewById(R.id.layout_progress_show).getVisibility());

		// With the card removed Init shows an alert instead. Its positive button finishes the
		// activity only after the main looper runs the posted work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		init = Robolectric.buildActivity(Init.class).setup().get();
		AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当然SD卡不可用，请查看SD是否正在使用中或者破损。", shadowOf(card).getMessage().toString());
		card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(init.isFinishing());
	}

	@Test
	public void loginChecksInputAndRemembersTheAccount() throws Exception {
		APPData.init(context);
		// The account is registered with the MD5 of secret1. Typing secret1 into Login succeeds
		// later, so the app must send the same MD5 form that the site stores and compares.
		new ParameterRequest(context).register(email, DesUtils.MD5("secret1"));
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("用户登录", text(login, R.id.tv_title));
		// The local checks run in this order: empty email, malformed email, then a password of 6
		// to 20 characters. Each one's toast is there as soon as the click returns.
		assertEquals("请输入Email", submit(login, "", ""));
		assertEquals("请输入有效的Email", submit(login, "li.example.com", ""));
		assertEquals("请输入6~20字符密码", submit(login, email, "12345"));
		// A well-formed but wrong password goes to the server, so its toast arrives later and has
		// to be awaited.
		submit(login, email, "secret2");
		Phone.await(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());

		((CheckBox) login.findViewById(R.id.cb_save_account)).setChecked(true);
		// With save-account checked, the stored user info keeps the save flag but an empty
		// password, so the next Login fills in only the email.
		submit(login, email, "secret1");
		Phone.await(() -> login.isFinishing());
		assertEquals(Words.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(email, User.email);
		assertEquals("true", UserData.getUserInfo(context).getSaveEmail());
		assertEquals("", UserData.getUserInfo(context).getPassword());

		Login next = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(email, text(next, R.id.et_email));
		assertEquals("", text(next, R.id.et_password));
		// btn_experiene enters as a guest: User.email is cleared and Words opens.
		click(next, R.id.btn_experiene);
		assertEquals("", User.email);
		assertEquals(Words.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		click(next, R.id.tv_register);
		assertEquals(Register.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		click(next, R.id.tv_forget_password);
		assertEquals(UrlPath.FORGET_PASSWORD, shadowOf(next).getNextStartedActivity().getDataString());

		// Stores the credentials locally, then removes the active network. The offline Login
		// refuses a wrong password with the no-network toast and finishes at once when the saved
		// password matches.
		UserData.updateUserInfo(context, email, "secret1", "true", "true");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Login offline = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("当前没有可用网络", submit(offline, email, "secret9"));
		assertFalse(offline.isFinishing());
		submit(offline, email, "secret1");
		assertTrue(offline.isFinishing());
		assertEquals(email, User.email);
	}

	/**
	 * Returns the latest toast. If this click shows none, that is the toast of an earlier call.
	 */
	private static String submit(Login login, String email, String password) {
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		click(login, R.id.btn_login);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerHandsTheAccountBackToLogin() throws Exception {
		APPData.init(context);
		// Login stays alive so it can be cycled back to the foreground after Register finishes.
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		final Register register = Robolectric.buildActivity(Register.class).setup().get();
		fill(register, email, "secret1", "secret2");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(register, email, "secret1", "secret1");
		Phone.await(() -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Restarting Login makes it show the newly registered email and password, and
		// User.isRegister is false afterwards.
		login.pause().stop().restart().start().resume();
		assertEquals(email, text(login.get(), R.id.et_email));
		assertEquals("secret1", text(login.get(), R.id.et_password));
		assertFalse(User.isRegister);

		// A second registration of the same email is refused by the site, after a round trip that
		// has to be awaited.
		fill(Robolectric.buildActivity(Register.class).setup().get(), email, "secret1", "secret1");
		Phone.await(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());
	}

	private static void fill(Register register, String email, String password, String again) {
		((EditText) register.findViewById(R.id.et_email)).setText(email);
		((EditText) register.findViewById(R.id.et_password)).setText(password);
		((EditText) register.findViewById(R.id.et_password_again)).setText(again);
		click(register, R.id.btn_register);
	}

	@Test
	public void loginOffersTheDownloadAndStartsTheVoiceService() throws Exception {
		// Without an APPData.init call, cycling Login brings up the download dialog, and accepting
		// it starts the voice service.
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		login.pause().stop().restart().start().resume();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_return).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		Phone.await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.solritra.words4.service", service.getAction());
		assertEquals(context.getPackageName(), service.getPackage());
		// The service intent carries an explicit package and downloadStatus 1. A missing extra
		// would read as the default 0.
		assertEquals(1, service.getIntExtra("downloadStatus", 0));
		assertTrue(APPData.isInit(context) && new File(FilePath.DB).exists());
		assertEquals("初始化完成，音频文件解压中，不要心急点发音哦！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void wordsOpensEveryJobAndSyncsProgress() throws Exception {
		// The site holds a breach up to unit 3, and the local store has a unit 2 record that Words
		// must submit before the await below ends.
		Phone.setUp(email);
		new ParameterRequest(context).UnitBreach(email, "1", "3", TimeManage.getSysTime());
		LocalDB.doneUnit(email, 2, 0);
		Words words = Robolectric.buildActivity(Words.class).setup().get();
		Phone.await(() -> LocalDB.getNoSubmitInfo(context, email).isEmpty());
		// The site's progress answer is the highest breached unit, 3 even after unit 2 is
		// submitted, and that value is what DBWord keeps.
		assertEquals(3, DBWord.getUnit(context, email));
		assertEquals("四级单词", text(words, R.id.tv_title));
		String days = String.valueOf(TimeManage.getSurplusTime());
		// Read together, the three countdown buttons must spell the remaining-days value.
		assertEquals(days, text(words, R.id.btn_time1) + text(words, R.id.btn_time2) + text(words, R.id.btn_time3));

		GridView grid = words.findViewById(R.id.gridview);
		// Grid positions 0 to 5 open these screens in order, compared by the names next() returns.
		String[] screens = { "ChooseUnit", "DifficultiesSiege", "AlreadySelect", "EverydayE", "Play", "Statistics" };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(screens[i], next(words));
		}
		click(words, R.id.btn_seach_word);
		assertEquals("请输入查询单词", ShadowToast.getTextOfLatestToast());
		((EditText) words.findViewById(R.id.et_word)).setText("abandon");
		click(words, R.id.btn_seach_word);
		assertEquals("SeachWord", next(words));

		// Menu items 1 to 6 are separate actions. Item 3 only toasts that resources are current,
		// and item 4 starts a chooser whose EXTRA_INTENT is an ACTION_SEND.
		shadowOf(words).clickMenuItem(1);
		assertEquals("MyInfo", next(words));
		shadowOf(words).clickMenuItem(2);
		assertEquals("Feedback", next(words));
		shadowOf(words).clickMenuItem(3);
		assertEquals("当前已是最新资源", ShadowToast.getTextOfLatestToast());
		shadowOf(words).clickMenuItem(4);
		Intent share = shadowOf(words).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(words).clickMenuItem(6);
		assertEquals("Setting", next(words));
		// exit: the dialog's 退出 finishes Words; the test never destroys it, since onDestroy ends the process
		shadowOf(words).clickMenuItem(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(words.isFinishing());
	}

	@Test
	public void wordsSendsAGuestToLogin() {
		// Without Phone.setUp, User.email is still empty from setUp, so Words treats the user as a
		// guest. Grid position 1 then toasts, starts Login and finishes Words.
		Words words = Robolectric.buildActivity(Words.class).setup().get();
		((GridView) words.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals("Login", next(words));
		assertTrue(words.isFinishing());
	}

	/**
	 * Gives the short class name of the next started activity without ".activity.", so
	 * ".activity.Login" becomes "Login". Each call consumes one intent, so the following call sees
	 * the next one.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replace(".activity.", "");
	}
}
