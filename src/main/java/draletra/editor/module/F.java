/*
 * Static helpers used across the editor. They map the device locale to a language code, a font
 * directory and a default font file, and scan a directory for user .rfb fonts, reading each font's
 * name or language pack through GlyphInfoArray. They also back up and restore a file through a
 * sibling .bak copy, derive preview image paths, check for installed packages, format relative
 * times, and send share intents that attach a font or an asset copied to C.DIR. The one-argument
 * locale helpers all go through getLanguageSet, so the lowercase language code chooses their
 * branch.
 */
package draletra.editor.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import draletra.editor.R;
import draletra.editor.data.C;

public class F {
    /**
     * Distinct powers of two standing for Korean, English and Japanese; getLangCode returns one of
     * them.
     */
    public static final int LANG_KO = 1;
    public static final int LANG_ENG = 2;
    public static final int LANG_JA = 4;

    /////////////////////////////////////////////////////////////
    ///    Localization
    /////////////////////////////////////////////////////////////

    public static String getFontDir(Context context) {
        return getFontDir(context, getLanguageSet(context));
    }

    /**
     * A null lang falls back to the device locale. Matching is exact and case-insensitive, so any
     * other code, such as fr, gets the English directory.
     */
    public static String getFontDir(Context context, String lang) {
        if (lang == null)
            lang = getLanguageSet(context);

        if (lang.equalsIgnoreCase("ko"))
            return C.FONT_DIR_KO;
        else if (lang.equalsIgnoreCase("ja"))
            return C.FONT_DIR_JA;
        else
            return C.FONT_DIR_ENG;
    }

    public static String getDefaultFontFileName(Context context) {
        return getDefaultFontFileName(context, getLanguageSet(context));
    }

    /**
     * Builds directory + default font name + .rfb from the language's string array. Korean takes
     * the second array entry while Japanese and English take the first, so the Korean array needs
     * at least two items; for example, lang ko with entries {A, B} gives C.FONT_DIR_KO + B.rfb.
     */
    public static String getDefaultFontFileName(Context context, String lang) {
        if (lang == null)
            lang = getLanguageSet(context);

        String[] array;
        if (lang.equalsIgnoreCase("ko")) {
            array = context.getResources().getStringArray(R.array.default_fontNames_ko);
            return C.FONT_DIR_KO + array[1] + ".rfb";
        }
        else if (lang.equalsIgnoreCase("ja")) {
            array = context.getResources().getStringArray(R.array.default_fontNames_ja);
            return C.FONT_DIR_JA + array[0] + ".rfb";
        }
        else {
            array = context.getResources().getStringArray(R.array.default_fontNames_eng);
            return C.FONT_DIR_ENG + array[0] + ".rfb";
        }
    }

    /**
     * Appends each user font in filePath to the two lists in step, so matching positions name the
     * same file when both lists are given; either list may be null to collect only the other.
     * Built-in fonts are excluded by the rf_default_ name filter, and files whose stored font name
     * trims to empty are skipped.
     */
    public static void getUserFontList(String filePath, ArrayList<String> fontNames, ArrayList<File> fontFiles) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".rfb") && !name.contains("rf_default_");
            }
        };

        File[] files = new File(filePath).listFiles(filter);

        // listFiles returns null when the path is not a readable directory; the lists are then
        // left unchanged.
        if (files == null)
            return;

        int length = files.length;

        for (int i = 0; i < length; i++) {
            File file = files[i];
            String fontName = getFontNameFromFile(file.getAbsolutePath());
            if (fontName.length() == 0)
                continue;

            if (fontNames != null)
                fontNames.add(fontName);
            if (fontFiles != null)
                fontFiles.add(file);
        }
        return;
    }

    /**
     * Returns the lowercase language of the current resource configuration, such as ko, ja or en,
     * without any region part.
     */
    public static String getLanguageSet(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
    }
    public static void ErrorDialog(Context context, String msg, DialogInterface.OnClickListener action) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.ok), action)
                .show();
    }

    public static int getLangCode(Context context) {
        return getLangCode(getLanguageSet(context));
    }

    /**
     * Uses substring matching, unlike getFontDir's exact match, so a token like ja.rfb still
     * yields LANG_JA; ko is tested first, and anything containing neither maps to LANG_ENG.
     */
    public static int getLangCode(String lang) {
        if (lang.contains("ko"))
            return LANG_KO;
        else if (lang.contains("ja"))
            return LANG_JA;
        else
            return LANG_ENG;
    }

    public static int getFontLangCode(String fontFileName) {
        // Takes the text after the last underscore as the language: myfont_ja.rfb gives the token
        // ja.rfb, which getLangCode maps to LANG_JA. A name with no underscore uses the whole name
        // as the token.
        String[] tokens = fontFileName.split("_");
        String lang = tokens[tokens.length-1];
        return getLangCode(lang);
    }

    public static String getFontNameFromFile(String filePath) {
        // Reads the font name key from the .rfb metadata, defaulting to [no font] when it is
        // absent, and trims surrounding whitespace.
        return GlyphInfoArray.loadGlyphInfoFromRFB(filePath)
                .ReadString("font name", "[no font]")
                .trim();
    }

    public static int getFontLangPackFromFile(String filePath) {
        // The language pack value is parsed as an integer; a missing key yields 0, and a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(GlyphInfoArray.loadGlyphInfoFromRFB(filePath)
                .ReadString("language pack", "0"));
    }

    /** 파일명으로부터 프리뷰 이미지 경로를 반환합니다. */
    public static String getPreviewName(String fileName) {
        // Every occurrence of .rfb is replaced, so font.rfb becomes font.png in the same folder.
        return fileName.replace(".rfb", ".png");
    }
    /** 파일명으로부터 디테일 뷰 이미지 경로를 반환합니다. */
    public static String getDetailViewName(String fileName) {
        return fileName.replace(".rfb", "_detail.png");
    }

    public static boolean backupFile(String file) {
        // The backup name keeps everything before the first dot and appends .bak, so font.rfb
        // becomes font.bak; restoreFile derives the name the same way, which keeps the pair
        // matched.
        int pos = file.indexOf(".");
        StringBuilder bakName = new StringBuilder();
        bakName.append(file.substring(0, pos));
        bakName.append(".bak");

        // Copies in 1 KB chunks until read reports end of stream; returns true only after the
        // whole copy finishes, and false on any exception.
        byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(bakName.toString());
            int size;
            while ((size = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // Both streams are closed here whether or not the copy succeeded; errors while closing
            // are only printed.
            try {
                fis.close();
                fos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites file with its .bak copy, then deletes the preview and detail images whose names
     * derive from the file. A missing backup is printed and rethrown as FileNotFoundException, and
     * any exception from opening or copying skips the image deletion.
     */
    public static void restoreFile(String file) throws Exception {
        int pos = file.indexOf(".");
        StringBuilder bakName = new StringBuilder();
        bakName.append(file.substring(0, pos));
        bakName.append(".bak");

        byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(bakName.toString());
            fos = new FileOutputStream(file);
            int size;
            while ((size = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }
        }
        catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            throw fnfe;
        }
        finally {
            try {
                fis.close();
                fos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        File previewFile = new File(getPreviewName(file));
        File detailFile = new File(getDetailViewName(file));

        if(previewFile.exists()) {
            previewFile.delete();
        }
        if(detailFile.exists()) {
            detailFile.delete();
        }
    }

    /**
     * options 값을 줌으로써 앱이 설치되었는지 확인 가능
     * @return 존재여부 반환
     */
    public static boolean isInstalledPackage(Context context, String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // that is the only case mapped to false.
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * time format: yyyy-MM-dd HH:mm:ss
     */
    public static String getRelativeTime(Context context, String timeFormat) {
        // Parses timeFormat with the documented pattern in the default locale and time zone; a
        // string that does not parse makes the method return null. Otherwise the gap to now is
        // rendered at minute resolution, so a time five minutes back gives text like 5 minutes
        // ago.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date;
        long installedTime = 0;
        long now = System.currentTimeMillis();

        try {
            date = simpleDateFormat.parse(timeFormat);
            installedTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return (String) DateUtils.getRelativeTimeSpanString(installedTime, now, DateUtils.MINUTE_IN_MILLIS);
    }

    public static void sendEmailWithTTF(Context context, String strFile) {
        File file = new File(strFile);

        // Builds an ACTION_SEND email with a single empty recipient, the file name in the subject
        // and the maker name string as the body.
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

        String subject = "[DraleTra] My Font (" + file.getName() + ")";
        email.putExtra(Intent.EXTRA_SUBJECT, subject);

        // 이메일 본문 내용
        email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.maker_name));

        email.setType("message/rfc822");

        // The file is shared through a FileProvider content URI under the authority given here;
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for that authority.
        Uri fileUri = FileProvider.getUriForFile(context, "com.bignerdranch.android.test.fileprovider", file);
        if(fileUri != null)
        {
            email.putExtra(Intent.EXTRA_STREAM, fileUri);
        }

        // The chooser lets the user pick a mail app; no title is set.
        context.startActivity(Intent.createChooser(email, null));
        return;
    }

    public static void sendEmailWithSheet(Context context) {
        Log.v("jang","sendEmailWithSheet");
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

        String subject = "[DraleTra] A4_Font_sheet";
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, "프린트 하신 후에 글씨 작성해주시고 스켄 후 contact@mail.example 으로 보내주세요");

        email.setType("message/rfc822");

        // Copies the bundled spreadsheet asset into C.DIR so it can be attached as a file; the
        // buffer is sized from available() and filled by a single read. An IOException here is
        // swallowed.
        File file = null;
        try {
            // Needs the app folder (made by Splash) to exist and external storage to be writable.
            file = new File(C.DIR + "draletra_a4_tool.xls");
            InputStream is = context.getAssets().open("draletra_a4_tool.xls");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {

        }
        Uri uri = Uri.fromFile(file);
        if (file != null)
        {
            Log.v("jang","파일 존재함");
            email.putExtra(Intent.EXTRA_STREAM, uri);
        }
        else{
            Log.v("jang","미존재");
        }

        context.startActivity(Intent.createChooser(email, null));
        return;
    }
    /**
     * Follows the same steps as sendEmailWithSheet, but copies the bundled fonts/RFBearRabbit.ttf
     * asset to C.DIR and sends it with a fixed Korean subject and a usage-terms body.
     */
    public static void sendEmailWithGom(Context context) {
        Log.v("jang","sendEmailWithSheet");
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

        String subject = "리얼폰트 곰토끼체";
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, "리얼폰트 곰토끼체 입니다. 개인적 이용이 가능하며 상업적 이용, 재배포, 수정 등이 금지됩니다.");

        email.setType("message/rfc822");

        File file = null;
        try {
            file = new File(C.DIR + "RFBearRabbit.ttf");
            InputStream is = context.getAssets().open("fonts/RFBearRabbit.ttf");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {

        }
        Uri uri = Uri.fromFile(file);
        if (file != null)
        {
            Log.v("jang","파일 존재함");
            email.putExtra(Intent.EXTRA_STREAM, uri);
        }
        else{
            Log.v("jang","미존재");
        }

        context.startActivity(Intent.createChooser(email, null));
        return;
    }
}
