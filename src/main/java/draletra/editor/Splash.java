/*
 * Gates app start-up on a signed-in user, an existing user record, storage permissions and a
 * server version check, then prepares local storage and opens RF_flat_Main. onCreate asks for any
 * missing storage permissions and calls checkFirebase, which sends a user with no session to
 * LoginActivity; otherwise it starts a 15-second timeout and reads users/<uid> once. The fields
 * isLoginSuccess, mTimer, count and the two permission results link that timeout, the user-record
 * listener and the permission poll. Whichever path succeeds starts the single worker thread, which
 * sets language-dependent values in C, creates folders, copies bundled fonts and hands over to the
 * main screen.
 */
package draletra.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import draletra.editor.data.C;
import draletra.editor.firebase.FirebaseUtil;
import draletra.editor.module.F;

public class Splash extends Activity {
    /**
     * Held so the anonymous listeners, timers and worker thread can reach the activity as a
     * Context.
     */
    private Context mContext = this;
    public static FirebaseUtil mFirebaseUtil = new FirebaseUtil();
    FirebaseUser mFirebaseUser;

    DatabaseReference userRef;
    DatabaseReference versionRef;

    /**
     * Permission poll timer, kept in a field so its own onTick can cancel it once access is
     * granted.
     */
    CountDownTimer count;

    /**
     * Set only when the user record exists; mTimer's onFinish reads it to decide whether to sign
     * out.
     */
    boolean isLoginSuccess = false;
    /**
     * Login timeout created in checkFirebase; the user-record listener cancels it when the record
     * is found.
     */
    private CountDownTimer mTimer;

    /**
     * Handles the one-time read of users/<uid>: a missing record signs out and closes, a present
     * one stops the timeout and goes on to the version check or, lacking storage access, to the
     * permission poll.
     */
    ValueEventListener mValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A signed-in account with no record under users/ is treated as bad login data, so the
            // session is dropped and the next launch goes to LoginActivity.
            if(!dataSnapshot.exists()){
                FirebaseAuth.getInstance().signOut();
                Toast.makeText(mContext,"로그인 정보 오류입니다. 재접속 해주세요.", Toast.LENGTH_SHORT).show();
                finish();
            }else {
                // Setting the flag and cancelling mTimer both keep the 15-second timeout from
                // signing out a user whose record was found.
                isLoginSuccess = true;
                mTimer.cancel();
                Log.v("jang","timer canceled");
                // Both values are first set in onCreate, before checkFirebase runs.
                if(writePermissionCheck == PackageManager.PERMISSION_GRANTED && readPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    // The version node is read only with both permissions held, so the worker
                    // thread it may start, which creates folders and files on external storage,
                    // never runs without them.
                    versionRef = FirebaseDatabase.getInstance().getReference("version");
                    versionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            int serverVersion = dataSnapshot.getValue(Integer.class);
                            // Compared with the server value: any larger value, e.g.
                            // currentVersion + 1, shows the update dialog; an equal or smaller
                            // value other than the maintenance value starts the worker thread.
                            int currentVersion = 20200915;
                            Log.v("jang", "versionCode : " + currentVersion + "serverVersion" + serverVersion);
                            // 9999 on the server means maintenance mode
                            if (serverVersion == 9999) {
                                // Not cancelable, and its only button ends the process, so the app
                                // cannot go on while the server reports maintenance.
                                new AlertDialog.Builder(mContext)
                                        .setTitle("서버 점검")
                                        .setMessage("서버 점검 중입니다.")
                                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else if (serverVersion > currentVersion) {
                                // The update dialog also cannot be dismissed; confirming opens the
                                // app's store page and then kills this process.
                                new AlertDialog.Builder(mContext)
                                        .setTitle("버전 업데이트")
                                        .setMessage("새 버전이 업데이트 됐습니다. 마켓으로 이동합니다.")
                                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=draletra.editor");
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(it);
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else {
                                // Server version is not newer and not the maintenance value, so
                                // start-up proceeds; the worker finishes this activity when done.
                                thread.start();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
                else{
                    // No storage access yet: poll the permission state every 5 seconds for up to
                    // 24 seconds, giving the user time to answer the requests made in onCreate.
                    count = new CountDownTimer(24000, 5000) {
                        @Override
                        public void onTick(long l) {
                            Log.v("jang", "권한 체크 틱");
                            // Both permissions are re-read on each tick because the requests from
                            // onCreate are answered asynchronously and the stored values would
                            // otherwise stay stale.
                            writePermissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            readPermissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if(writePermissionCheck == PackageManager.PERMISSION_GRANTED && readPermissionCheck == PackageManager.PERMISSION_GRANTED){
                                Log.v("jang", "권한 있음");
                                // Java allows start() only once per Thread; cancelling count right
                                // after keeps later ticks from calling start again.
                                thread.start();
                                count.cancel();
                            }
                            else{
                                Log.v("jang", "권한 없음");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Reached only when no tick saw both permissions granted, since a
                            // successful tick cancels the timer.
                            Toast.makeText(mContext,"필요한 권한이 없어서 앱을 실행할 수 없습니다.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    };
                    count.start();
                }
                }
            }

        // A cancelled read leaves isLoginSuccess false, so mTimer's onFinish signs the user out
        // and closes the activity after 15 seconds.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    protected boolean timeOK;
    protected static long startTime;
    protected static long estimatedTime;

    private ProgressDialog progressDlg;
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEdit;

    public static AtomicInteger rfbConvertCount;

    /**
     * Runs the start-up file work off the UI thread; started by either the version check or the
     * permission poll, and finishes the activity itself at the end.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            super.run();

            Log.v("jang", "쓰래드 진입");
            int langCode = F.getLangCode(mContext);
            // The language code from F picks which contact, notice and link values are written
            // into the static fields of C; any code other than LANG_KO or LANG_JA gets the English
            // set.
            switch (langCode){
                case F.LANG_KO:{
                    C.EMAIL = "contact@mail.example";
                    C.NOTICE_URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET.appspot.com/o/notice%2Fnotice.txt?alt=media&token=YOUR_TOKEN";
                    C.NOTICE_URL_DODOL = C.SERVER + "/version/newUI_notice_dodol_version_ko.txt";
                    C.NOTICE_URL_MARKET = C.SERVER + "/version/newUI_notice_market_version_ko.txt";
                    C.NOTICE_URL_REAL_MESSAGE = C.SERVER + "/version/newUI_notice_real_message_version_ko.txt";
                    C.HOME_PAGE_URL = "http://www.fontstudio.example";
                    C.GALLERY_URL = "http://durl.me/nszvi";
                    C.TUTORIAL_URL = "http://fontstudio.example/wordpress/?p=939";
                    break;
                }
                case F.LANG_JA:{
                    C.EMAIL = "contact@fontstudio.example";
                    C.NOTICE_URL = C.SERVER + "/version/newUI_notice_version_ja.txt";
                    C.NOTICE_URL_DODOL = C.SERVER + "/version/newUI_notice_dodol_version_ja.txt";
                    C.NOTICE_URL_MARKET = C.SERVER + "/version/newUI_notice_market_version_ja.txt";
                    C.NOTICE_URL_REAL_MESSAGE = C.SERVER + "/version/newUI_notice_real_messag_versione_ja.txt";
                    C.HOME_PAGE_URL = "http://durl.me/22v6n8";
                    C.GALLERY_URL = "http://fontstudio.example/wordpress/?page_id=892";
                    C.TUTORIAL_URL = "http://fontstudio.example/wordpress/?p=944";
                    break;
                }
                default:{
                    C.EMAIL = "contact@fontstudio.example";
                    C.NOTICE_URL = C.SERVER + "/version/newUI_notice_version_en.txt";
                    C.NOTICE_URL_DODOL = C.SERVER + "/version/newUI_notice_dodol_version_en.txt";
                    C.NOTICE_URL_MARKET = C.SERVER + "/version/newUI_notice_market_version_en.txt";
                    C.NOTICE_URL_REAL_MESSAGE = C.SERVER + "/version/newUI_notice_real_message_version_en.txt";
                    C.HOME_PAGE_URL = "http://durl.me/22v6n8";
                    C.GALLERY_URL = "http://durl.me/qvvwe";
                    C.TUTORIAL_URL = "http://fontstudio.example/wordpress/?p=941";
                    break;
                }
            }


            // Folders are created before any file is written into them; each call does nothing
            // when the folder already exists.
            checkDir(C.DIR);
            checkDir(C.FONT_DIR);
            checkDir(C.FONT_DIR_ENG);
            checkDir(C.FONT_DIR_KO);
            checkDir(C.FONT_DIR_JA);
            checkDir(C.TMP_DIR);
            checkDir(C.TTF_DIR);
            checkDir(C.DB_DIR);
            checkDir(C.P2L_DIR);
            checkDir(C.DODOL_PREVIEW_DIR);
            checkDir(C.FONT_DIR_CUSTOM);
            checkDir(C.MARKET_DIR);

            // keeps the media scanner out of the app folder
            File noMediaFile = new File(C.DIR+".nomedia");
            // Written only when missing and holds a single space byte; C.DIR must end with a path
            // separator because the name is appended directly.
            if(!noMediaFile.exists()){
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(noMediaFile);
                    fos.write(" ".getBytes());
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    try {
                        fos.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Each name in the three font arrays must match a raw resource; checkFile copies it
            // into the language folder as <name>.rfb and leaves existing copies untouched.
            String[] engFontList = getResources().getStringArray(R.array.default_fontNames_eng);
            for(String fontName : engFontList){
                checkFile(C.FONT_DIR_ENG, fontName);
            }

            String[] koFontList = getResources().getStringArray(R.array.default_fontNames_ko);
            for(String fontName : koFontList){
                checkFile(C.FONT_DIR_KO, fontName);
            }

            String[] jaFontList = getResources().getStringArray(R.array.default_fontNames_ja);
            for(String fontName : jaFontList){
                checkFile(C.FONT_DIR_JA, fontName);
            }

            // Launched only after folders and bundled fonts are in place; the
            // DirectlyStartMakeFont extra is passed on as false when the incoming intent lacks it,
            // and finish removes the splash from the back stack.
            Intent i = new Intent(mContext, RF_flat_Main.class);
            // a web link (RFWebCaller) asks to go straight on to making a font
            i.putExtra("DirectlyStartMakeFont", getIntent().getBooleanExtra("DirectlyStartMakeFont", false));
            startActivity(i);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }
    };

    /**
     * Starts the spinning logo, asks for whichever storage permissions are missing and goes
     * straight on to checkFirebase without waiting for the answers; a late grant is caught by the
     * permission poll.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.atvy_splash);

        pref = getSharedPreferences("draletra_dethpencil", MODE_PRIVATE);
        prefEdit = pref.edit();

        ImageView imageView = (ImageView) findViewById(R.id.ivImg);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        imageView.startAnimation(animation);

        writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Write and read are requested in separate calls with their own request codes; the results
        // are read back by polling in the user-record listener.
        if (writePermissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
        }
        if (readPermissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
        }
        checkFirebase();
    }

    /**
     * Routes to LoginActivity when no user is signed in; otherwise arms a 15-second timeout and
     * starts the one-time read of that user's record.
     */
    private void checkFirebase() {
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if(mFirebaseUser == null){
            Log.v("jang", "로그인 페이지 이동");
            Toast.makeText(mContext,"유저 정보가 없어서 로그인 화면으로 이동합니다.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Splash.this, LoginActivity.class));
            finish();
        }
        else{
            // The interval equals the total time, so only onFinish matters: if the user record has
            // not arrived within 15 seconds, the session is signed out and the activity closes.
            mTimer = new CountDownTimer(15000, 15000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    Log.v("jang", "timer finished");
                    if(!isLoginSuccess){
                        FirebaseAuth.getInstance().signOut();
                        Toast.makeText(mContext,"로그인 정보 오류입니다. 재접속 해주세요.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            };
            // The timer starts before the read is issued, so a read that never answers still ends
            // in onFinish.
            mTimer.start();
            // The record path is built from the uid, e.g. uid abc123 reads users/abc123.
            userRef = FirebaseDatabase.getInstance().getReference("users/"+ mFirebaseUser.getUid());
            Log.v("jang", "user : " + "users/"+ mFirebaseUser.getUid());
            userRef.addListenerForSingleValueEvent(mValueEventListener);
        }
    }

    /**
     * Copies the raw resource named fileName to dir + fileName + ".rfb" in 1024-byte chunks, only
     * when the target does not yet exist; dir must end with a separator because the parts are
     * joined without one.
     */
    private void checkFile(String dir, String fileName) {
        File file = new File(dir+fileName + ".rfb");
        if (!file.exists()) {
            final int UF_BUFFER_SIZE = 1024;
            byte[] byBuff = new byte[UF_BUFFER_SIZE];
            // The resource is found by name at run time, so fileName must be a valid raw resource
            // name in this package.
            int resID = getResources().getIdentifier(fileName, "raw", getPackageName());
            InputStream is = getResources().openRawResource(resID);
            BufferedInputStream bis = new BufferedInputStream(is);

            try {
                FileOutputStream fout = new FileOutputStream(dir+fileName + ".rfb");

                for (; ; ) {
                    int nLen = bis.read(byBuff);
                    // read returns -1 at end of stream; a short last read writes only its nLen
                    // bytes.
                    if (nLen == -1) break;
                    fout.write(byBuff, 0, nLen);
                }
                fout.flush();
                fout.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when this call created the folder along with any missing parents; false
     * means it already existed or creation failed, and the callers here ignore the result.
     */
    private boolean checkDir(String dir) {
        File resDir = new File(dir);
        if(!resDir.exists()){
            try {
                return resDir.mkdirs();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Request codes passed to requestPermissions to tell the write and read requests apart.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 10004;
    private final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 10005;

    /**
     * Latest permission results: set in onCreate, re-read by the permission poll and tested in the
     * user-record listener.
     */
    int writePermissionCheck;
    int readPermissionCheck;
}
