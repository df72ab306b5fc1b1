/*
 * Keeps a local SQLite table of SNS addresses (state, name, info, twitter and a use count),
 * refreshed from an XML list on a server and queried for display. sync compares a server version
 * with one stored in SharedPreferences; on a mismatch SNSParser downloads the rows, clearTable
 * recreates the table, insert adds each row, and only then is the new version saved. Each database
 * method opens its own helper and database and closes them before returning, so nothing stays open
 * between calls. The query methods return three parallel arrays: "name (info)" labels, twitter
 * values and row ids as strings.
 */
package draletra.editor.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import draletra.editor.data.C;

public class SNSAddressPool
{
	 private final String SNS_VERSION_URL = C.APP_URL + "/getSNSVersion.php";
	 private final String SNS_LIST_URL = C.APP_URL + "/getSNSList.php";

	 private final String PREF_NAME_SNS_LIST = "SNSList";
	 private final String PREF_KEY_SNS_LIST_VERSION = "version";


	 /**
	  * Schema version 1; onUpgrade drops and recreates the table, so a version bump loses all rows
	  * and their use counts.
	  */
	 class DBHelper extends SQLiteOpenHelper 
	 {
		 public DBHelper(Context context)
		 {
			super(context, C.DB_DIR + "snsAddress.db", null, 1);
		 }

		 @Override
		 public void onCreate(SQLiteDatabase _db)
		 {
			 // Column order matters: the query methods read by index (0 _id, 2 name, 3 info, 4
			 // twitter), and insert's positional VALUES list depends on it too.
			 String newTableQuery =  "";
			 newTableQuery += "CREATE TABLE ";
			 newTableQuery += "snsAddress(";
			 newTableQuery += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
			 newTableQuery += "state \tTEXT, ";
			 newTableQuery += "name \tTEXT, ";
			 newTableQuery += "info \t\tTEXT, ";	
			 newTableQuery += "twitter\tTEXT, ";
			 newTableQuery += "cnt\t \tINTEGER";
			 newTableQuery += ");";
			 _db.execSQL(newTableQuery);
		 }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS snsAddress");
			onCreate(db);		
		}
	 }

	/**
	 * db is non-null only between a method's open() and close().
	 */
	Context context = null;
	DBHelper mDBHelper = null;
	SQLiteDatabase db = null;

	public SNSAddressPool(Context context)
	{
		this.context = context;
	}

    private void open()
    {
        try
        {
            mDBHelper = new DBHelper(this.context);
            db = mDBHelper.getWritableDatabase();
        }
        catch(Exception e)
        {
            Log.d("jang", "SNSPool: failed open");
            e.printStackTrace();
        }
    }

    private void close()
    {
        mDBHelper.close();
        db = null;
    }


	public void sync()
	{
		int localVersion = 0;
		int serverVersion = 0;

		try
		{
			serverVersion = getServerVersion();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A failed version check returns before the table is touched, keeping the old rows and
			// the stored version.
			return;
		}
		localVersion = getLocalVersion();

		if(serverVersion == localVersion)
			return;

		SNSParser parser = new SNSParser();
		ArrayList<String[]> data = parser.getData();
		// A null list means the download or parse failed; returning here keeps the table, because
		// clearTable has not run yet. An empty but non-null list still clears the table.
		if(data == null)
			return;
		// Recreating the table before inserting keeps old rows from being duplicated, and it also
		// resets every use count to 0.
		clearTable();
		
		Iterator<String[]> itr = data.iterator();
		while(itr.hasNext())
		{
			String[] form = itr.next();
			insert(form);
		}
		// update version
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_SNS_LIST, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KEY_SNS_LIST_VERSION, serverVersion);
		editor.commit();
	}

    public int getLocalVersion()
    {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_SNS_LIST, 0);
        // Returns 0 if no sync has ever stored a version.
        return pref.getInt(PREF_KEY_SNS_LIST_VERSION, 0);
    }

	public int getServerVersion() throws Exception
	{
		return 0;
	}


    public boolean insert(String[] form)
    {
        open();
		try
		{
			// [state, name, info, twitter]
			String sql = "INSERT INTO snsAddress VALUES (";
			// A null _id lets AUTOINCREMENT assign the id, and cnt starts at 0. form needs at
			// least four elements; a shorter array throws inside the try and returns false.
			sql += "null, ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "\"0\");";
			this.db.execSQL(sql, new Object[]{form[0], form[1], form[2], form[3]});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("jang", "SNSAddressPool: insertData failed");
			return false;
		}
		close();
		return true;
    }

	public boolean clearTable()
	{
        try
        {
            open();
            // The CREATE statement below must match onCreate, or rows written after a clear would
            // not line up with the column indexes the readers use.
            db.execSQL("DROP TABLE IF EXISTS snsAddress");
            String newTableQuery = "";
            newTableQuery += "CREATE TABLE ";
            newTableQuery += "snsAddress(";
            newTableQuery += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
            newTableQuery += "state \tTEXT, ";
            newTableQuery += "name \tTEXT, ";
            newTableQuery += "info \t\tTEXT, ";
            newTableQuery += "twitter\tTEXT, ";
            newTableQuery += "cnt\t \tINTEGER";
            newTableQuery += ");";
            this.db.execSQL(newTableQuery);
            close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            close();
            return false;
        }

		return true;
	}

	 // [name (info), twitter, _id] 
	public String[][] search(String name) 
	{
		open();
		String[][] output = new String[3][];
		ArrayList<String> itemName = new ArrayList<String>();
		ArrayList<String> itemAddress = new ArrayList<String>();
		ArrayList<String> itemID = new ArrayList<String>();

		String sql = null;
		sql = "SELECT * FROM snsAddress WHERE name like ? ORDER BY name;";
		Cursor c = null;
		try {
			// Substring match: the input "ab" becomes "%ab%" and matches any name containing "ab".
			// A % or _ in the input acts as a wildcard.
			c = db.rawQuery(sql, new String[]{"%" + name + "%"});

			while (c.moveToNext()) 
			{
				// Example: name "Foo" with info "Bar" gives the label "Foo (Bar)".
				String itemN   = c.getString(2) + " (" + c.getString(3) + ")";
				String itemA   = c.getString(4);
				String itemId   = c.getInt(0) + "";

				itemName.add(itemN);
				itemAddress.add(itemA);
				itemID.add(itemId);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("jang", "SNSPool: search failed");
		}
		finally 
		{
			try 
			{
				// c is still null if rawQuery threw; the inner catch absorbs the resulting
				// exception.
				c.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		// The output always has three arrays of equal length, and they are empty when nothing
		// matched.
		output[0] = new String[itemName.size()]; 
		output[1] = new String[itemAddress.size()]; 
		output[2] = new String[itemID.size()]; 
		itemName.toArray(output[0]);
		itemAddress.toArray(output[1]);
		itemID.toArray(output[2]);
		close();
		return output;
	}
    
	 // [name (info), twitter, _id] 
	public String[][] getAllData(String language) 
	{
		open();
		int langCode = F.getLangCode(language);
		String[] langCodeStr = null;
		// Puts the chosen language's rows first, then the other two groups. Rows whose state is
		// none of "ko", "eng" or "ja" are never returned.
		switch(langCode)
		{
			case F.LANG_KO:
				langCodeStr = new String[]{"ko", "eng", "ja"};
				break;
			case F.LANG_ENG:
				langCodeStr = new String[]{"eng", "ko", "ja"};
				break;
			case F.LANG_JA:
				langCodeStr = new String[]{"ja", "ko", "eng"};
				break;
		}

		String[][] output = new String[3][];
		ArrayList<String> itemName = new ArrayList<String>();
		ArrayList<String> itemAddress = new ArrayList<String>();
		ArrayList<String> itemID = new ArrayList<String>();

		String sql = null;
		Cursor c = null;
		try {
			for(int i = 0 ; i<langCodeStr.length ; i++)
			{
				sql = "SELECT * FROM snsAddress WHERE state=\""+langCodeStr[i]+"\" ORDER BY name;";
				c = db.rawQuery(sql, null);
				while (c.moveToNext()) 
				{
					String itemN   = c.getString(2) + " (" + c.getString(3) + ")";
					String itemA   = c.getString(4);
					String itemId   = c.getInt(0) + "";

					itemName.add(itemN);
					itemAddress.add(itemA);
					itemID.add(itemId);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("jang", "SNSPool: search failed");
		}
		finally 
		{
			try 
			{
				c.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		output[0] = new String[itemName.size()]; 
		output[1] = new String[itemAddress.size()]; 
		output[2] = new String[itemID.size()]; 
		itemName.toArray(output[0]);
		itemAddress.toArray(output[1]);
		itemID.toArray(output[2]);
		close();
		return output;
	}

	 // [name (info), twitter, _id] 
	public String[][] getUsedList(String language) 
	{
		open();

		String[][] output = new String[3][];
		ArrayList<String> itemName = new ArrayList<String>();
		ArrayList<String> itemAddress = new ArrayList<String>();
		ArrayList<String> itemID = new ArrayList<String>();

		String sql = null;
		// Only rows counted by updateCntData appear here, sorted by ascending cnt.
		sql = "SELECT * FROM snsAddress WHERE cnt>0 ORDER BY cnt;";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);

			while (c.moveToNext()) 
			{
				String itemN   = c.getString(2) + " (" + c.getString(3) + ")";
				String itemA   = c.getString(4);
				String itemId   = c.getInt(0) + "";

				itemName.add(itemN);
				itemAddress.add(itemA);
				itemID.add(itemId);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("jang", "SNSPool: search failed");
		}
		finally 
		{
			try 
			{
				c.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		output[0] = new String[itemName.size()]; 
		output[1] = new String[itemAddress.size()]; 
		output[2] = new String[itemID.size()]; 
		itemName.toArray(output[0]);
		itemAddress.toArray(output[1]);
		itemID.toArray(output[2]);
		close();
		// nothing used yet: fall back to the full list
		if(output[0].length < 1)
			output = getAllData(language);
		return output;
	}

	public void updateCntData(String _id)
	{
		open();
		try
		{
			// The id is bound as a parameter; an id that matches no row changes nothing.
			String sql = "UPDATE snsAddress SET cnt=cnt+1 WHERE _id=?;";
			this.db.execSQL(sql, new Object[]{_id});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		close();
	}
	// parser
	public class SNSParser
	{
		protected String server = SNS_LIST_URL;

		public ArrayList<String[]> getData()
		{
			ArrayList<String[]> output = new ArrayList<String[]>();
			try
			{
				URL url = new URL(server);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(url.openStream(), null);

				int parserEvent = parser.getEventType();
				// bitem is true between an item's start and end tags, so state, name, info and
				// twitter tags outside an item are ignored. nextText reads the element's text and
				// moves to its end tag.
				boolean bitem = false;
				String[] row = null;
				while (parserEvent != XmlPullParser.END_DOCUMENT) 
				{
					switch (parserEvent) 
					{
						case XmlPullParser.START_TAG:
							if (parser.getName().equals("item")) 
							{
								bitem = true;
								// A fresh array for each item keeps the rows in output
								// independent; child elements missing from an item stay null.
								row = new String[4];
							}
							if (bitem) 
							{
								// [state, name, info, twitter]
								if (parser.getName().equals("state")) 
								{
									row[0] = parser.nextText();
								} 
								else if (parser.getName().equals("name")) 
								{
									row[1] = parser.nextText();
								}
								else if (parser.getName().equals("info")) 
								{
									row[2] = parser.nextText();
								}
								else if (parser.getName().equals("twitter")) 
								{
									row[3] = parser.nextText();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if (parser.getName().equals("item")) 
							{
								bitem = false;

								// The row is added only at the item's end tag, after all of its
								// children have been read.
								output.add(row);
							}
							break;
					}
					parserEvent = parser.next();
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// Any network or parse error returns null rather than a partial list, which sync
				// treats as a reason to stop.
				return null;
			}
			return output;
		}
	}	

}
