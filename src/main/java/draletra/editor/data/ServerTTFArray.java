/*
 * Fetches a page of font entries from a server as XML and appends each one to this list as a TTF.
 * loadData builds the request from the stored langCode plus the sort, search text and start index.
 * It then walks the XML with a pull parser: it creates a TTF at each item start tag, fills its
 * fields from the child tags and adds it at the item end tag. Calls accumulate, so repeated calls
 * with a growing index page through the results; nothing here clears the list.
 */
package draletra.editor.data;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerTTFArray extends ArrayList<TTF>{
	
	private static final long serialVersionUID = 1L;	
	public static final String SEARCH_NONE = "null";
	
	/*********************************************
	 * sort orders
	 **********************************************/
	public static final int SORT_DEFAULT	= 0;
	public static final int SORT_NEW		= 1;
	public static final int SORT_OLD		= 2;
	public static final int SORT_DOWN_CNT	= 3;
	
	/**
	 * Sent as the langCode query parameter on every request and fixed at construction.
	 */
	private int langCode = 0;
	
	// ttf list xml request URL
	private String URL = C.APP_URL + "/ttfServerList.php";
		
	/***************************************************
	 * CONSTRUCTOR
	 *************************************************/ 
	/**
	 * Constructor
	 * @param langCode language code
	 */
	public ServerTTFArray(int langCode) {
		super();
		this.langCode = langCode;
	}
	
	/**
	 * Parses the font list items and appends them to this list
	 * @param sort sort order
	 * @param search Search Constraint ( String ) to search
	 * @param index from Index
	 */
	public void loadData( int sort, String search , int index )
	{
		try {
			int max = this.size();
			
			/***************************************************
			 * PULL PARSER
			 *************************************************/
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance( );
			XmlPullParser xpp = factory.newPullParser();
			// Example: langCode 1, SORT_NEW, search "a b" and index 20 give
			// ttfServerList.php?langCode=1&sortType=1&search=a+b&start=20; the null encoding lets
			// the parser detect the stream's encoding.
			xpp.setInput(new java.net.URL(URL + "?langCode=" + langCode + "&sortType=" + sort
					+ "&search=" + URLEncoder.encode(search, "UTF-8") + "&start=" + index).openStream(), null);
		    int eventType = xpp.getEventType();
			// ttf is the entry being filled, and insideItem makes child tags that appear outside
			// an item be ignored.
			TTF ttf = null;
			boolean insideItem = false;
	        
			while(eventType != XmlPullParser.END_DOCUMENT)
	        {
	        	 switch (eventType)
	             {
	                 case XmlPullParser.START_TAG:             		 		
	                 	// item
	                 	if(xpp.getName().equals("item"))
                 	 	{
		               		ttf = new TTF();
		               		insideItem = true;
                 	 	}
	                 	
                 	 	if (insideItem)
                 	 	{
	                 		// nextText reads the element's text and leaves the parser on that
	                 		// element's end tag, so child end tags never reach the END_TAG case
	                 		// below.
	                 		if (xpp.getName().equals("id"))
	                 		{
	                 			// A non-numeric value throws NumberFormatException, which ends the
	                 			// whole parse in the catch; entries already added stay in the
	                 			// list.
	                 			ttf.serverId = Integer.valueOf(xpp.nextText());
			                }	
	                		else if (xpp.getName().equals("userName"))
		                	{
		                		ttf.userName = xpp.nextText();    		
		                	}
	                		else if (xpp.getName().equals("userId"))
	                		{
	                			ttf.userId = Integer.valueOf(xpp.nextText());
	                		}
		                	else if (xpp.getName().equals("fontName"))
		                	{	
			                	ttf.fontName = xpp.nextText();
			                } 
		                	else if(xpp.getName().equals("fileName"))
		                	{
		                		ttf.fileName = xpp.nextText();
		                	}
		                	else if(xpp.getName().equals("ttfPath"))
		                	{
		                		ttf.ttfPath = xpp.nextText();  
		                	}
		                	else if(xpp.getName().equals("previewPath"))
		                	{
		                		ttf.previewPath = xpp.nextText();
		                	}
		                	else if (xpp.getName().equals("detailViewPath"))
		                	{	
			                	ttf.detailViewPath = xpp.nextText();
			                } 
		                	else if (xpp.getName().equals("downCnt"))
	                		{
	                			ttf.downCnt = Integer.valueOf(xpp.nextText());
	                		}
	                		else if (xpp.getName().equals("langPack"))
	                		{
	                			ttf.langPack =  Integer.valueOf(xpp.nextText());    			
		                	} 
	                		else if(xpp.getName().equals("time"))
	                		{
	                			ttf.time = xpp.nextText();
	                		}	                		
                 		}                		
	                	
	             		break;	
	                 	 
	                 // Only the item end tag matters: the finished TTF is added, and later child
	                 // tags are ignored until the next item starts.
	                 case XmlPullParser.END_TAG: 
		                if(xpp.getName().equals("item"))
		             	{
		                	this.add(ttf);
		                	insideItem = false;
		             	}	                	
		                break;
	                 	
	            }         
	             eventType = xpp.next();
	        }
			
		} catch(Exception e) {
			
			// Any network or parse failure is only printed, and the method returns normally with
			// whatever was appended before it.
			e.printStackTrace();
			
		}
		
	}
}
