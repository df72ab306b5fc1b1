/*
 * Drives the font-making menu and the English, simple Korean, Korean and Japanese editors: name
 * validation, autosave and resuming of an unfinished font, and the final save that opens ViewFont.
 * Before each test the three font directories are reset to just the default template fonts and a
 * fresh menu is built. name() goes through makeFont(), which keeps the name dialog in dlg for
 * feedback() to read later. Editors are worked by synthetic finger strokes on the EditorTool
 * inside edit_Canvas and by button clicks, each followed by idling the looper; saved() checks
 * everything a finished save must leave behind.
 */
package draletra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import draletra.editor.data.C;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.DialogImage;
import draletra.editor.dialog.Dialog_getNewFontName;
import draletra.editor.module.EditorTool;
import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
	/**
	 * The application context shared by the helpers and the preferences they read.
	 */
	Context app = RuntimeEnvironment.getApplication();
	RF_flat_DraleTra menu;
	/**
	 * The dialog makeFont() last opened, read by feedback().
	 */
	AlertDialog dlg;

	// the default fonts as Splash copies them, nothing else
	@Before
	public void fonts() throws Exception {
		// Each directory is paired with the raw resource copied into it as that name plus ".rfb".
		String[][] dirs = {{C.FONT_DIR_KO, "rf_default_ko"}, {C.FONT_DIR_ENG, "rf_default_eng"}, {C.FONT_DIR_JA, "rf_default_ja"}};
		for (String[] d : dirs) {
			new File(d[0]).mkdirs();
			// Empties the directory first so fonts and autosaves left by earlier tests cannot set
			// off the continue question.
			for (File f : new File(d[0]).listFiles()) f.delete();
			Files.copy(app.getResources().openRawResource(app.getResources().getIdentifier(d[1], "raw", app.getPackageName())), new File(d[0], d[1] + ".rfb").toPath());
		}
		menu = Robolectric.buildActivity(RF_flat_DraleTra.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the dialog that was answered so the caller can still read its message.
	 */
	static AlertDialog answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		idle();
		return d;
	}

	AlertDialog makeFont() {
		menu.findViewById(R.id.btn_RF_makeRFB).performClick();
		return dlg = ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Returns null when the name is refused, because then no activity starts.
	 */
	Intent name(String name, int radio) {
		makeFont();
		((EditText) dlg.findViewById(R.id.editText)).setText(name);
		((RadioGroup) dlg.findViewById(R.id.radioGroup)).check(radio);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Reads the activity the menu started after the dialog closed.
		return shadowOf(menu).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static EditorTool canvas(Activity a) {
		return (EditorTool) ((ViewGroup) a.findViewById(R.id.edit_Canvas)).getChildAt(0);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	// a horizontal line drawn with the finger on the editor's canvas
	static void stroke(Activity a, int y) {
		EditorTool et = canvas(a);
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 20; x <= 200; x += 10)
			et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
	}

	/**
	 * One stroke per glyph, then next, so each call moves the editor forward by the given number
	 * of glyphs.
	 */
	static void write(Activity a, int glyphs) {
		for (int i = 0; i < glyphs; i++) {
			stroke(a, 60);
			click(a, R.id.btn_new_makefont_nextfont);
		}
	}

	/**
	 * Polls for up to 30 seconds, idling each round so a save finished on a worker thread can post
	 * its start; returns null on timeout.
	 */
	static Intent started(Activity a) throws Exception {
		Intent i = null;
		for (int n = 0; n < 600 && i == null; n++, Thread.sleep(50)) {
			idle();
			i = shadowOf(a).getNextStartedActivity();
		}
		return i;
	}

	static GlyphArray load(String path) {
		GlyphArray g = new GlyphArray();
		assertTrue(new GlyphInfoArray(RuntimeEnvironment.getApplication()).LoadFont(g, path));
		return g;
	}

	/**
	 * Height times four must be below width: bounds 190 wide and 10 tall give 40 < 190. An empty
	 * glyph never counts.
	 */
	static boolean flat(Glyph g) {
		Rect r = g.GetBounds();
		return g.size() > 0 && r.height() * 4 < r.width();
	}

	// the saved font: its language, the written glyphs, the previews, and ViewFont showing it
	static GlyphArray saved(Intent view, String path, int lang) {
		assertEquals(ViewFont.class.getName(), view.getComponent().getClassName());
		assertEquals(lang, view.getIntExtra("language", 0));
		assertEquals(path, view.getStringExtra("fontFilePath"));
		assertTrue(new File(F.getPreviewName(path)).exists() && new File(F.getDetailViewName(path)).exists());
		// The autosave must be gone once the font is saved for good.
		assertFalse(new File(path + "_tmp").exists());
		GlyphArray g = load(path);
		assertEquals(lang, g.langPack);
		ViewFont vf = open(ViewFont.class, view);
		// ViewFont, opened with the same intent, must list every glyph the file holds.
		assertEquals(g.size(), vf.glyphs.size());
		return g;
	}

	/**
	 * The live message under the name field, read from the dialog makeFont() kept.
	 */
	String feedback() {
		return ((TextView) dlg.findViewById(R.id.tvFeedback)).getText().toString();
	}

	String s(int id) {
		return app.getString(id);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
	}

	@Test
	public void nameIsRefusedOrOpensTheEditorOfTheChosenLanguage() throws Exception {
		// With my_font_ko.rfb present, an empty name, "my_font" and a name containing "rf_default"
		// are all refused, both under the field and by toast.
		new File(C.FONT_DIR_KO, "my_font_ko.rfb").createNewFile();
		for (String bad : new String[] {"", "my_font", "a_rf_default_b"}) {
			assertNull(name(bad, R.id.radioBtnEng));
			assertEquals(s(R.string.invalid_font_name), feedback());
			assertEquals(s(R.string.invalid_font_name), ShadowToast.getTextOfLatestToast());
		}
		// Radio buttons and editor classes pair up by index; every new font starts at making state
		// 0.
		int[] radios = {R.id.radioBtnEng, R.id.radioBtnKoSimple, R.id.radioBtnKo, R.id.radioBtnJa};
		Class<?>[] editors = {MakeEng.class, MakeSimple.class, MakeFont.class, MakeJa.class};
		for (int i = 0; i < 4; i++) {
			Intent in = name("myfont", radios[i]);
			assertEquals(s(R.string.valid_font_name), feedback());
			assertEquals(editors[i].getName(), in.getComponent().getClassName());
			assertEquals("myfont", in.getStringExtra("fontName"));
			assertEquals(0, in.getIntExtra("makingState", -1));
		}
	}

	@Test
	public void nameDialogsOpenWhileAFontFolderIsMissing() throws Exception {
		// Deletes the Japanese directory with its contents; the dialog must still open and
		// validate.
		File ja = new File(C.FONT_DIR_JA);
		for (File f : ja.listFiles()) f.delete();
		assertTrue(ja.delete());
		assertEquals(MakeEng.class.getName(), name("myfont", R.id.radioBtnEng).getComponent().getClassName());
		new File(C.FONT_DIR_KO, "my_font_ko.rfb").createNewFile();
		// Built directly rather than from the menu; setText alone updates the feedback, with no
		// button pressed.
		Dialog_getNewFontName d = new Dialog_getNewFontName(menu);
		d.show();
		((EditText) d.findViewById(R.id.editText)).setText("my_font");
		assertEquals(s(R.string.invalid_font_name), ((TextView) d.findViewById(R.id.tvFeedback)).getText().toString());
	}

	@Test
	public void aSavedFontIsContinuedOrDeletedForANewOne() {
		MakeEng e = open(MakeEng.class, name("half", R.id.radioBtnEng));
		// Five glyphs are enough for the editor to leave an autosave next to the font's path.
		write(e, 5);
		File tmp = new File(C.FONT_DIR_ENG + "half_eng.rfb_tmp");
		assertTrue(tmp.exists());
		makeFont();
		assertEquals(s(R.string.question4subsequentWriting), shadowOf(dlg).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent cont = shadowOf(menu).getNextStartedActivity();
		assertEquals(MakeEng.class.getName(), cont.getComponent().getClassName());

		// the web link's direct start offers the save too
		Robolectric.buildActivity(RF_flat_DraleTra.class, new Intent().putExtra("DirectlyStartMakeFont", true)).setup();
		assertEquals(s(R.string.question4subsequentWriting), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// An unfinished ModifyJong step takes precedence: continuing opens ModifyJong with the
		// saved path even though the English autosave still exists.
		prefs().edit().putBoolean("bFinishedModifyJong", false).putString("fontFilePath4ModifyJong", "/x_ko.rfb").commit();
		makeFont();
		answer(AlertDialog.BUTTON_POSITIVE);
		cont = shadowOf(menu).getNextStartedActivity();
		assertEquals(ModifyJong.class.getName(), cont.getComponent().getClassName());
		assertEquals("/x_ko.rfb", cont.getStringExtra("fontFilePath"));

		makeFont();
		// Declining deletes the autosave, clears its flag and goes straight on to the new-font
		// dialog.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(tmp.exists());
		assertFalse(prefs().getBoolean("IntermediateFontSaveExist", true));
		assertEquals(s(R.string.New), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void englishFontIsWrittenAutosavedResumedAndSaved() throws Exception {
		MakeEng e = open(MakeEng.class, name("abc", R.id.radioBtnEng));
		// The first yes leads to the handwriting question.
		assertEquals(s(R.string.wanna_handwrite), shadowOf(answer(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
		EditorTool et = canvas(e);
		click(e, R.id.btn_new_makefont_nextfont);
		// next on an empty glyph and prev on the first one each show a toast instead of moving.
		assertEquals(s(R.string.font_comment_02), ShadowToast.getTextOfLatestToast());
		click(e, R.id.btn_new_makefont_prefont);
		assertEquals(s(R.string.font_comment_03), ShadowToast.getTextOfLatestToast());
		click(e, R.id.btn_new_makefont_sensitive);
		((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dlg_makeFont_option_seekBar_nTol)).setProgress(6);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Seek bar progress 6 must give a tolerance of 10, read back through setNtol(-1).
		assertEquals(10, et.pencilTool.setNtol(-1), 0);
		stroke(e, 60);
		stroke(e, 90);
		// Two strokes and one undo leave one stroke.
		click(e, R.id.btn_new_makefont_undo);
		assertEquals(1, et.getcurGlyph().size());
		click(e, R.id.btn_new_makefont_new);
		assertFalse(et.complete());
		click(e, R.id.btn_new_makefont_adjustsize);
		stroke(e, 60);
		// In moving mode the second stroke, from x 10 to 200, drags the glyph right instead of
		// adding a stroke.
		click(e, R.id.btn_new_makefont_moving);
		int left = et.getcurGlyph().GetBounds().left;
		stroke(e, 90);
		assertTrue(et.getcurGlyph().GetBounds().left > left);
		click(e, R.id.btn_new_makefont_writing);
		click(e, R.id.btn_new_makefont_nextfont);
		write(e, 4);
		// The autosaved position after these glyphs.
		assertEquals(6, prefs().getInt("savedDirectionIdx", 0));
		e.onBackPressed();
		// Confirming the back-press question closes the editor with the autosave kept.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(e.isFinishing());

		makeFont();
		answer(AlertDialog.BUTTON_POSITIVE);
		e = open(MakeEng.class, shadowOf(menu).getNextStartedActivity());
		answer(AlertDialog.BUTTON_POSITIVE);	// the handwriting question again
		CheckBox hw = e.findViewById(R.id.new_makefont_check_engHandwrite);
		// The handwriting choice survives the resume, checked and visible.
		assertTrue(hw.isShown() && hw.isChecked());
		click(e, R.id.btn_new_makefont_prefont);
		assertTrue(flat(canvas(e).getcurGlyph()));	// 'e', as written
		click(e, R.id.btn_new_makefont_nextfont);
		assertFalse(canvas(e).complete());	// the blank 'f' left by prev, not the template's
		// The remaining 21 glyphs finish the font and trigger the save.
		write(e, 21);
		String path = C.FONT_DIR_ENG + "abc_eng.rfb";
		GlyphArray font = saved(started(e), path, 2);
		for (int c = 'a' - 31; c <= 'z' - 31; c++)	// with cut points, as asked
			assertTrue(flat(font.get(c)) && font.get(c).connectedOutStrokeIndex + font.get(c).connectedInStrokeIndex > -2);
		assertFalse(prefs().getBoolean("IntermediateFontSaveExist", true));
	}

	@Test
	public void japaneseKanaAreWrittenWithTheirDerivedFormsResumedAndSaved() throws Exception {
		MakeJa j = open(MakeJa.class, name("kana", R.id.radioBtnJa));
		EditorTool et = canvas(j);
		// Each option button is clicked once before writing.
		click(j, R.id.btn_new_makefont_cap);
		click(j, R.id.btn_new_makefont_join);
		click(j, R.id.btn_new_makefont_upwidth);
		click(j, R.id.btn_new_makefont_downwidth);
		// the left-hand box still moves after the width buttons
		int[] left = new int[2];
		for (int i = 0; i < 2; i++) {
			((CheckBox) j.findViewById(R.id.new_makefont_check_handOrientation)).setChecked(i == 1);
			// Drawing once into a 320 by 470 bitmap lays the editor out for the current hand
			// setting before the stroke.
			et.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
			stroke(j, 60);
			left[i] = et.getcurGlyph().GetBounds().left;
			click(j, R.id.btn_new_makefont_new);
		}
		assertTrue(left[1] > left[0]);
		write(j, 5);
		assertEquals(9, prefs().getInt("savedJpInfo_pos", 0));	// お
		j.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);

		makeFont();
		answer(AlertDialog.BUTTON_POSITIVE);
		j = open(MakeJa.class, shadowOf(menu).getNextStartedActivity());
		// Finishes the remaining kana; the save gives language pack 4.
		write(j, 41);
		String path = C.FONT_DIR_JA + "kana_ja.rfb";
		GlyphArray font = saved(started(j), path, 4);
		assertTrue(flat(font.get(501)) && flat(font.get(582)));	// あ, ん
		assertEquals(0x304C, font.get(511).code);	// が: か and the two voiced marks
		// The voiced form has exactly the base glyph's strokes plus two.
		assertEquals(font.get(510).size() + 2, font.get(511).size());
	}

	@Test
	public void simpleKoreanFontIsBuiltFromSixConsonantsAndRewritten() throws Exception {
		MakeSimple s = open(MakeSimple.class, name("hangul", R.id.radioBtnKoSimple));
		// Two consonants, a step back that must show the first one already written, then four more
		// make six.
		write(s, 2);
		click(s, R.id.btn_new_makefont_prefont);
		assertTrue(flat(canvas(s).getcurGlyph()));
		click(s, R.id.btn_new_makefont_nextfont);
		write(s, 4);
		String path = C.FONT_DIR_KO + "hangul_ko.rfb";
		for (int n = 0; n < 2; n++) {
			if (n == 1) {	// as MyFont continues a font: the old file is kept as .bak
				s = open(MakeSimple.class, new Intent(app, MakeSimple.class).putExtra("fontName", "hangul").putExtra("fontFilePath", path));
				write(s, 6);
			}
			Dialog help = null;
			// Waits up to 30 seconds for the help image the save shows; clicking its content
			// closes it and starts ViewFont.
			for (int i = 0; i < 600 && !((help = ShadowDialog.getLatestDialog()) instanceof DialogImage && help.isShowing()); i++, Thread.sleep(50))
				idle();
			((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
			GlyphArray font = saved(shadowOf(s).getNextStartedActivity(), path, 1);
			// The consonant written once must show up in the built syllable.
			assertTrue(flat(font.get(115)));	// 'ㄱ' of '고'
			GlyphArray template = load(C.FONT_DIR_KO + "rf_default_ko.rfb");
			// Fills the default Korean template from the simple.rfb asset to compare against.
			new GlyphInfoArray(app).LoadBinaryFontFromAssets(template, app.getAssets(), "simple.rfb");
			for (int guide : new int[] {290, 294})	// the step guides 'ㅓ' and 'ㅗ', saved where they were
				assertEquals(template.get(guide).GetBounds(), font.get(guide).GetBounds());
		}
		// After the second save the earlier file remains as hangul_ko.bak.
		assertTrue(new File(C.FONT_DIR_KO + "hangul_ko.bak").exists());
	}

	@Test
	public void marketEntryShowsTheNoticeAndOpensTheShop() {
		// The notice must give the support address, and accepting it opens the shop's page in a
		// browser.
		menu.findViewById(R.id.tv_RF_marketTTF).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("support@mail.example"));
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent web = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.fontshop.example"), web.getData());
	}
}
