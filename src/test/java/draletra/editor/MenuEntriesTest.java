/*
 * Each case signs in through LoginActivity, walks the started intents through Splash to the main
 * menu, then taps a menu entry. It checks the intents that entry starts, the preferences it writes
 * or the files it moves. Started activities are only recorded by the shadows, so started polls for
 * the next intent and open builds whatever class that intent names, which makes every hop
 * explicit. main prepares storage, permissions and the Firebase version value before sign-in, and
 * a link's own intent can take the place of the sign-in's as the way into Splash. The tutorial
 * cases reach into FragmentStatePagerAdapter pages for their buttons.
 */
package draletra.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import draletra.editor.data.C;

/** The main menu's community, settings, tutorial and free-font entries, and the web-link start (J3, J5, J6, J7). */
@RunWith(RobolectricTestRunner.class)
public class MenuEntriesTest {

	/** Signs in, then follows toSplash (or the login's own way back) through Splash to the main menu. */
	private Activity main(Intent toSplash) throws Exception {
		// Grants the storage permissions, mounts external storage and registers block counts for
		// it, so queries of its space return numbers.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		FirebaseDatabase.getInstance().getReference("version").setValue(20200915);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etLoginEmail)).setText("me@mail.example");
		((EditText) login.findViewById(R.id.etLoginPassword)).setText("pw");
		login.findViewById(R.id.btnLogin).performClick();
		// The login's started intent is always taken off the queue, even when toSplash replaces
		// it.
		Intent signedIn = started(login);
		Activity splash = open(toSplash == null ? signedIn : toSplash); // a link's own start replaces the sign-in's
		return next(splash);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent i) throws Exception {
		// Builds the class named by the intent's component, with the intent attached; an intent
		// without a component fails here on getComponent.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	private static Intent started(Activity a) throws Exception {
		// Polls up to 400 times, 25 ms apart, idling first so posted starts happen; each call
		// takes one intent off the shadow's queue.
		for (int k = 0; k < 400; k++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent n = shadowOf(a).getNextStartedActivity();
			if (n != null) return n;
			Thread.sleep(25);
		}
		throw new AssertionError("nothing started from " + a);
	}

	private static Activity next(Activity a) throws Exception {
		return open(started(a));
	}

	private static void waitForMessage(Activity a, int text) throws Exception {
		for (int k = 0; k < 400; k++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest alert dialog is compared, so a newer alert hides an earlier match.
			if (d != null && a.getString(text).equals(String.valueOf(shadowOf(d).getMessage()))) return;
			Thread.sleep(25);
		}
		throw new AssertionError("no message " + a.getString(text));
	}

	private static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	@Test
	public void communityRowsStartTheirIntents() throws Exception {
		Activity main = main(null);
		main.findViewById(R.id.btn_mainmenu_community).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The one community dialog stays usable for every row; the ask row starts a chooser whose
		// EXTRA_INTENT is the mail.
		tap(d, R.id.tv_community_ask);
		Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[]{C.EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("contact@fontstudio.example", C.EMAIL);
		// Each row must start a plain view intent for its own address, taken one at a time in
		// order.
		int[] rows = {R.id.icon_community_cafe, R.id.btn_community_facebook, R.id.icon_community_twitter, R.id.tv_community_homepage};
		String[] urls = {"http://cafe.naver.com/examplecafe", "http://www.facebook.com/examplepage", "http://www.twitter.com/examplepage", C.HOME_PAGE_URL};
		for (int i = 0; i < rows.length; i++) {
			tap(d, rows[i]);
			Intent view = started(main);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
	}

	@Test
	public void settingsTutorialAndChangeAccount() throws Exception {
		Activity main = main(null);
		main.findViewById(R.id.btn_mainmenu_setting).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		tap(setting, R.id.icon_setting_tutorial);
		Intent web = started(main);
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://fontstudio.example/wordpress/?p=941", web.getStringExtra("url"));

		// a device account is listed; the user types another one instead
		shadowOf(AccountManager.get(main)).addAccount(new Account("old@mail.example", "com.google"));
		// The change-account row opens the sync dialog, whose button opens the account choice with
		// a field for a typed address.
		tap(setting, R.id.tv_setting_changeAccount);
		Dialog sync = ShadowDialog.getLatestDialog();
		tap(sync, R.id.btnChangeAccount);
		Dialog choice = ShadowDialog.getLatestDialog();
		((EditText) choice.findViewById(R.id.etEnterAccounts)).setText("new@mail.example");
		tap(choice, R.id.btnOk);
		shadowOf(Looper.getMainLooper()).idle();
		// OK closes the choice, stores the typed address as mailAccount and updates the sync
		// dialog's account label.
		assertFalse(choice.isShowing());
		assertEquals("new@mail.example", main.getSharedPreferences("draletra_dethpencil", 0).getString("mailAccount", null));
		assertEquals("new@mail.example", ((TextView) sync.findViewById(R.id.tvAccount)).getText().toString());
	}

	@Test
	public void exportThenImportBringsADeletedFontBack() throws Exception {
		Activity main = main(null);
		File font = new File(C.FONT_DIR_KO + "rf_default_ko.rfb");
		byte[] bytes = Files.readAllBytes(font.toPath());
		// The note reuses the font's bytes, so both restored files are checked against one array.
		File note = new File(C.DIR + "notes/my notes.txt"); // a name with a space, in a folder of its own
		note.getParentFile().mkdirs();
		Files.write(note.toPath(), bytes);
		main.findViewById(R.id.btn_mainmenu_setting).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		tap(setting, R.id.btn_setting_export);
		waitForMessage(main, R.string.sync_export_success);

		// The folder must be empty before its delete; all three deletes must succeed, or the
		// restore check would prove nothing.
		assertTrue(font.delete() && note.delete() && note.getParentFile().delete());
		tap(setting, R.id.tv_setting_import);
		waitForMessage(main, R.string.slim_sync_import_success);
		assertArrayEquals(bytes, Files.readAllBytes(font.toPath()));
		assertArrayEquals(bytes, Files.readAllBytes(note.toPath()));
		// Import must leave no test folder under the app directory.
		assertFalse(new File(C.DIR + "test").exists());
	}

	@Test
	public void tutorialPagesAndButtons() throws Exception {
		Activity main = main(null);
		// A package given only its name, installed so the package manager lists it before the
		// tutorial opens.
		PackageInfo dodol = new PackageInfo();
		dodol.packageName = "com.campmobile.launcher";
		shadowOf(main.getPackageManager()).installPackage(dodol);
		main.findViewById(R.id.btn_mainmenu_tutorial).performClick();
		Activity menu = next(main);
		menu.findViewById(R.id.rLayout_btn_tutorial_adjust).performClick();
		Activity adjust = next(menu);
		ViewPager vp = adjust.findViewById(R.id.vp_tutorial);
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) vp.getAdapter();
		assertEquals(9, pages.getCount());
		// setCurrentItem plays the swipe; idling then lets the pager make the page views read
		// next.
		vp.setCurrentItem(7); // a swipe
		shadowOf(Looper.getMainLooper()).idle();
		// Right on page 7 moves to 8; page 8's centre button shows and opens a view link, and left
		// returns to 7.
		pages.getItem(7).getView().findViewById(R.id.bt_right).performClick();
		assertEquals(8, vp.getCurrentItem());
		View link = pages.getItem(8).getView().findViewById(R.id.bt_center);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		assertEquals("https://tutorial.example/font-apply", started(adjust).getDataString());
		pages.getItem(8).getView().findViewById(R.id.bt_left).performClick();
		assertEquals(7, vp.getCurrentItem());

		main.findViewById(R.id.btn_mainmenu_freeFont).performClick();
		Activity free = next(main);
		vp = free.findViewById(R.id.vp_tutorial);
		pages = (FragmentStatePagerAdapter) vp.getAdapter();
		assertEquals(3, pages.getCount());
		pages.getItem(0).getView().findViewById(R.id.bt_kakao_link).performClick();
		assertEquals("https://together.kakao.com/10th/changes", started(free).getDataString());
		// Page 0's right button reveals the first download button on page 1, and page 1's reveals
		// the second on page 2; each one mails its asset, and the sent copy must match the asset
		// byte for byte.
		int[] buttons = {R.id.bt_download_gom, R.id.bt_download_email};
		String[] assets = {"fonts/RFBearRabbit.ttf", "draletra_a4_tool.xls"};
		for (int i = 0; i < 2; i++) {
			pages.getItem(i).getView().findViewById(R.id.bt_right).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View b = pages.getItem(i + 1).getView().findViewById(buttons[i]);
			assertEquals(View.VISIBLE, b.getVisibility());
			b.performClick();
			Intent mail = started(free).getParcelableExtra(Intent.EXTRA_INTENT);
			File sent = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			assertArrayEquals(free.getAssets().open(assets[i]).readAllBytes(), Files.readAllBytes(sent.toPath()));
		}
	}

	@Test
	public void tutorialPagesMadeAgainKeepTheirButtons() {
		// recreate rebuilds the activity and its fragments as a rotation would; a page made again
		// must still show its bt_kakao_link button.
		ActivityController<TutorialViewPagerActivity> turned = Robolectric.buildActivity(TutorialViewPagerActivity.class, new Intent().putExtra("type", 1002)).setup().recreate();
		boolean kakao = false;
		for (Fragment f : turned.get().getSupportFragmentManager().getFragments())
			kakao |= f.getView() != null && f.getView().findViewById(R.id.bt_kakao_link).getVisibility() == View.VISIBLE;
		assertTrue(kakao);
	}

	@Test
	public void webLinkEndsInTheNewFontNameDialog() throws Exception {
		// RFWebCaller finishes at once after starting its next step; that intent replaces the
		// sign-in's on the way to Splash, and the main menu then opens RF_flat_DraleTra, which
		// asks for a new font name under the New title.
		Activity caller = Robolectric.buildActivity(RFWebCaller.class, new Intent(Intent.ACTION_VIEW, Uri.parse("draletra://makefont"))).setup().get();
		assertTrue(caller.isFinishing());
		Activity draletra = next(main(started(caller)));
		assertTrue(draletra.toString(), draletra instanceof RF_flat_DraleTra);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(name.isShowing());
		assertEquals(draletra.getString(R.string.New), shadowOf(name).getTitle());
	}
}
