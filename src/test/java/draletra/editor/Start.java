/*
 * Boots the app from Splash and follows each started activity until the main menu, signing in on
 * the way if asked. It then replays the taps listed in the open property. After each step,
 * settle() pumps the looper until the screen is quiet, and show() prints texts, dialogs and toasts
 * and writes a screenshot. Saved app data is copied into the app before the run and copied back
 * afterwards. The toasts list is shared state: collectToast fills it, and settle uses its size to
 * notice change.
 */
package draletra.editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import server.StubServer;

/**
 * The start command (README): runs the app as a device would, from its launcher activity Splash, with the stub
 * server, and shows the screen it reaches. Not a test: a plain `mvn test` leaves it out (its name has no "Test").
 * <pre>mvn -q test -Dtest=Start -Demail=a@b.c -Dpassword=x [-Dopen=btn_mainmenu_utilize,btn_utilize_dodol] [-Dinstalled=com.campmobile.launcher]</pre>
 * -Dopen taps the given view ids one after the other, each on the screen (or open dialog) the last tap reached
 * ("=text" types into its first empty text field, "list_id#n" taps a list's item n, "SelectFont_SDCard" opens a screen
 * that nothing in the app opens), and after each waits until the work it started has run; an intent for
 * another app is printed. -Dinstalled marks other apps (the Dodol launcher, a messenger) as installed.
 * What a device keeps is kept in &lt;buildDir&gt;/start between runs: the signed-in user and the Firebase database
 * (firebase/), the app's data with its preferences (data/), the external storage (sdcard/) and the server's stored
 * folder with its port (server/). So the server starts here, after that folder is set, not in the tests' StubServerApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Start {
	/**
	 * Every distinct toast text seen, in order; its size is part of settle's change signature, so
	 * a new toast restarts the quiet second.
	 */
	private final List<String> toasts = new ArrayList<>();
	/**
	 * The start folder under buildDir, set first in start() and used for the sdcard folder and the
	 * screenshots.
	 */
	private File state;

	@Test
	public void start() throws Exception {
		state = new File(System.getProperty("buildDir", "target"), "start").getAbsoluteFile();
		// Both properties are set before the server starts or Firebase is touched, so both use the
		// kept folders.
		System.setProperty("firebase.dir", new File(state, "firebase").getPath());
		System.setProperty("draletra.stubRoot", new File(state, "server").getPath());
		System.out.println("stub server " + StubServer.ensureStarted());
		File data = RuntimeEnvironment.getApplication().getDataDir();
		// Restores the saved app data before any activity runs; on a first run there is no saved
		// folder and copy does nothing.
		copy(new File(state, "data"), data);
		try {
			run();
		} finally {
			// Pending preference writes are flushed first; otherwise the last changes could be
			// missing from the copy.
			QueuedWork.waitToFinish(); // the preferences' pending writes
			copy(data, new File(state, "data"));
		}
	}

	private void run() throws Exception {
		// the device: storage permissions granted, external storage mounted with free space, the server's "version" node
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File(state, "sdcard").toPath());
		// Registers 2^20 blocks, with 2^19 free and 2^19 available, so storage checks find free
		// space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// An empty property splits into a single empty string, which the isEmpty check skips.
		for (String pkg : System.getProperty("installed", "").split(",")) {
			if (!pkg.isEmpty()) {
				PackageInfo info = new PackageInfo();
				info.packageName = pkg;
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			}
		}
		// the Play Store's billing service (stubs/: answers unpaid)
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Answers the billing bind intent with the binder of a locally set-up BillingService.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(RuntimeEnvironment.getApplication(), BillingService.class), Robolectric.setupService(BillingService.class).onBind(bind));
		String version = new String(Files.readAllBytes(new File(StubServer.data(), "firebase/version").toPath())).trim();
		// Reads the version node's value from the server folder's firebase/version file; a
		// non-numeric file makes Integer.valueOf throw and ends the run.
		FirebaseDatabase.getInstance().getReference("version").setValue(Integer.valueOf(version));

		Activity a = Robolectric.buildActivity(Splash.class).setup().get();
		// Leaves through the main menu, through a null activity, or through the returns below when
		// sign-in data is missing or nothing new starts.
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
			// The sign-in screen gets 2 s to start the next activity; other screens get 10 s.
			Activity next = next(a, a instanceof LoginActivity ? 2000 : 10000);
			if (next == null) {
				show(a, "stopped here", "");
				return;
			}
			a = next;
		}
		// Waits up to 3 s for the day's notice so the first screenshot shows it.
		waitForDialog(3000); // the day's notice
		show(a, null, "");
		for (String open : System.getProperty("open", "").split(",")) {
			if (open.isEmpty()) {
				continue;
			}
			System.out.println("open " + open);
			if (open.startsWith("=")) {
				List<Dialog> dialogs = shown();
				// Typed text goes to the topmost shown dialog if there is one, otherwise to the
				// activity window.
				View top = (dialogs.isEmpty() ? a.getWindow() : dialogs.get(dialogs.size() - 1).getWindow()).getDecorView();
				EditText edit = firstEdit(top, true);
				// Prefers the first visible empty field and falls back to the first visible field;
				// if there is none, the text is dropped but the screen is still settled and shown.
				edit = edit == null ? firstEdit(top, false) : edit;
				if (edit != null) {
					edit.requestFocus();
					edit.setText(open.substring(1));
				}
				a = settle(a);
				show(a, null, "-text");
				continue;
			}
			String[] item = open.split("#");
			// For "list_id#n" only the part before '#' is looked up; getIdentifier returns 0 for
			// an unknown name.
			int id = a.getResources().getIdentifier(item[0], "id", a.getPackageName());
			// An unknown id that is a capitalized word is taken as a class name in this package;
			// an unknown lowercase id falls through to the "no view" stop.
			if (id == 0 && open.matches("[A-Z]\\w*")) { // a screen that nothing in the app opens, such as SelectFont_SDCard
				a.startActivity(new Intent(a, Class.forName(getClass().getPackage().getName() + "." + open)));
				a = settle(a);
				show(a, null, "");
				continue;
			}
			View v = a.findViewById(id);
			// Searches the activity first, then each shown dialog in order. Once the view is
			// found, every dialog after that point is dismissed; a view found in the activity
			// therefore dismisses them all.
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
			if (item.length > 1) {
				AdapterView<?> list = (AdapterView<?>) v;
				int position = Integer.parseInt(item[1]);
				// Passes the visible row at that position as the clicked view; getChildAt returns
				// null when the row is scrolled off.
				list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
			} else {
				v.performClick();
			}
			a = settle(a);
			// Non-word characters become underscores in the screenshot name; for example,
			// "lv_list#2" gives the suffix "-lv_list_2".
			show(a, null, "-" + open.replaceAll("\\W", "_"));
		}
	}

	/** The first text field (the first empty one) shown in v. */
	private static EditText firstEdit(View v, boolean empty) {
		// Depth-first search: the view itself is checked before its children, in child order.
		if (v instanceof EditText && v.isShown() && (!empty || ((EditText) v).length() == 0)) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = firstEdit(((ViewGroup) v).getChildAt(i), empty);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** Runs the screen's posted work and threads until it starts another activity; that one, set up, or null. */
	private Activity next(Activity a, long millis) throws Exception {
		// Each 50 ms round idles the looper, records toasts and checks for a started activity
		// until millis run out.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			collectToast();
			Activity next = started(a);
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Runs the posted work and threads of the screen and of those it starts until no progress dialog shows on top and
	 * nothing has changed for a second (at most 30 s); the screen it ends on.
	 */
	private Activity settle(Activity a) throws Exception {
		String seen = null;
		long end = System.currentTimeMillis() + 30000;
		// quiet holds the time of the last change. A ProgressDialog on top resets it every round,
		// so a spinner is never taken as quiet. A still screen ends after about 1 s, while a
		// spinner that never closes runs the full 30 s.
		for (long quiet = 0; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			collectToast();
			Activity next = started(a);
			a = next == null ? a : next;
			List<Dialog> dialogs = shown();
			// The change signature is the current activity, the shown dialogs and the toast count.
			String now = a + " " + dialogs + " " + toasts.size();
			// && binds tighter than ||, so the condition reads as a progress dialog on top, or a
			// changed signature.
			if (!dialogs.isEmpty() && dialogs.get(dialogs.size() - 1) instanceof ProgressDialog || !now.equals(seen)) {
				seen = now;
				quiet = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quiet >= 1000) {
				break;
			}
		}
		return a;
	}

	/** The activity of this app that the screen started, set up, or null; what it asked of other apps is printed. */
	private static Activity started(Activity a) throws Exception {
		// Drains started intents. The first one for this package is built and returned, intents
		// before it are printed as requests to the system, and any after it stay queued on a.
		for (Intent intent; (intent = shadowOf(a).getNextStartedActivity()) != null; ) {
			ComponentName c = intent.getComponent();
			if (c != null && c.getPackageName().equals(a.getPackageName())) {
				return (Activity) Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup().get();
			}
			System.out.println("to the system: " + describe(intent));
		}
		return null;
	}

	/** An intent's action, data, type, package, component and extras (an inner intent described in turn). */
	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		for (Object[] field : new Object[][] {{"data", intent.getData()}, {"type", intent.getType()},
				{"package", intent.getPackage()}, {"component", intent.getComponent()}}) {
			if (field[1] != null) {
				s.append(' ').append(field[0]).append('=').append(field[1]);
			}
		}
		Bundle extras = intent.getExtras();
		// A TreeSet sorts the keys so the printed extras come out in a stable order.
		for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
			Object v = extras.get(key);
			s.append(' ').append(key).append('=').append(v instanceof Intent ? "{" + describe((Intent) v) + "}"
					: v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
		}
		return s.toString();
	}

	/** Copies a folder, if there is one, in place of another. */
	private static void copy(File from, File to) throws IOException {
		if (!from.isDirectory()) {
			return;
		}
		if (to.exists()) {
			try (Stream<Path> old = Files.walk(to.toPath())) {
				// Reverse order deletes children before their folders, so each folder is already
				// empty when its own delete runs.
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		try (Stream<Path> files = Files.walk(from.toPath())) {
			// The walk yields the root first, which relativizes to an empty path and copies as the
			// target folder itself, so every folder exists before its files are copied.
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, to.toPath().resolve(from.toPath().relativize(p).toString()));
			}
		}
	}

	private void waitForDialog(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && shown().isEmpty(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void collectToast() {
		String t = ShadowToast.getTextOfLatestToast();
		// A text equal to the last recorded one is skipped, so the same toast seen over many
		// rounds is recorded once.
		if (t != null && (toasts.isEmpty() || !toasts.get(toasts.size() - 1).equals(t))) {
			toasts.add(t);
			System.out.println("toast: " + t);
		}
	}

	private static List<Dialog> shown() {
		List<Dialog> list = new ArrayList<>();
		// getShownDialogs also returns dialogs that were shown earlier, so only those still
		// showing are kept.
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
			// Centers each dialog over the activity window, as it floats on a device.
			canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		// The same activity and suffix overwrite the earlier screenshot of that name.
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
				// Password fields are printed as one star per character.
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
