/*
 * Looks up postcode and address pairs for a query string over HTTP, showing a progress dialog that
 * cannot be cancelled. search builds a GET request with key, target and query parameters, then
 * parses the XML reply on a background thread into the shared NumAndAddr list. The thread then
 * posts 1 on success or 0 on any exception to a Handler. The Handler dismisses the dialog and
 * passes the list, or null, to the listener.
 */
package draletra.editor.module;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import draletra.editor.R;

public class PostOfficeUtil
{
	private final	String	key;
	private final	String	URL;
	private			Context context;
	/**
	 * Each element is two strings: index 0 is the postcode and index 1 is the address. Each search
	 * replaces the list.
	 */
	private			ArrayList<String[]> NumAndAddr;

	private			OnSearchListener	listener;

	public interface OnSearchListener {
		public void OnSearch(ArrayList<String[]> NumAndAddr);
	}

	public PostOfficeUtil(Context context, OnSearchListener onSearchListener) {
		key = "YOUR_EPOST_REGKEY";
		URL = "http://biz.epost.go.kr/KpostPortal/openapi";
		this.context = context;
		listener = onSearchListener;
	}

	public void search(final String search) {
		final ProgressDialog prgDlg = ProgressDialog.show(this.context, null, this.context.getString(R.string.wait), true, false);
		// This Handler is bound to the calling thread's Looper, so search must be called from a
		// thread that has one, and the listener runs there.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				prgDlg.dismiss();
				switch(msg.what)
				{
				case 0:
					listener.OnSearch(null);
					break;
				case 1:
					listener.OnSearch(NumAndAddr);
					break;
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				NumAndAddr = new ArrayList<String[]>();

				try {
					Vector<NameValuePair> params = new Vector<NameValuePair>();

					params.add(new BasicNameValuePair("regkey", key));
					params.add(new BasicNameValuePair("target", "post"));
					params.add(new BasicNameValuePair("query", search));

					// Parameters are percent-encoded as EUC-KR.
					String parameter = URLEncodedUtils.format(params, "euc-kr");

					URL url = new URL(URL + "?" + parameter);
					URLConnection connection = url.openConnection();
					connection.setRequestProperty("accept-language", "ko");

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(connection.getInputStream(), null);

					boolean itemCheck = false;
					String[] entry = null;

					int eventType = parser.getEventType();
					while(eventType != XmlPullParser.END_DOCUMENT)
					{
					   	switch(eventType)
					   	{
					   	case XmlPullParser.START_TAG:
					   		// An item start tag opens a new two-slot entry. Inside it, nextText
					   		// reads the text of postcd or address and moves to that element's end
					   		// tag.
					   		if(parser.getName().equals("item"))
					   		{
					   			entry = new String[2];
					   			itemCheck = true;
					   		}
					   		if(itemCheck)
					   		{
								if(parser.getName().equals("address"))
								{
								    entry[1] = parser.nextText();
								}
								else if(parser.getName().equals("postcd"))
								{
								    entry[0] = parser.nextText();
								}
					   		}
					   		break;
					   	case XmlPullParser.END_TAG:
					   		// An entry is added when its item closes. Slots whose element never
					   		// appeared stay null.
					   		if(parser.getName().equals("item"))
					   		{
					   			NumAndAddr.add(entry);
					   			itemCheck = false;
					   		}
					   		break;
					   	}
					   	eventType = parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
					return;
				}
				mHandler.sendEmptyMessage(1);
			}
		};
		thread.start();
	}
}
