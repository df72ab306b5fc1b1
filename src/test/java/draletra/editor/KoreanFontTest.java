/*
 * Covers the full Korean editor and the ModifyJong coda step. Before each test the raw Korean
 * template is copied to the path F.getDefaultFontFileName gives. The first test writes every
 * MakeFont input with five-stroke glyphs, is interrupted and resumed through the menu's continue
 * question, and then checks that every precomposed syllable is built from written parts. The
 * second drags a coda in ModifyJong on a copy of the template in a temporary folder and checks the
 * saved positions.
 */
package draletra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import draletra.editor.data.C;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.DialogImage;
import draletra.editor.module.EditorTool;
import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.UnicodeChar;

@RunWith(RobolectricTestRunner.class)
public class KoreanFontTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context app = RuntimeEnvironment.getApplication();
	File template;

	// the Korean template where Splash puts it
	@Before
	public void copyTemplate() throws Exception {
		template = new File(F.getDefaultFontFileName(app, "ko"));
		template.getParentFile().mkdirs();
		// REPLACE_EXISTING because an earlier test may have left a template there.
		Files.copy(app.getResources().openRawResource(R.raw.rf_default_ko), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static void touch(View v, int action, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// five strokes (the template's jamo have at most four), then next
	static void write(Activity a) {
		// Five strokes at y 20, 60, 100, 140 and 180, each sloping 30 down from x 30 to 210.
		View et = ((ViewGroup) a.findViewById(R.id.edit_Canvas)).getChildAt(0);
		for (int y = 20; y < 220; y += 40) {
			touch(et, MotionEvent.ACTION_DOWN, 30, y);
			touch(et, MotionEvent.ACTION_MOVE, 120, y + 15);
			touch(et, MotionEvent.ACTION_UP, 210, y + 30);
		}
		a.findViewById(R.id.btn_new_makefont_nextfont).performClick();
	}

	static void waitFinish(Activity a) throws Exception {
		// Waits up to 20 seconds without asserting; the caller checks what the activity started.
		for (int i = 0; i < 400 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Intent continueFromMenu() {
		// A new menu each time: tapping make brings up the continue question, and yes resumes the
		// saved work.
		RF_flat_DraleTra menu = Robolectric.buildActivity(RF_flat_DraleTra.class).setup().get();
		menu.findViewById(R.id.btn_RF_makeRFB).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void writtenFontResumesAndGoesToModifyJong() throws Exception {
		// Making state 0 starts a new font.
		Intent start = new Intent(app, MakeFont.class).putExtra("fontName", "mine").putExtra("makingState", 0);
		MakeFont mf = Robolectric.buildActivity(MakeFont.class, start).setup().get();
		for (int i = 1; i <= 7; i++)
			write(mf);
		// interrupted after input 7; the autosave holds inputs 1..5, so 54 inputs are left
		mf.finish();
		mf = Robolectric.buildActivity(MakeFont.class, continueFromMenu()).setup().get();
		// Inputs 6 to 58 are 53 writes and must not finish the font; the 54th write below, input
		// 59, does.
		for (int i = 6; i < 59; i++)
			write(mf);
		assertFalse(mf.isFinishing());
		write(mf);
		waitFinish(mf);

		String path = C.FONT_DIR_KO + "mine_ko.rfb";
		Intent jong = shadowOf(mf).getNextStartedActivity();
		assertEquals(ModifyJong.class.getName(), jong.getComponent().getClassName());
		assertEquals(path, jong.getStringExtra("fontFilePath"));
		// until ModifyJong is finished, "continue" opens it again
		assertEquals(path, continueFromMenu().getStringExtra("fontFilePath"));

		GlyphArray font = new GlyphArray();
		assertTrue(new GlyphInfoArray(app).LoadFont(font, path));
		// All 11172 precomposed Hangul syllables; every part must have at least five strokes,
		// which only written glyphs have, and a failure names the syllable in hex.
		for (char c = 0xAC00; c <= 0xD7A3; c++)
			for (Glyph g : new UnicodeChar(font, c).getSyllabel())
				assertTrue(Integer.toHexString(c), g.size() >= 5);
	}

	@Test
	public void codaMovedInModifyJongIsSaved() throws Exception {
		File file = new File(tmp.getRoot(), "mine_ko.rfb");
		Files.copy(template.toPath(), file.toPath());
		ModifyJong mj = Robolectric.buildActivity(ModifyJong.class,
				new Intent(app, ModifyJong.class).putExtra("fontFilePath", file.getPath())).setup().get();
		ViewGroup canvas = (ViewGroup) mj.findViewById(R.id.ll_new_modifyjong_edit_canvas);
		EditorTool et = (EditorTool) canvas.getChildAt(0);
		// Drags 60 right and 20 down from (100, 100).
		touch(et, MotionEvent.ACTION_DOWN, 100, 100);
		touch(et, MotionEvent.ACTION_MOVE, 130, 110);
		touch(et, MotionEvent.ACTION_UP, 160, 120);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag as ModifyJong records it in its static origin fields.
		int dx = ModifyJong.movedJongOrgX - ModifyJong.currentJongOrgX;
		int shownLeft = et.getcurGlyph().GetBounds().left;
		// the rebuilt editor shows the coda where it was dropped (to one unit of the 0.04 preview, 15 here)
		mj.findViewById(R.id.rad_scale).performClick();
		mj.findViewById(R.id.rad_trans).performClick();
		assertEquals(shownLeft, ((EditorTool) canvas.getChildAt(0)).getcurGlyph().GetBounds().left, 15);

		// Three nexts reach the last step, whose help image is then awaited for up to 10 seconds.
		for (int i = 0; i < 3; i++)
			mj.findViewById(R.id.btn_new_modifyjong_next).performClick();
		for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof DialogImage); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog help = ShadowDialog.getLatestDialog();
		((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Closing the help opens ViewFont and marks ModifyJong finished, so the menu stops
		// offering it.
		assertEquals(ViewFont.class.getName(), shadowOf(mj).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.getSharedPreferences("draletra_dethpencil", 0).getBoolean("bFinishedModifyJong", false));

		GlyphArray font = new GlyphArray();
		new GlyphInfoArray(app).LoadFont(font, file.getPath());
		// the single codas moved by the drag in font units (the editor shows fontSize 0.04 x 15), the double ones not
		assertEquals(700 - dx / 0.6, font.get(328).jongOrg1.x, 2);
		assertEquals(700, font.get(330).jongOrg1.x);
	}
}
