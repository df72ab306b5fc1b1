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
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.MIRENOR.TTFEncDecrypt_SplitMerger;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.ServerUtil_Dodol;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DodolTest {
	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		user("42");
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "com.campmobile.launcher";
		shadowOf(app.getPackageManager()).installPackage(launcher);
		for (String d : new String[] {C.FONT_DIR_KO, C.FONT_DIR_JA, C.FONT_DIR_ENG, C.DB_DIR, C.DODOL_PREVIEW_DIR}) new File(d).mkdirs();
	}

	private void user(String id) {
		app.getSharedPreferences("draletra_dethpencil", 0).edit().putString("userId", id).putString("mailAccount", "u" + id + "@example.com").commit();
	}

	/** A test font (ViewFontTest's) with this name and language pack. */
	private String font(String path, String name, int langPack) {
		ViewFontTest.makeFont(path);
		GlyphArray f = new GlyphArray();
		GlyphInfoArray gia = new GlyphInfoArray(app);
		gia.LoadFont(f, path);
		f.langPack = langPack;
		gia.setFontName(name, f);
		gia.SaveFont(f, path, false);
		return path;
	}

	/** Made, converted and applied through the app's own server calls, as user id, shared or not. */
	private String made(String id, String name, int langPack, int share) throws Exception {
		user(id);
		ArrayList<String> key = new ArrayList<>();
		assertTrue(ServerUtil_Dodol.uploadRFB2RFServer(app, name, name, 100, 20, font(C.TMP_DIR + name + ".rfb", name, langPack), key));
		String png = C.TMP_DIR + name + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(id.length() * 40, 90, 200));
			b.compress(Bitmap.CompressFormat.PNG, 80, out);
		}
		assertTrue(ServerUtil_Dodol.uploadDodolPreview2RFServer(app, name, key.get(0), png, langPack, share));
		user("42");
		return key.get(0);
	}

	private static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static Activity next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last launcher broadcast; its ciphered font decrypts to the server's TTF (SplitMerger keeps all but its 64-byte header). */
	private Intent applied() throws Exception {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent i = sent.get(sent.size() - 1);
		assertEquals("com.campmobile.launcher", i.getPackage());
		assertEquals("com.campmobile.launcher.cooperation.RF_REQUEST_FONT_APPLY", i.getAction());
		assertEquals("ApplyFont", i.getStringExtra("rf_request_type"));
		assertEquals("SplitMerger", i.getStringExtra("encrypt_method"));
		String thumb = i.getStringExtra("thumbnail_url");
		assertTrue(BitmapFactory.decodeStream(new URL(thumb).openStream()).getWidth() == 480);
		String key = thumb.substring(thumb.lastIndexOf('/') + 1, thumb.length() - 4);
		byte[] ttf = Files.readAllBytes(new File(StubServer.root(), "dodolFonts/" + key + ".ttfTemp").toPath());
		File plain = new File(C.TMP_DIR, "plain.ttf");
		try (FileInputStream in = new FileInputStream(i.getStringExtra("ciphered_font_file_on_device")); FileOutputStream out = new FileOutputStream(plain)) {
			new TTFEncDecrypt_SplitMerger(in).FileDecryptor(out);
		}
		byte[] back = Files.readAllBytes(plain.toPath());
		assertArrayEquals(Arrays.copyOfRange(ttf, 64, ttf.length), Arrays.copyOfRange(back, 64, back.length));
		return i;
	}

	@Test
	public void makeDodolFontFromOwnFont() throws Exception {
		made("7", "Taken", 2, 0);
		System.out.println("T " + System.currentTimeMillis() + " 1");
		font(C.FONT_DIR_KO + "mine_ko.rfb", "내글씨", 3);
		System.out.println("T " + System.currentTimeMillis() + " 2");
		Activity utilize = Robolectric.buildActivity(RF_flat_Utilize.class).setup().get();
		System.out.println("T " + System.currentTimeMillis() + " 3");
		utilize.findViewById(R.id.btn_utilize_dodol).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 4");
		C.NOTICE_URL_DODOL = C.SERVER + "/version/newUI_notice_dodol_version_en.txt";
		System.out.println("T " + System.currentTimeMillis() + " 5");
		Activity menu = next(utilize);
		System.out.println("T " + System.currentTimeMillis() + " 6");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("T " + System.currentTimeMillis() + " 7");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Dodol Launcher fonts"));
		System.out.println("T " + System.currentTimeMillis() + " 8");
		menu.findViewById(R.id.tv_dodol_selectFont).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 9");
		Activity select = next(menu);
		System.out.println("T " + System.currentTimeMillis() + " 10");
		select.findViewById(R.id.rbKorean).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 11");
		AdapterView<?> list = select.findViewById(R.id.lvMyRFBList);
		System.out.println("T " + System.currentTimeMillis() + " 12");
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		System.out.println("T " + System.currentTimeMillis() + " 13");
		list.performItemClick(null, 0, 0);
		System.out.println("T " + System.currentTimeMillis() + " 14");

		// the English name: one another user has is refused, a free one opens the preview
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		System.out.println("T " + System.currentTimeMillis() + " 15");
		name.setText("taken");
		System.out.println("T " + System.currentTimeMillis() + " 16");
		yes();
		System.out.println("T " + System.currentTimeMillis() + " 17");
		assertEquals(app.getString(R.string.TTFName_overlapped), ShadowToast.getTextOfLatestToast());
		System.out.println("T " + System.currentTimeMillis() + " 18");
		name.setText("Mine");
		System.out.println("T " + System.currentTimeMillis() + " 19");
		yes();
		System.out.println("T " + System.currentTimeMillis() + " 20");
		Activity preview = next(select);
		System.out.println("T " + System.currentTimeMillis() + " 21");
		until(() -> preview.findViewById(R.id.iv_preview_imageview).getBackground() != null);
		System.out.println("T " + System.currentTimeMillis() + " 22 " + StubServer.root() + " " + Arrays.toString(new File(StubServer.root(), "dodolFonts").list()));
		File ttf = new File(StubServer.root(), "dodolFonts").listFiles((d, n) -> n.endsWith("_Mine.ttfTemp"))[0];
		System.out.println("T " + System.currentTimeMillis() + " 23");
		byte[] first = Files.readAllBytes(ttf.toPath());
		System.out.println("T " + System.currentTimeMillis() + " 24");

		int red = reds(((BitmapDrawable) preview.findViewById(R.id.iv_preview_imageview).getBackground()).getBitmap());
		System.out.println("T " + System.currentTimeMillis() + " 25");
		preview.findViewById(R.id.btn_dodol_preview_font_color_change).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 26");
		AdapterView<?> colors = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
		System.out.println("T " + System.currentTimeMillis() + " 27");
		colors.performItemClick(null, 5, 5);
		System.out.println("T " + System.currentTimeMillis() + " 28");
		Bitmap card = ((BitmapDrawable) preview.findViewById(R.id.iv_preview_imageview).getBackground()).getBitmap();
		System.out.println("T " + System.currentTimeMillis() + " 29");
		assertTrue(reds(card) > red + 100);
		System.out.println("T " + System.currentTimeMillis() + " 30");

		preview.findViewById(R.id.btn_dodol_preview_font_size_n_width_change).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 31");
		Dialog size = ShadowDialog.getLatestDialog();
		System.out.println("T " + System.currentTimeMillis() + " 32");
		((SeekBar) size.findViewById(R.id.sbFontSize)).setProgress(60);
		System.out.println("T " + System.currentTimeMillis() + " 33");
		size.findViewById(R.id.btnOk).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 34");
		until(() -> ((BitmapDrawable) preview.findViewById(R.id.iv_preview_imageview).getBackground()).getBitmap() != card);
		System.out.println("T " + System.currentTimeMillis() + " 35");
		assertFalse(Arrays.equals(first, Files.readAllBytes(ttf.toPath())));
		System.out.println("T " + System.currentTimeMillis() + " 36");

		preview.findViewById(R.id.btn_btn_dodol_preview_apply2dodol).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 37");
		yes();
		System.out.println("T " + System.currentTimeMillis() + " 38");
		yes();
		System.out.println("T " + System.currentTimeMillis() + " 39");
		until(preview::isFinishing);
		System.out.println("T " + System.currentTimeMillis() + " 40");
		assertEquals("내글씨", applied().getStringExtra("font_name"));
		System.out.println("T " + System.currentTimeMillis() + " 41");
	}

	private static int reds(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if (Color.red(b.getPixel(x, y)) > 200 && Color.green(b.getPixel(x, y)) < 80) n++;
		return n;
	}
}
