/*
 * Wraps a native TrueType font builder: callers hand it glyph bitmaps, character-code ranges, GSUB
 * settings and a font name, then call buildTTF to write the finished font file. Each setter first
 * runs the native JbuildPrepare once, tracked by bPrepare, so preparation happens before any data
 * is passed in. buildTTF stamps the current date, supplies a default name if none was set, asks
 * the native side for the font's length, copies that many bytes out and writes them to the given
 * path.
 */
package draletra.editor;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Stroke;

public class TTFMaker{
    static{
        // The native methods below resolve only after this library is loaded, which happens when
        // the class is first initialized.
        System.loadLibrary("TTFMaker");
    }

    private static final double PI = 3.141592;
    private static String TAG = "DraleTra";
    private Stroke curStroke;
    private Stroke outlineStroke;
    private Path path;
    private int pathSize;
    private int pathType;
    CRFPoint[] pnt;
    double outlineWidth = 40.0;
    double minimulWidth = outlineWidth * 0.5;

    /**
     * Forwards the two GSUB values unchanged after making sure native preparation has run.
     */
    public void setGSUBInfo(int gsub_type, int gsub_data){
        if(!bPrepare){
            JbuildPrepare();
            bPrepare = true;
        }

        JSetGSUBInfo(gsub_type, gsub_data);
    }

    /**
     * font 이름을 설정한다.
     * @param baseName    기본 font 이름. byte 배열로 전달된다.
     * @param displayName    표시용 이름. null을 입력하면 baseName이 사용된다.
     */
    public void setFontName(String baseName, String displayName) {
        if(!bPrepare){
            JbuildPrepare();
            bPrepare = true;
        }

        // The base name goes over as bytes in the platform's default charset; the display name
        // goes as 16-bit UTF-16 code units with a trailing 0, e.g. "Ab" becomes {65, 98, 0}.
        byte[] baseNameByte = baseName.getBytes();
        String displayNameStr = (displayName==null)?baseName:displayName;
        int length = displayNameStr.length();
        char[] chars = new char[length+1];
        displayNameStr.getChars(0, length, chars, 0);

        short[] displayNameShort = new short[length+1];
        chars[length] = 0;
        for(int i=0; i<length; i++){
            displayNameShort[i] = (short)chars[i];
        }

        JSetFontName(baseNameByte, displayNameShort);
        // Marks the name as set so buildTTF does not replace it with its default.
        bNameSet = true;
    }

    public boolean setGlyphData(int code, Bitmap bitmap, int max_height, int initRBearing)  {
        if(!bPrepare){
            JbuildPrepare();
            bPrepare = true;
        }

        // One 512*512 int buffer is allocated on first use and reused for every glyph, so a bitmap
        // may hold at most 262144 pixels (512x512 or 256x1024); a larger one makes getPixels fail.
        if(bmpBuffer == null){
            bmpBuffer = new int[512*512];
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The stride equals the width, so rows are packed back to back from index 0; only the
        // first width*height entries belong to this glyph and the rest may still hold an earlier
        // one.
        bitmap.getPixels(bmpBuffer, 0, width, 0, 0, width, height);

        JSetSimpleGlyph(code, width, height, max_height, initRBearing, bmpBuffer);

        // Always returns true; the result does not report whether the native call succeeded.
        return true;
    }

    /**
     * Same as setGlyphData, but also forwards w1 to w6 unchanged to the native call.
     */
    public boolean setGlyphData4HandWritten(int code, Bitmap bitmap, int max_height, int initRBearing, int w1, int w2, int w3, int w4, int w5, int w6)  {
        if(!bPrepare){
            JbuildPrepare();
            bPrepare = true;
        }

        if(bmpBuffer == null){
            bmpBuffer = new int[512*512];
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.getPixels(bmpBuffer, 0, width, 0, 0, width, height);

        JSetSimpleGlyph4HandWritten(code, width, height, max_height, initRBearing, bmpBuffer, w1, w2, w3, w4, w5, w6);

        return true;
    }

    public boolean setCodeData(int num_range, int num_beforeAfter, int[] range_code, int[] range_glyph_code, int[] range_format, int num_range_table) {
        if(!bPrepare){
            JbuildPrepare();
            bPrepare = true;
        }

        JSetCodeData(num_range, num_beforeAfter, range_code, range_glyph_code, range_format, num_range_table);

        return true;
    }

    /**
     * Returns the number of bytes written, or 0 when no setter has run yet or the file cannot be
     * created or written.
     */
    public int buildTTF(String filePath) {
        if(!bPrepare){
            return 0;
        }

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is passed as 0; HOUR_OF_DAY gives 0 to 23, all
        // in the device's default time zone.
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        JSetCreateDate(year, month, date, hour, minute, second);

        // Falls back to the name "DraleTra" when setFontName was never called.
        if(!bNameSet) {
            setFontName("DraleTra", null);
        }

        // JbuildTTF assembles the font and returns its size, which sizes the array that
        // JGetTTFData then fills.
        int ttfFileLen = JbuildTTF();

        Log.d("OTF_DEV", "JbuildTTF End");

        byte[] ttfByte = new byte[ttfFileLen];
        JGetTTFData(ttfFileLen, ttfByte);

        Log.d("OTF_DEV", "JGetTTFData End");

        File outputFile = new File(filePath);
        try {
            // createNewFile returning false for an existing file is not treated as an error; the
            // FileOutputStream below overwrites that file.
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        DataOutputStream dos = null;

        try {
            dos = new DataOutputStream( new FileOutputStream(outputFile.getPath()) );
            dos.write(ttfByte);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        Log.d("OTF_DEV", "dos.write End");

        return ttfFileLen;

    }

    /**
     * Set by the first setter call; buildTTF returns 0 without it.
     */
    private boolean bPrepare = false;
    private boolean bNameSet = false;
    private int[] bmpBuffer = null;

    private native void JbuildPrepare();

    private native void JSetSimpleGlyph(int code, int w, int h, int max_height, int initRBearing, int[] datas);

    private native void JSetSimpleGlyph4HandWritten(int code, int w, int h, int max_height, int initRBearing, int[] datas, int wt1, int wt2, int wt3, int wt4, int wt5, int wti);

    private native void JSetCodeData(int num_range, int num_beforeAfter, int[] range_code, int[] range_glyph_code, int[] range_format, int num_range_table);

    private native void JSetFontName(byte[] baseName, short[] displayName);

    private native void JSetGSUBInfo(int gsub_type, int gsub_data);

    private native int JbuildTTF();

    private native void JGetTTFData(int ttfFileLen, byte[] ttfByte);

    private native void JSetCreateDate(int year, int month, int date, int hour, int minute, int second);
}
