/*
 * Runs the launcher-font flows end to end against a stub server: fonts built from ViewFontTest's
 * sample are uploaded with preview images, then reached through the make, my-fonts and
 * shared-fonts screens and applied by broadcast. The @Before method signs in a default user,
 * registers the launcher package and creates the font directories. made() and user() rewrite the
 * signed-in user, so whoever was set last owns the screens a test opens. Helpers pump the main
 * looper and check that network work stays off the main thread by holding the StubServer class
 * monitor. applied() ends each flow by decrypting the broadcast font and comparing it with the
 * server's copy.
 */
package draletra.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.MIRENOR.TTFEncDecrypt_SplitMerger;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.ServerUtil_Dodol;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DodolTest {
	/**
	 * A fresh application per test, taken in device() before anything writes preferences to it.
	 */
	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		// Id "42" is the default viewer; tests that need a different owner call user() or made()
		// themselves.
		user("42");
		// Registering a package under the launcher's name makes the package manager report it
		// installed; applied() later checks that the broadcast targets this same package.
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.campmobile.launcher";
		shadowOf(app.getPackageManager()).installPackage(launcher);
		// Font saves and preview writes go into these directories, so they must exist first;
		// mkdirs does nothing when they already exist.
		for (String d : new String[] {C.FONT_DIR_KO, C.FONT_DIR_JA, C.FONT_DIR_ENG, C.DB_DIR, C.DODOL_PREVIEW_DIR}) new File(d).mkdirs();
	}

	/**
	 * commit() writes synchronously, so the next server call already sees the new user. The mail
	 * account is "u" plus the id plus a fixed domain and so always contains '@', unlike the one
	 * previewUploadEndsWithAnAccountWithoutAt sets.
	 */
	private void user(String id) {
		app.getSharedPreferences("draletra_dethpencil", 0).edit().putString("userId", id).putString("mailAccount", "u" + id + "@example.com").commit();
	}

	/** A test font (ViewFontTest's) with this name and language pack. */
	private String font(String path, String name, int langPack) {
		// The sample file is written, loaded, renamed and given the language pack, then saved back
		// over the same path, which is returned so it can be passed inline.
		ViewFontTest.makeFont(path);
		GlyphArray f = new GlyphArray();
		GlyphInfoArray gia = new GlyphInfoArray(app);
		gia.LoadFont(f, path);
		f.langPack = langPack;
		gia.setFontName(name, f);
		gia.SaveFont(f, path, false);
		return path;
	}

	/** Made, converted and applied through the app's own server calls, as user id (also its preview's red), shared or not. */
	private String made(String id, String name, int langPack, int share) throws Exception {
		// The user is switched before uploading so the server records this id as the font's owner.
		user(id);
		// An out-parameter: the upload puts the server's key at index 0, which the preview upload
		// reuses and made() returns.
		ArrayList<String> key = new ArrayList<>();
		assertTrue(ServerUtil_Dodol.uploadRFB2RFServer(app, name, name, 100, 20, font(C.TMP_DIR + name + ".rfb", name, langPack), key));
		String png = C.TMP_DIR + name + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// The red channel carries the maker's id, which shown() reads back: id "61" gives
			// rgb(61, 90, 200). The ids used here stay between 0 and 255, so the channel holds
			// them exactly.
			b.eraseColor(Color.rgb(Integer.parseInt(id), 90, 200));
			b.compress(Bitmap.CompressFormat.PNG, 80, out);
		}
		// share is passed straight through; the tests use 1 for a shared font and 0 for a private
		// one.
		assertTrue(ServerUtil_Dodol.uploadDodolPreview2RFServer(app, name, key.get(0), png, langPack, share));
		return key.get(0);
	}

	private static void until(BooleanSupplier done) throws Exception {
		// At most 1200 rounds of 50 ms, about a minute, idling the main looper each round so
		// callbacks posted by worker threads run.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checked again after the loop so a timeout fails the test instead of letting it go on.
		assertTrue(done.getAsBoolean());
	}

	/** Does tap and runs the main thread's queue while the stub server is held up for two seconds: true if the main thread was free before that, so it waited on no server call. */
	static boolean mainFreeWhileServerWaits(Runnable tap) throws Exception {
		// The latch makes tap wait until the holder owns the monitor; without it tap could finish
		// its server call before the hold began and the check would prove nothing.
		CountDownLatch held = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			synchronized (StubServer.class) {
				held.countDown();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		});
		holder.start();
		held.await();
		tap.run();
		shadowOf(Looper.getMainLooper()).idle();
		// Had tap or a queued message made a server call, the main thread would have waited out
		// the two-second hold and the holder would be dead by now.
		return holder.isAlive();
	}

	/** Waits, leaving the main thread's queue alone, until a list from the server is in and its message queued. */
	static void listed(BooleanSupplier in) throws Exception {
		// Up to 400 rounds of 25 ms without idling the looper, so the result message stays queued
		// for the caller to run; there is no assertion on timeout, and the extra 200 ms gives the
		// worker time to post.
		for (int i = 0; i < 400 && !in.getAsBoolean(); i++) Thread.sleep(25);
		Thread.sleep(200);
	}

	/**
	 * Builds the activity the given one last started, passing the intent so its extras arrive;
	 * setup() takes it through create, start and resume. It throws if nothing was started.
	 */
	private static Activity next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Idling after the click runs whatever the dialog's handler posted to the main thread.
	 */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last launcher broadcast; its ciphered font decrypts to the server's TTF (SplitMerger writes back a fixed 64-byte header: the maker's). */
	private Intent applied() throws Exception {
		// Only the newest broadcast counts; earlier ones may come from other steps.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent i = sent.get(sent.size() - 1);
		assertEquals("com.campmobile.launcher", i.getPackage());
		assertEquals("com.campmobile.launcher.cooperation.RF_REQUEST_FONT_APPLY", i.getAction());
		assertEquals("ApplyFont", i.getStringExtra("rf_request_type"));
		assertEquals("SplitMerger", i.getStringExtra("encrypt_method"));
		String thumb = i.getStringExtra("thumbnail_url");
		assertEquals(480, BitmapFactory.decodeStream(new URL(thumb).openStream()).getWidth());
		// The key is the thumbnail file name without its four-character extension: ".../abc.png"
		// gives "abc", which names the server's .ttfTemp file.
		String key = thumb.substring(thumb.lastIndexOf('/') + 1, thumb.length() - 4);
		byte[] ttf = Files.readAllBytes(new File(StubServer.root(), "dodolFonts/" + key + ".ttfTemp").toPath());
		File plain = new File(C.TMP_DIR, "plain.ttf");
		try (FileInputStream in = new FileInputStream(i.getStringExtra("ciphered_font_file_on_device")); FileOutputStream out = new FileOutputStream(plain)) {
			new TTFEncDecrypt_SplitMerger(in).FileDecryptor(out);
		}
		// The device's ciphered file must decrypt to exactly the server's bytes.
		assertArrayEquals(ttf, Files.readAllBytes(plain.toPath()));
		return i;
	}

	@Test
	public void makeDodolFontFromOwnFont() throws Exception {
		// User 7 publishes "Taken" first, so there is a name for user 42's font to collide with.
		made("7", "Taken", 2, 0);
		user("42");
		// The only font in the Korean directory; made() wrote its own font to the temp directory,
		// so the list below has exactly one entry.
		font(C.FONT_DIR_KO + "mine_ko.rfb", "내글씨", 3);
		Activity utilize = Robolectric.buildActivity(RF_flat_Utilize.class).setup().get();
		utilize.findViewById(R.id.btn_utilize_dodol).performClick();
		// Set before next() builds the menu, whose notice dialog is then awaited; cleared
		// afterwards so later screens in this test show no notice.
		C.NOTICE_URL_DODOL = C.SERVER + "/version/newUI_notice_dodol_version_en.txt";
		Activity menu = next(utilize);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Dodol Launcher fonts"));
		C.NOTICE_URL_DODOL = null;
		menu.findViewById(R.id.tv_dodol_selectFont).performClick();
		Activity select = next(menu);
		select.findViewById(R.id.rbKorean).performClick();
		AdapterView<?> list = select.findViewById(R.id.lvMyRFBList);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);

		// the English name: one another user has is refused, a free one opens the preview
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Lowercase "taken" is refused against "Taken", so the name check ignores case.
		name.setText("taken");
		yes();
		assertEquals(app.getString(R.string.TTFName_overlapped), ShadowToast.getTextOfLatestToast());
		name.setText("Mine");
		yes();
		Activity preview = next(select);
		until(() -> preview.findViewById(R.id.iv_preview_imageview).getBackground() instanceof BitmapDrawable);
		// The server copy is found by its "_Mine.ttfTemp" suffix, and its first bytes are kept to
		// show later that a size change makes the server convert again.
		File ttf = new File(StubServer.root(), "dodolFonts").listFiles((d, n) -> n.endsWith("_Mine.ttfTemp"))[0];
		byte[] first = Files.readAllBytes(ttf.toPath());

		int red = reds(((BitmapDrawable) preview.findViewById(R.id.iv_preview_imageview).getBackground()).getBitmap());
		preview.findViewById(R.id.btn_dodol_preview_font_color_change).performClick();
		AdapterView<?> colors = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
		colors.performItemClick(null, 5, 5);
		Bitmap card = ((BitmapDrawable) preview.findViewById(R.id.iv_preview_imageview).getBackground()).getBitmap();
		// Picking grid item 5 must add more than 100 sampled red pixels to the preview card.
		assertTrue(reds(card) > red + 100);

		preview.findViewById(R.id.btn_dodol_preview_font_size_n_width_change).performClick();
		Dialog size = ShadowDialog.getLatestDialog();
		((SeekBar) size.findViewById(R.id.sbFontSize)).setProgress(60);
		size.findViewById(R.id.btnOk).performClick();
		// Compares the bitmap object, not its pixels, so any redraw ends the wait.
		until(() -> ((BitmapDrawable) preview.findViewById(R.id.iv_preview_imageview).getBackground()).getBitmap() != card);
		assertFalse(Arrays.equals(first, Files.readAllBytes(ttf.toPath())));

		preview.findViewById(R.id.btn_btn_dodol_preview_apply2dodol).performClick();
		// The first yes confirms applying; the second, inside the helper, starts the download and
		// upload, which must leave the main thread free.
		yes();
		assertTrue(mainFreeWhileServerWaits(DodolTest::yes)); // download and upload off the main thread
		until(preview::isFinishing);
		// The broadcast carries the font's own name, not the English name "Mine" entered for the
		// server.
		assertEquals("내글씨", applied().getStringExtra("font_name"));
	}

	@Test
	public void previewUploadEndsWithAnAccountWithoutAt() throws Exception {
		// An account with no '@' at all; the upload must still return.
		app.getSharedPreferences("draletra_dethpencil", 0).edit().putString("mailAccount", "u42").commit();
		// A daemon thread cannot keep the JVM alive if the upload hangs, and join's ten-second
		// limit turns a hang into a failure.
		Thread upload = new Thread(() -> ServerUtil_Dodol.uploadDodolPreview2RFServer(app, "Mine", "key", C.TMP_DIR + "Mine.png", 2, 0));
		upload.setDaemon(true);
		upload.start();
		upload.join(10000);
		assertFalse(upload.isAlive());
	}

	/**
	 * Samples every second pixel both ways, so a 480 by 800 bitmap counts at most 240 × 400 =
	 * 96000; a pixel counts when red is over 200 and green under 80.
	 */
	private static int reds(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if (Color.red(b.getPixel(x, y)) > 200 && Color.green(b.getPixel(x, y)) < 80) n++;
		return n;
	}

	/**
	 * Builds the launcher-font menu, taps one entry and returns the screen it opened.
	 */
	private static Activity open(int entry) {
		Activity menu = Robolectric.buildActivity(RF_flat_Dodol.class).setup().get();
		menu.findViewById(entry).performClick();
		return next(menu);
	}

	@Test
	public void myFontsListedAndApplied() throws Exception {
		user("99");
		Activity none = open(R.id.btn_dodol_myFont);
		// ProgressDialog extends AlertDialog, so the loading dialog has to be skipped explicitly.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // past the loading dialog
		assertEquals(app.getString(R.string.Dodol_myfont_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		yes();
		assertTrue(none.isFinishing());

		// made() leaves user 51 signed in, so only Alpha is this user's font; user 8's shared
		// Others must not appear in the grid.
		made("8", "Others", 2, 1);
		made("51", "Alpha", 2, 0);
		Activity[] opened = new Activity[1];
		// An array slot because the lambda cannot assign a local variable.
		mainFreeWhileServerWaits(() -> opened[0] = open(R.id.icon_dodol_myFont)); // its list comes after the screen is up
		Activity mine = opened[0];
		AdapterView<?> grid = mine.findViewById(R.id.gridViewFontPreviews);
		// Reads the activity's private list by field name, so renaming that field breaks this
		// wait.
		listed(() -> ReflectionHelpers.<List<?>>getField(mine, "fontServerNameList").size() > 0);
		// An empty tap only idles the queue during the hold, so the queued preview downloads must
		// not block it.
		assertTrue(mainFreeWhileServerWaits(() -> {})); // the previews download off the main thread
		until(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(mainFreeWhileServerWaits(DodolTest::yes));
		until(mine::isFinishing);
		assertEquals("Alpha", applied().getStringExtra("font_name"));
	}

	/** The red of the previews the grid shows, which made() set to the maker's id. */
	private static List<Integer> shown(AdapterView<?> grid) throws Exception {
		List<Integer> reds = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			BitmapDrawable d = (BitmapDrawable) ((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable();
			// -1 marks a cell with no image; pixel (5, 5) lies inside the uniform preview, so its
			// red equals the maker's id.
			reds.add(d == null || d.getBitmap() == null ? -1 : Color.red(d.getBitmap().getPixel(5, 5)));
		}
		return reds;
	}

	@Test
	public void sharedFontsSearchedSortedAndPaged() throws Exception {
		String[] keys = new String[67];
		// keys is indexed by maker id, so keys[62] is Pg62's key; slots below 61 stay null.
		for (int i = 61; i <= 66; i++) keys[i] = made(String.valueOf(i), "Pg" + i, 2, 1);
		made("67", "Pg67", 2, 0); // not shared
		made("68", "Pg68", 1, 1); // Korean only
		// Pg62 gets two downloads and Pg65 one; the other shared fonts have none.
		for (int i : new int[] {62, 62, 65}) ServerUtil_Dodol.downloadCipheredTTFFromRFServer(keys[i] + ".cipdSM");
		assertTrue(new File(StubServer.root(), "draletraData/dodolLauncher_FontApply/preview/" + keys[64] + ".png").delete());
		// Searches as a user who owns none of these fonts.
		user("42");
		Activity shared = open(R.id.tv_dodol_sharedFont);
		AdapterView<?> grid = shared.findViewById(R.id.gridViewFontPreviews);
		until(() -> grid.getAdapter() != null);
		((EditText) shared.findViewById(R.id.etSearch)).setText("pg");
		Object before = grid.getAdapter();
		long tap = System.nanoTime();
		shared.findViewById(R.id.btnSearch).performClick();
		// The click must return within 0.4 seconds, so the fetch cannot have run on the main
		// thread.
		assertTrue(System.nanoTime() - tap < 400_000_000L); // no wait for the fetch on the main thread
		// This screen keeps an array of lists; the wait is on the third.
		listed(() -> ReflectionHelpers.<List<?>[]>getField(shared, "fontServerNameList")[2].size() > 0);
		assertTrue(mainFreeWhileServerWaits(() -> {})); // nor for the previews (64's is tried again)
		until(() -> grid.getAdapter() != before);
		// Four cells per page: downloads first (62 with two, 65 with one), then newest first (66,
		// 64, 63, 61). The first page holds 62, 65, 66 and 64, and 64 shows blank.
		assertEquals(Arrays.asList(62, 65, 66, -1), shown(grid)); // 64's preview is gone: a blank cell
		View next = shared.findViewById(R.id.btnDodolSharedNext);
		assertEquals(View.VISIBLE, next.getVisibility());
		Object page1 = grid.getAdapter();
		next.performClick();
		until(() -> grid.getAdapter() != page1);
		// The last two of the six results fill the second page, so its other cells are blank and
		// Next is hidden.
		assertEquals(Arrays.asList(63, 61, -1, -1), shown(grid));
		assertEquals(View.INVISIBLE, next.getVisibility());
		shared.findViewById(R.id.btnDodolSharedPrev).performClick();
		assertEquals(View.VISIBLE, next.getVisibility());

		Object sorted = grid.getAdapter();
		shared.findViewById(R.id.btnSort).performClick();
		// With oldest first the first page is 61, 62, 63 and the blank 64, so grid item 1 below is
		// Pg62.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // oldest first
		until(() -> grid.getAdapter() != sorted);
		assertEquals(Arrays.asList(61, 62, 63, -1), shown(grid));
		grid.performItemClick(null, 1, 1);
		assertTrue(mainFreeWhileServerWaits(DodolTest::yes));
		until(shared::isFinishing);
		assertEquals("Pg62", applied().getStringExtra("font_name"));
	}
}
