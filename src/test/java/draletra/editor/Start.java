package draletra.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The start command (README): runs the app as a device would, from its launcher activity Splash, with the stub
 * server, and shows the screen it reaches. Not a test: a plain `mvn test` leaves it out (its name has no "Test").
 * <pre>mvn -q test -Dtest=Start -Demail=a@b.c -Dpassword=x [-Dopen=btn_mainmenu_utilize,btn_utilize_dodol] [-Dinstalled=com.campmobile.launcher]</pre>
 * -Dopen taps the given view ids one after the other, each on the screen (or open dialog) the last tap reached
 * ("=text" types into its first text field); -Dinstalled marks other apps (the Dodol launcher, a messenger) as installed.
 * The signed-in user and the Firebase database are kept in &lt;buildDir&gt;/start/firebase between runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private final List<String> toasts = new ArrayList<>();
	private File state;

	@Test
	public void start() throws Exception {
		state = new File(System.getProperty("buildDir", "target"), "start").getAbsoluteFile();
		System.setProperty("firebase.dir", new File(state, "firebase").getPath());
		System.setProperty("draletra.stubRoot", new File(state, "server").getPath());
		System.out.println("stub server " + StubServer.ensureStarted());

		// the device: storage permissions granted, external storage mounted with free space, the server's "version" node
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		for (String pkg : System.getProperty("installed", "").split(",")) {
			if (!pkg.isEmpty()) {
				PackageInfo info = new PackageInfo();
				info.packageName = pkg;
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			}
		}
		// the Play Store's billing service (stubs/: answers unpaid)
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(RuntimeEnvironment.getApplication(), BillingService.class), Robolectric.setupService(BillingService.class).onBind(bind));
		String version = new String(Files.readAllBytes(new File(StubServer.data(), "firebase/version").toPath())).trim();
		FirebaseDatabase.getInstance().getReference("version").setValue(Integer.valueOf(version));

		Activity a = Robolectric.buildActivity(Splash.class).setup().get();
		while (a != null && !(a instanceof RF_flat_Main)) {
			System.out.println("-> " + a.getClass().getSimpleName());
			if (a instanceof LoginActivity) {
				if (System.getProperty("email") == null) {
					show(a, "no -Demail/-Dpassword given: stopped at the sign-in screen", "");
					return;
				}
				((EditText) a.findViewById(R.id.etLoginEmail)).setText(System.getProperty("email"));
				((EditText) a.findViewById(R.id.etLoginPassword)).setText(System.getProperty("password", ""));
				a.findViewById(R.id.btnLogin).performClick();
			}
			Activity next = next(a, a instanceof LoginActivity ? 2000 : 10000);
			if (next == null) {
				show(a, "stopped here", "");
				return;
			}
			a = next;
		}
		waitForDialog(3000); // the day's notice
		show(a, null, "");
		for (String open : System.getProperty("open", "").split(",")) {
			if (open.isEmpty()) {
				continue;
			}
			System.out.println("open " + open);
			if (open.startsWith("=")) {
				List<Dialog> dialogs = shown();
				EditText edit = firstEdit((dialogs.isEmpty() ? a.getWindow() : dialogs.get(dialogs.size() - 1).getWindow()).getDecorView());
				if (edit != null) {
					edit.requestFocus();
					edit.setText(open.substring(1));
				}
				waitForDialog(1000);
				show(a, null, "-text");
				continue;
			}
			int id = a.getResources().getIdentifier(open, "id", a.getPackageName());
			View v = a.findViewById(id);
			for (Dialog d : shown()) {
				if (v == null) {
					v = d.findViewById(id);
				} else {
					d.dismiss();
				}
			}
			if (v == null) {
				show(a, "no view " + open + " here", "");
				return;
			}
			v.performClick();
			Activity next = next(a, 3000);
			a = next == null ? a : next;
			waitForDialog(2000);
			show(a, null, "-" + open.replaceAll("\\W", "_"));
		}
	}

	private static EditText firstEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** Runs the screen's posted work and threads until it starts another activity; that one, set up, or null. */
	private Activity next(Activity a, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			collectToast();
			Intent intent = shadowOf(a).getNextStartedActivity();
			if (intent != null) {
				Class<?> c = Class.forName(intent.getComponent().getClassName());
				return (Activity) Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
			}
		}
		return null;
	}

	private void waitForDialog(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && shown().isEmpty(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void collectToast() {
		String t = ShadowToast.getTextOfLatestToast();
		if (t != null && (toasts.isEmpty() || !toasts.get(toasts.size() - 1).equals(t))) {
			toasts.add(t);
			System.out.println("toast: " + t);
		}
	}

	private static List<Dialog> shown() {
		List<Dialog> list = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				list.add(d);
			}
		}
		return list;
	}

	/** Prints the activity, its visible texts and those of open dialogs, and writes its screenshot. */
	private void show(Activity a, String note, String suffix) throws Exception {
		collectToast();
		if (note != null) {
			System.out.println(note);
		}
		System.out.println("screen: " + a.getClass().getName());
		View decor = a.getWindow().getDecorView();
		System.out.println("  texts: " + texts(decor, new ArrayList<String>()));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog d : shown()) {
			View v = d.getWindow().getDecorView();
			System.out.println("  dialog: " + texts(v, new ArrayList<String>()));
			canvas.save();
			canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		File png = new File(state, a.getClass().getSimpleName() + suffix + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + png);
	}

	private static List<String> texts(View v, List<String> out) {
		if (!v.isShown()) {
			return out;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String t = tv.getText().toString();
			if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
				t = t.replaceAll(".", "*");
			}
			if (!t.trim().isEmpty()) {
				out.add(t.trim());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
