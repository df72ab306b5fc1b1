/*
 * Drives four screens under Robolectric. The first is the real-message card editor reached from
 * the utilize menu, with its font list, colors, sharing and charging. The others are the push
 * landing activity, the image rotation screen and the partnership screen. The static helpers pump
 * the main looper until background work has posted its result. Each test checks outcomes through
 * shadows (started intents, toasts, notifications, dialogs), through files, and through the
 * counters kept in MessageEndpoints. The font folders are shared between tests, so each test
 * creates what it needs before it starts.
 */
package draletra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import draletra.editor.data.C;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.ImageRotation_P2L;
import draletra.editor.skp_c2dm.c2dm_activity;
import server.MessageEndpoints;

/** Screens nothing else opened: real message (J24), push landing (J27), image rotation (J28), partnership (J29). */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 s), and idles the main looper each round so
	 * callbacks posted from background threads get to run. The final assert makes a condition that
	 * never comes true fail the test instead of hanging it.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Clicks every cell of the latest dialog's color grid whose adapter item equals color, and
	 * does nothing if the color is absent. Items are cast to int, so the grid's adapter must hold
	 * Integer colors.
	 */
	static void pickColor(int color) {
		GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
		for (int i = 0; i < g.getCount(); i++)
			if ((int) g.getAdapter().getItem(i) == color) g.performItemClick(null, i, i);
	}

	/**
	 * Taps send, takes the wait dialog that the tap shows as the latest dialog, and waits until it
	 * stops showing, which happens whether the share request succeeds or is refused.
	 */
	static Dialog shareAndWait(RealMessage_Main rm) throws Exception {
		rm.findViewById(R.id.btn_realKatalk_send).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		await(() -> !wait.isShowing());
		return wait;
	}

	@Test
	public void realMessageFromTheUtilizeMenu() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The default font must exist because the stored path set below names a file that is never
		// created, so the screen has to fall back to the default.
		ViewFontTest.makeFont(F.getDefaultFontFileName(app));
		String mine = ViewFontTest.makeFont(C.FONT_DIR_ENG + "mine_eng.rfb");
		// The Korean and Japanese folders must exist for the font list to scan them.
		new File(C.FONT_DIR_KO).mkdirs();
		new File(C.FONT_DIR_JA).mkdirs();
		// User id 7001 is the key under which the server side counts shares, checked after the two
		// shares below.
		app.getSharedPreferences("draletra_dethpencil", 0).edit()
				.putString("realkatalk_fontpath", C.FONT_DIR_ENG + "gone_eng.rfb").putString("userId", "7001").commit();

		RF_flat_Utilize u = Robolectric.buildActivity(RF_flat_Utilize.class).setup().get();
		u.findViewById(R.id.btn_utilize_realMessage).performClick();
		RealMessage_Main rm = Robolectric.buildActivity(RealMessage_Main.class, shadowOf(u).getNextStartedActivity()).setup().get();
		// Opening the screen posts notification 9063, whose content intent must lead back to
		// RealMessage_Main.
		Intent fromNotice = shadowOf(shadowOf((NotificationManager) rm.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9063).contentIntent).getSavedIntent();
		assertEquals(RealMessage_Main.class.getName(), fromNotice.getComponent().getClassName());

		// the stored font is gone: the default one draws the message
		FontView fv = rm.findViewById(R.id.fv_realKatalk);
		((EditText) rm.findViewById(R.id.edit_realKatalk_msg)).setText("AA");
		// darkPixels counts drawn ink, so the same text "AA" at a larger font size must give a
		// higher count.
		int small = ViewFontTest.darkPixels(fv.getBitmap());
		assertTrue(small > 0);
		rm.findViewById(R.id.btn_realKatalk_font_size_up).performClick();
		assertTrue(ViewFontTest.darkPixels(fv.getBitmap()) > small);
		rm.findViewById(R.id.btn_realKatalk_bg_color).performClick();
		pickColor(Color.BLUE);
		// Pixel (1,1) is in the corner, away from the text, so it shows the background color
		// unchanged.
		assertEquals(Color.BLUE, fv.getBitmap().getPixel(1, 1));
		rm.findViewById(R.id.btn_realKatalk_font_color).performClick();
		pickColor(Color.YELLOW);
		Bitmap card = fv.getBitmap();
		// Yellow has full red and the blue background has none, so pixels with red above 200 can
		// only be the yellow text.
		int yellow = 0;
		for (int x = 0; x < card.getWidth(); x++)
			for (int y = 0; y < card.getHeight(); y++)
				if (Color.red(card.getPixel(x, y)) > 200) yellow++;
		assertTrue(yellow > 0);

		rm.findViewById(R.id.btn_realKatalk_fontList).performClick();
		Intent pick = shadowOf(rm).getNextStartedActivityForResult().intent;
		RealMessage_FontList list = Robolectric.buildActivity(RealMessage_FontList.class, pick).setup().get();
		ListView lv = list.findViewById(R.id.lv_realtalk_fontlist);
		await(() -> lv.getAdapter() != null);
		// Row 0 is the English section title; clicking it must neither pick a font nor finish the
		// list.
		lv.performItemClick(null, 0, 0); // the "English" title
		assertFalse(list.isFinishing());
		for (int i = 0; i < lv.getCount(); i++)
			if (mine.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, i);
		assertTrue(list.isFinishing());
		// Hands the list's result back as the answer to the request the font-list button started;
		// the screen then stores the chosen path in the preferences.
		shadowOf(rm).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(mine, app.getSharedPreferences("draletra_dethpencil", 0).getString("realkatalk_fontpath", null));

		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		// With the messenger package installed, the share intent is addressed to that package
		// directly.
		shadowOf(rm.getPackageManager()).installPackage(whatsapp);
		shareAndWait(rm);
		Intent send = shadowOf(rm).getNextStartedActivity();
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("image/jpeg", send.getType());
		byte[] jpg = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
		// The shared file must begin with the JPEG start-of-image bytes FF D8.
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
		// The first share announces a 150-point charge, the second reports the charge, and the
		// server side then counts two shares for user 7001.
		assertEquals(rm.getString(R.string.RealMessage_Charge150points), ShadowToast.getTextOfLatestToast());
		shareAndWait(rm);
		assertEquals(rm.getString(R.string.RealMessage_Charged), ShadowToast.getTextOfLatestToast());
		assertEquals(2, (int) MessageEndpoints.realMessageCounts.get("7001"));

		// the server refuses a request without a user: the wait dialog still closes, nothing is charged
		app.getSharedPreferences("draletra_dethpencil", 0).edit().remove("userId").commit();
		// Clears earlier toasts so the count below sees only what the third share shows.
		ShadowToast.reset();
		shareAndWait(rm);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void fontListWithAMissingFolder() throws Exception {
		// Renames the Japanese folder away so the list finds it missing; the finally block renames
		// it back because other tests use it.
		File ja = new File(C.FONT_DIR_JA), away = new File(C.DIR + "ja_away");
		ja.mkdirs();
		assertTrue(ja.renameTo(away));
		try {
			RealMessage_FontList list = Robolectric.buildActivity(RealMessage_FontList.class).setup().get();
			ListView lv = list.findViewById(R.id.lv_realtalk_fontlist);
			await(() -> lv.getAdapter() != null);
			// The Japanese section comes last, and with its folder gone only its title row
			// remains.
			assertEquals(list.getString(R.string.japanese), lv.getAdapter().getItem(lv.getCount() - 1)); // its title, no fonts
		} finally {
			away.renameTo(ja);
		}
	}

	@Test
	public void pushLandingOpensThePackageOrTheUrlAndCountsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.pushed";
		shadowOf(app.getPackageManager()).installPackage(other);
		// Registers a launcher activity for the installed package so that a launch intent for that
		// package resolves.
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "com.example.pushed";
		main.activityInfo.name = "com.example.pushed.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.pushed"), main);

		Activity byPackage = Robolectric.buildActivity(c2dm_activity.class, new Intent(app, c2dm_activity.class)
				.putExtra("package", "com.example.pushed").putExtra("url", "http://pushed.example/")).setup().get();
		// With the package installed, the landing launches it, finishes, and reports under the key
		// of the app package plus "/0/1".
		assertEquals("com.example.pushed.Main", shadowOf(byPackage).getNextStartedActivity().getComponent().getClassName());
		assertTrue(byPackage.isFinishing());
		await(() -> MessageEndpoints.pushCounts.containsKey(app.getPackageName() + "/0/1"));

		Activity byUrl = Robolectric.buildActivity(c2dm_activity.class, new Intent(app, c2dm_activity.class)
				.putExtra("package", "com.example.absent").putExtra("url", "http://pushed.example/")).setup().get();
		// With the package absent, it opens the URL instead, stays open, and the reported key ends
		// in "/0/0".
		assertEquals("http://pushed.example/", shadowOf(byUrl).getNextStartedActivity().getDataString());
		assertFalse(byUrl.isFinishing());
		await(() -> MessageEndpoints.pushCounts.containsKey(app.getPackageName() + "/0/0"));
	}

	@Test
	public void rotatedImageIsSaved() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p2l.jpg");
		// Builds a 40×20 image whose left 20×20 square is red and right half is blue, saved at
		// quality 100 so the colors survive JPEG compression.
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++) b.setPixel(x, y, Color.RED); // left half red
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		Activity rot = Robolectric.buildActivity(ImageRotation_P2L.class, new Intent().setData(Uri.fromFile(file))).setup().get();
		rot.findViewById(R.id.btn_ImageRotation_P2L_rotate).performClick();
		rot.findViewById(R.id.btn_ImageRotation_P2L_OK).performClick();
		assertTrue(rot.isFinishing());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// One quarter turn swaps the sides, so the saved file is 20 wide and 40 tall.
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
		assertTrue(Color.red(saved.getPixel(10, 5)) > 200);  // a quarter turn clockwise: red on top
		// The bottom half now holds what was the right, blue side.
		assertTrue(Color.blue(saved.getPixel(10, 35)) > 200);

		File broken = new File(file.getParent(), "broken.jpg");
		// Three bytes that decode as no image; the screen must finish at once.
		Files.write(broken.toPath(), new byte[] {1, 2, 3});
		assertTrue(Robolectric.buildActivity(ImageRotation_P2L.class, new Intent().setData(Uri.fromFile(broken))).setup().get().isFinishing()); // nothing to rotate
	}

	@Test
	public void partnershipOpens() {
		// Only checks that the partnership screen sets up without finishing itself.
		assertFalse(Robolectric.buildActivity(PartnershipPlatform.class).setup().get().isFinishing());
	}
}
