/*
 * Robolectric tests that drive the unit-learning flow through its screens and check started
 * intents, toasts, dialogs and what the local word database holds afterwards. The flow covers
 * choosing a unit, reading its word list, taking the timed unit test, and the difficulty-siege and
 * spot-check reviews. setUp signs in a fresh address through Phone.setUp and fills `means` with
 * the word and meaning pairs of units 1 to 4. finishTest uses those pairs to pick right or wrong
 * answers whatever order the buttons come in. Each test starts the next screen from the intent the
 * previous one recorded on its shadow. UnitTestData.unit is a static that the word-list calls
 * depend on, so helpers set it before reading a unit's words.
 */
package com.solritra.words4;

import static com.solritra.words4.Phone.click;
import static com.solritra.words4.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritra.words4.activity.AlreadySelect;
import com.solritra.words4.activity.AlreadySelectOver;
import com.solritra.words4.activity.ChooseUnit;
import com.solritra.words4.activity.DiffOver;
import com.solritra.words4.activity.DifficultiesSiege;
import com.solritra.words4.activity.LearnList;
import com.solritra.words4.activity.ReviewTestResult;
import com.solritra.words4.activity.Statistics;
import com.solritra.words4.activity.TestOver;
import com.solritra.words4.activity.UnitTest;
import com.solritra.words4.activity.WordDetailAct;
import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.dao.Word;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.User;
import com.solritra.words4.view.widget.ChartView;
import com.solritra.words4.view.widget.WheelView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {
	private Context context;
	private String email;
	/**
	 * Word to meaning for all four units; filled once in setUp and read by finishTest and wordOf
	 * to find the right answer in either direction.
	 */
	private final Map<String, String> means = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		// nanoTime gives each test its own account, so progress, skips and difficulties stored
		// under other addresses are not read back here.
		email = "learn" + System.nanoTime() + "@example.com";
		context = Phone.setUp(email);
		for (int unit = 1; unit <= 4; unit++) {
			// getWordList is given no unit, so the static is set before each call to choose which
			// unit's words come back.
			UnitTestData.unit = unit;
			for (Word w : DBWord.getWordList("")) {
				means.put(w.getW_word(), w.getW_mean());
			}
		}
		// Reset to the first unit so tests that never set it start from unit 1.
		UnitTestData.unit = 1;
	}

	@Test
	public void chooseUnitOpensUnlockedUnitsAndPassingTheLastButOneOpensTheLast() throws Exception {
		// Progress 3 opens units 1 to 3. Grid positions 0 to 3 stand for units 1 to 4, so position
		// 3 is the locked fourth unit.
		DBWord.updateLearnProgress(context, email, 3);
		ChooseUnit screen = Robolectric.buildActivity(ChooseUnit.class).setup().get();
		GridView grid = screen.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("8词 未解锁", ((TextView) cell.findViewById(android.R.id.text2)).getText().toString());

		// Clicking the locked unit starts nothing; the only reaction is the custom toast read
		// below.
		grid.performItemClick(null, 3, 3);
		assertNull(shadowOf(screen).getNextStartedActivity());
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_info);
		assertEquals("亲，最新解锁单元闯关正确率还未达到60%哦", toast.getText().toString());

		// Position 2 is unit 3, the newest open unit, so the intent carries unit 3 and isOpen
		// true.
		grid.performItemClick(null, 2, 2);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(LearnList.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("unit", 0));
		assertTrue(intent.getBooleanExtra("isOpen", false));
		LearnList list = Robolectric.buildActivity(LearnList.class, intent).setup().get();
		click(list, R.id.btn_go);
		UnitTest test = Robolectric.buildActivity(UnitTest.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// No wrong answers on the newest open unit passes it and raises the stored unit from 3 to
		// 4.
		TestOver over = finishTest(test, 0, TestOver.class);
		assertTrue(text(over, R.id.tv_title_alert).endsWith("下一关的大门已经为你打开"));
		assertEquals(4, DBWord.getUnit(context, email));
	}

	@Test
	public void keepReciteGoesOnWithTheUnitLastOpenedOrTheNewestAfterATest() throws Exception {
		// With units 1 and 2 open and none clicked yet, keep-recite goes to unit 1. After unit 2
		// is clicked it goes to unit 2, and after unit 2's test is passed it goes to the newly
		// opened unit 3.
		DBWord.updateLearnProgress(context, email, 2);
		ActivityController<ChooseUnit> chooser = Robolectric.buildActivity(ChooseUnit.class).setup();
		ChooseUnit screen = chooser.get();
		click(screen, R.id.btn_keep_recite);
		LearnList list = Robolectric.buildActivity(LearnList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("第1单元", text(list, R.id.tv_title));
		ListView words = list.findViewById(R.id.lv_word_list);
		assertEquals(8, words.getAdapter().getCount());
		assertEquals("abandon", ((Word) words.getAdapter().getItem(0)).getW_word());

		((GridView) screen.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		Intent unit2 = shadowOf(screen).getNextStartedActivity();
		click(screen, R.id.btn_keep_recite);
		list = Robolectric.buildActivity(LearnList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("第2单元", text(list, R.id.tv_title));
		words = list.findViewById(R.id.lv_word_list);
		assertEquals(8, words.getAdapter().getCount());
		assertEquals("accomplish", ((Word) words.getAdapter().getItem(0)).getW_word());

		list = Robolectric.buildActivity(LearnList.class, unit2).setup().get();
		click(list, R.id.btn_go);
		UnitTest test = Robolectric.buildActivity(UnitTest.class, shadowOf(list).getNextStartedActivity()).setup().get();
		click(finishTest(test, 0, TestOver.class), R.id.btn_done);
		// The chooser goes through stop, restart and resume so the next click happens as after
		// coming back from the result screen.
		chooser.pause().stop().restart().start().resume();
		click(screen, R.id.btn_keep_recite);
		list = Robolectric.buildActivity(LearnList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("第3单元", text(list, R.id.tv_title));
		words = list.findViewById(R.id.lv_word_list);
		assertEquals("advance", ((Word) words.getAdapter().getItem(0)).getW_word());
	}

	@Test
	public void learnListShowsWordsSkipsAndStartsTheTest() throws Exception {
		// An empty ability.mp3 in the voice folder gives the pronounce button a local file. The
		// create listener records each MediaPlayer shadow so its data source and state can be
		// checked.
		new File(FilePath.VOIVE).mkdirs();
		new File(FilePath.VOIVE + "ability.mp3").createNewFile();
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		UnitTestData.unit = 1;
		LearnList screen = Robolectric.buildActivity(LearnList.class,
				new Intent().putExtra("unit", 1).putExtra("isOpen", true)).setup().get();
		ListView list = screen.findViewById(R.id.lv_word_list);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("第1单元", text(screen, R.id.tv_title));

		// Switching the model shows the single-word view; next moves from the first word, abandon,
		// to the second, ability.
		click(screen, R.id.btn_change_model);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_single_example).getVisibility());
		click(screen, R.id.btn_next);
		assertEquals("ability", text(screen, R.id.tv_word));
		assertEquals("/əˈbɪləti/", text(screen, R.id.tv_soundmark));
		assertEquals("n. 能力；才能", text(screen, R.id.tv_mean));
		final ListView examples = screen.findViewById(R.id.lv_example);
		// The example list gets its adapter later, so the test waits for it before counting rows.
		Phone.await(() -> examples.getAdapter() != null);
		assertEquals(1, examples.getAdapter().getCount());
		click(screen, R.id.btn_pronounce);
		assertEquals(DataSource.toDataSource(FilePath.VOIVE + "ability.mp3"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		click(screen, R.id.btn_skip);
		assertEquals("取消", text(screen, R.id.btn_skip));
		// The skip list has one flag per word of the unit in list order. Worked: skipping ability,
		// the second word, gives 0, 1, 0, 0, 0, 0, 0, 0.
		assertEquals(Arrays.asList(0, 1, 0, 0, 0, 0, 0, 0), LocalDB.getSingleUnitSkipInfo(email, 1));

		click(screen, R.id.btn_change_model);
		// In list mode, row 1 is ability. Its detail intent carries skip "1" because it was just
		// skipped, and pressing skip there clears the flag back to all zeros.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("1", detail.getStringExtra("skip"));
		WordDetailAct word = Robolectric.buildActivity(WordDetailAct.class, detail).setup().get();
		assertEquals("ability", text(word, R.id.tv_word));
		click(word, R.id.btn_skip);
		assertEquals("跳过", text(word, R.id.btn_skip));
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0), LocalDB.getSingleUnitSkipInfo(email, 1));

		click(screen, R.id.btn_go);
		Intent test = shadowOf(screen).getNextStartedActivity();
		assertEquals(UnitTest.class.getName(), test.getComponent().getClassName());
		assertEquals(8, test.getStringArrayListExtra("wordList").size());
		// Tag 1 marks a unit test, and all 8 words of the unit go along in wordList.
		assertEquals(1, test.getIntExtra("tag", 0));

		// An empty User.email is the signed-out case; the single-word view then hides the skip
		// button.
		User.email = "";
		LearnList guest = Robolectric.buildActivity(LearnList.class, new Intent().putExtra("unit", 2)).setup().get();
		click(guest, R.id.btn_change_model);
		click(guest, R.id.btn_next);
		assertEquals(View.GONE, guest.findViewById(R.id.btn_skip).getVisibility());
	}

	@Test
	public void unitTestTimesOutToTheDialogButNotWhileLeft() throws Exception {
		ActivityController<UnitTest> controller = unitTest(1, true).setup();
		UnitTest screen = controller.get();
		// 8 words give 32 questions, so the counter starts at 1/32.
		assertEquals("1/32", text(screen, R.id.tv_num));
		controller.pause();
		// Thirty seconds pass while paused without a dialog, yet twenty seconds after resuming are
		// enough for the time-up dialog. The countdown therefore does not run while the screen is
		// left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(ShadowDialog.getLatestDialog());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("时间到了！", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		// Continue closes the dialog and moves on to question 2. The next timeout's return button
		// finishes the screen.
		dialog.findViewById(R.id.btn_continue).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("2/32", text(screen, R.id.tv_num));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_return).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void passingTheNewestUnitOpensTheNextAndReportsIt() throws Exception {
		// Marking absorb as skipped takes its questions out of the test. Worked: 8 words × 4 = 32
		// questions, minus 4 for absorb, leaves the 28 that learnList holds.
		LocalDB.skipTest("absorb", email, 1);
		TestOver over = finishTest(startUnitTest(1, true), 0, TestOver.class);
		assertEquals("矮油，你太棒了！\n正确率 100%\n下一关的大门已经为你打开", text(over, R.id.tv_title_alert));
		assertEquals(28, UnitTestData.learnList.size());
		assertEquals(2, DBWord.getUnit(context, email));
		// The stored progress rises to unit 2, and the last statistics slot (index 29) gets 7,
		// which equals 28 questions at four per word.
		assertEquals(Integer.valueOf(7), DBWord.getStisticsNumList(context, email).get(29));
		final ParameterRequest request = new ParameterRequest(context);
		// The new progress reaches the server in the background, so the test polls until the
		// server reports unit 2.
		Phone.await(() -> "2".equals(request.getLearnProgress(email, "1").getInfo()));
		assertEquals("2", request.getLearnProgress(email, "1").getInfo());

		click(over, R.id.btn_review);
		ReviewTestResult review = Robolectric.buildActivity(ReviewTestResult.class,
				shadowOf(over).getNextStartedActivity()).setup().get();
		ListView rows = review.findViewById(R.id.lv_review);
		assertEquals(28, rows.getAdapter().getCount());
		// (?s) lets the dot span newlines. The \1 back-reference requires the given answer to
		// equal the correct one, which holds when every answer was right.
		assertTrue(rows.getAdapter().getItem(0).toString().matches("(?s)1\\. .*\n正确答案：(.*)\n你的答案：\\1"));
	}

	@Test
	public void failingOrGuestPassingOpensNothing() throws Exception {
		// 32 wrong answers out of 32 give 0%, so the stored unit stays 1. The unit's words get
		// difficulty "4" in the background, so the test waits on one word and then checks another.
		TestOver over = finishTest(startUnitTest(1, true), 32, TestOver.class);
		assertTrue(text(over, R.id.tv_title_alert).startsWith("呐你，发挥失常了？\n正确率 0%"));
		assertEquals(1, DBWord.getUnit(context, email));
		Phone.await(() -> "4".equals(difficulty("accompany")));
		assertEquals("4", difficulty("abandon"));

		// Signed out, even a full pass only shows a login hint. Progress for the empty address
		// stays 1 and its last statistics slot stays 0.
		User.email = "";
		over = finishTest(startUnitTest(1, true), 0, TestOver.class);
		assertTrue(text(over, R.id.tv_title_alert).contains("请先登录"));
		assertEquals(1, DBWord.getLearnProgress(context, ""));
		assertEquals(Integer.valueOf(0), DBWord.getStisticsNumList(context, "").get(29));
	}

	@Test
	public void siegeAndSpotCheckShowTheirResults() throws Exception {
		List<String> words = Arrays.asList("adapt", "adequate", "adjust", "admire", "advance", "advantage");
		// Six unit-2 words are given difficulty 2.0 first. A siege (tag 2) answered fully right
		// then lowers adapt to "1".
		LocalDB.updateDifficulty(words, email, 2.0, 0);
		Intent siege = new Intent().putExtra("tag", 2).putStringArrayListExtra("wordList", new ArrayList<String>(words));
		DiffOver diff = finishTest(Robolectric.buildActivity(UnitTest.class, siege).setup().get(), 0, DiffOver.class);
		assertEquals("这一回你是勇士呢，还是壮士？点击回顾可查看攻城战绩", text(diff, R.id.tv_title_alert));
		assertEquals("1", difficulty("adapt"));

		Intent check = new Intent().putExtra("tag", 3).putStringArrayListExtra("wordList", new ArrayList<String>(words));
		// A spot check (tag 3) of 6 words has 24 questions, so 24 wrong answers give the 0% in the
		// message.
		AlreadySelectOver over = finishTest(Robolectric.buildActivity(UnitTest.class, check).setup().get(), 24, AlreadySelectOver.class);
		assertEquals("亲，你本次复习正确率0%。常来抽查已学习的单词，有利于抵抗遗忘哦~", text(over, R.id.tv_title_alert));
	}

	@Test
	public void siegeDrawsWordsOfTheChosenDifficulty() throws Exception {
		// Failing every question of unit 1 puts its 8 words at difficulty 4, which the C level
		// then counts.
		finishTest(startUnitTest(1, true), 32, TestOver.class);
		Phone.await(() -> "4".equals(difficulty("accompany")));
		DifficultiesSiege screen = Robolectric.buildActivity(DifficultiesSiege.class).setup().get();
		// The first wheel starts at A, which holds no words, so start is refused with a toast.
		assertEquals("亲，难度  A 说明你做题错误率低于10%，该范围共 0 个单词", text(screen, R.id.tv_diff));
		click(screen, R.id.btn_start);
		assertEquals("当前难度的单词数过少，请重新选择难度。", ShadowToast.getTextOfLatestToast());
		// Moving two rows reaches C with the 8 failed words. One row on the second wheel asks for
		// 12, more than 8, and is refused. Moving back gives a draw of 6.
		drag(screen.findViewById(R.id.wheelview1), 2);
		assertEquals("亲，难度  C 说明你做题错误率低于40%，该范围共 8 个单词", text(screen, R.id.tv_diff));
		drag(screen.findViewById(R.id.wheelview2), 1);
		assertEquals("我们将从难度  C 中抽取 12 个单词供你复习。我们会根据你的答题情况调整难度。", text(screen, R.id.tv_time));
		click(screen, R.id.btn_start);
		assertEquals("当前单词数不够，请重新选择时间。", ShadowToast.getTextOfLatestToast());
		drag(screen.findViewById(R.id.wheelview2), -1);
		click(screen, R.id.btn_start);
		Intent test = shadowOf(screen).getNextStartedActivity();
		assertEquals(2, test.getIntExtra("tag", 0));
		assertEquals(6, test.getStringArrayListExtra("wordList").size());
	}

	@Test
	public void spotCheckDrawsWordsOfTheCheckedUnits() {
		DBWord.updateLearnProgress(context, email, 3);
		// map is static and keeps checked units between screens, so it is cleared before this
		// screen reads it.
		AlreadySelect.map.clear();
		AlreadySelect screen = Robolectric.buildActivity(AlreadySelect.class).setup().get();
		ListView units = screen.findViewById(R.id.listview);
		assertEquals(3, units.getAdapter().getCount());
		click(screen, R.id.btn_begin);
		assertEquals("请选择要抽查的单元", ShadowToast.getTextOfLatestToast());
		((CheckBox) units.getAdapter().getView(1, null, units)).setChecked(true);
		assertEquals("[2]", AlreadySelect.map.keySet().toString());
		// One row down on the time wheel asks for more words than unit 2's eight and is refused.
		// Back at the first row the draw is 6 words, all from unit 2, and the screen finishes.
		drag(screen.findViewById(R.id.wv_time), 1);
		click(screen, R.id.btn_begin);
		assertEquals("您词汇量不够哦，努力学习吧。", ShadowToast.getTextOfLatestToast());
		drag(screen.findViewById(R.id.wv_time), -1);
		click(screen, R.id.btn_begin);
		Intent test = shadowOf(screen).getNextStartedActivity();
		assertEquals(3, test.getIntExtra("tag", 0));
		List<String> unit2 = Arrays.asList("accomplish", "accurate", "achieve", "acquire", "adapt", "adequate", "adjust", "admire");
		assertEquals(6, test.getStringArrayListExtra("wordList").size());
		assertTrue(unit2.containsAll(test.getStringArrayListExtra("wordList")));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void statisticsChartsTheRunningTotal() {
		// Recording 7 for today fills the last chart slot. The slot before stays 0, the Y axis's
		// second label is 10, and there are 7 X labels.
		DBWord.LearnStatistics(context, email, "7", 0);
		Statistics screen = Robolectric.buildActivity(Statistics.class).setup().get();
		ChartView chart = (ChartView) ((ViewGroup) screen.findViewById(R.id.layout_statistics)).getChildAt(0);
		assertEquals("0", chart.Data[28]);
		assertEquals("7", chart.Data[29]);
		assertEquals("10", chart.YLabel[1]);
		assertEquals(7, chart.XLabel.length);
	}

	/**
	 * Drags a wheel by `items` rows, taking one row as 36 dp. Worked: at density 1 and items 2,
	 * the finger goes from y 500 to 428, an upward drag toward later items. A negative count drags
	 * the other way.
	 */
	private static void drag(WheelView wheel, int items) {
		float y = 500 - items * 36 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
	}

	private String difficulty(String word) {
		// Reads the stored difficulty of one word for this test's account, with both values passed
		// as query arguments.
		return WordDb.query("SELECT w_difficulty FROM WordUserInfo WHERE w_word=? AND u_email=?", word, email);
	}

	private UnitTest startUnitTest(int unit, boolean isOpen) {
		return unitTest(unit, isOpen).setup().get();
	}

	/**
	 * Returns the controller before setup so a caller can drive the lifecycle itself, as the
	 * timeout test does with pause and resume.
	 */
	private ActivityController<UnitTest> unitTest(int unit, boolean isOpen) {
		UnitTestData.unit = unit;
		ArrayList<String> words = new ArrayList<String>();
		ArrayList<String> meanList = new ArrayList<String>();
		// The words and meanings go in two lists built in the same order, so index i of one
		// matches index i of the other.
		for (Word w : DBWord.getWordList("")) {
			words.add(w.getW_word());
			meanList.add(w.getW_mean());
		}
		Intent intent = new Intent().putExtra("tag", 1).putExtra("unit", unit).putExtra("isOpen", isOpen)
				.putStringArrayListExtra("wordList", words).putStringArrayListExtra("meanList", meanList);
		return Robolectric.buildActivity(UnitTest.class, intent);
	}

	/** Answers every question, the first wrongCount of them wrongly, and opens the result screen it starts. */
	private <T extends Activity> T finishTest(UnitTest screen, int wrongCount, Class<T> result) throws Exception {
		// Each pass answers the question on screen; the loop ends when the test screen finishes
		// itself after the last answer.
		for (int answered = 0; !screen.isFinishing(); answered++) {
			boolean wrong = answered < wrongCount;
			// A visible llayout_model means a four-button question; otherwise it is a spelling
			// question built from letter tiles.
			if (screen.findViewById(R.id.llayout_model).getVisibility() == View.VISIBLE) {
				String shown = text(screen, R.id.tv_show);
				// The prompt may be a word, whose answer is its meaning, or a meaning, whose
				// answer is found through wordOf.
				String right = means.containsKey(shown) ? means.get(shown) : wordOf(shown);
				for (int id : new int[] { R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD }) {
					// The `!= wrong` test makes one loop serve both cases: the first button
					// showing the right answer is clicked when answering right, and the first one
					// not showing it when answering wrong.
					if (right.equals(text(screen, id)) != wrong) {
						click(screen, id);
						break;
					}
				}
			} else {
				String word = wordOf(text(screen, R.id.tv_mean));
				ViewGroup tiles = screen.findViewById(R.id.v_fly);
				// A wrong answer taps no tiles at all; an "x" is typed instead so the answer is
				// non-empty and not the word.
				for (char letter : (wrong ? "" : word).toCharArray()) {
					tap(tiles, String.valueOf(letter));
				}
				// This confirms the taps spelled the whole word before done is pressed.
				assertEquals(wrong ? "" : word, text(screen, R.id.et_word));
				if (wrong) {
					((TextView) screen.findViewById(R.id.et_word)).setText("x");
				}
				click(screen, R.id.btn_done);
			}
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		final T over = Robolectric.buildActivity(result, next).setup().get();
		// The result screen fills its title later, so the wait keeps callers from reading an empty
		// title.
		Phone.await(() -> !"".equals(text(over, R.id.tv_title_alert)));
		return over;
	}

	/**
	 * Reverse lookup over the map. If two words shared a meaning, the one returned would depend on
	 * HashMap order. No match fails the test.
	 */
	private String wordOf(String mean) {
		for (Map.Entry<String, String> e : means.entrySet()) {
			if (e.getValue().equals(mean)) {
				return e.getKey();
			}
		}
		throw new AssertionError("no word means " + mean);
	}

	/**
	 * Clicks the first visible tile, in row order, whose text is the letter. Tiles that are not
	 * visible are passed over, and no match fails the test.
	 */
	private static void tap(ViewGroup tiles, String letter) {
		for (int r = 0; r < tiles.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) tiles.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView tile = (TextView) row.getChildAt(i);
				if (tile.getVisibility() == View.VISIBLE && letter.equals(tile.getText().toString())) {
					tile.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no tile " + letter);
	}
}
