/*
 * Holds the app's fixed paths and server URLs, plus the per-language strings set at start-up.
 * Every path and URL is built once, when the class is first loaded. The draletra.server properties
 * and external storage must therefore be in place before the first use of C.
 */
package draletra.editor.data;

import android.os.Environment;

public class C {
	// the app's server; runs and tests point it at this machine (-Ddraletra.server=http://127.0.0.1:PORT)
	public static final String SERVER = System.getProperty("draletra.server", "http://203.0.113.10");
	public static final String SERVER_8080 = System.getProperty("draletra.server8080", "http://203.0.113.10:8080");

	/**
	 * Each directory ends in a slash, so callers append a file name directly, as ViewFont does
	 * with card_<millis>.png.
	 */
	public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DraleTra_Ex/";
	public static final String FONT_DIR = DIR + "font/";
	public static final String FONT_DIR_KO = FONT_DIR + "ko/";
	public static final String FONT_DIR_JA = FONT_DIR + "ja/";
	public static final String FONT_DIR_ENG = FONT_DIR + "eng/";
	public static final String DB_DIR = DIR + "db/";
	public static final String TMP_DIR = DIR + "tmp/";
	public static final String TTF_DIR = DIR + "ttf/";
	public static final String P2L_DIR = DIR + "p2l/";
	public static final String DODOL_PREVIEW_DIR = DIR + "dodol/";
	public static final String FONT_DIR_CUSTOM = DIR + "custom/";
	public static final String MARKET_DIR = DIR + "market/";

	/**
	 * These take SERVER as it stood when C loaded; setting the property later does not change
	 * them.
	 */
	public static final String APP_URL = SERVER;
	public static final String APP_URL_POST = SERVER;
	public static final String APP_URL_PARTNERSHIP = SERVER + "/partnership";
	public static final String MARKET_URL = SERVER + "/draletraData/market";
	public static final String DODOL_URL = SERVER + "/draletraData/dodolLauncher_FontApply";
	public static final String USERDATA_URL = SERVER + "/draletraData/userData";
	public static final String USERFONTDBDATA_URL = SERVER + "/draletraData/userFontData/db/";
	public static final String DODOL_CIPHER_METHOD = "SplitMerger";

	// set by Splash for the device's language
	public static String EMAIL;
	/**
	 * Static fields start as null, so anything that reads them before Splash assigns them gets
	 * null.
	 */
	public static String NOTICE_URL;
	public static String NOTICE_URL_DODOL;
	public static String NOTICE_URL_MARKET;
	public static String NOTICE_URL_REAL_MESSAGE;
	public static String HOME_PAGE_URL;
	public static String GALLERY_URL;
	public static String TUTORIAL_URL;
}
