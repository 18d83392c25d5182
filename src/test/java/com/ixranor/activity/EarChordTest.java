/*
 * Robolectric tests for the EarChord screen: chord dictation on the keyboard, naming a chord among
 * four options, choosing the played progression among two to four options, and a sweep over the
 * whole chord library. Each test first calls open, which fills a, q and sounds; questions are read
 * from the RandomQuestion instance for the activity and compared with the tones ShadowSoundPool
 * recorded. click and ok idle the looper for 300 ms after each press so posted work finishes
 * before the asserts.
 */
package com.ixranor.activity;

import static com.ixranor.activity.EarSingleTest.press;
import static com.ixranor.activity.EarSingleTest.toneOf;
import static com.ixranor.activity.LaunchActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrorel.Control.RandomQuestion;
import com.zenrorel.model.ChordModel;
import com.zenrorel.model.ConnModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class EarChordTest {
	/**
	 * Set by open; every test must call it before using a, q or sounds.
	 */
	private EarChord a;
	private RandomQuestion q;
	private ShadowSoundPool sounds;

	private void open() throws Exception {
		a = EarSingleTest.open(EarChord.class, R.id.ImageButton_ear_chord);
		q = RandomQuestion.getInstance(a);
		sounds = EarSingleTest.sounds();
	}

	private void click(int id) {
		// Idling after the click lets posted UI and sound work run before the caller asserts.
		a.findViewById(id).performClick();
		idle(300);
	}

	/** Opens the tab's settings dialog and sets the boxes named to `on` (radio buttons: true only). */
	private Dialog settings(boolean on, String... boxes) {
		click(R.id.earchord_setting);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Labels must match the dialog text exactly, or the lookup finds no box.
		for (String b : boxes)
			((CompoundButton) LaunchActivityTest.findByText(d.getWindow().getDecorView(), b)).setChecked(on);
		return d;
	}

	private void ok(Dialog d) {
		d.findViewById(R.id.chord_setting_ok).performClick();
		idle(300);
	}

	/** Plays the current question with the button and returns the tones that sounded. */
	private HashSet<Integer> played(int button) throws Exception {
		// Clearing first makes only the tones from this play count.
		sounds.clearPlayed();
		a.findViewById(button).performClick();
		Thread.sleep(300);
		idle(100);
		HashSet<Integer> tones = new HashSet<Integer>();
		// Scans 48 to 83, the range the library sweep asserts for every chord note, so any chord's
		// tones are caught.
		for (int n = 48; n <= 83; n++)
			if (sounds.wasResourcePlayed(toneOf(n)))
				tones.add(n);
		return tones;
	}

	private static HashSet<Integer> notes(ChordModel c) {
		// A set, so the order of the notes does not matter when comparing with the tones heard.
		HashSet<Integer> s = new HashSet<Integer>();
		for (byte b : c.getResults())
			s.add((int) b);
		return s;
	}

	private static boolean codeIn(ChordModel c, Integer... codes) {
		// True when either the down or the up change ID is one of the codes.
		return Arrays.asList(codes).contains(c.getChangeDownID()) || Arrays.asList(codes).contains(c.getChangeUpID());
	}

	@Test
	public void dictationTakesAnswersAndSettings() throws Exception {
		open();
		// In the default setup the first question is a major triad whose up change ID is -1.
		ChordModel c = q.getLib_result().get(0);
		assertEquals("大三和弦", c.getName());
		assertEquals(-1, c.getChangeUpID());
		click(R.id.earchord_submit);
		assertEquals("请先作答,再提交", LaunchActivityTest.latestToast());
		// Only two of the chord's notes, so this submit must sound the error cue.
		press(a, R.id.earchord_musickeyboard, c.getResults().get(0));
		press(a, R.id.earchord_musickeyboard, c.getResults().get(1));
		sounds.clearPlayed();
		click(R.id.earchord_submit);
		assertTrue(sounds.wasResourcePlayed(R.raw.error));
		// Clears the pressed keys so the full chord is entered from scratch.
		click(R.id.earchord_clear);
		for (byte n : c.getResults())
			press(a, R.id.earchord_musickeyboard, n);
		click(R.id.earchord_submit);
		assertTrue(sounds.wasResourcePlayed(R.raw.right));
		LaunchActivityTest.screenshot(a, new File("target/earchord_dictation.png"));
		click(R.id.earchord_result);
		// Showing the result also disables submit for this question.
		assertTrue(a.getmView().isShowResultFlag());
		assertFalse(a.ib_submit.isEnabled());
		click(R.id.earchord_reftone);
		assertTrue(sounds.wasResourcePlayed(R.raw.reference_tone));
		// The mixed play sounds exactly the chord's notes and locks the view; pressing mixed again
		// unlocks it.
		assertEquals(notes(c), played(R.id.earchord_play_mixed));
		assertTrue(a.getmView().isViewLocked());
		click(R.id.earchord_play_mixed);
		assertFalse(a.getmView().isViewLocked());
		// Next toasts the update and enables submit again.
		click(R.id.earchord_next);
		assertEquals("题目已更新", LaunchActivityTest.latestToast());
		assertTrue(a.ib_submit.isEnabled());

		// three chords, sevenths of two names, no accidental or one sharp
		Dialog d = settings(true, "3", "大七和弦", "小七和弦", "1个升号");
		assertTrue(a.isDialogOpen_dictation);
		((CompoundButton) LaunchActivityTest.findByText(d.getWindow().getDecorView(), "大三和弦")).setChecked(false);
		ok(d);
		assertFalse(d.isShowing() || a.isDialogOpen_dictation);
		// The accepted choice sets three questions, each a major or minor seventh of type 4 with
		// change code -1 or 0.
		assertEquals(3, a.dictationCount);
		assertEquals(3, q.getLib_result().size());
		for (ChordModel m : q.getLib_result())
			assertTrue(m.getName().matches("[大小]七和弦") && codeIn(m, -1, 0) && m.getType() == 4);
		assertEquals(3, a.getmView().getQuestionCount());
		LaunchActivityTest.screenshot(a, new File("target/earchord_dictation3.png"));

		// reopened with those choices; a choice the data cannot fill is refused
		d = settings(false, "大七和弦", "小七和弦", "无变化音", "1个升号");
		// The reopened dialog restores the accepted count of 3.
		assertTrue(((CompoundButton) LaunchActivityTest.findByText(d.getWindow().getDecorView(), "3")).isChecked());
		ok(d);
		// With the two sevenths and both accidental choices cleared, three questions cannot be
		// drawn, so the dialog stays open and toasts.
		assertTrue(d.isShowing());
		assertTrue(LaunchActivityTest.latestToast().startsWith("所选和弦与变化音出不了3个"));
		((CompoundButton) LaunchActivityTest.findByText(d.getWindow().getDecorView(), "减七和弦")).setChecked(true);
		((CompoundButton) LaunchActivityTest.findByText(d.getWindow().getDecorView(), "无变化音")).setChecked(true);
		ok(d); // no natural diminished seventh exists
		assertTrue(d.isShowing());
		// Cancel closes without applying, so RandomQuestion keeps the choices accepted earlier.
		d.findViewById(R.id.chord_setting_cancel).performClick();
		assertFalse(a.isDialogOpen_dictation);
		assertEquals(Arrays.asList("大七和弦", "小七和弦"), q.getList7Type());
		assertEquals(Arrays.asList(-1, 0), q.getListTonality());
	}

	@Test
	public void qualityJudgesTheChordPlayed() throws Exception {
		open();
		// Switches to the quality tab, whose four options start with the default chord names.
		click(R.id.earchord_ib_property);
		TextView[] options = { a.findViewById(R.id.earchord_tab2_choice_A), a.findViewById(R.id.earchord_tab2_choice_B),
				a.findViewById(R.id.earchord_tab2_choice_C), a.findViewById(R.id.earchord_tab2_choice_D) };
		HashSet<String> names = new HashSet<String>();
		for (TextView o : options)
			names.add(o.getText().toString());
		assertEquals(new HashSet<String>(Arrays.asList("大三和弦", "大六和弦", "大四六和弦", "小三和弦")), names);
		HashSet<Integer> heard = played(R.id.earchord_play_mixed);
		int right = -1;
		// The right option is the one whose chord notes equal the heard set.
		for (int i = 0; i < 4; i++)
			if (notes(q.getLib_result().get(i)).equals(heard))
				right = i;
		assertNotEquals(-1, right);
		assertEquals(1, played(R.id.earchord_play_sperated).size()); // one note a second
		click(R.id.earchord_play_sperated);
		sounds.clearPlayed();
		// (right + 1) % 4 is always another option; e.g. right 3 picks option 0.
		options[(right + 1) % 4].performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.error));
		// A wrong pick colours itself as an error, colours the right option, shows the reference
		// result and locks the options.
		assertEquals(a.getResources().getColor(R.color.color_option_error), options[(right + 1) % 4].getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.color_option_right), options[right].getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.earchord_property_refResult).getVisibility());
		assertFalse(options[right].isClickable());
		idle(100);
		LaunchActivityTest.screenshot(a, new File("target/earchord_quality.png"));
		click(R.id.earchord_next);
		assertTrue(options[0].isClickable());

		// Clearing three of the four defaults leaves fewer than four names, which the dialog
		// refuses.
		Dialog d = settings(false, "大三和弦", "大六和弦", "大四六和弦");
		ok(d);
		assertTrue(d.isShowing());
		assertEquals("请至少选择四种和弦", LaunchActivityTest.latestToast());
		// Adding three names makes four again; the options then show exactly 小三和弦 and the three
		// added.
		for (String n : new String[] { "大小七和弦", "减七和弦", "小大二和弦" })
			((CompoundButton) LaunchActivityTest.findByText(d.getWindow().getDecorView(), n)).setChecked(true);
		ok(d);
		assertFalse(d.isShowing() || a.isDialogOpen_property);
		names.clear();
		for (TextView o : options)
			names.add(o.getText().toString());
		assertEquals(new HashSet<String>(Arrays.asList("小三和弦", "大小七和弦", "减七和弦", "小大二和弦")), names);
	}

	/** The option drawn for the played progression: its items are the connIDs of lib_result. */
	private int rightOption() {
		// Finds the option whose items, joined as ",a,b,c", equal the played chords' connIDs in
		// the same order.
		ArrayList<ConnModel> list = q.getChordConnList();
		for (int i = 0; i < list.size(); i++) {
			ConnModel m = list.get(i);
			String ids = "";
			// conn3 options hold the IDs directly; conn37 entries carry the ID after their first
			// two characters.
			for (int j = 0; j < m.getNum(); j++)
				ids += "," + ("conn3".equals(m.getName()) ? m.getConn3Chord().get(j) : m.getConn37Chord().get(j).substring(2));
			String played = "";
			for (ChordModel c : q.getLib_result())
				played += "," + c.getConnID();
			if (ids.equals(played))
				return i;
		}
		// -1 when no option matches, which the connection test fails on.
		return -1;
	}

	private static int border(TextView option) {
		// Expects a BitmapDrawable background; the pixel three in from the left edge at mid height
		// is its border colour.
		Bitmap b = ((BitmapDrawable) option.getBackground()).getBitmap();
		return b.getPixel(3, b.getHeight() / 2);
	}

	@Test
	public void connectionJudgesThePickedProgression() throws Exception {
		open();
		click(R.id.earchord_ib_conn);
		// Opening the tab shows child 2, the two-option layout; children 2 to 4 match the option
		// count.
		assertEquals(2, ((android.widget.ViewFlipper) a.findViewById(R.id.earchord_tabpanel)).getDisplayedChild());
		// Indexed by option count, so rows 0 and 1 are empty and ids[mode] needs no offset.
		int[][] ids = { {}, {}, { R.id.earchord_tab3_2choice_A, R.id.earchord_tab3_2choice_B },
				{ R.id.earchord_tab3_3choice_A, R.id.earchord_tab3_3choice_B, R.id.earchord_tab3_3choice_C },
				{ R.id.earchord_tab3_4choice_A, R.id.earchord_tab3_4choice_B, R.id.earchord_tab3_4choice_C, R.id.earchord_tab3_4choice_D } };
		String[] modes = { "", "", "二选一", "三选一", "四选一" };
		// Becomes true once any option drawn over all rounds is a conn37 progression.
		boolean sevenths = false;
		for (int mode = 2; mode <= 4; mode++) {
			// Only the four-option pass allows sevenths; the two- and three-option passes use
			// triads alone.
			Dialog d = settings(true, modes[mode], mode == 4 ? "三和弦与七和弦" : "三和弦");
			ok(d);
			assertFalse(d.isShowing() || a.isDialogOpen_conn);
			for (int round = 0; round < 8; round++) {
				assertEquals(mode, ((android.widget.ViewFlipper) a.findViewById(R.id.earchord_tabpanel)).getDisplayedChild());
				// Each round draws as many options as the mode and a progression of three chords.
				assertEquals(mode, q.getChordConnList().size());
				int right = rightOption();
				assertNotEquals(-1, right);
				assertEquals(3, q.getLib_result().size());
				for (ConnModel m : q.getChordConnList()) {
					sevenths |= "conn37".equals(m.getName());
					assertTrue(mode == 4 || "conn3".equals(m.getName()));
				}
				// The mixed play sounds the first chord of the progression; the next click stops
				// it.
				assertEquals(notes(q.getLib_result().get(0)), played(R.id.earchord_play_mixed));
				click(R.id.earchord_play_mixed);
				sounds.clearPlayed();
				// Picks cycle through the positions, e.g. with three options 0, 1, 2, 0, 1, 2, 0,
				// 1 over the eight rounds.
				int pick = round % mode;
				TextView picked = a.findViewById(ids[mode][pick]);
				picked.performClick();
				// The cue and border follow the pick; the right option is green either way and the
				// picked one is locked.
				assertTrue(sounds.wasResourcePlayed(pick == right ? R.raw.right : R.raw.error));
				assertEquals(pick == right ? Color.GREEN : Color.RED, border(picked));
				assertEquals(Color.GREEN, border((TextView) a.findViewById(ids[mode][right])));
				assertFalse(picked.isClickable());
				idle(100);
				if (round == 0)
					LaunchActivityTest.screenshot(a, new File("target/earchord_conn" + mode + ".png"));
				click(R.id.earchord_next);
			}
		}
		// At least one conn37 option must have appeared in the four-option rounds.
		assertTrue(sevenths);
	}

	@Test
	public void dataFillsEveryChoiceAndSeventhsKeepFourNotes() throws Exception {
		open();
		ArrayList<ChordModel> all = q.getLib_mixchord();
		assertEquals(336 + 727, all.size());
		// The settings dialog is opened unchanged only to read its labels; dismissing it also
		// clears the dialog-open flag.
		Dialog d = settings(false);
		ArrayList<String> offered = new ArrayList<String>();
		collectBoxes(d.getWindow().getDecorView(), offered);
		d.dismiss();
		assertFalse(a.isDialogOpen_dictation);
		for (ChordModel c : all) {
			// Names ending in 七和弦, 五六和弦, 三四和弦 or 二和弦 must be type 4, every other name type 3.
			assertEquals(c.getName().endsWith("七和弦") || c.getName().endsWith("五六和弦") || c.getName().endsWith("三四和弦")
					|| c.getName().endsWith("二和弦") ? 4 : 3, c.getType());
			assertTrue(offered.contains(c.getName()));
			// Every chord note must lie in 48 to 83, the range played scans.
			for (byte n : c.getResults())
				assertTrue(n >= 48 && n <= 83);
		}
		for (String name : offered) { // each name fills the largest count with all accidentals ticked
			// Labels not ending in 和弦, such as counts and accidentals, are skipped.
			if (!name.endsWith("和弦"))
				continue;
			int n = 0;
			for (ChordModel c : all)
				n += name.equals(c.getName()) ? 1 : 0;
			// Each chord name needs at least eight library entries; the name is the failure
			// message.
			assertTrue(name, n >= 8);
		}
		// mode 5 (connection reference) draws all four notes of a seventh
		ChordModel seventh = null;
		for (ChordModel c : all)
			if (c.getType() == 4 && c.getConnID() == 1)
				seventh = c;
		// Copies the seventh's first three temps and flags to build a three-note chord from the
		// same notes.
		ArrayList<Byte> t = new ArrayList<Byte>(seventh.getTemps().subList(0, 3)), f = new ArrayList<Byte>(seventh.getFlags().subList(0, 3));
		ChordModel triad = new ChordModel("", 3, f, t, t, 0);
		// Drawing in mode 5 must differ between the seventh and its three-note copy, which shows
		// the fourth note is drawn.
		Bitmap four = a.getmView().paintReferenceBitmap(5, 0, 0, null, null, new ArrayList<ChordModel>(Arrays.asList(seventh)), 115);
		Bitmap three = a.getmView().paintReferenceBitmap(5, 0, 0, null, null, new ArrayList<ChordModel>(Arrays.asList(triad)), 115);
		assertFalse(four.sameAs(three));
	}

	/**
	 * Walks the view tree depth first and adds each CompoundButton's label in layout order.
	 */
	private static void collectBoxes(View v, ArrayList<String> out) {
		if (v instanceof CompoundButton)
			out.add(((CompoundButton) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectBoxes(((ViewGroup) v).getChildAt(i), out);
	}
}
