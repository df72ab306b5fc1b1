/*
 * Seeds fonts straight into MarketEndpoints, opens ManageTTF_NewMarket and drives it through taps.
 * It then reads back what the market shows through the grid's adapter, its fontNameList field and
 * the dialogs it raises. The static helpers share one waiting rule: idle the main looper, check,
 * then sleep, so work finished on other threads and posted back gets its turn. user must run first
 * in each case, since it sets the signed-in id, the mail account and the storage that the market
 * and upload paths write to. Purchases go through a bound BillingService whose paid flag decides
 * the outcome, and uploads follow a TTF from the custom font folder through preview and bank form
 * to the server and back into the list.
 */
package draletra.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.vending.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import draletra.editor.data.C;
import server.MarketEndpoints;
import server.StubServer;

/** The TTF market (J25) and the upload of an SD-card TTF to it (J26), against the stub server and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls up to 400 times with 25 ms sleeps, about ten seconds, idling the looper before each
	 * check; on timeout the final assertTrue fails on the condition's last value.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The showing AlertDialog with that message, once it shows. */
	static AlertDialog alert(int message) throws Exception {
		// A one-slot array lets the lambda pass its find out; if several showing dialogs match,
		// the last one listed wins.
		AlertDialog[] found = new AlertDialog[1];
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && app().getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	static void yes(AlertDialog d) {
		// Idles after the click so whatever the positive button posts has run before the caller
		// checks.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static byte[] ttf() throws Exception {
		return app().getAssets().open("fonts/RFBearRabbit.ttf").readAllBytes();
	}

	static byte[] png(int seed) {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Random r = new Random(seed);
		// Fills all 1600 pixels row by row with seeded random colours forced opaque, so each seed
		// gives its own repeatable preview.
		for (int i = 0; i < 1600; i++) b.setPixel(i % 40, i / 40, r.nextInt() | 0xFF000000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static void user(String id) {
		// commit writes at once, so the id and account are in place when the next activity reads
		// them.
		app().getSharedPreferences("draletra_dethpencil", 0).edit().putString("userId", id).putString("mailAccount", "u" + id + "@mail.net").commit();
		new File(C.MARKET_DIR).mkdirs();
		// one external storage, as on a device (C.DIR was fixed by the first test that loaded it)
		ShadowEnvironment.setExternalStorageDirectory(new File(C.DIR).getParentFile().toPath());
	}

	/** The market as it opens: its first grid (the device's language) built. */
	static ActivityController<ManageTTF_NewMarket> market() throws Exception {
		// setup takes the activity through create, start and resume; the wait then covers the grid
		// the first load builds.
		ActivityController<ManageTTF_NewMarket> c = Robolectric.buildActivity(ManageTTF_NewMarket.class).setup();
		await(() -> grid(c.get()).getAdapter() != null);
		return c;
	}

	static GridView grid(Activity m) {
		return m.findViewById(R.id.gridViewFontPreviews);
	}

	/** Does what a tap does and waits for the grid the market then builds. */
	static void reload(Activity m, Runnable tap) throws Exception {
		// Only a new adapter counts as the rebuilt grid, so the tap must lead to a replacement
		// rather than a change in the old one.
		Object old = grid(m).getAdapter();
		tap.run();
		await(() -> grid(m).getAdapter() != old);
	}

	static List<String> names(Activity m, int langCode) {
		// fontNameList is an array of name lists indexed by language code, as the market fills
		// them.
		List<String>[] lists = ReflectionHelpers.getField(m, "fontNameList");
		return lists[langCode];
	}

	@Test
	public void marketGridListsSearchesSortsAndPages() throws Exception {
		user("900");
		// Six fonts from one uploader, all with language 4 and distinct previews; Grid5 is stored
		// last.
		for (int i = 0; i < 6; i++) MarketEndpoints.store(901, "lee", "Grid" + i, "Grid" + i, "901_Grid" + i, 4, ttf(), png(i));
		ManageTTF_NewMarket m = market().get();
		Object first = grid(m).getAdapter();
		// The Japanese button loads language 4, whose first list holds five names.
		m.findViewById(R.id.rbJapanese).performClick();
		DodolTest.listed(() -> names(m, 4).size() == 5);
		assertTrue(DodolTest.mainFreeWhileServerWaits(() -> {})); // the previews download off the main thread
		// The grid is swapped only once the previews are in, and the newest font's preview is then
		// on disk.
		await(() -> grid(m).getAdapter() != first);
		assertEquals(Arrays.asList("Grid5", "Grid4", "Grid3", "Grid2", "Grid1"), names(m, 4)); // newest first, one ahead
		assertNotNull(BitmapFactory.decodeFile(C.MARKET_DIR + "901_Grid5.png"));

		// Next adds the sixth name to the same list, and the grid stays the old one until the last
		// preview has arrived.
		View next = m.findViewById(R.id.btnMarketListNext);
		Object page1 = grid(m).getAdapter();
		next.performClick();
		DodolTest.listed(() -> names(m, 4).size() == 6);
		DodolTest.mainFreeWhileServerWaits(() -> {});
		assertSame(page1, grid(m).getAdapter()); // the next page waits for its previews too
		await(() -> grid(m).getAdapter() != page1);
		assertEquals("Grid0", names(m, 4).get(5));
		assertNotNull(BitmapFactory.decodeFile(C.MARKET_DIR + "901_Grid0.png"));
		// With every stored font listed, Next hides, and Prev shows it again.
		assertEquals(View.INVISIBLE, next.getVisibility());
		m.findViewById(R.id.btnMarketListPrev).performClick();
		assertEquals(View.VISIBLE, next.getVisibility());

		m.findViewById(R.id.btnSort).performClick();
		// The sort dialog's third item is oldest first, so the list starts again from Grid0.
		reload(m, () -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2)); // oldest first
		assertEquals(Arrays.asList("Grid0", "Grid1", "Grid2", "Grid3", "Grid4"), names(m, 4));

		((EditText) m.findViewById(R.id.etSearch)).setText("grid3");
		// Searching for the lower-case grid3 finds Grid3, so the match ignores case.
		reload(m, () -> m.findViewById(R.id.btnSearch).performClick());
		assertEquals(Arrays.asList("Grid3"), names(m, 4));
	}

	@Test
	public void purchaseGoesThroughOnlyWhenTheBillingStandInIsPaid() throws Exception {
		user("2000000031"); // ten digits, as sign-in can give
		// One font with language 2; purchases are recorded under the user id joined with item.id.
		MarketEndpoints.Item item = MarketEndpoints.store(32, "park", "Buyme", "Buyme", "32_Buyme", 2, ttf(), png(7));
		ActivityController<ManageTTF_NewMarket> c = market();
		ManageTTF_NewMarket m = c.get();
		// Nothing is bound to the billing intent yet, so the market reports it cannot connect.
		alert(R.string.billing_cannot_connect); // no billing service yet: showDialog(1)

		// Binds the billing intent to BillingService's binder; pausing and resuming the market
		// makes it connect with that binding in place.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app(), BillingService.class), Robolectric.setupService(BillingService.class).onBind(bind));
		c.pause().resume();
		int pos = names(m, 2).indexOf("Buyme");
		// Tries unpaid first, then paid, each time through the item tap, the purchase question and
		// the purchase button.
		for (boolean paid : new boolean[] {false, true}) {
			BillingService.setPaid(paid);
			grid(m).performItemClick(null, pos, pos);
			yes(alert(R.string.ask_purchase));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnPurchase).performClick();
		}
		// Resets the static flag so later cases start unpaid.
		BillingService.setPaid(false);
		// the unpaid attempt started nothing; the paid one opened the buy screen, whose answer the market takes
		Intent buy = shadowOf(m).getNextStartedActivity();
		assertNull(shadowOf(m).getNextStartedActivity());
		Activity screen = Robolectric.buildActivity(BillingService.BuyScreen.class, buy).setup().get();
		// The buy screen alone records nothing; the purchase is recorded only once the market
		// takes its result.
		assertFalse(MarketEndpoints.purchases.contains("2000000031/" + item.id));
		shadowOf(m).receiveResult(buy, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		// Agreeing to mail the font downloads it into MARKET_DIR and starts a chooser whose inner
		// intent streams that file.
		yes(alert(R.string.myTTF_ask_sendmail));
		assertArrayEquals(ttf(), Files.readAllBytes(new File(C.MARKET_DIR + "32_Buyme.ttf").toPath()));
		assertTrue(MarketEndpoints.purchases.contains("2000000031/" + item.id));
		Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("32_Buyme.ttf"));
		grid(m).performItemClick(null, pos, pos); // bought: offered for mail, not for sale
		alert(R.string.myTTF_ask_sendmail);
	}

	@Test
	public void sdCardTtfIsUploadedToTheMarket() throws Exception {
		user("1766902819");
		// The listed name drops the c_ prefix and the .ttf ending, as the first row shows.
		File font = new File(C.FONT_DIR_CUSTOM + "c_Bear-Rabbit.ttf");
		font.getParentFile().mkdirs();
		Files.write(font.toPath(), ttf());
		SelectFont_SDCard s = Robolectric.buildActivity(SelectFont_SDCard.class).setup().get();
		ListView list = s.findViewById(R.id.font_list);
		assertEquals("Bear-Rabbit", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		Dialog lang = ShadowDialog.getLatestDialog();
		((CheckBox) lang.findViewById(R.id.ckb_Korean)).setChecked(true);
		lang.findViewById(R.id.btnOk).performClick();
		assertFalse(lang.isShowing());
		AlertDialog eng = alert(R.string.inputEnglishFontName4uploadMarket); // "-" is no letter
		((EditText) shadowOf(eng).getView()).setText("BearRabbit");
		yes(eng);

		// The intent SelectFont_SDCard started opens the preview maker, which sets the preview's
		// background once it has drawn it.
		ManageTTF_MakePreview p = Robolectric.buildActivity(ManageTTF_MakePreview.class, shadowOf(s).getNextStartedActivity()).setup().get();
		await(() -> p.findViewById(R.id.iv_preview_imageview).getBackground() != null);
		p.findViewById(R.id.btn_market_preview_font_color_change).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors)).performItemClick(null, 11, 11); // blue
		// Upload asks for bank details, and all four fields get the same digits.
		p.findViewById(R.id.btn_market_preview_upload2market).performClick();
		Dialog bank = ShadowDialog.getLatestDialog();
		int[] fields = {R.id.etUploaderBankName, R.id.etUploaderBankID, R.id.etUploaderName, R.id.etUploaderPhone};
		for (int f : fields) ((EditText) bank.findViewById(f)).setText("1234567890");
		assertTrue(DodolTest.mainFreeWhileServerWaits(() -> bank.findViewById(R.id.btnSubmit).performClick())); // the upload runs off the main thread
		// The preview activity finishes itself after the upload and leaves the success toast.
		await(p::isFinishing);
		assertEquals(p.getString(R.string.NewTTFMarket_upload_success), ShadowToast.getTextOfLatestToast());

		// Server file names join the user id, the file name without .ttf and the English name.
		String name = "1766902819_c_Bear-Rabbit_BearRabbit";
		assertArrayEquals(ttf(), Files.readAllBytes(new File(StubServer.root(), MarketEndpoints.MARKET + "ttf/" + name + ".ttf").toPath()));
		Bitmap card = BitmapFactory.decodeFile(new File(StubServer.root(), MarketEndpoints.MARKET + "preview/" + name + ".png").getPath());
		// Counts strongly blue pixels, with blue over 200 and red under 60, to show that the
		// chosen colour reached the 480-wide card.
		int blue = 0;
		for (int x = 0; x < card.getWidth(); x++)
			for (int y = 0; y < card.getHeight(); y++)
				if (Color.blue(card.getPixel(x, y)) > 200 && Color.red(card.getPixel(x, y)) < 60) blue++;
		assertTrue(card.getWidth() == 480 && blue > 0);

		// A fresh market on the Korean list finds the font under its listed name, and tapping it
		// tells the uploader it is their own.
		ManageTTF_NewMarket m = market().get();
		reload(m, () -> m.findViewById(R.id.rbKorean).performClick());
		int pos = names(m, 1).indexOf("Bear-Rabbit");
		grid(m).performItemClick(null, pos, pos);
		alert(R.string.NewTTFMarket_User_Font_Notify); // listed, as the uploader's own font
	}
}
