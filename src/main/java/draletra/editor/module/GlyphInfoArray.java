/*
 * Loads and saves a font (a GlyphArray) in a text format and a binary format, and renders preview
 * PNG images after a binary save. The list itself holds the GlyphInfo sections read from a file or
 * written to one, and index 0 must be the "__globals" section; the name, time and save methods all
 * check this before touching it. Text .rft files are parsed line by line into sections, and those
 * sections are then turned into Glyph objects. Binary .rfb files are read straight from a tagged
 * stream whose outlines are bit-packed by the inner BitDataOutputStream and BitDataInputStream.
 * Saving needs the globals section to be in place already, so a load must come before SaveFont.
 */
package draletra.editor.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import draletra.editor.R;
import draletra.editor.ViewFont;
import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Stroke;
import draletra.editor.firebase.FirebaseUtil;

/**
 * Holds the font file's sections as GlyphInfo entries. The WrongCall suppression covers the direct
 * onDraw calls in the preview methods.
 */
@SuppressLint("WrongCall")
public class GlyphInfoArray extends ArrayList<GlyphInfo> {

	static final int NULL_INDEX = -1;

	private static final long serialVersionUID = 1823715639259413995L;

	public static boolean noUpload = false;

	/**
	 * Used only to build the FontView and to look up preview strings after a binary save.
	 */
	private Context context = null;


	public GlyphInfoArray(Context context){
		this.context = context;
	}
	
	/**
	 * Parses up to two whitespace-separated integers into a point and leaves a missing coordinate
	 * at 0. "12 -5" gives (12,-5), "30" gives (30,0) and a blank string gives (0,0). A non-numeric
	 * token makes Integer.parseInt throw NumberFormatException, which the text loader does not
	 * catch.
	 */
	CRFPoint GetNextInt(String str)
	{
		CRFPoint p = new CRFPoint(0,0);
		StringTokenizer st = new StringTokenizer(str);
		if (st.hasMoreTokens())
			p.x = Integer.parseInt(st.nextToken());
		if (st.hasMoreTokens())
			p.y = Integer.parseInt(st.nextToken());
		return p;
	}
	
	/**
	 * Opens the asset under the fonts/ folder and passes a UTF-8 reader to the same text parser
	 * used for files. A missing asset returns false.
	 */
	boolean LoadFontFromAssets( GlyphArray pFont, AssetManager am, String assetName )
	{
		InputStream is = null;
		try {
	        is = am.open("fonts/"+assetName);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
        }
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader br = new BufferedReader(isr);
		
		return LoadFontFromStream(pFont, br);
	}
	
	/**
	 * Picks the format by file extension: .rfb and .rfb_tmp are binary, .rft is text, and anything
	 * else returns false. Any exception from the binary loader is printed and turned into false.
	 */
	public boolean LoadFont( GlyphArray pFont, String filePath )
	{
		if( filePath.endsWith(".rfb") || filePath.endsWith(".rfb_tmp") )
		{
			try {
				return LoadBinaryFont( pFont, filePath );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if( filePath.endsWith(".rft") )
			return LoadASCIIFont( pFont, filePath );
		return false;
	}
	
	/**
	 * Clears the sections before parsing. A missing file returns false and leaves the list empty.
	 */
	boolean LoadASCIIFont( GlyphArray pFont, String filePath )
	{
		super.clear();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(fis, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader br = new BufferedReader(isr);
		
		return LoadFontFromStream(pFont, br);
	}
	
	/**
	 * Works in two passes. The first turns the text into sections; the second turns every section
	 * after the globals into a Glyph appended to pFont.
	 */
	boolean LoadFontFromStream( GlyphArray pFont, BufferedReader br )
	{
		try {
			String strLine;
			GlyphInfo pGlyphInfo = null;
			while ((strLine = br.readLine()) != null) {
				strLine = strLine.trim();
				// A line starting with '[' opens a new section named by the text up to the last
				// ']', so "[a]" gives "a". Lines before the first section are ignored.
				if (!strLine.isEmpty() && strLine.charAt(0) == '[') {
					String strName = strLine.substring(1, strLine.lastIndexOf("]"));
					pGlyphInfo = new GlyphInfo();
					pGlyphInfo.strName = strName;
					super.add(pGlyphInfo);
				} else if (pGlyphInfo != null) {
					// Only "key = value" lines with a non-empty key (an '=' past position 0) are
					// stored. Blank lines and lines without '=' are skipped.
					int nPos = strLine.indexOf("=");
					if (nPos > 0) {
						String strParam = strLine.substring(0, nPos).trim();
						String strEntry = strLine.substring(nPos + 1, strLine.length()).trim();
						pGlyphInfo.WriteString(strParam, strEntry);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The first section must be named "__globals"; otherwise the sections are cleared and
		// pFont is not touched.
		if( super.size() < 1 )
			return false;
		GlyphInfo pGlyphInfo = super.get(0);
		if( pGlyphInfo.strName.compareTo("__globals") != 0 )
		{
			super.clear();
			return false;
		}
		
		pFont.clear();
		
		String data;
		
		// pFont has already been cleared at this point, so a version other than 1.0 leaves both
		// pFont and the sections empty.
		data = pGlyphInfo.ReadString("version");
		if( data.compareTo("1.0") != 0 )
		{
			super.clear();
			return false;
		}
		
		int nCount = super.size();
		// Starts at 1 to skip the globals section.
		for( int i = 1; i < nCount; i ++ )
		{
			Glyph pGlyph = new Glyph();
			GlyphInfo pTempGlyphInfo = super.get(i);
			pGlyph.strName = pTempGlyphInfo.strName;
			pGlyph.type = pTempGlyphInfo.ReadInt("type");
			pGlyph.group = pTempGlyphInfo.ReadInt("group");
			pGlyph.code = pTempGlyphInfo.ReadInt("code");
			data = pTempGlyphInfo.ReadString("next origin");
			pGlyph.next = GetNextInt(data);
			data = pTempGlyphInfo.ReadString("origin");
			pGlyph.org = GetNextInt(data);
			data = pTempGlyphInfo.ReadString("jong next 1");
			pGlyph.jongNext1 = GetNextInt(data);
			data = pTempGlyphInfo.ReadString("jong org 1");
			pGlyph.jongOrg1 = GetNextInt(data);
			data = pTempGlyphInfo.ReadString("jong next 2");
			pGlyph.jongNext2 = GetNextInt(data);
			data = pTempGlyphInfo.ReadString("jong org 2");
			pGlyph.jongOrg2 = GetNextInt(data);
			// Text files store advance as a single number, so GetNextInt leaves its y at 0.
			data = pTempGlyphInfo.ReadString("advance");
			pGlyph.advance = GetNextInt(data);
			// GlyphInfo decodes the path and connection data itself from this section's keys.
			pTempGlyphInfo.ReadPath(pGlyph);
			pTempGlyphInfo.ReadConnectedPoints(pGlyph);
			
			pFont.Add(pGlyph);
		}

		return true;
	}
	
	/**
	 * This method and the two after it touch only section 0. They fail, returning false or null,
	 * when the list is empty or its first section is not "__globals".
	 */
	public boolean setFontName( String strName, GlyphArray pFont )
	{
		if( super.size() < 1 )
			return false;
		GlyphInfo pGlyphInfo = super.get(0);
		if( "__globals".compareTo(pGlyphInfo.strName) != 0 )
			return false;
		
		pGlyphInfo.WriteString("font name", strName);
		return true;
	}
	
	public String getFontName( GlyphArray pGlyphArray )
	{
		if( super.size() < 1 )
			return null;
		GlyphInfo pGlyphInfo = super.get(0);
		if( "__globals".compareTo(pGlyphInfo.strName) != 0 )
			return null;
		
		return pGlyphInfo.ReadString("font name");
	}
	
	public boolean setCreateTime( GlyphArray pGlyphArray )
	{
		if( super.size() < 1 )
			return false;
		GlyphInfo pGlyphInfo = super.get(0);
		if( "__globals".compareTo(pGlyphInfo.strName) != 0 )
			return false;
		

		Calendar rightNow = Calendar.getInstance();
		
		// Produces year-month-day hour:minute:second with zero padding. The month gets +1 because
		// Calendar.MONTH counts from 0.
		String strNow = String.format(	"%4d-%02d-%02d %02d:%02d:%02d", 
				rightNow.get(Calendar.YEAR),  
				rightNow.get(Calendar.MONTH) + 1,  
		 		rightNow.get(Calendar.DAY_OF_MONTH),  
				rightNow.get(Calendar.HOUR_OF_DAY),  
		 		rightNow.get(Calendar.MINUTE),  
		 		rightNow.get(Calendar.SECOND)
				);

		pGlyphInfo.WriteString("creation time", strNow);
		return true;
	}
	
	/**
	 * Creates the file before dispatching on its extension, so an unknown extension still leaves
	 * an empty file and returns false. An IOException from the binary writer is logged and gives
	 * false.
	 */
	public boolean SaveFont( GlyphArray pFont, String filePath, boolean bUpload )
	{
		Log.v( "dev", "SaveFont in GlyphInfoArray 진입 , filePath : " + filePath );

		File file = null;
		try {
			file = new File(filePath);
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e( "dev", "createNewFile" + e.toString());
			return false;
		}

		if( filePath.endsWith(".rfb") || filePath.endsWith(".rfb_tmp") )
		{
			try {
				Log.v( "dev", "rfb로 끝남");
				return SaveBinaryFont( pFont, file, bUpload );
			} catch (IOException e) {
				Log.e("dev", "savebinayfont"  + e.toString());
				e.printStackTrace();
			}
		}
		else if( filePath.endsWith(".rft") )
			return SaveASCIIFont( pFont, file );
		return false;
	}
	
	/**
	 * Writes the globals section and then one section per glyph in pFont order, using the same
	 * keys the text loader reads back.
	 */
	public boolean SaveASCIIFont( GlyphArray pFont, File dstFile )
	{
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dstFile.getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
		// Requires the globals section at index 0. The glyph sections are rebuilt from pFont, not
		// taken from this list.
		if( super.size() < 1 )
			return false;
		GlyphInfo pGlyphInfo = super.get(0);
		if( "__globals".compareTo(pGlyphInfo.strName) != 0 )
			return false;
		
		GlyphInfoUtil.WriteGlyphInfo(bw, pGlyphInfo);
		
		int nCount = pFont.size();
		// One GlyphInfo is reused for every glyph. Calling RemoveAll after each write keeps one
		// glyph's keys from carrying into the next.
		GlyphInfo pTempGlyphInfo = new GlyphInfo();
		for( int i = 0; i < nCount; i ++ )
		{
			Glyph pGlyph = pFont.get(i);
			pTempGlyphInfo.strName = pGlyph.strName;
			pTempGlyphInfo.WriteInt("type", pGlyph.type);
			pTempGlyphInfo.WriteInt("group", pGlyph.group);
			pTempGlyphInfo.WriteInt("code", pGlyph.code, true);
			pTempGlyphInfo.WritePath(pGlyph);
			pTempGlyphInfo.WriteConnectedPoints(pGlyph);
			
			String strTemp;
			// Points are written as "x y", which is the form GetNextInt parses on load.
			strTemp = String.format("%d %d", pGlyph.next.x, pGlyph.next.y );
			pTempGlyphInfo.WriteString("next origin", strTemp);
			strTemp = String.format("%d %d", pGlyph.org.x, pGlyph.org.y );
			pTempGlyphInfo.WriteString("origin", strTemp);
			
			strTemp = String.format("%d %d", pGlyph.jongNext1.x, pGlyph.jongNext1.y );
			pTempGlyphInfo.WriteString("jong next 1", strTemp);
			strTemp = String.format("%d %d", pGlyph.jongOrg1.x, pGlyph.jongOrg1.y );
			pTempGlyphInfo.WriteString("jong org 1", strTemp);
			strTemp = String.format("%d %d", pGlyph.jongNext2.x, pGlyph.jongNext2.y );
			pTempGlyphInfo.WriteString("jong next 2", strTemp);
			strTemp = String.format("%d %d", pGlyph.jongOrg2.x, pGlyph.jongOrg2.y );
			pTempGlyphInfo.WriteString("jong org 2", strTemp);
			// Only advance.x is written.
			strTemp = String.format("%d", pGlyph.advance.x );
			pTempGlyphInfo.WriteString("advance", strTemp);
			
			GlyphInfoUtil.WriteGlyphInfo(bw, pTempGlyphInfo);
			pTempGlyphInfo.RemoveAll();
		}
		
		try {
			bw.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return true;
	}

	
	/**
	 * Writes the RFB2 header, then the global entries, then a short glyph count. Each glyph
	 * follows as a packed group/type byte, the code, the length-prefixed name, and a run of tagged
	 * properties ended by MP_FINISH. LoadBinaryFontFromStream reads exactly this order.
	 */
	boolean SaveBinaryFont( GlyphArray pFont, File dstFile, boolean bUpload ) throws IOException
	{
		Log.v( "dev", "SaveBinaryFont 진입");
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new FileOutputStream(dstFile.getPath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		dos.writeBytes("RFB2");
		if( super.size() < 1 )
			return false;
		GlyphInfo pGlyphInfo = super.get(0);
		if( "__globals".compareTo(pGlyphInfo.strName) != 0 )
			return false;

		// The language pack is stored in the globals before they are written; this supplies the
		// fourth global entry that an RFB2 reader expects.
		pGlyphInfo.WriteString("language pack", String.valueOf(pFont.langPack));

		GlyphInfoUtil.BinaryWriteGlyphInfo(dos, pGlyphInfo);

		Log.v( "dev", "save font lan : language pack, langpack :" + pFont.langPack);
		int nCount = pFont.size();
		dos.writeShort(nCount);
		for( int i = 0; i < nCount; i ++ )
		{
			Glyph pGlyph = pFont.get(i);
			// Group goes in the high nibble and type in the low nibble, so group 2 with type 1
			// gives 0x21. Both must fit in 4 bits for the loader's split to return them.
			dos.writeByte((pGlyph.group<<4) | pGlyph.type);
			dos.writeShort(pGlyph.code);
			// The name is encoded with the platform default charset, as the loader decodes it, and
			// its byte length must fit in one byte.
			byte[] glyphName = pGlyph.strName.getBytes();
			dos.writeByte(glyphName.length);
			dos.write(glyphName);
			// A point equal to (0,0) is not written, so on load that point keeps whatever a new
			// Glyph starts with.
			if((pGlyph.next.x != 0 || pGlyph.next.y != 0) && (pGlyph.next.x != 0 || pGlyph.next.y != 0)){
				dos.writeByte(Glyph.MP_NEXT);
				dos.writeShort(pGlyph.next.x);
				dos.writeShort(pGlyph.next.y);
			}
			if((pGlyph.org.x != 0 || pGlyph.org.y != 0) && (pGlyph.org.x != 0 || pGlyph.org.y != 0)){
				dos.writeByte(Glyph.MP_ORG);
				dos.writeShort(pGlyph.org.x);
				dos.writeShort(pGlyph.org.y);
			}
			if((pGlyph.jongNext1.x != 0 || pGlyph.jongNext1.y != 0) && (pGlyph.jongNext1.x != 0 || pGlyph.jongNext1.y != 0)){
				dos.writeByte(Glyph.MP_JONGNEXT1);
				dos.writeShort(pGlyph.jongNext1.x);
				dos.writeShort(pGlyph.jongNext1.y);
			}
			if((pGlyph.jongNext2.x != 0 || pGlyph.jongNext2.y != 0) && (pGlyph.jongNext2.x != 0 || pGlyph.jongNext2.y != 0)){
				dos.writeByte(Glyph.MP_JONGNEXT2);
				dos.writeShort(pGlyph.jongNext2.x);
				dos.writeShort(pGlyph.jongNext2.y);
			}
			if((pGlyph.jongOrg1.x != 0 || pGlyph.jongOrg1.y != 0) && (pGlyph.jongOrg1.x != 0 || pGlyph.jongOrg1.y != 0)){
				dos.writeByte(Glyph.MP_JONGORG1);
				dos.writeShort(pGlyph.jongOrg1.x);
				dos.writeShort(pGlyph.jongOrg1.y);
			}
			if((pGlyph.jongOrg2.x != 0 || pGlyph.jongOrg2.y != 0) && (pGlyph.jongOrg2.x != 0 || pGlyph.jongOrg2.y != 0)){
				dos.writeByte(Glyph.MP_JONGORG2);
				dos.writeShort(pGlyph.jongOrg2.x);
				dos.writeShort(pGlyph.jongOrg2.y);
			}
			// Only the x of advance is stored; the loader sets y to 0.
			if(pGlyph.advance.x != 0 && pGlyph.advance.x != 0){
				dos.writeByte(Glyph.MP_ADVANCE);
				dos.writeShort(pGlyph.advance.x);
			}
			// A glyph with no strokes gets no path tag at all.
			if(pGlyph.size() != 0){
				dos.writeByte(Glyph.MP_PATH);
				BinaryWritePathPacked( dos, pGlyph );
			}
			// The handwrite map is written as a one-byte count followed by one int per entry.
			if( pGlyph.handwriteMap != null ){
				int nHandCount = pGlyph.handwriteMap.size();
				if( nHandCount > 0 ){
					dos.writeByte(Glyph.MP_HANDWRITE_MAP);
					dos.writeByte(nHandCount);
					for( Integer map : pGlyph.handwriteMap ){
						dos.writeInt(map);
					}
				}
			}
			// Connection indices are written for every glyph, with no zero check.
			BinaryWriteConnectedPoints( dos, pGlyph );
			dos.writeByte(Glyph.MP_FINISH);
		}

		try {
			// When bUpload is set, the file is passed to FirebaseUtil. An IOException here or from
			// close is printed, and the method still returns true.
			if( bUpload == true ){
				FirebaseUtil fu = new FirebaseUtil();
				fu.FirebaseSaveFont(dstFile);
				Log.v( "dev", "파이어베이스 저장");
			}else{
				Log.v( "dev", "파이어베이스 저장 안함");

			}
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// Preview images are skipped while ViewFont.bApplyDodol is true. Each image method gets
		// its own clone because both call Resize on the array they receive, which would otherwise
		// rescale pFont.
		if(ViewFont.bApplyDodol == false){
			// 미리보기 이미지(png) 생성
			String strFilePath = F.getPreviewName(dstFile.getAbsolutePath());
			makePreviewImg( context, pFont.clone(), strFilePath );
			// 폰트 상세보기 미리보기(png) 생성
			strFilePath = F.getDetailViewName(dstFile.getAbsolutePath());
			makeDetailViewImg( context, pFont.clone(), strFilePath );
		}


		return true;
	}

	/**
	 * Opens the file as a data stream for LoadBinaryFontFromStream. A missing file returns false.
	 */
	boolean LoadBinaryFont( GlyphArray pFont, String filePath ) throws Exception
	{
		try {
			return LoadBinaryFontFromStream( pFont, new DataInputStream(new FileInputStream(filePath)) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads a binary font stored under the fonts/ asset folder. Any failure, including a missing
	 * asset, is printed and reported as false.
	 */
	public boolean LoadBinaryFontFromAssets( GlyphArray pFont, AssetManager am, String assetName )
	{
		InputStream is = null;
		try {
			is = am.open("fonts/"+assetName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		DataInputStream dis = new DataInputStream(is);
		boolean bResult;
		try {
			bResult = LoadBinaryFontFromStream( pFont, dis );
		} catch (Exception e) {
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Reads only the header and the global entries of a binary font file into a fresh GlyphInfo,
	 * without the glyphs. Unlike the full loader, it ignores unknown global keys and does not set
	 * a section name.
	 */
	public static GlyphInfo loadGlyphInfoFromRFB( String filePath )
	{
		GlyphInfo pGlyphInfo = new GlyphInfo();
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// RFB1 은 전역 항목 3개, RFB2 는 4개
		int nGlobalCount = 4;
		byte[] header = new byte[4];
		try {
			// If the header cannot be read, the global count becomes 0 and the result is an empty
			// GlyphInfo rather than null.
			dis.read(header);
			String strHeader = new String(header);
			if( strHeader.equals("RFB1") )
				nGlobalCount = 3;
			else if( !strHeader.equals("RFB2") )
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			nGlobalCount = 0;
		}
		for( int i = 0; i < nGlobalCount; i ++ )
		{
			try {
				// Each global entry is a key byte, a length byte, and that many value bytes.
				byte key = dis.readByte();
				byte valueLength = dis.readByte();
				byte[] value = new byte[valueLength];
				dis.read(value, 0, valueLength);
				switch( key )
				{
				case GlyphInfo.GLOBAL_NAME:
					pGlyphInfo.WriteString("font name", new String(value));
					break;
				case GlyphInfo.GLOBAL_TIME:
					pGlyphInfo.WriteString("creation time", new String(value));
					break;
				case GlyphInfo.GLOBAL_VER:
					pGlyphInfo.WriteString("version", new String(value));
					break;
				case GlyphInfo.GLOBAL_LANGPACK:
					pGlyphInfo.WriteString("language pack", new String(value));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure on a global entry makes the result null. Later iterations fail on
				// the null and land in this catch again, so the method returns null.
				pGlyphInfo = null;
			}
		}
		try {
			if( dis != null )
				dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pGlyphInfo;
	}

	/**
	 * Clears both pFont and the section list first. It then rebuilds section 0 from the global
	 * entries and appends one Glyph per record.
	 */
	boolean LoadBinaryFontFromStream( GlyphArray pFont, DataInputStream dis ) throws Exception
	{
		pFont.clear();
		super.clear();
		// RFB1 은 전역 항목 3개, RFB2 는 4개
		int nGlobalCount = 4;
		byte[] header = new byte[4];
		dis.read(header);
		String strHeader = new String(header);
		// Any header other than RFB1 or RFB2 returns false, with both lists already cleared.
		if( strHeader.equals("RFB1") )
			nGlobalCount = 3;
		else if( !strHeader.equals("RFB2") )
			return false;

		GlyphInfo pGlyphInfo = new GlyphInfo();
		pGlyphInfo.strName = "__globals";
		for( int i = 0; i < nGlobalCount; i ++ )
		{
			byte key = dis.readByte();
			byte[] value = new byte[dis.readByte()];
			dis.read(value);
			switch( key )
			{
			case GlyphInfo.GLOBAL_NAME:
			{
				String strValue = new String(value);
				pGlyphInfo.WriteString("font name", strValue);
				pFont.fontName = strValue;
				break;
			}
			case GlyphInfo.GLOBAL_TIME:
				pGlyphInfo.WriteString("creation time", new String(value));
				break;
			case GlyphInfo.GLOBAL_VER:
				pGlyphInfo.WriteString("version", new String(value));
				break;
			case GlyphInfo.GLOBAL_LANGPACK:
			{
				String strValue = new String(value);
				pGlyphInfo.WriteString("language pack", strValue);
				// Integer.valueOf throws NumberFormatException on a non-numeric value, and the
				// exception propagates to the caller.
				pFont.langPack = Integer.valueOf(strValue);
				break;
			}
			// Unlike loadGlyphInfoFromRFB, an unknown global key stops the load with false. pFont
			// is left empty and no globals section is added.
			default:
				Log.d("DraleTra", "Can't open this file.");
				return false;
			}
		}
		super.add(pGlyphInfo);

		// Read as a signed short to match writeShort in SaveBinaryFont.
		short nCount = dis.readShort();
		for( int i = 0; i < nCount; i ++ )
		{
			Glyph pGlyph = new Glyph();
			// Reading the byte as unsigned keeps the shift from sign-extending, so 0x21 splits
			// into group 2 and type 1.
			int groupAndType = dis.readUnsignedByte();
			pGlyph.group = groupAndType >> 4;
			pGlyph.type = groupAndType & 0xf;
			// The code is read as unsigned, so it ranges from 0 to 65535.
			pGlyph.code = dis.readUnsignedShort();
			byte[] glyphName = new byte[dis.readByte()];
			dis.read(glyphName);
			pGlyph.strName = new String(glyphName);

			// 태그 -1(0xff) 이 나올 때까지 글리프 속성을 읽음
			byte tag;
			while( (tag = dis.readByte()) != Glyph.MP_FINISH )
			{
				switch( tag )
				{
				case Glyph.MP_NEXT:
					pGlyph.next.x = dis.readShort();
					pGlyph.next.y = dis.readShort();
					break;
				case Glyph.MP_ORG:
					pGlyph.org.x = dis.readShort();
					pGlyph.org.y = dis.readShort();
					break;
				case Glyph.MP_JONGNEXT1:
					pGlyph.jongNext1.x = dis.readShort();
					pGlyph.jongNext1.y = dis.readShort();
					break;
				case Glyph.MP_JONGORG1:
					pGlyph.jongOrg1.x = dis.readShort();
					pGlyph.jongOrg1.y = dis.readShort();
					break;
				case Glyph.MP_JONGNEXT2:
					pGlyph.jongNext2.x = dis.readShort();
					pGlyph.jongNext2.y = dis.readShort();
					break;
				case Glyph.MP_JONGORG2:
					pGlyph.jongOrg2.x = dis.readShort();
					pGlyph.jongOrg2.y = dis.readShort();
					break;
				case Glyph.MP_ADVANCE:
					pGlyph.advance.x = dis.readShort();
					pGlyph.advance.y = 0;
					break;
				// Each connection entry is a byte stroke index and a short command index, matching
				// BinaryWriteConnectedPoints.
				case Glyph.MP_CONNECTEDOUT:
					pGlyph.connectedOutStrokeIndex = dis.readByte();
					pGlyph.connectedOutCommandIndex = dis.readShort();
					break;
				case Glyph.MP_CONNECTEDIN:
					pGlyph.connectedInStrokeIndex = dis.readByte();
					pGlyph.connectedInCommandIndex = dis.readShort();
					break;
				case Glyph.MP_PATH:
					BinaryLoadPathPacked( dis, pGlyph );
					break;
				// Replaces any earlier map. The count is read as a signed byte.
				case Glyph.MP_HANDWRITE_MAP:
				{
					pGlyph.handwriteMap = new ArrayList<>();
					byte nHandCount = dis.readByte();
					for( int k = 0; k < nHandCount; k ++ )
					{
						pGlyph.handwriteMap.add(Integer.valueOf(dis.readInt()));
					}
					break;
				}
				default:
					break;
				}
			}
			pFont.Add(pGlyph);
		}
		return true;
	}

	 /**
	  * Packs the outline bit by bit: a 6-bit stroke count, then for each stroke a 10-bit command
	  * count, then for each command a 3-bit type and its coordinates. The packed bytes are written
	  * after a short byte-length prefix so the reader knows how much to take.
	  */
	 void BinaryWritePathPacked( DataOutputStream dos, Glyph pGlyph ) throws IOException {
		BitDataOutputStream bdos = new BitDataOutputStream();
		
		int nCount = pGlyph.size();

		// addDataUnsigned clamps the stroke count to 0..63 and, below, each stroke's command count
		// to 0..1023.
		int bitLength = 6;
		bdos.addDataUnsigned( bitLength, nCount );
		int nCurX = 0;
		int nCurY = 0;
		for( int j = 0; j < nCount; j ++ )
		{
			Stroke pStroke = pGlyph.get(j);
			int strokeCount = pStroke.size();

			bitLength = 10;
			bdos.addDataUnsigned( bitLength, strokeCount );
			for( int k = 0; k < strokeCount; k ++ )
			{
				PathCommand pCmd = pStroke.get(k);
				// Move and line points are stored as absolute signed 12-bit values from -2048 to
				// 2047; values outside that range are clamped.
				int nDataSize = 12;
				// 타입 3: 점 3개를 이전 점과의 차이로 저장, 차이가 8비트를 넘으면 타입 7(11비트)로 저장
				if (pCmd.type == PathCommand.CT_CUBICTO) {
					// This first pass only chooses the width. Each of the three points is compared
					// with the point before it, starting from the last written point. From
					// (100,100), the points (150,90), (300,90), (310,95) give deltas (50,-10),
					// (150,0), (10,5); 150 exceeds 127, so type 7 with 11-bit deltas is chosen.
					int nTempX = nCurX;
					int nTempY = nCurY;
					int cmdType = 3;
					for (int l = 0; l < 3; l++) {
						int nNewX = pCmd.points[l].x;
						int nNewY = pCmd.points[l].y;
						int nDiffX = nNewX - nTempX;
						int nDiffY = nNewY - nTempY;
						if( nDiffX < -128 || nDiffX > 127 || nDiffY < -128 || nDiffY > 127 )
						{
							cmdType = 7;
							nDataSize = 11;
							break;
						}
						nTempX = nNewX;
						nTempY = nNewY;
					}
					
					bitLength = 3;
					// The short form is tagged with the literal 3, while the reader recognises it
					// by comparing with CT_CUBICTO, so the two values must stay equal.
					bdos.addDataUnsigned( bitLength, cmdType );
					if( cmdType == 3 )
						nDataSize = 8;
					// The second pass writes each point as a delta from the previous one and
					// advances the current point. The reader undoes this chain by summing. 11-bit
					// deltas range from -1024 to 1023, and larger ones are clamped.
					for( int l = 0; l < 3; l ++ )
					{
						int nNewX = pCmd.points[l].x;
						int nNewY = pCmd.points[l].y;
						int nDiffX = nNewX - nCurX;
						int nDiffY = nNewY - nCurY;
						
						bdos.addData( nDataSize, nDiffX );
						bdos.addData( nDataSize, nDiffY );

						nCurX = nNewX;
						nCurY = nNewY;
					}
					continue;
				}

				// The type value of a move or line must fit in 3 bits and must not be 7, because
				// the reader treats 7 as a long cubic.
				switch( pCmd.type )
				{
				case PathCommand.CT_MOVETO:
				case PathCommand.CT_LINETO:
					bitLength = 3;
					bdos.addDataUnsigned( bitLength, pCmd.type );
					bdos.addData( nDataSize, pCmd.points[0].x );
					bdos.addData( nDataSize, pCmd.points[0].y );
					// An absolute point resets the base for the next cubic's deltas.
					nCurX = pCmd.points[0].x;
					nCurY = pCmd.points[0].y;
					break;
				}
			}
		}
		// The length is counted in whole bytes, with the last partial byte rounded up.
		dos.writeShort( bdos.getLength());
		dos.write( bdos.getBytes());
	}
	 
	
	/**
	 * Reads the length-prefixed block written by BinaryWritePathPacked and decodes it with
	 * BitDataInputStream in the same field order.
	 */
	void BinaryLoadPathPacked( DataInputStream dis, Glyph pGlyph ) throws IOException {
		short nBytes = dis.readShort();
		byte[] buf = new byte[nBytes];
		dis.readFully(buf);
		BitDataInputStream bdis = new BitDataInputStream();
		bdis.setBytes(buf);
		
		int nCount = bdis.readBits(6, true);
		int nCurX = 0;
		int nCurY = 0;
			
		for( int j = 0; j < nCount; j ++ )
		{
			Stroke pStroke = new Stroke();
			
			int nStrokeLen = bdis.readBits(10, true);
			for( int k = 0; k < nStrokeLen; k ++ )
			{
				PathCommand pCmd = new PathCommand();
				pCmd.type = bdis.readBits(3, true);
				int nDataSize = 12;
				// Type 7 marks a cubic with 11-bit deltas and is turned back into CT_CUBICTO. The
				// plain cubic type uses 8-bit deltas, and move and line use 12 bits.
				if( pCmd.type == 7 )
				{
					nDataSize = 11;
					pCmd.type = PathCommand.CT_CUBICTO;
				}
				else if( pCmd.type == PathCommand.CT_CUBICTO )
					nDataSize = 8;
				switch( pCmd.type )
				{
				case PathCommand.CT_MOVETO:
				case PathCommand.CT_LINETO:
					// Move and line coordinates are read as signed values and become the base for
					// the following cubic deltas.
					pCmd.points[0].x = bdis.readBits(12);
					pCmd.points[0].y = bdis.readBits(12);
					nCurX = pCmd.points[0].x;
					nCurY = pCmd.points[0].y;
					break;
				case PathCommand.CT_CUBICTO:
					for( int l = 0; l < 3; l ++ )
					{
						int nNewX = bdis.readBits(nDataSize);
						int nNewY = bdis.readBits(nDataSize);
						// Each cubic point is the running sum of the deltas: from (100,100),
						// deltas (50,-10) and then (150,0) give (150,90) and then (300,90).
						nCurX += nNewX;
						nCurY += nNewY;
						pCmd.points[l].x = nCurX;
						pCmd.points[l].y = nCurY;
					}
					break;
				}
				pStroke.add(pCmd);
			}
			pGlyph.Add(pStroke);
		}
	}

	/**
	 * Reads the unpacked outline layout: a byte stroke count, then for each stroke a short command
	 * count, then for each command a type byte followed by one or three short points.
	 */
	void BinaryLoadPath( DataInputStream dis, Glyph pGlyph ) throws IOException {
		int nCount = dis.readByte();
		for( int j = 0; j < nCount; j ++ )
		{
			Stroke pStroke = new Stroke();
			
			int nStrokeLen = dis.readShort();
			for( int k = 0; k < nStrokeLen; k ++ )
			{
				PathCommand pCmd = new PathCommand();
				pCmd.type = dis.readByte();
				switch( pCmd.type )
				{
				case PathCommand.CT_MOVETO:
				case PathCommand.CT_LINETO:
					pCmd.points[0].x = dis.readShort();
					pCmd.points[0].y = dis.readShort();
					break;
				case PathCommand.CT_CUBICTO:
					pCmd.points[0].x = dis.readShort();
					pCmd.points[0].y = dis.readShort();
					pCmd.points[1].x = dis.readShort();
					pCmd.points[1].y = dis.readShort();
					pCmd.points[2].x = dis.readShort();
					pCmd.points[2].y = dis.readShort();
					break;
				}
				pStroke.add(pCmd);
			}
			pGlyph.Add(pStroke);
		}
	}
	
	/**
	 * Writes the same unpacked layout that BinaryLoadPath reads. Types other than move, line and
	 * cubic are written with no points.
	 */
	void BinaryWritePath( DataOutputStream dos, Glyph pGlyph ) throws IOException {
		int nCount = pGlyph.size();
		dos.writeByte(nCount);
		for( int j = 0; j < nCount; j ++ )
		{
			Stroke pStroke = pGlyph.get(j);
			int strokeCount = pStroke.size();

			dos.writeShort(strokeCount);
			for( int k = 0; k < strokeCount; k ++ )
			{
				PathCommand pCmd = pStroke.get(k);
				dos.writeByte(pCmd.type);
				switch( pCmd.type )
				{
				case PathCommand.CT_MOVETO:
				case PathCommand.CT_LINETO:
					dos.writeShort(pCmd.points[0].x);
					dos.writeShort(pCmd.points[0].y);
					break;
				case PathCommand.CT_CUBICTO:
					dos.writeShort(pCmd.points[0].x);
					dos.writeShort(pCmd.points[0].y);
					dos.writeShort(pCmd.points[1].x);
					dos.writeShort(pCmd.points[1].y);
					dos.writeShort(pCmd.points[2].x);
					dos.writeShort(pCmd.points[2].y);
					break;
				}
			}
		}
	}
	
	/**
	 * Writes both connection entries as a tag, a byte stroke index and a short command index. The
	 * loader reads them back in its MP_CONNECTEDIN and MP_CONNECTEDOUT cases.
	 */
	void BinaryWriteConnectedPoints( DataOutputStream dos, Glyph pGlyph ) throws IOException {

		dos.writeByte(Glyph.MP_CONNECTEDIN);
		dos.writeByte(pGlyph.connectedInStrokeIndex);
		dos.writeShort(pGlyph.connectedInCommandIndex);

		dos.writeByte(Glyph.MP_CONNECTEDOUT);
		dos.writeByte(pGlyph.connectedOutStrokeIndex);
		dos.writeShort(pGlyph.connectedOutCommandIndex);

	}
	
	/**
	 * Collects fields as alternating (width, value) entries in bitData and packs them into bytes
	 * only in getBytes. totalBits keeps the sum of the widths for getLength.
	 */
	class BitDataOutputStream {
		
		private List<Integer> bitData = new LinkedList<Integer>();
		private int totalBits = 0;
		private byte[] byteData = null;
		public void addData( int bits, int data ){
			totalBits += bits;
			this.bitData.add(bits);
			// For signed fields, maxVal is half the range: 8 bits gives 128, so values are clamped
			// to -128..127 and 200 becomes 127.
			int maxVal = ((int) Math.pow(2, bits)) >> 1;
			if (data > maxVal-1) data = maxVal-1;
			else if (data < -maxVal) data = -maxVal;
			this.bitData.add(data);
		}
		public void addDataUnsigned( int bits, int data ){
			totalBits += bits;
			this.bitData.add(bits);
			// Unsigned fields are clamped to 0..2^bits-1, so 6 bits allows 0 to 63.
			int maxVal = ((int) Math.pow(2, bits)) - 1;
			if (data < 0) data = 0;
			else if (data > maxVal) data = maxVal;
			this.bitData.add(data);
		}
		public int getLength(){
			return (int) Math.ceil((double) this.totalBits / 8.0);
		}
		/**
		 * Packs the least significant bits first, filling each byte from bit 0 upward and carrying
		 * the rest of a field into the next byte. For example, a 6-bit 5 followed by a 10-bit 3
		 * gives a first byte of 5 | (3<<6) = 197, and the remaining 8 bits, 3>>2 = 0, go into the
		 * second byte.
		 */
		public byte[] getBytes(){
			this.byteData = new byte[ this.getLength() ];
			int bitsInCur = 0;
			int intsInCur = 0;
			int bitsToWrite, newVal, bitsFree;
			for (final ListIterator<Integer> iterator = bitData.listIterator(); iterator.hasNext();) {
				int cBits = iterator.next();
				int cVal = iterator.next();
				while( cBits > 0 ){
					bitsFree = 8-bitsInCur;
					bitsToWrite = Math.min( bitsFree, cBits );
					// Masks the low bitsToWrite bits of the value and shifts them up to the first
					// free bit of the current byte.
					newVal = (cVal & ~(0xFFFFFFFF<<bitsToWrite))<<bitsInCur;
					this.byteData[intsInCur] |= newVal;
					bitsInCur += bitsToWrite;
					cBits -= bitsFree;
					// Shifting by bitsFree drops the bits just written. When the field fit
					// entirely, cBits drops to zero or below and the loop ends.
					cVal >>= bitsFree;
					if( bitsInCur == 8 ){
						bitsInCur = 0;
						intsInCur++;
					}
				}
			}
			return this.byteData;
		}
	}
	
	/**
	 * Reads fields back in the order and bit order that BitDataOutputStream packed them, tracking
	 * a byte index and a bit offset within that byte.
	 */
	class BitDataInputStream {
		
		private int curBitPos = 0;
		private int curBytePos = 0;
		private byte[] byteData = null;
		public int readBits( int bitLength ){
			return readBits(bitLength, false);
		}
		public int readBits( int bitLength, boolean unsigned){
			int result = 0;
			int bitsToWrite = 0;
			int bitsToRead = bitLength;
			while( bitsToRead > 0 ){
				bitsToWrite = Math.min( 8-curBitPos, bitsToRead );
				
				// The byte is sign-extended to int here, but the mask below keeps only the bits
				// being taken.
				int curVal = this.byteData[curBytePos];
				curVal = curVal >> curBitPos;
				curVal = curVal & ~(0xFFFFFFFF<<bitsToWrite);
				// Later pieces of a field are placed above the bits already read, reversing the
				// writer's carry into the next byte.
				result = result | (curVal << (bitLength-bitsToRead));
				
				bitsToRead -= bitsToWrite;
				curBitPos += bitsToWrite;
				if( curBitPos == 8 ){
					curBitPos = 0;
					curBytePos++;
				}
			}
			// 부호 있는 값이면 최상위 비트를 부호로 확장
			if( !unsigned && (result >> (bitLength-1)) == 1 ) result = result | (0xFFFFFFFF << bitLength);
			// For example, an 8-bit field 0xFE reads as 254 unsigned; its top bit is set, so it
			// becomes -2.
			return result;
		}
		/**
		 * Must be called before reading; it also resets the position to the start.
		 */
		public void setBytes( byte[] byteData ){
			this.curBitPos = 0;
			this.curBytePos = 0;
			this.byteData = byteData;
		}
	}

	/**
	 * Renders the font's preview text in a FontView, scaled by Resize, and writes the cropped
	 * bitmap to filePath as a PNG. Any exception makes it return null.
	 */
	public Bitmap makePreviewImg( Context context, GlyphArray fontData, String filePath){
		Bitmap bmp = null;
		try {
			FontView view = new FontView( context );

			boolean bDrawImg = true;

			// Paths containing rf_default_ pass false to fontPreviewInit.
			if( filePath.contains("rf_default_") )
			{
				bDrawImg = false;
			}

			view.fontPreviewInit( bDrawImg );
			fontData.Resize( view.fontSize);
			// Adds one line for each language the font supports, each ending in a newline.
			StringBuilder textBuilder = new StringBuilder();
			if( fontData.isLang(F.LANG_ENG) )
			{
				textBuilder.append(context.getString(R.string.Font_Preview_Text_eng));
				textBuilder.append("\n");
			}
			if( fontData.isLang(F.LANG_KO) )
			{
				textBuilder.append(context.getString(R.string.Font_Preview_Text_ko));
				textBuilder.append("\n");
			}
			if( fontData.isLang(F.LANG_JA) )
			{
				textBuilder.append(context.getString(R.string.Font_Preview_Text_ja));
				textBuilder.append("\n");
			}

			// Drops the last newline. If the font has none of the three languages, the builder is
			// empty, deleteCharAt throws, and the catch returns null.
			textBuilder.deleteCharAt( textBuilder.length()-1 );
			view.printText( fontData, textBuilder.toString() );
			// onDraw is called directly on a fresh Canvas before getCroppedBitmap reads the
			// result.
			view.onDraw( new Canvas() );
			bmp = view.getCroppedBitmap();
			FileOutputStream out = new FileOutputStream(filePath);
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.close();
		}catch (Exception e){
			bmp = null;
		}

		return bmp;
	}

	// 폰트 상세보기 미리보기 이미지 생성
	public Bitmap makeDetailViewImg( Context context, GlyphArray fontData, String filePath){
		// Follows the same steps as makePreviewImg but calls fontDetailViewInit and uses the
		// detail text strings; any exception returns null.
		Bitmap bmp = null;
		try {
			FontView view = new FontView( context );

			boolean bDrawImg = true;

			if( filePath.contains("rf_default_") ){ bDrawImg = false; }
			view.fontDetailViewInit( bDrawImg );
			// Glyphs are scaled to 1.5 times the view's font size.
			fontData.Resize( view.fontSize * 1.5 );

			// 상세보기에 쓰일 문자열
			StringBuilder textBuilder = new StringBuilder(context.getString(R.string.Font_DetailView_Text));
			// The text always starts with the common detail line, so the trailing newline removal
			// below always has something to delete.
			textBuilder.append("\n");

			// Language lines are added in Korean, English, Japanese order, whereas the preview
			// puts English first.
			if( fontData.isLang(F.LANG_KO) )
			{
				textBuilder.append(context.getString(R.string.Font_DetailView_Text_ko));
				textBuilder.append("\n");
			}
			if( fontData.isLang(F.LANG_ENG) )
			{
				textBuilder.append(context.getString(R.string.Font_DetailView_Text_eng));
				textBuilder.append("\n");
			}
			if( fontData.isLang(F.LANG_JA) )
			{
				textBuilder.append(context.getString(R.string.Font_DetailView_Text_ja));
				textBuilder.append("\n");
			}

			textBuilder.deleteCharAt( textBuilder.length()-1 );
			view.printText( fontData, textBuilder.toString() );
			view.onDraw( new Canvas() );
			bmp = view.getCroppedBitmap();
			FileOutputStream out = new FileOutputStream(filePath);
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.close();
		}catch (Exception e){
			bmp = null;
		}

		return bmp;
	}
}
