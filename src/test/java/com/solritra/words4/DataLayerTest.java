/*
 * Checks the word database layer under Robolectric against a fixture that WordDb.load prepares
 * before each test, with the current unit reset to 1. The tests cover XML word import, unit
 * unlocking and learning progress, word lists chosen by UnitTestData.unit, random picks, daily
 * statistics, LocalDB's skip flags, difficulty, completion records and examples, and quiz
 * generation. The expected numbers come from that fixture: four units of eight words each, with
 * absorb as the third word of unit 1.
 */
package com.solritra.words4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.dao.Breach;
import com.solritra.words4.dao.LearnItem;
import com.solritra.words4.dao.Unit;
import com.solritra.words4.dao.Word;
import com.solritra.words4.db.AddInitData;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.util.FilePath;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private static final String EMAIL = "li@example.com";
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The assertions below assume this leaves the fixture words and no per-user rows, for
		// example no unsent completion records.
		WordDb.load();
		// UnitTestData.unit is static and some tests change it, so it is reset here to keep the
		// tests independent of their order.
		UnitTestData.unit = 1;
	}

	@Test
	public void wordXmlImportStoresEachWordOnce() throws Exception {
		new File(FilePath.DOWAN).mkdirs();
		// This writes two entries, one full and one with only an id and a word. The &amp; in the
		// meaning must come back as a plain &.
		Files.write(new File(FilePath.DOWAN + "word.xml").toPath(), ("<NewDataSet><ds><w_id>100</w_id>"
				+ "<w_word>budget</w_word><w_soundmark>/ˈbʌdʒɪt/</w_soundmark><w_mean>n. 预算 &amp; 开支</w_mean>"
				+ "<w_vocabulary>CET4</w_vocabulary><w_difficulty>1</w_difficulty></ds>"
				+ "<ds><w_id>101</w_id><w_word>cabbage</w_word></ds></NewDataSet>").getBytes("UTF-8"));
		assertTrue(AddInitData.addWord());
		// Importing a second time must not add rows again.
		AddInitData.addWord();
		assertEquals("budget", WordDb.query("SELECT w_word FROM WORD WHERE w_id='100'"));
		assertEquals("n. 预算 & 开支", WordDb.query("SELECT w_mean FROM WORD WHERE w_id='100'"));
		assertEquals("CET4", WordDb.query("SELECT w_vocabulary FROM WORD WHERE w_id='100'"));
		// 34 is the fixture's 32 words plus budget and cabbage, still 34 after the repeated
		// import.
		assertEquals("34", WordDb.query("SELECT COUNT(*) FROM WORD"));
		new File(FilePath.DOWAN + "word.xml").delete();
		// With word.xml gone, the import reports false.
		assertFalse(AddInitData.addWord());
	}

	@Test
	public void unitsOpenUpToTheUsersUnitAndProgressNeverGoesDown() {
		// An empty email and a user with no stored progress both see only the first of the four
		// units open.
		assertEquals(Arrays.asList(true, false, false, false), opened(""));
		assertEquals(Arrays.asList(true, false, false, false), opened(EMAIL));
		DBWord.updateLearnProgress(context, EMAIL, 3);
		assertEquals(Arrays.asList(true, true, true, false), opened(EMAIL));
		// A lower progress value is ignored, so unit and progress stay at 3.
		DBWord.updateLearnProgress(context, EMAIL, 2);
		assertEquals(3, DBWord.getUnit(context, EMAIL));
		assertEquals(3, DBWord.getLearnProgress(context, EMAIL));
		// A user with no stored progress starts at unit 1.
		assertEquals(1, DBWord.getUnit(context, "other@example.com"));
	}

	private List<Boolean> opened(String email) {
		List<Boolean> list = new ArrayList<Boolean>();
		for (Unit unit : DBWord.getUnitList(context, email)) {
			// Every unit reports 8 words as a string.
			assertEquals("8", unit.getUnitNum());
			list.add(unit.isOpen());
		}
		return list;
	}

	@Test
	public void wordListFollowsUnitTestDataUnit() {
		UnitTestData.unit = 2;
		// The unit comes from UnitTestData.unit = 2, not from the "1" argument, so the first word
		// is accomplish.
		List<Word> words = DBWord.getWordList("1");
		assertEquals(8, words.size());
		assertEquals("accomplish", words.get(0).getW_word());
		assertEquals("/əˈkʌmplɪʃ/", words.get(0).getW_soundmark());
		// w_example holds a number rather than sentence text.
		assertEquals("9", words.get(0).getW_example());
		List<String> means = DBWord.getMeanList(Arrays.asList("accomplish", "approve", "nonexistent"));
		// A word not in the database gets "" at its own position, so the list stays aligned with
		// the input.
		assertEquals(Arrays.asList("v. 完成；实现", "v. 赞成；批准", ""), means);
	}

	@Test
	public void randomWordsComeFromTheChosenUnits() {
		List<Integer> units = Arrays.asList(1, 3);
		// 16 is two units × 8 words.
		assertEquals(16, DBWord.getMoreUnitNumber(units));
		// Twenty picks from 16 distinct words means at least four repeats, so this checks only
		// membership, not uniqueness.
		List<String> words = DBWord.getRandomCount(units, 20);
		assertEquals(20, words.size());
		UnitTestData.unit = 1;
		List<String> allowed = names(DBWord.getWordList(""));
		UnitTestData.unit = 3;
		allowed.addAll(names(DBWord.getWordList("")));
		assertTrue(allowed.containsAll(words));
	}

	private List<String> names(List<Word> words) {
		List<String> list = new ArrayList<String>();
		for (Word w : words) {
			list.add(w.getW_word());
		}
		return list;
	}

	@Test
	public void learnStatisticsAddUpTodayAndFillThirtyDays() {
		// Counts of 3 and 2 on the same day add up to 5 in the last, today's, slot, after 29
		// zeros.
		DBWord.LearnStatistics(context, EMAIL, "3", 0);
		DBWord.LearnStatistics(context, EMAIL, "2", 0);
		List<Integer> expected = new ArrayList<Integer>(Collections.nCopies(29, 0));
		expected.add(5);
		assertEquals(expected, DBWord.getStisticsNumList(context, EMAIL));
		// Another user gets all 30 slots filled with 0, not an empty list.
		assertEquals(Collections.nCopies(30, 0), DBWord.getStisticsNumList(context, "other@example.com"));
		new File(FilePath.DB).delete();
		// The totals survive deleting FilePath.DB, so the statistics live outside the word
		// database file.
		assertEquals(expected, DBWord.getStisticsNumList(context, EMAIL));
	}

	@Test
	public void skipFlagsFollowUnitOrderPerUser() {
		LocalDB.skipTest("absorb", EMAIL, 1);
		LocalDB.skipTest("accompany", EMAIL, 1);
		// Setting the flag back to 0 must update the existing row rather than add a second one.
		LocalDB.skipTest("accompany", EMAIL, 0);
		assertEquals(Arrays.asList(0, 0, 1, 0, 0, 0, 0, 0), LocalDB.getSingleUnitSkipInfo(EMAIL, 1));
		// Flags are per user: another email sees eight zeros for the same unit.
		assertEquals(Collections.nCopies(8, 0), LocalDB.getSingleUnitSkipInfo("other@example.com", 1));
	}

	@Test
	public void difficultyRisesOnWrongAndFallsOnRight() {
		// abandon goes +1 +1 -0.25 = 1.75 and ability only +1 = 1. The first query filters by
		// email and the second does not, so ability must have a single row.
		LocalDB.updateDifficulty(Arrays.asList("abandon", "ability"), EMAIL, 1.0, 0);
		LocalDB.updateDifficulty(Arrays.asList("abandon"), EMAIL, 1.0, 0);
		LocalDB.updateDifficulty(Arrays.asList("abandon"), EMAIL, 0.25, 1);
		assertEquals("1.75", WordDb.query("SELECT w_difficulty FROM WordUserInfo WHERE w_word='abandon' AND u_email=?", EMAIL));
		assertEquals("1", WordDb.query("SELECT w_difficulty FROM WordUserInfo WHERE w_word='ability'"));
	}

	@Test
	public void unsubmittedBreachesAreListedUntilMarked() {
		// One record is sent and one is not, so only unit 3 should be listed. After it is marked,
		// the list is empty.
		LocalDB.doneUnit(EMAIL, 2, 1);
		LocalDB.doneUnit(EMAIL, 3, 0);
		List<Breach> list = LocalDB.getNoSubmitInfo(context, EMAIL);
		assertEquals(1, list.size());
		assertEquals("3", list.get(0).getV_unit());
		LocalDB.updateSingleSubmitStatus(list.get(0).getB_id());
		assertEquals(0, LocalDB.getNoSubmitInfo(context, EMAIL).size());
	}

	@Test
	public void examplesAreFoundByTheirIds() {
		// Example id "2" must exist in the fixture with this English text.
		assertEquals("She has the ability to explain things clearly.",
				LocalDB.getSingleWordExampleList(context, new String[] { "2" }).get(0).getEnglish());
	}

	@Test
	public void fourItemsForEachWordNotSkipped() {
		UnitTestData.unit = 1;
		List<String> words = names(DBWord.getWordList(""));
		List<String> means = DBWord.getMeanList(words);
		// The skip list marks absorb, the third word, so 7 words × 4 types give 28 items. Each
		// word's items run through types 1 to 4 in order.
		List<LearnItem> items = UnitTestData.getAllItemStudy(words, means, Arrays.asList(0, 0, 1, 0, 0, 0, 0, 0));
		assertEquals(28, items.size());
		for (int i = 0; i < items.size(); i++) {
			LearnItem item = items.get(i);
			assertEquals(i % 4 + 1, item.getType());
			assertTrue(!"absorb".equals(item.getWord()));
			if (item.getType() != 4) {
				List<String> options = Arrays.asList(item.getItemA(), item.getItemB(), item.getItemC(), item.getItemD());
				// Type 2 options are words and must include the word itself. Types 1 and 3 options
				// are meanings and must include the word's own meaning; all four options must be
				// distinct and come from the unit.
				String right = item.getType() == 2 ? item.getWord() : item.getMean();
				assertEquals(right, options.get(item.getRightItem() - 1));
				assertEquals(4, new java.util.HashSet<String>(options).size());
				assertTrue((item.getType() == 2 ? words : means).containsAll(options));
			}
		}
	}
}
