/*
 * Robolectric tests that write a small synthetic font file and drive the viewer and editor
 * activities against it. makeFont builds 355 one-stroke glyphs, adds a globals record and saves
 * them through GlyphInfoArray. open and openAsEditor launch ViewFont with setup(). darkPixels
 * counts ink in the FontView bitmap, and tap and tapGlyph send touches. The redraw test chains
 * ViewFont, SelectSyllable and RedrawSyllable by hand. It takes each started intent and builds the
 * next activity from it, then hands each result back with receiveResult in the order the
 * activities would return.
 */
package draletra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import draletra.editor.data.C;
import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.Stroke;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfo;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.UnicodeChar;

@RunWith(RobolectricTestRunner.class)
public class ViewFontTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// ASCII, ten onset sets, two vowel sets and the codas: every glyph one diagonal line
	static String makeFont(String path) {
		// The short form uses the font name "test" and langPack 3.
		return makeFont(path, "test", 3);
	}

	static String makeFont(String path, String name, int langPack) {
		GlyphArray font = new GlyphArray();
		for (int i = 0; i < 355; i++) {
			// The slot index picks the type. 0–95 are type 0 (96 ASCII slots) and 96–285 are type
			// 1 (190 slots, ten sets of 19). 286–327 are type 2 (42 slots) and 328–354 are type 3
			// (27 slots).
			int type = i < 96 ? 0 : i < 286 ? 1 : i < 328 ? 2 : 3;
			// Onsets get group (i-96)/19+1, so i=115 gives 2. ASCII slots get code i+31, so slot
			// 34 holds code 65 ('A'), which is why the tests read 'A' - 31.
			Glyph g = new Glyph(type, type == 1 ? (i - 96) / 19 + 1 : 0, i < 96 ? i + 31 : 0, "g" + i);
			Stroke s = new Stroke();
			s.MoveTo(new CRFPoint(100, 100));
			s.LineTo(new CRFPoint(700, 800));
			g.Add(s);
			// The stroke ends at x 700, so an advance of 800 keeps every glyph inside its own
			// width.
			g.advance.x = 800;
			// Only vowels get jongNext points and only codas get jongOrg points; every other slot
			// keeps the constructor's values.
			if (type == 2) { g.jongNext1 = new CRFPoint(300, 500); g.jongNext2 = new CRFPoint(400, 900); }
			if (type == 3) { g.jongOrg1 = new CRFPoint(100, 100); g.jongOrg2 = new CRFPoint(400, 100); }
			font.Add(g);
		}
		font.langPack = langPack;
		GlyphInfoArray gia = new GlyphInfoArray(RuntimeEnvironment.getApplication());
		// The "__globals" record carries the font name, creation time and version that SaveFont
		// writes along with the glyphs.
		GlyphInfo globals = new GlyphInfo();
		globals.strName = "__globals";
		globals.WriteString("font name", name);
		globals.WriteString("creation time", "2024-01-01 00:00:00");
		globals.WriteString("version", "1.0");
		gia.add(globals);
		// The parent folder may not exist yet (for example C.FONT_DIR_ENG), so it is created
		// before saving.
		new File(path).getParentFile().mkdirs();
		gia.SaveFont(font, path, false);
		return path;
	}

	static ViewFont open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and the intent has been read.
		return Robolectric.buildActivity(ViewFont.class, intent).setup().get();
	}

	static ViewFont openAsEditor(String path) {
		// Language 2 and editableFont true open the font as the editor's own font, not a read-only
		// one.
		return open(new Intent(RuntimeEnvironment.getApplication(), ViewFont.class).putExtra("language", 2)
				.putExtra("editableFont", true).putExtra("fontFilePath", path));
	}

	static int darkPixels(Bitmap b) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if ((b.getPixel(x, y) & 0xFF) < 0x80) n++;
		return n;
	}

	static void tap(View v, float x, float y) {
		// Only an ACTION_DOWN is sent, with no matching UP.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	// SelectSyllable's view drawn once, tapped at glyph units (gx, gy): the inverse of its mapping
	static void tapGlyph(Activity a, int gx, int gy) {
		View v = ((ViewGroup) a.findViewById(R.id.ll_modify_selectsyllable)).getChildAt(0);
		// Math.max(1, …) keeps the bitmap at least 1×1 even if the view has not been measured,
		// because createBitmap rejects a zero size.
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
		// The glyph box is 400 pixels on displays wider than 320 and 200 otherwise; 1024 glyph
		// units span that box.
		int base = a.getWindowManager().getDefaultDisplay().getWidth() > 320 ? 400 : 200;
		// The box is centred in the view. With right 480 and base 400 the offset is 40, and gx 500
		// maps to 40 + 195.3 + 1 = 236.3.
		tap(v, (v.getRight() - base) / 2 + gx * base / 1024f + 1, (v.getBottom() - base) / 2 + gy * base / 1024f + 1);
		// The tap opens a confirmation dialog; pressing its positive button is what starts the
		// next activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the started activity is
		// recorded before the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editorsFontShowsTheTypedText() {
		ViewFont vf = openAsEditor(makeFont(tmp.getRoot() + "/mine_eng.rfb"));
		FontView fv = (FontView) vf.findViewById(R.id.fv_viewfont);
		// Before any text is typed, nothing is drawn.
		assertEquals(0, darkPixels(fv.getBitmap()));
		vf.editMakeText.setText("AA");
		assertEquals("AA", vf.strText);
		assertTrue(darkPixels(fv.getBitmap()) > 20);
	}

	@Test
	public void redrawnCharacterIsSavedAndReloaded() throws Exception {
		String path = makeFont(tmp.getRoot() + "/mine_eng.rfb");
		ViewFont vf = openAsEditor(path);
		vf.editMakeText.setText("A");
		View fv = vf.findViewById(R.id.fv_viewfont);
		// Two downs at the same point are what make ViewFont start SelectSyllable for the
		// character under them.
		tap(fv, 40, 40);
		tap(fv, 40, 40);
		Intent select = shadowOf(vf).getNextStartedActivityForResult().intent;
		assertEquals(SelectSyllable.class.getName(), select.getComponent().getClassName());
		assertEquals("A", select.getStringExtra("glyph"));
		assertEquals(path, select.getStringExtra("fontFilePath"));

		SelectSyllable ss = Robolectric.buildActivity(SelectSyllable.class, select).setup().get();
		tapGlyph(ss, 500, 500);
		Intent redrawIntent = shadowOf(ss).getNextStartedActivityForResult().intent;
		RedrawSyllable rs = Robolectric.buildActivity(RedrawSyllable.class, redrawIntent).setup().get();
		rs.findViewById(R.id.btn_modify_redrawsyllable_new).performClick();
		View et = ((ViewGroup) rs.findViewById(R.id.edit_Canvas)).getChildAt(0);
		// A horizontal drag at y 50 from x 10 to 200 in steps of 10 replaces the diagonal with a
		// flat stroke.
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		for (int x = 20; x <= 200; x += 10)
			et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 50, 0));
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 50, 0));
		rs.findViewById(R.id.btn_modify_redrawsyllable_save).performClick();
		// Saving in RedrawSyllable ends with result code 8, which the next step passes to
		// SelectSyllable unchanged.
		assertEquals(8, shadowOf(rs).getResultCode());

		shadowOf(ss).receiveResult(redrawIntent, 8, shadowOf(rs).getResultIntent());
		ss.findViewById(R.id.btn_modify_selectsyllable_save).performClick();
		// The save finishes asynchronously, so the loop polls for up to 200 × 50 ms = 10 s, idling
		// the main looper each time, until the activity is finishing.
		for (int i = 0; i < 200 && !ss.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(ss).getResultCode());

		// Handing the result to ViewFont makes it reload the changed glyph into vf.glyphs.
		shadowOf(vf).receiveResult(select, Activity.RESULT_OK, shadowOf(ss).getResultIntent());
		Rect a = vf.glyphs.get('A' - 31).GetBounds();
		// the diagonal became a horizontal line
		assertTrue(a.height() * 4 < a.width());
	}

	@Test
	public void writtenGlyphCarriesTheSyllablesGroup() {
		String path = makeFont(tmp.getRoot() + "/mine_ko.rfb");
		Intent select = new Intent(RuntimeEnvironment.getApplication(), SelectSyllable.class)
				.putExtra("glyph", "\ub09c").putExtra("fontFilePath", path);	// 난
		SelectSyllable ss = Robolectric.buildActivity(SelectSyllable.class, select).setup().get();
		tapGlyph(ss, 900, 1150);	// the coda
		Glyph written = shadowOf(ss).getNextStartedActivityForResult().intent.getParcelableExtra("written_Glyph");
		// makeFont gave every coda group 0, so the 6 here comes from the syllable the coda was
		// picked in.
		assertEquals(6, written.group);
		// Only vowels got jongNext points in makeFont.
		assertTrue(written.jongNext1.x != 0);
	}

	@Test
	public void jamoWithCutPointsAreShownAndOpened() {
		String path = makeFont(tmp.getRoot() + "/mine_ko.rfb");
		GlyphArray font = new GlyphArray();
		GlyphInfoArray gia = new GlyphInfoArray(RuntimeEnvironment.getApplication());
		// The font is loaded, its glyphs for 난 get a cut point, and it is saved back before
		// SelectSyllable reads the file.
		gia.LoadFont(font, path);
		for (Glyph g : new UnicodeChar(font, '\ub09c').getSyllabel()) {	// 난
			g.connectedOutStrokeIndex = 0;
			// Command 1 is the LineTo of makeFont's single stroke, the end of the diagonal.
			g.connectedOutCommandIndex = 1;
		}
		gia.SaveFont(font, path, false);
		Intent select = new Intent(RuntimeEnvironment.getApplication(), SelectSyllable.class)
				.putExtra("glyph", "\ub09c").putExtra("fontFilePath", path);
		SelectSyllable ss = Robolectric.buildActivity(SelectSyllable.class, select).setup().get();
		tapGlyph(ss, 900, 1150);
		// With cut points present, the tap on the coda goes straight to RedrawSyllable.
		assertEquals(RedrawSyllable.class.getName(), shadowOf(ss).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void makeCardOpensTheDefaultFont() {
		// The font is written under the default English name in C.FONT_DIR_ENG, where the card
		// maker looks for it.
		String path = makeFont(C.FONT_DIR_ENG + "rf_default_eng.rfb");
		RF_flat_Utilize u = Robolectric.buildActivity(RF_flat_Utilize.class).setup().get();
		u.findViewById(R.id.btn_utilize_makeCard).performClick();
		// The card maker starts ViewFont with a plain startActivity, not for a result.
		ViewFont vf = open(shadowOf(u).getNextStartedActivity());
		assertEquals(path, vf.fontFilePath);
		// All 355 slots written by makeFont are loaded.
		assertEquals(355, vf.glyphs.size());
		vf.editMakeText.setText("A");
		assertTrue(darkPixels(((FontView) vf.findViewById(R.id.fv_viewfont)).getBitmap()) > 0);
	}
}
