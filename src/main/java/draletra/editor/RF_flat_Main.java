/*
 * Runs the app's main menu. On creation it refuses to start with fewer than MINIMUM_SDCARD_SIZE
 * free bytes on external storage, requests an interstitial ad that shows itself once loaded, and
 * converts three fixed .rft files in the temp directory into Korean .rfb fonts. It then checks for
 * notices and shows the app version. mOnClick routes menu taps to the font-making, utilize,
 * tutorial and free-font screens or to the community and setting dialogs, and a
 * DirectlyStartMakeFont extra is passed on to the font-making screen.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.Dialog_P2L;
import draletra.editor.dialog.Dialog_RF_flat_Community;
import draletra.editor.dialog.Dialog_RF_flat_Setting;
import draletra.editor.firebase.FirebaseUtil;
import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.NoticeChecker;

public class RF_flat_Main extends Activity {
    private Dialog_P2L dlgP2L;
    protected static final int MAKE_FONT = 0;
    protected static final int MANAGE_FONT = 1;
    /**
     * Sent as the "type" extra when the free-font button opens TutorialViewPagerActivity.
     */
    private final int TUTORIAL_A4 = 0x3EA;
    protected static final int CALL_BY_NAME_EXCEPTION = -1;
    protected static final int CALL_BY_LOW_VERSION = -2;
    protected static final int CALL_BY_NAME_EXCEPTION_WHOHAHA_Tstore = -3;

    public int count;
    public Context context = this;

    /**
     * In bytes, compared with getAvailableExternalMemorySize, so unmounted storage (-1) also falls
     * below it.
     */
    private static final long MINIMUM_SDCARD_SIZE = 100000;

    FirebaseUtil mFirebaseUtil = new FirebaseUtil();

    InterstitialAd mInterstitialAd;

    public static TextView tvAccount;
    private GlyphArray mGlyphArray;
    private GlyphInfoArray mGlyphInfoArray;

    SharedPreferences pref = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rf_flat_mainmenu);

        // Example: 20 free blocks of 4096 bytes give 81920, below 100000, so a toast appears and
        // the activity finishes; the return keeps the rest of onCreate from running after finish.
        if (getAvailableExternalMemorySize() < MINIMUM_SDCARD_SIZE) {
            Log.v("FontLog", "size" + getAvailableExternalMemorySize());
            Toast.makeText(context, "SDCARD 에 충분한 용량이 없어서 앱을 실행할 수 없습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The interstitial is requested here; the listener set below shows it once it has loaded.
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Each call converts its .rft only if it exists; the .rft is not deleted, so the
        // conversion repeats on every launch while the file is there.
        RFT_TO_RFB(C.TMP_DIR + "가나다.rft", "가나다");
        RFT_TO_RFB(C.TMP_DIR + "라마바.rft", "라마바");
        RFT_TO_RFB(C.TMP_DIR + "사아자.rft", "사아자");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("FontLog", "onAdLoaded");
                // Shows the ad as soon as it is ready, with no user action.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("FontLog", "onAdFailedToLoad" + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.i("FontLog", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("FontLog", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("FontLog", "onAdClosed");
            }
        });

        Log.i("FontLog", "공지사항 요청");
        new NoticeChecker(this, C.NOTICE_URL, R.drawable.main_icon).startNoticeChecker();

        // If the package lookup fails, the exception is only printed and the version label keeps
        // its layout text.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
            tvVersion.setText("version: " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Opened from a web link (RFWebCaller through Splash): the font-making screen opens its name dialog at once.
        if (getIntent().getBooleanExtra("DirectlyStartMakeFont", false)) {
            Intent i = new Intent(context, RF_flat_DraleTra.class);
            i.putExtra("DirectlyStartMakeFont", true);
            startActivity(i);
        }
    }


    /**
     * Back asks for confirmation; super is not called, so the activity closes only through the Yes
     * button.
     */
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.app_finish))
                .setIcon(R.drawable.main_icon)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }


    /**
     * As on the other menu screens, the button, icon and text view of an item share one case.
     */
    public void mOnClick(View v) {
        int id = v.getId();
        PackageManager mgr = context.getPackageManager();

        switch (id) {
            case R.id.btn_mainmenu_RF:
            case R.id.icon_mainmenu_RF:
            case R.id.tv_mainmenu_RF: {
                Log.v("FontLog", "btn_mainmenu_rf");
                Intent i = new Intent(context, RF_flat_DraleTra.class);
                startActivity(i);
            }
            break;

            case R.id.btn_mainmenu_utilize:
            case R.id.icon_mainmenu_utilize:
            case R.id.tv_mainmenu_utilize: {
                Log.v("FontLog", "btn_mainmenu_utilize");

                Intent intent = new Intent(context, RF_flat_Utilize.class);
                startActivity(intent);

            }
            break;


            // Taps on these views have no effect.
            case R.id.btn_mainmenu_dodol:
            case R.id.icon_mainmenu_dodol:
            case R.id.tv_mainmenu_dodol:
                break;

            case R.id.btn_mainmenu_community: {
                Log.v("FontLog", "btn_mainmenu_community");

                Dialog_RF_flat_Community dialog = new Dialog_RF_flat_Community(context);
                dialog.show();

            }
            break;

            // Only logged; no screen opens.
            case R.id.lLayout_mainmenu_freePoint:
            case R.id.btn_mainmenu_freePoint: {
                Log.v("FontLog", "btn_mainmenu_freepoint");

            }
            break;

            case R.id.btn_mainmenu_setting: {
                Log.v("FontLog", "btn_mainmenu_setting");

                Dialog_RF_flat_Setting dialog = new Dialog_RF_flat_Setting(context);
                dialog.show();

            }
            break;

            case R.id.btn_mainmenu_tutorial: {
                Log.v("FontLog", "btn_mainmenu_tutorial");
                Intent tutorial = new Intent(context, RF_flat_tutorial.class);
                startActivity(tutorial);

            }
            break;

            case R.id.btn_mainmenu_freeFont: {
                Log.v("FontLog", "btn_mainmenu_freeFont");
                Intent freeFont = new Intent(context, TutorialViewPagerActivity.class);
                freeFont.putExtra("type", TUTORIAL_A4);
                startActivity(freeFont);
            }
            break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Free bytes on external storage as available blocks times block size, or -1 when it is not
     * mounted; availableBlocks is a long, so the product is computed in long and cannot overflow
     * int on large cards.
     */
    public long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }


    // Converts an .rft font file, if present, into an .rfb file in the Korean font directory
    private void RFT_TO_RFB(String path, String name) {
        Log.v("FontLog", "RFT_TO_RFB 진입");
        File rft = new File(path);
        if (rft.exists()) {
            Log.v("FontLog", "존재함");

            mGlyphArray = new GlyphArray();
            mGlyphInfoArray = new GlyphInfoArray(this);
            mGlyphInfoArray.LoadFont(mGlyphArray, path);
            // The language is set to Korean before saving, matching the Korean output directory:
            // "가나다.rft" is saved as C.FONT_DIR_KO + "가나다.rfb".
            mGlyphArray.langPack = F.LANG_KO;
            mGlyphInfoArray.SaveFont(mGlyphArray, C.FONT_DIR_KO + name + ".rfb", false);
        } else {
            Log.v("FontLog", "미 존재");
        }
    }

}
