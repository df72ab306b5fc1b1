/*
 * Tests the start path from Splash: sign-in through LoginActivity, the version check against the
 * database's version node, the setup of folders and default fonts, the daily notice and the
 * back-key confirmation in RF_flat_Main. device() clears the auth and database state, grants
 * storage and sets an accepted version before every test. The helpers pump the main looper because
 * Splash and sign-in finish in posted callbacks. External storage is not reset between tests, so a
 * test that changes files there puts them back.
 */
package draletra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.firebase.FirebaseUtil;
import draletra.editor.firebase.UserClass;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void device() {
		// Drops the signed-in user and the database contents left by the previous test.
		FirebaseAuth.reset();
		FirebaseDatabase.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// An accepted version; the maintenance test replaces it with a lower and then a higher
		// value.
		version(20200915);
	}

	private static void version(int v) {
		FirebaseDatabase.getInstance().getReference("version").setValue(v);
	}

	private static void signIn() {
		FirebaseUser u = FirebaseAuth.getInstance().signInWithEmailAndPassword("lee@example.com", "pw");
		// The record under users/<uid> makes the user known; without it, Splash signs out, as
		// missingUserRecordSignsOut checks.
		FirebaseDatabase.getInstance().getReference("users/" + u.getUid()).setValue("lee@example.com");
	}

	private static Activity splash() {
		Activity a = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The activity a started, set up once a's posted work and threads have run; null if none came. */
	private static Activity next(Activity a) throws Exception {
		// Tries up to 100 times, 50 ms apart (about 5 s), and uses only the first started intent.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(a).getNextStartedActivity();
			if (intent != null) {
				Class<?> c = Class.forName(intent.getComponent().getClassName());
				return Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
			}
		}
		return null;
	}

	private static AlertDialog dialog() throws InterruptedException {
		// May return an older alert dialog that is still on record, or null after about 5 s.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity login, String email) {
		((EditText) login.findViewById(R.id.etLoginEmail)).setText(email);
		((EditText) login.findViewById(R.id.etLoginPassword)).setText("pw");
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void signedOutStartSignsInAndReachesTheMainMenu() throws Exception {
		Activity login = next(splash());
		assertTrue(login instanceof LoginActivity);
		type(login, "lee.example.com");
		// An email without '@' is refused with a toast, and no one is signed in.
		assertEquals(login.getString(R.string.login_bad_email), ShadowToast.getTextOfLatestToast());
		assertNull(FirebaseAuth.getInstance().getCurrentUser());

		type(login, "lee@example.com");
		SharedPreferences pref = login.getSharedPreferences("draletra_dethpencil", 0);
		assertEquals("lee@example.com", pref.getString("mailAccount", null));
		// userId must be stored as a decimal number, or valueOf throws and fails the test.
		Integer.valueOf(pref.getString("userId", null));
		// A one-element array lets the anonymous listener hand the record back to the test.
		final UserClass[] user = new UserClass[1];
		FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
				.addListenerForSingleValueEvent(new ValueEventListener() {
					public void onDataChange(DataSnapshot s) {
						user[0] = s.getValue(UserClass.class);
					}

					public void onCancelled(DatabaseError e) {
					}
				});
		// Two started activities after the login lead to the main menu.
		Activity main = next(next(login));
		assertTrue(main instanceof RF_flat_Main);
		assertEquals("lee@example.com", user[0].email);
		// The user record gets the email and FirebaseUtil's current date as signInDate.
		assertEquals(new FirebaseUtil().getDate(), user[0].signInDate);
		assertEquals("version: 1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
		// The first start creates the .nomedia marker and one default font per language.
		assertTrue(new File(C.DIR + ".nomedia").exists());
		assertTrue(new File(C.FONT_DIR_KO + "rf_default_ko.rfb").exists());
		assertTrue(new File(C.FONT_DIR_ENG + "rf_default_eng.rfb").exists());
		assertTrue(new File(C.FONT_DIR_JA + "rf_default_ja.rfb").exists());
	}

	@Test
	public void laterStartKeepsFontsAndConvertsWaitingRft() throws Exception {
		signIn();
		next(splash());
		byte[] eng = Files.readAllBytes(Paths.get(C.FONT_DIR_ENG + "rf_default_eng.rfb"));
		// Overwrites the English default with one byte; the later start must keep it rather than
		// rewrite it, as the length of 1 shows.
		Files.write(Paths.get(C.FONT_DIR_ENG + "rf_default_eng.rfb"), new byte[] {1});
		GlyphArray rft = new GlyphArray();
		GlyphInfoArray gia = new GlyphInfoArray(RuntimeEnvironment.getApplication());
		gia.LoadFont(rft, C.FONT_DIR_KO + "rf_default_ko.rfb");
		// A .rft file waiting in the temp folder must be converted on start into a .rfb in the
		// Korean folder with the same glyph count.
		gia.SaveFont(rft, C.TMP_DIR + "가나다.rft", false);
		assertTrue(next(splash()) instanceof RF_flat_Main);
		assertEquals(1, new File(C.FONT_DIR_ENG + "rf_default_eng.rfb").length());
		GlyphArray rfb = new GlyphArray();
		assertTrue(gia.LoadFont(rfb, C.FONT_DIR_KO + "가나다.rfb"));
		assertEquals(rft.size(), rfb.size());
		// the storage is shared with later tests
		Files.write(Paths.get(C.FONT_DIR_ENG + "rf_default_eng.rfb"), eng);
		assertTrue(new File(C.TMP_DIR + "가나다.rft").delete() && new File(C.FONT_DIR_KO + "가나다.rfb").delete());
	}

	@Test
	public void maintenanceAndNewerVersionStopTheStart() throws Exception {
		signIn();
		version(9999);
		Activity splash = splash();
		assertEquals("서버 점검 중입니다.", shadowOf(dialog()).getMessage());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Confirming the maintenance message kills the process and starts nothing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(splash).getNextStartedActivity());

		version(20990101);
		splash = splash();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// For the higher version, the positive button opens the app's store page.
		assertEquals("https://play.google.com/store/apps/details?id=draletra.editor",
				shadowOf(splash).getNextStartedActivity().getDataString());
	}

	@Test
	public void missingUserRecordSignsOut() {
		// Signed in but without a user record: Splash signs out and finishes without starting
		// anything.
		FirebaseAuth.getInstance().signInWithEmailAndPassword("lee@example.com", "pw");
		Activity splash = splash();
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void noticeShowsUntilNotWantedToday() throws Exception {
		signIn();
		next(splash());
		AlertDialog notice = dialog();
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("Welcome to DraleTra!"));
		// The neutral button declines the notice for today, so a fresh RF_flat_Main shows no new
		// dialog within half a second.
		click(notice, AlertDialog.BUTTON_NEUTRAL);

		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(RF_flat_Main.class).setup();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backAsksOnce() throws Exception {
		signIn();
		Activity main = next(splash());
		// Dismisses the day's notice so that only the back-key dialog is counted.
		dialog().dismiss();
		int shown = ShadowDialog.getShownDialogs().size();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// The first back press shows a confirmation instead of finishing; its positive button then
		// finishes the activity.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(main.isFinishing());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
