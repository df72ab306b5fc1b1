/*
 * Drives the font-to-TrueType path end to end. An English .rfb is written, picked in SelectFont
 * and confirmed, and the intent SelectFont starts is then run in Make_TTF until it finishes. The
 * TTF it leaves is checked from outside the app in three ways: the desktop font loader reads it, a
 * letter is drawn with it, and the head table's bytes are read. It is also compared with the copy
 * the stub server collected. The other cases build TTFs through FontViewLomg and a bare TTFMaker,
 * and follow a non-English name through the English-name prompt and the remake dialog to the
 * extras it produces.
 */
package draletra.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.Dialog_reMakeTTF;
import draletra.editor.module.FontViewLomg;
import draletra.editor.module.GlyphInfoArray;
import server.StubServer;
import server.TTFEndpoints;

// All TTF tests stay in this one class and SDK: the native library loads in one class loader only.
@RunWith(RobolectricTestRunner.class)
public class MakeTTFTest {
	// An English font: ASCII glyphs plus the slots Make_TTF measures, every glyph a line from top left to bottom right
	static File makeFont(String name) {
		return new File(ViewFontTest.makeFont(C.FONT_DIR_ENG + name + "_eng.rfb", name, 2));
	}

	// SelectFont opened and its list loaded; a tap on the font named name
	static SelectFont tapFont(String name) throws InterruptedException {
		SelectFont sf = Robolectric.buildActivity(SelectFont.class).setup().get();
		ListView list = sf.findViewById(R.id.lvMyRFBList);
		// Waits up to 1200 rounds of 50 ms for the list to get its adapter, idling the main looper
		// each round so loading posted to it can complete; if it never comes, the count loop below
		// fails on the null adapter.
		for (int i = 0; i < 1200 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Clicks every row whose item equals name, so a name not in the list clicks nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
		// Idles once more so the dialog the click opens is showing when the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		return sf;
	}

	@Test
	public void pickedFontBecomesATtfThatDrawsItsLetters() throws Exception {
		File rfb = makeFont("mine");
		SelectFont sf = tapFont("mine");
		// The latest dialog is the one the tap opened; its OK button makes SelectFont start
		// Make_TTF for a result, which the shadow records rather than launches.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		Intent make = shadowOf(sf).getNextStartedActivityForResult().intent;
		// The English font carries langPack 2 and fix size 90 here, while the non-English remake
		// below expects 100.
		assertEquals(2, make.getIntExtra("langPack", 0));
		assertEquals(90, make.getIntExtra("inputFixSize", 0));

		Make_TTF mt = Robolectric.buildActivity(Make_TTF.class, make).setup().get();
		// Make_TTF builds on its own and finishes itself; the loop gives it up to a minute, idling
		// the looper so its posted steps run.
		for (int i = 0; i < 1200 && !mt.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(mt).getResultCode());
		// Hands Make_TTF's result back to SelectFont by hand; the alert SelectFont then shows must
		// name the TTF written beside the .rfb as RF plus the font name.
		shadowOf(sf).receiveResult(make, Activity.RESULT_OK, shadowOf(mt).getResultIntent());
		File ttf = new File(rfb.getParent(), "RFmine.ttf");
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.contains(ttf.getPath()));

		// a loader reads it, and its cmap maps the font's characters (ASCII) and nothing else
		Font font = Font.createFont(Font.TRUETYPE_FONT, ttf).deriveFont(200f);
		for (char c = ' '; c <= '~'; c++) assertTrue("" + c, font.canDisplay(c));
		assertFalse(font.canDisplay('\uac00'));
		// 'A' drawn with it runs from top left to bottom right, as its bitmap did
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		// Paints the background with the graphics' starting colour before switching to black, so
		// only the glyph's pixels read below 128 in the grey image.
		g.fillRect(0, 0, 400, 400);
		g.setColor(java.awt.Color.BLACK);
		g.setFont(font);
		g.drawString("A", 100, 300);
		// The bounding box starts inverted, so the first dark pixel sets all four edges.
		int x0 = 400, y0 = 400, x1 = 0, y1 = 0;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 400; y++)
				if ((img.getRGB(x, y) & 0xFF) < 128) {
					x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y);
				}
		// Splits the box into a 3 by 3 grid, cells[column][row], and counts dark pixels per cell:
		// with x0 = 100 and x1 = 189 the box is 90 wide, and a pixel at x = 130 lands in column 3
		// * 30 / 90 = 1.
		int[][] cells = new int[3][3];
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if ((img.getRGB(x, y) & 0xFF) < 128) cells[3 * (x - x0) / (x1 - x0 + 1)][3 * (y - y0) / (y1 - y0 + 1)]++;
		// A box over 30 pixels each way rules out a blank or a dot; ink in the three diagonal
		// cells and none in top right or bottom left shows one stroke from top left to bottom
		// right.
		assertTrue(x1 - x0 > 30 && y1 - y0 > 30);
		assertTrue(cells[0][0] > 0 && cells[1][1] > 0 && cells[2][2] > 0);
		assertEquals(0, cells[2][0] + cells[0][2]);

		// made today (the head table's creation time, local time in seconds since 1904)
		byte[] bytes = Files.readAllBytes(ttf.toPath());
		ByteBuffer b = ByteBuffer.wrap(bytes);
		long created = 0;
		// Walks the table directory: numTables is the short at offset 4, 16-byte records start at
		// 12, and each record's int at +8 is its table's offset; created is the long 20 bytes into
		// the head table.
		for (int i = 0; i < b.getShort(4); i++)
			if (b.getInt(12 + 16 * i) == 0x68656164) created = b.getLong(b.getInt(12 + 16 * i + 8) + 20);
		// Local wall-clock seconds are counted as if UTC, then shifted from the 1970 count to the
		// 1904 count so both sides match; anything within an hour passes.
		long now = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) + 2082844800L;
		assertTrue(created - now + "", Math.abs(created - now) < 3600);

		// and the server collected it
		File[] collected = new File(StubServer.root(), TTFEndpoints.COLLECTED).listFiles((d, n) -> n.startsWith("RFmine_"));
		// Exactly one collected file for this font name, ending in _true.ttf and holding the same
		// bytes as the local TTF.
		assertEquals(1, collected.length);
		assertTrue(collected[0].getName().endsWith("_true.ttf"));
		assertArrayEquals(bytes, Files.readAllBytes(collected[0].toPath()));
	}

	// FontViewLomg holds a TTFMaker, so its cases are here too
	@Test
	public void otherFontViewMapsItsTtfAndKeepsItsCardAfterOneIsDestroyed() throws Exception {
		GlyphArray glyphs = new GlyphArray();
		// Loads an English font of the same kind into glyphs, the array makeTTF is given.
		new GlyphInfoArray(RuntimeEnvironment.getApplication()).LoadFont(glyphs, makeFont("lomg").getPath());
		FontViewLomg destroyed = new FontViewLomg(RuntimeEnvironment.getApplication()), view = new FontViewLomg(RuntimeEnvironment.getApplication());
		// One view is destroyed before the other draws or builds, so a TTF made afterwards shows
		// that destroying one FontViewLomg leaves another working.
		destroyed.onDestroy();
		view.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
		File ttf = new File(C.TMP_DIR, "RFlomg.ttf");
		// TMP_DIR may not exist yet; makeTTF writes at this path and the loader reads it back.
		ttf.getParentFile().mkdirs();
		view.makeTTF(RuntimeEnvironment.getApplication(), glyphs, ttf.getPath(), "lomg", "lomg", 0.05, 2, Paint.Cap.ROUND);
		Font font = Font.createFont(Font.TRUETYPE_FONT, ttf);
		for (char c = ' '; c <= '~'; c++) assertTrue("" + c, font.canDisplay(c));
	}

	@Test
	public void gsubInfoAloneStillBuildsATtf() {
		TTFMaker maker = new TTFMaker();
		// Only GSUB info is set, with no glyphs added, and buildTTF must still return a positive
		// result.
		maker.setGSUBInfo(0, 0);
		assertTrue(maker.buildTTF(new File(C.TMP_DIR, "RFgsub.ttf").getPath()) > 0);
	}

	@Test
	public void madeFontWithANonEnglishNameIsRemade() throws Exception {
		File rfb = makeFont("\uac00\ub098");	// 가나
		// An empty file at the made TTF's path gives the font an earlier build.
		new File(rfb.getParent(), "RF\uac00\ub098.ttf").createNewFile();
		SelectFont sf = tapFont("\uac00\ub098");
		// The first prompt asks for an English name through its EditText view, and its positive
		// button leads on to Dialog_reMakeTTF.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Gana");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog remake = ShadowDialog.getLatestDialog();
		assertTrue(remake instanceof Dialog_reMakeTTF);
		remake.findViewById(R.id.btnOk).performClick();
		Intent make = shadowOf(sf).getNextStartedActivityForResult().intent;
		// The English name goes in engfontname while fontname keeps the Hangul one; fix size,
		// width and cap are the values the remake dialog starts the build with.
		assertEquals("Gana", make.getStringExtra("engfontname"));
		assertEquals("\uac00\ub098", make.getStringExtra("fontname"));
		assertEquals(100, make.getIntExtra("inputFixSize", 0));
		assertEquals(80, make.getIntExtra("inputFontWidth", 0));
		assertEquals(Paint.Cap.ROUND.ordinal(), make.getIntExtra("cap", -1));
	}
}
