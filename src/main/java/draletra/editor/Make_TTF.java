/*
 * Turns a stroke-font file into a TTF and returns its location to the caller. onCreate reads the
 * size, stroke, cap and language settings from the launching Intent, loads the glyphs, scales
 * them, then shows a progress dialog. A worker thread builds the TTF through FontView and, for
 * purchased non-default fonts, uploads a copy. When it is done, a Handler on the main thread
 * closes the dialog, puts the TTF path, both font names and the source path in the result Intent,
 * and finishes the activity.
 */
package draletra.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.MultipartUploader;

public class Make_TTF  extends Activity {
    Context context = this;
    /**
     * Shared by onCreate, the worker thread and the Handler callback; all are set in onCreate
     * before the thread starts.
     */
    private RF_flat_Main mainContext;
    private GlyphArray glyphs;
    private GlyphInfoArray glyphinfo;
    private FontView fv;
    private float FontWidth;

    private String ttfFilePath;
    private String fontName;
    private String fontNameEn;
    private double FontSize = 0.25;
    private double FixSize;
    private boolean underline = true;
    private int langPack;
    private int actSub;
    private int price;
    private int remakeCount;
    private boolean isPurchased;
    private Paint.Cap fontCap;
    private File fontFile;

    boolean isUnityStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("jang", "makeTTF in");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.atvy_make_ttf);

        Intent intent = getIntent();
        // 한글 너비
        FontWidth = 20 * (float) intent.getIntExtra("inputFontWidth", 100) / 100;
        // Percent extras become fractions: inputFontWidth 150 gives a stroke width of 20*150/100 =
        // 30, and the default inputFixSize 90 gives FixSize 0.9.
        FixSize = (double) intent.getIntExtra("inputFixSize", 90) / 100;
        fontName = intent.getStringExtra("fontname");
        fontNameEn = intent.getStringExtra("engfontname");
        underline = intent.getBooleanExtra("underline", true);
        langPack = intent.getIntExtra("langPack", 0);
        actSub = intent.getIntExtra("actSub", 0);
        price = intent.getIntExtra("Price", 0);
        remakeCount = intent.getIntExtra("remakeCount", 1);
        isPurchased = intent.getBooleanExtra("isPurchased", true);
        // The cap is passed as an enum ordinal and defaults to ROUND's; the ordinal is compared
        // against each Paint.Cap constant.
        int cap = intent.getIntExtra("cap", Paint.Cap.ROUND.ordinal());
        if (cap == Paint.Cap.BUTT.ordinal()) {
            fontCap = Paint.Cap.BUTT;
        } else if (cap == Paint.Cap.ROUND.ordinal()) {
            fontCap = Paint.Cap.ROUND;
        } else if (cap == Paint.Cap.SQUARE.ordinal()) {
            fontCap = Paint.Cap.SQUARE;
        }

        String str_fontFilePath = intent.getStringExtra("fontFilePath");
        fontFile = new File(str_fontFilePath);

        // Purchased fonts get their TTF next to the source file as "RF"+fontName+".ttf"; other
        // fonts get it in the temp directory.
        if (isPurchased) {
            ttfFilePath = fontFile.getParent() + "/RF" + fontName
                    + ".ttf";
        } else {

            ttfFilePath = C.TMP_DIR
                    + "RF" + fontName + ".ttf";
        }
        glyphs = new GlyphArray();
        glyphinfo = new GlyphInfoArray(context);
        // Fills glyphs from the source file, so it must run before the glyphs.get calls below read
        // positions and bounds.
        glyphinfo.LoadFont(glyphs, fontFile.getAbsolutePath());

        // 첫가 폰트 크기 비율을 driod 영역에서 OpenType에 대응 하기 위해서
        int balRect = glyphs.get(315).next.y - (glyphs.get(215).org.y - glyphs.get(215).GetBounds().top);

        // 글자 높이를 950 단위에 맞추는 비율
        double ai_resize = glyphs.get(315).jongNext2.y + (glyphs.get(345).GetBounds().bottom -glyphs.get(345).GetBounds().top);

        // Example: if the sum is 1100 and balRect is 100, ai_resize becomes 950/1000 = 0.95.
        ai_resize -= balRect;
        ai_resize =950/ ai_resize;
        // With underline, FontSize = 0.25*0.9*0.95 ≈ 0.214 for the example above; without it, only
        // FixSize applies: 0.25*0.9 = 0.225.
        if (underline)
        {
 			FontSize = FontSize * FixSize * ai_resize;
        }

        else
        { FontSize*=FixSize;
        }

        // Scales the glyphs in place; makeTTF then receives the same FontSize.
        glyphs.ResizeForTTF(FontSize); // for ttf FontSize차이를 가짐

        // Indeterminate and not cancelable, so the user waits until the Handler dismisses it.
        final ProgressDialog progressDlg = ProgressDialog.show(context, getString(R.string.app_name), getString(R.string.progressbar_msg_make_ttf), true, false);
        // Built on the main thread in onCreate, so handleMessage runs on the UI thread and can
        // dismiss the dialog and finish the activity.
        final	Handler mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                progressDlg.dismiss();

                Log.d("OTF_DEV", "mHandler");
                Intent intentf = new Intent();

                intentf.putExtra("ttfFilePath",  ttfFilePath);
                intentf.putExtra("fontNameKo", fontName);
                intentf.putExtra("fontNameEn", fontNameEn);
                intentf.putExtra("fontFilePath", fontFile.getAbsolutePath());
                setResult(RESULT_OK, intentf);
                finish();
                Log.d("OTF_DEV", "mHandler-Make_TTF finish()");
                return true;
            }
        });

        // The TTF build and the upload run off the UI thread; the Handler message is sent only
        // after both return.
        new Thread() {

            public void run() {
                super.run();
                makeTTF();

                if (isPurchased) {
                    // Files whose name contains "rf_default_" are not uploaded.
                    if (!fontFile.getName().contains("rf_default_")) {
                        String[] fileNameAndPath = setfileNameandPath(ttfFilePath, true);

                        sendFile(fileNameAndPath);
                        String[] string = {fontNameEn, fileNameAndPath[0], fileNameAndPath[1], "true"};
                    } else {
                        String[] string = {fontNameEn, fontFile.getName(), fontFile.getAbsolutePath(), "true"};
                    }
                }

                Log.d("OTF_DEV", "pointActionReport End");
                // The message content is ignored; any message triggers the result and finish.
                mHandler.sendEmptyMessage(0);
            }


        }.start();
    }

    // 뒤로 가기 키를 막는다
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        // The case bodies return nothing different except MENU, so every other key, BACK included,
        // ends up consumed by the final return true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                break;
            case KeyEvent.KEYCODE_MENU:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Runs on the worker thread; writes the TTF to ttfFilePath using the glyphs already scaled in
     * onCreate.
     */
    public void makeTTF() {
        Log.v("jang", "makeTTF");

        fv = new FontView(this);
        fv.setTaUnderline(underline);
        fv.setFontStrokeWidth(FontWidth);
        fv.makeTTF(context, glyphs, ttfFilePath, fontName, fontNameEn,
                FontSize, langPack, fontCap);

        Log.d("OTF_DEV", "Make_TTF.java End");

    }


    /**
     * Returns a two-element array: a dated upload name and the file's absolute path. For
     * "RFabc.ttf" the name is "RFabc_" + year + month + day + "_true.ttf", with the month made
     * 1-based and no zero padding.
     */
    public String[] setfileNameandPath(String filePath, Boolean fontShare)
    {
        File file = new File(filePath);
        String fileName = file.getName();
        // Splits off the last four characters so the date and flag go before the extension.
        String fileName1 = fileName.substring(0, fileName.length() -4);
        String fileName2 = fileName.substring( fileName.length() -4);
        Calendar cal = new GregorianCalendar();

        String fileNamePath = fileName1 + "_"+cal.get(Calendar.YEAR)+ (cal.get(Calendar.MONTH) + 1)+cal.get(Calendar.DATE)+
                "_"+fontShare +fileName2;
        String[] result = {fileNamePath, file.getAbsolutePath()};

        return result;

    }

    /**
     * Sends filenames[0] as the fileName form field and the file at filenames[1] as the "file"
     * part; returns false if any step throws, true otherwise.
     */
    public boolean sendFile(String[] filenames)
    {
        Log.v("jang", "sendFine");
        try{
            String param = filenames[0];
            String charset = "utf-8";
            MultipartUploader uploader = new MultipartUploader("deathPencil", C.APP_URL + "/collectFile.php");
            uploader.uploadData("fileName", param, charset);
            String fileName = "file";
            uploader.uploadFile("file", fileName, filenames[1]);

            // The request is completed here; an exception here is also caught and reported as
            // false.
            uploader.finish();
        }
        catch (Exception e)
        {
            Log.d("jang", "Atvy_Make_TTF FTP upload Error");
            e.printStackTrace();
            return false;
        }
        return true;

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
