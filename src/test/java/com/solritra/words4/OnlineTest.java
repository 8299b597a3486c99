/*
 * Robolectric tests of the screens that talk to the server: word search, the everyday sentence,
 * the collection box, feedback, the game page and settings. Phone.setUp signs in a fresh address
 * for each test. Most results arrive from background work, so assertions follow a Phone.await on
 * the same condition. The toast helper waits for a given toast text before asserting it.
 * ShadowMediaPlayer's create listener records players so playback can be checked.
 */
package com.solritra.words4;

import static com.solritra.words4.Phone.click;
import static com.solritra.words4.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritra.words4.activity.About;
import com.solritra.words4.activity.CollectBox;
import com.solritra.words4.activity.EverydayE;
import com.solritra.words4.activity.Feedback;
import com.solritra.words4.activity.Help;
import com.solritra.words4.activity.MyInfo;
import com.solritra.words4.activity.Play;
import com.solritra.words4.activity.SeachWord;
import com.solritra.words4.activity.Setting;
import com.solritra.words4.activity.SingleSentence;
import com.solritra.words4.core.DesUtils;
import com.solritra.words4.dao.Sentence;
import com.solritra.words4.data.APPData;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.UrlPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private Context context;
	private String email;

	@Before
	public void setUp() throws Exception {
		email = "online" + System.nanoTime() + "@example.com";
		context = Phone.setUp(email);
	}

	@Test
	public void searchShowsTheWordOrNoResultAndPlaysItsVoice() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The leading space in the query still finds abandon.
		final SeachWord found = search(" abandon");
		Phone.await(() -> found.findViewById(R.id.rlayout_result).getVisibility() == View.VISIBLE);
		assertEquals("abandon", text(found, R.id.tv_word));
		assertEquals("v. 放弃；抛弃", text(found, R.id.tv_mean));
		// The server sends phrases as "text@meaning" pairs joined by "#" (NetworkTest shows the
		// raw string). Worked: they show as "abandon oneself to 沉溺于" and "with abandon 放任地", one
		// line each.
		assertEquals("abandon oneself to 沉溺于\nwith abandon 放任地\n", childText(found, R.id.llayout_phrase));
		assertEquals("1.He had to abandon his car in the snow.\n他不得不把车丢弃在雪地里。\n", childText(found, R.id.llayout_example));
		assertEquals("desert  give up", childText(found, R.id.llayout_homoionym));
		click(found, R.id.btn_pronounce);
		// Pronouncing a searched word saves its audio under CACHE_AUDIO and starts a player, both
		// checked after the wait.
		Phone.await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue(new File(FilePath.CACHE_AUDIO + "abandon.mp3").exists());

		final SeachWord missing = search("abandonment");
		Phone.await(() -> missing.findViewById(R.id.llayout_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, missing.findViewById(R.id.rlayout_result).getVisibility());

		// With the server down the search ends in the failure toast, and pressing pronounce must
		// not throw.
		Site.down(() -> {
			SeachWord failed = search("abandon");
			Phone.await(() -> "连接服务器失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("连接服务器失败，请重试！", ShadowToast.getTextOfLatestToast());
			click(failed, R.id.btn_pronounce);
		});
	}

	private SeachWord search(String word) {
		return Robolectric.buildActivity(SeachWord.class, new Intent().putExtra("word", word)).setup().get();
	}

	private static String childText(SeachWord screen, int id) {
		return ((TextView) ((ViewGroup) screen.findViewById(id)).getChildAt(0)).getText().toString();
	}

	@Test
	public void everydaySentencePagesCollectsAndTakesCorrections() throws Exception {
		final EverydayE screen = Robolectric.buildActivity(EverydayE.class).setup().get();
		showsSentence(screen, "Where there is a will, there is a way.");
		assertEquals("收藏0次", text(screen, R.id.tv_collect_num));
		final ImageView image = screen.findViewById(R.id.iv_img);
		Phone.await(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());
		// The image is cached under the MD5 of its URL plus ".data".
		assertTrue(new File(FilePath.CACHE + DesUtils.MD5("http://www.learnsite.example/server/images/everyday1.jpg") + ".data").exists());
		click(screen, R.id.btn_collect);
		toast("收藏成功！");
		assertEquals("收藏1次", text(screen, R.id.tv_collect_num));
		click(screen, R.id.btn_next_sentence);
		showsSentence(screen, "Knowledge is power.");
		// The star background follows the collected state per sentence: normal on the second
		// sentence, collected again on returning to the first.
		assertEquals(R.drawable.star_normal, shadowOf(screen.findViewById(R.id.btn_collect).getBackground()).getCreatedFromResId());
		click(screen, R.id.btn_last_sentence);
		showsSentence(screen, "Where there is a will, there is a way.");
		assertEquals(R.drawable.star_collect, shadowOf(screen.findViewById(R.id.btn_collect).getBackground()).getCreatedFromResId());
		click(screen, R.id.btn_collect);
		toast("已取消收藏！");
		assertEquals(R.drawable.star_normal, shadowOf(screen.findViewById(R.id.btn_collect).getBackground()).getCreatedFromResId());
		// After removing the collection, the server's count for sentence 1 is back to "0".
		assertEquals("0", new ParameterRequest(context).getSentence(email, "1").getSententList().get(0).getCollectNum());

		// Content of only a space is rejected like empty input.
		correct(screen, " ");
		toast("请输入纠错内容！");
		correct(screen, "Where there's a will, there's a way.");
		toast("提交成功，感谢您对我们的支持。");
	}

	private static void showsSentence(final EverydayE screen, final String english) throws Exception {
		Phone.await(() -> english.equals(text(screen, R.id.tv_english)));
		assertEquals(english, text(screen, R.id.tv_english));
	}

	private static void correct(EverydayE screen, String content) {
		click(screen, R.id.btn_error);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(content);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void toast(final String text) throws Exception {
		Phone.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myInfoOpensTheCollectionPageByPage() throws Exception {
		MyInfo info = Robolectric.buildActivity(MyInfo.class).setup().get();
		assertEquals(email, text(info, R.id.tv_email));
		click(info, R.id.btn_collect);
		Intent open = shadowOf(info).getNextStartedActivity();
		assertEquals(CollectBox.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(CollectBox.class, open).setup();
		toast("你还没有收藏句子哦！");

		ParameterRequest request = new ParameterRequest(context);
		// With 11 sentences collected, the list first has 11 rows, with the load-more row at
		// position 10. One click makes 12 rows with the eleventh sentence at position 10, and a
		// second click returns the count to 11.
		for (int id = 1; id <= 11; id++) {
			request.collectSentence(email, String.valueOf(id), "0");
		}
		ActivityController<CollectBox> controller = Robolectric.buildActivity(CollectBox.class, open).setup();
		final ListView list = controller.get().findViewById(R.id.lv_collect);
		Phone.await(() -> list.getAdapter() != null);
		assertEquals(11, list.getAdapter().getCount());
		final View more = list.getAdapter().getView(10, null, list);
		more.performClick();
		Phone.await(() -> list.getAdapter().getCount() == 12);
		assertEquals("Rome was not built in a day.", ((Sentence) list.getAdapter().getItem(10)).getEnglish());
		more.performClick();
		Phone.await(() -> list.getAdapter().getCount() == 11);
		assertEquals(11, list.getAdapter().getCount());

		// Row 0 opens sentence id 1. Three collect presses end uncollected, so after resume the
		// list starts with id 2.
		list.performItemClick(null, 0, 0);
		Intent row = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("1", row.getStringExtra("id"));
		SingleSentence sentence = Robolectric.buildActivity(SingleSentence.class, row).setup().get();
		assertEquals("Where there is a will, there is a way.", text(sentence, R.id.tv_english));
		click(sentence, R.id.btn_collect);
		toast("已取消收藏！");
		click(sentence, R.id.btn_collect);
		toast("收藏成功！");
		click(sentence, R.id.btn_collect);
		toast("已取消收藏！");

		controller.pause().stop().restart().start().resume();
		Phone.await(() -> list.getAdapter().getCount() == 11 && "2".equals(
				((Sentence) list.getAdapter().getItem(0)).getId()));
		assertEquals("Knowledge is power.", ((Sentence) list.getAdapter().getItem(0)).getEnglish());

		for (int id = 2; id <= 11; id++) {
			request.collectSentence(email, String.valueOf(id), "1");
		}
		// The static refresh flag is set before the next resume. After the remaining ten are
		// removed, the box shows the empty toast and no rows.
		CollectBox.isRefresh = true;
		controller.pause().stop().restart().start().resume();
		toast("你还没有收藏句子哦！");
		assertEquals(0, list.getCount());
	}

	@Test
	public void feedbackIsSentAndPlayShowsTheGame() throws Exception {
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		click(feedback, R.id.btn_submit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加六级词汇");
		click(feedback, R.id.btn_submit);
		toast("提交成功，感谢您的反馈！");
		assertTrue(feedback.isFinishing());

		Play play = Robolectric.buildActivity(Play.class).setup().get();
		WebView web = (WebView) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(UrlPath.PLAY, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void settingCleansCacheChangesBackgroundAndUpdates() throws Exception {
		// One file in each cache folder; cleaning the cache must leave both folders empty.
		new File(FilePath.CACHE).mkdirs();
		new File(FilePath.CACHE_AUDIO).mkdirs();
		new File(FilePath.CACHE + "a.data").createNewFile();
		new File(FilePath.CACHE_AUDIO + "a.mp3").createNewFile();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("检查更新 (V 1.0)", text(setting, R.id.tv_version));

		click(setting, R.id.layout_delete_cache);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("缓存文件已经成功删除");
		assertEquals(0, new File(FilePath.CACHE).list().length + new File(FilePath.CACHE_AUDIO).list().length);

		click(setting, R.id.layout_change_bg);
		// Item 2 is the third background, saved as "bg3" and applied to the screen at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("bg3", APPData.getBG(context));
		assertEquals(R.drawable.bg3, shadowOf(setting.findViewById(R.id.llayout).getBackground()).getCreatedFromResId());

		click(setting, R.id.layout_check_update);
		// The update check runs in the background. Confirming it downloads the APK to APK_DATA and
		// then starts a view intent with its file URI and the package-archive type.
		Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "有的版本发布，是否确定现在更新？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Setting screen = setting;
		Phone.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + FilePath.APK_DATA, install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(FilePath.APK_DATA).exists());

		// Help's text opens with its first section title, and the about row starts the About
		// screen.
		click(setting, R.id.layout_help);
		Help help = Robolectric.buildActivity(Help.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		assertTrue(text(help, R.id.tv_text).startsWith("单词初记"));
		click(setting, R.id.layout_about);
		assertEquals(About.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}
}
