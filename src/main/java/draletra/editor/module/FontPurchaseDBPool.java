/*
 * Keeps per-font agreement records in a SQLCipher-encrypted database file, rf_lic.db, with columns
 * for font name, English font name, device id and an agree flag. Nearly every method calls open()
 * itself, which reassigns the shared db field, then queries or writes, and most close the handle
 * before returning. getCursor leaves the database open for its caller. Lookups read the whole
 * table and match rows in Java rather than in SQL.
 */
package draletra.editor.module;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import net.sqlcipher.CursorIndexOutOfBoundsException;
import net.sqlcipher.database.SQLiteDatabase;

import draletra.editor.R;
import draletra.editor.data.C;

public class FontPurchaseDBPool {
    Context context = null;
    /**
     * Replaced on every successful open(), so all methods and the background thread in
     * UpdateOnceFontPurchaseDB2ServerPointActionDB share whichever handle was opened last.
     */
    private SQLiteDatabase db = null;

    String path = null;

    /**
     * loadLibs must run before the first open(), which the constructor calls. The path is plain
     * concatenation, so dbDirPath needs a trailing separator: "/data/x/" gives
     * "/data/x/rf_lic.db". IF NOT EXISTS makes repeated construction harmless.
     */
    public FontPurchaseDBPool(Context context, String dbDirPath) {
        this.context = context;
        SQLiteDatabase.loadLibs(this.context);
        path = dbDirPath + "rf_lic.db";

        open();
        String DB_CREATE_SQL = "";
        DB_CREATE_SQL += "CREATE TABLE IF NOT EXISTS ";
        DB_CREATE_SQL += "rf_table(";
        DB_CREATE_SQL += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        DB_CREATE_SQL += "fontName TEXT, ";
        DB_CREATE_SQL += "fontNameEng TEXT, ";
        DB_CREATE_SQL += "uuid TEXT, ";
        // SQLite has no real boolean type. The insert methods store String.valueOf(agree), the
        // text "true" or "false", which is why getAgreement compares strings.
        DB_CREATE_SQL += "agree BOOL";
        DB_CREATE_SQL += ");";

        db.execSQL(DB_CREATE_SQL);
        db.close();
    }

    /**
     * Writes a CSV copy of the table to rf_lic.txt: a header line, then one line per row with each
     * value in double quotes. Any exception is printed and swallowed, and close() still runs
     * afterwards.
     */
    public void exportDB() {
        String sPath = C.DB_DIR + "rf_lic.txt";
        open();
        try {
            File file = new File(sPath);
            OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(file));
            String sTextLine = "";
            sTextLine = "\"_id\",\"fontName\",\"fontNameEng\",\"uuid\",\"agree\"\n";
            fout.write(sTextLine);
            fout.flush();
            try {
                String SELECT_SQL = "SELECT * FROM rf_table;";
                Cursor rawCur = null;
                rawCur = db.rawQuery(SELECT_SQL, null);
                while (rawCur.moveToNext()) {
                    try {
                        // SELECT * returns columns in table-creation order, so index 0 is _id and
                        // 1 to 4 are fontName, fontNameEng, uuid and agree.
                        sTextLine = String.format("\"%d\",", rawCur.getInt(0));
                        fout.write(sTextLine);
                        sTextLine = String.format("\"%s\",", rawCur.getString(1));
                        fout.write(sTextLine);
                        sTextLine = String.format("\"%s\",", rawCur.getString(2));
                        fout.write(sTextLine);
                        sTextLine = String.format("\"%s\",", rawCur.getString(3));
                        fout.write(sTextLine);
                        sTextLine = String.format("\"%s\"\n", rawCur.getString(4));
                        fout.write(sTextLine);
                        fout.flush();
                    } catch (CursorIndexOutOfBoundsException e) {
                    }
                }
                rawCur.close();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }

    /**
     * If opening throws, the error is only printed and db keeps its previous handle.
     */
    public void open() {
        String pwStr = "DB_PASSWORD_PLACEHOLDER";
        try {
            db = SQLiteDatabase.openOrCreateDatabase(path, pwStr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Needs db to be non-null, so at least one open() must have succeeded earlier.
        db.close();
    }

    /**
     * Records the row under this device's ANDROID_ID, the same value getAgreement later matches
     * against.
     */
    public void insert(String sFontName, String sFontNameEng, boolean agree) {
        String DB_INSERT_DATA_SQL = "";
        open();

        String uuId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        DB_INSERT_DATA_SQL += "INSERT INTO rf_table VALUES (";
        // Passing null for the INTEGER PRIMARY KEY AUTOINCREMENT column lets SQLite assign the
        // next _id.
        DB_INSERT_DATA_SQL += "null, ";
        DB_INSERT_DATA_SQL += "?, ";
        DB_INSERT_DATA_SQL += "?, ";
        DB_INSERT_DATA_SQL += "?, ";
        DB_INSERT_DATA_SQL += "?);";

        // String.valueOf turns a null argument into the text "null" rather than SQL NULL.
        db.execSQL(DB_INSERT_DATA_SQL, new Object[] { String.valueOf(sFontName), String.valueOf(sFontNameEng),
                String.valueOf(uuId), String.valueOf(agree) });

        close();
    }

    /**
     * Same as the other insert, except the caller supplies the uuid instead of reading this
     * device's id.
     */
    public void insert(String sFontName, String sFontNameEng, String sUuid, boolean agree) {
        String DB_INSERT_DATA_SQL = "";
        open();
        DB_INSERT_DATA_SQL += "INSERT INTO rf_table VALUES (";
        DB_INSERT_DATA_SQL += "null, ";
        DB_INSERT_DATA_SQL += "?, ";
        DB_INSERT_DATA_SQL += "?, ";
        DB_INSERT_DATA_SQL += "?, ";
        DB_INSERT_DATA_SQL += "?);";

        db.execSQL(DB_INSERT_DATA_SQL, new Object[] { String.valueOf(sFontName), String.valueOf(sFontNameEng),
                String.valueOf(sUuid), String.valueOf(agree) });

        close();
    }

    /**
     * Returns the English name from the first row whose fontName equals sFontName, or null if no
     * row matches. The cursor and database are closed on both return paths.
     */
    public String check(String sFontName) {
        String SELECT_SQL = "";
        open();
        Cursor cur = null;
        SELECT_SQL += "SELECT * FROM rf_table;";
        cur = db.rawQuery(SELECT_SQL, null);
        while (cur.moveToNext()) {
            try {
                String sField = cur.getString(1);
                if (sField.equals(sFontName)) {
                    String sFontNameEng = cur.getString(2);
                    cur.close();
                    close();
                    return sFontNameEng;
                }
            } catch (CursorIndexOutOfBoundsException e) {
            }
        }
        cur.close();
        close();
        return null;
    }

    /**
     * True only when a row matches both the font name and this device's ANDROID_ID. The first such
     * row decides the result; rows for other devices are skipped, and false is returned when
     * nothing matches.
     */
    public boolean getAgreement(String sFontName) {
        String SELECT_SQL = "";
        open();

        String uuId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        Cursor cur = null;
        SELECT_SQL += "SELECT * FROM rf_table;";
        cur = db.rawQuery(SELECT_SQL, null);
        while (cur.moveToNext()) {
            try {
                String sField = cur.getString(1);
                if (sField.equals(sFontName)) {
                    String sUuid = cur.getString(3);
                    if(sUuid.equals(uuId)) {
                        String sAgreement = cur.getString(4);
                        // A stored "true" from insert gives true, and "false" or any other text
                        // gives false.
                        boolean fRet = sAgreement.equalsIgnoreCase("true");
                        cur.close();
                        close();
                        return fRet;
                    }
                }
            } catch (CursorIndexOutOfBoundsException e) {
            }
        }
        cur.close();
        close();
        return false;
    }

    /**
     * Opens the database and runs the query on the calling thread, then shows a progress dialog
     * that cannot be cancelled. A worker thread walks the cursor, closes it and the database, and
     * signals the handler, which dismisses the dialog.
     */
    public void UpdateOnceFontPurchaseDB2ServerPointActionDB() {
        String SELECT_SQL = "";
        open();
        SELECT_SQL += "SELECT * FROM rf_table;";
        final Cursor cur = db.rawQuery(SELECT_SQL, null);

        final ProgressDialog progressDlg;
        progressDlg = ProgressDialog.show(context, context.getString(R.string.app_name),
                        context.getString(R.string.progressbar_msg_UpdatePDB2Server), true, false);
        //핸들러를 이용해서 Progressdialog를 종료하자!

        final Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                progressDlg.dismiss();
                return true;
            }
        });
        //쓰레드 구현
        Thread t = new Thread(){
            public void run(){
                try {
                    while (cur.moveToNext()) {
                        String sFontNameEng = cur.getString(2);
                        String sFontName = cur.getString(1);
                        String sUuid = cur.getString(3);
                        String sAgree = cur.getString(4);
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                }
                cur.close();
                close();
                // Sent only after the cursor and database are closed, so the dialog stays up until
                // cleanup is finished.
                mHandler.sendEmptyMessage(0);
            }
        };
        t.start();
    }

    /**
     * Returns an open cursor over every row, or null if the query throws. The database stays open,
     * so the caller must close the cursor and then call close().
     */
    public Cursor getCursor() {
        String SELECT_SQL = "";
        open();
        Cursor cur = null;
        SELECT_SQL += "SELECT * FROM rf_table;";
        try {
            cur = db.rawQuery(SELECT_SQL, null);
        } catch( Exception e) {
            e.printStackTrace();
            cur = null;
        }

        return cur ;
    }

}
