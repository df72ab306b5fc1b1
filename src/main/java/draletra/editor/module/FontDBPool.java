/*
 * Stores one row per font in a local SQLite table named fonts. Each row holds a display name used
 * as the lookup key, an English name, a TTF path and an installed package name, where the string
 * none means no package. Every query or update method except getCursor opens a fresh DBHelper and
 * writable database, runs its statement and closes both before returning, so callers make no open
 * or close calls of their own. getData and getInstalledData return rows as four-element arrays
 * indexed by the FONT_NAME to PACKAGE_NAME constants.
 */
package draletra.editor.module;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import draletra.editor.data.C;

public class FontDBPool {
    /**
     * Array indexes into the rows returned by getData and getInstalledData; each is one less than
     * the matching cursor column, because column 0 is _id.
     */
    public static final int FONT_NAME = 0;
    public static final int FONT_NAME_EN = 1;
    public static final int TTF_FILE_PATH = 2;
    public static final int PACKAGE_NAME = 3;

    /**
     * Set by open() and cleared by close(), so they hold a connection only during one method call,
     * apart from after getCursor.
     */
    Context context = null;
    DBHelper mDBHelper = null;
    SQLiteDatabase db = null;

    /**
     * 생성자에서 context 를 보관합니다. arg: context
     */
    public FontDBPool(Context context) {
        this.context = context;
    }

    /** DB접속 메서드 */
    private void open() {
        try {
            mDBHelper = new DBHelper(context);
            // Failures here are only printed; the calling method then reaches its own catch when
            // it uses db.
            db = mDBHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Closing the helper also closes the database it opened; db is cleared so it is not used
        // after close.
        mDBHelper.close();
        db = null;
    }

    /** 데이터추가 */
    public boolean insert(String fontName, String fontNameEn, String ttfFilePath) {
        open();
        try {
            /**
             * SELECT 쿼리문을 만들어 fontName 에 해당된 데이터를 불러옵니다.
             */
            String sql = "SELECT * FROM fonts WHERE fontName=?;";
            /**
             * SELECT 쿼리문을 실행 (cursor)
             */
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(fontName)});

            /**
             * 불러온 데이터(cursor) 의 갯수를 계산합니다.
             */
            int count = cursor.getCount();
            cursor.close();

            /**
             * 데이터가 없으면
             * INSERT 를  아니면 데이터 갱신
             */
            if (count < 1) {
                String insQuery = "INSERT INTO fonts ";
                insQuery += "VALUES (";
                insQuery += "null, ";
                insQuery += "?, ";
                insQuery += "?, ";
                insQuery += "?, ";
                insQuery += "\"none\");";

                // Values are bound as parameters, so quotes in names need no escaping; their order
                // follows the columns of the table definition.
                db.execSQL(insQuery, new Object[]{fontName, fontNameEn, ttfFilePath});
            } else {
                String updateQuery = "UPDATE fonts SET fontNameEn=?, ttfFilePath=? WHERE fontName=?;";
                db.execSQL(updateQuery, new Object[]{fontNameEn, ttfFilePath, fontName});
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        close();
        return true;
    }

    /** fontName 에 해당된 데이터를 삭제 */
    public boolean delete(String fontName) {
        open();
        try {
            String sql = "DELETE FROM fonts WHERE fontName=?;";

            db.execSQL(sql, new Object[]{fontName});
        } catch (Exception e) {
            close();
            return false;
        }
        close();
        return true;
    }

    /** 패키지명 갱신 */
    public boolean updatePackageName(String fontName, String packageName) {
        open();
        try {
            String sql = "UPDATE fonts SET packageName=? WHERE fontName=?;";
            db.execSQL(sql, new Object[]{packageName, fontName});
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        close();
        return true;
    }

    /** TTF 경로 갱신 */
    public boolean updateTTFPath(String fontName, String fontNameEn, String ttfFilePath) {
        open();
        try {
            String sql = "UPDATE fonts SET fontNameEn=?, " +
                    "ttfFilePath=? " +
                    "WHERE fontName=?;";
            db.execSQL(sql, new Object[]{fontNameEn, ttfFilePath, fontName});
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        close();
        return true;
    }

    /** fontName 에 해당된 데이터를 꺼냄, 전체 데이터 String[] 순서는 FONT_NAME, FONT_NAME_EN, TTF_FILE_PATH, PACKAGE_NAME 순 */
    public String[] getData(String fontName) {
        open();
        Cursor cursor = null;
        // If no row matches, moveToFirst returns false and getString throws, so the catch returns
        // four none strings, which isNoneData recognises as not found.
        String[] data = new String[4];

        try {
            String sql = "SELECT * FROM fonts WHERE fontName=?;";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(fontName)});
            cursor.moveToFirst();

            // Only the first matching row is read; columns 1 to 4 skip _id.
            data[FONT_NAME] = cursor.getString(1);
            data[FONT_NAME_EN] = cursor.getString(2);
            data[TTF_FILE_PATH] = cursor.getString(3);
            data[PACKAGE_NAME] = cursor.getString(4);
        } catch (Exception e) {
            e.printStackTrace();
            data = new String[] {"none", "none", "none", "none"};
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return data;
    }

    /** 설치된 파일의 데이터를 반환 */
    public ArrayList<String[]> getInstalledData() {
        open();
        Cursor cursor = null;
        ArrayList<String[]> installedData = new ArrayList<String[]>();

        try {
            cursor = db.rawQuery("SELECT * FROM fonts;", null);

            // Keeps only rows whose packageName is not none, that is, fonts with a package
            // recorded. On any error the result becomes null rather than a partial list, so
            // callers need to check for null.
            while(cursor.moveToNext()) {
                String[] data = {cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)};

                if (!data[PACKAGE_NAME].equals("none"))
                    installedData.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            installedData = null;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return installedData;
    }

    /** 패키지명 삭제 */
    public boolean removePackageName(String fontName) {
        open();
        try {
            String sql = "UPDATE fonts SET packageName='none' WHERE fontName=?;";
            db.execSQL(sql, new Object[]{fontName});
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        close();
        return true;
    }

    /**
     * Returns true only when every element equals none, and also for an empty array; a null
     * element throws.
     */
    public static boolean isNoneData(String[] data) {
        for (String str : data) {
            if (!str.equals("none"))
                return false;
        }
        return true;
    }
    /** 테이블 본체 초기화 */
    public boolean clearTable() {
        try {
            open();
            db.execSQL("DROP TABLE IF EXISTS fonts");

            String query = "";
            query += "CREATE TABLE ";
            query += "fonts(";
            query += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
            query += "fontName \t\tTEXT, ";
            query += "fontNameEn\tTEXT, ";
            query += "ttfFilePath \t\tTEXT, ";
            query += "packageName\tTEXT";
            query += ");";
            db.execSQL(query);
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
        return true;
    }

    /** 테이블 정보 커서로 반환, caller에서 cursor.close 를 해줘야 함. */
    public Cursor getCursor() {
        open();
        try {
            return db.rawQuery("SELECT * FROM fonts;", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** DB 헬퍼 클래스 (상속) */
    class DBHelper extends SQLiteOpenHelper {
        /** 전달받은 context 파라미터를 이용하여 DB 생성자를 상위 객체인 SQLiteOpenHelper 에 전달 */
        public DBHelper(Context context) {
            // Opens or creates the database file C.DB_DIR + fonts.db at schema version 1.
            super(context, C.DB_DIR + "fonts.db", null, 1);

        }

        /** 테이블이 없을때 생성. _id ,fontName ,fontNameEn, ttfFilePath, packageName주소로 구성된 테이블을 생성 */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String query = "";
            query += "CREATE TABLE ";
            query += "fonts(";
            query += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
            query += "fontName \t\tTEXT, ";
            query += "fontNameEn\tTEXT, ";
            query += "ttfFilePath \t\tTEXT, ";
            query += "packageName\tTEXT";
            query += ");";
            db.execSQL(query);
        }

        /** 기존에 테이블이 존재한다면 폐기하고 테이블을 다시 만들기 */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS fonts");
            onCreate(db);
        }
    }
}
