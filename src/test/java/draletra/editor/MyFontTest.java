/*
 * Tests MyFont, the list of the user's own fonts, against real files in the shared font folders.
 * Every test starts from emptied Korean, English and Japanese folders. The list loads
 * asynchronously, so list() polls until a new adapter appears. choose() taps row 0 and picks an
 * entry from the menu dialog that opens; the tests use 0 to view, 1 to edit and 2 to restore.
 */
package draletra.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import draletra.editor.data.C;
import draletra.editor.module.F;

@RunWith(RobolectricTestRunner.class)
public class MyFontTest {
	/**
	 * Runs before each test and deletes every entry directly inside each of the three folders.
	 */
	@Before
	public void emptyFontFolders() {
		for (String dir : new String[] {C.FONT_DIR_KO, C.FONT_DIR_ENG, C.FONT_DIR_JA}) {
			new File(dir).mkdirs();
			for (File f : new File(dir).listFiles()) f.delete();
		}
	}

	// waits until the list shows an adapter other than old
	static ListView list(MyFont mf, ListAdapter old) throws InterruptedException {
		ListView list = mf.findViewById(R.id.lv_myfont_list);
		// Tries up to 200 times, 50 ms apart. The list is returned even if no new adapter came, so
		// the caller's assertions report the failure.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter() == old); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	static void choose(ListView list, int item) {
		// Always taps row 0, since each test here lists a single font.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void listsTheUsersFontsToOpenAndContinue() throws Exception {
		// The default English font is present, yet the list must show only the font made by
		// MakeTTFTest, so default fonts are left out.
		ViewFontTest.makeFont(C.FONT_DIR_ENG + "rf_default_eng.rfb");
		String path = MakeTTFTest.makeFont("mine").getAbsolutePath();
		MyFont mf = Robolectric.buildActivity(MyFont.class).setup().get();
		ListView list = list(mf, null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("mine", list.getAdapter().getItem(0));
		View row = list.getAdapter().getView(0, null, list);
		// Each row shows a non-empty time text.
		assertTrue(((TextView) row.findViewById(R.id.tv_myfont_time)).getText().length() > 0);

		choose(list, 0);
		Intent view = shadowOf(mf).getNextStartedActivity();
		assertEquals(ViewFont.class.getName(), view.getComponent().getClassName());
		// Viewing passes the file path and marks the font as editable.
		assertEquals(path, view.getStringExtra("fontFilePath"));
		assertTrue(view.getBooleanExtra("editableFont", false));

		choose(list, 1);
		Intent edit = shadowOf(mf).getNextStartedActivity();
		assertEquals(MakeEng.class.getName(), edit.getComponent().getClassName());
		assertEquals(path, edit.getStringExtra("fontFilePath"));
		assertEquals("mine", edit.getStringExtra("fontName"));
	}

	@Test
	public void restoreBringsTheBackupBack() throws Exception {
		String path = MakeTTFTest.makeFont("mine").getAbsolutePath();
		byte[] saved = Files.readAllBytes(new File(path).toPath());
		// Backs up the original, overwrites it with a font named "test", and writes a stale
		// preview, so the restore has something to undo.
		F.backupFile(path);
		ViewFontTest.makeFont(path);	// saved again as "test"
		File preview = new File(F.getPreviewName(path));
		Files.write(preview.toPath(), "stale".getBytes());

		MyFont mf = Robolectric.buildActivity(MyFont.class).setup().get();
		ListView list = list(mf, null);
		assertEquals("test", list.getAdapter().getItem(0));
		choose(list, 2);
		// Confirms the restore; list(mf, old) then waits for the reloaded adapter.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list = list(mf, list.getAdapter());
		assertEquals("mine", list.getAdapter().getItem(0));
		assertArrayEquals(saved, Files.readAllBytes(new File(path).toPath()));
		// After the restore, the bytes match the backup, the detail-view file is gone and the
		// preview has been redrawn.
		assertFalse(new File(F.getDetailViewName(path)).exists());
		assertNotEquals("stale", new String(Files.readAllBytes(preview.toPath())));
	}

	@Test
	public void emptyFolderShowsAnEmptyList() throws Exception {
		MyFont mf = Robolectric.buildActivity(MyFont.class).setup().get();
		ListView list = list(mf, null);
		assertEquals(0, list.getAdapter().getCount());
		// An empty folder yields a zero-row adapter and makes the empty-state text visible.
		assertEquals(View.VISIBLE, mf.findViewById(R.id.tv_myfont_empty).getVisibility());
	}
}
