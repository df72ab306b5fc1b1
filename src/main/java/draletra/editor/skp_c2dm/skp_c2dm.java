/*
 * Registers the app for C2DM push delivery and reports events to the app server as form-encoded
 * POST bodies, each sent on its own background thread. The constructor loads the stored
 * registration id into regId, and check starts a registration when none is held. sendStartPacket
 * and sendCountPacket build a body with RequestPacket, post it through requestToAppServer and pass
 * the reply to checkResponse, which can start registration again.
 */
package draletra.editor.skp_c2dm;

import draletra.editor.data.C;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the registration id in the "draletra.editor" preferences and reports start and count
 * events to the app server by HTTP POST.
 */
public class skp_c2dm {

	public static final int DEBUG_OFF = 0;
	public static final int DEBUG_ON = 1;
	
	/**
	 * Action and type codes are sent as plain integers in the action and type fields of a count
	 * packet.
	 */
	public static final int ACTION_PUSH = 0;
	public static final int ACTION_BANNER = 1;
	
	public static final int TYPE_URL = 0;
	public static final int TYPE_PACKAGE = 1;
	
	private final String PREF_KEY = "skp_c2dm_regId";
	private final String SERVER_URL = C.SERVER_8080 + "/push/C2DMServlet";
	
	Context context = null;
	SharedPreferences pref = null;
	
	public String regId = null;
	
	/**
	 * Builds the POST bodies by concatenating values as given, so package p, debug 0 and jid r
	 * give cmd=start&package=p&debug=0&jid=r.
	 */
	class RequestPacket{
		private String strPackage = null;
		private int debug = 99;
		
		public RequestPacket(String pkgName, int debug){
			this.strPackage = pkgName;
			this.debug = debug;
		}
		
		public String getStartPacket(String jid){
			return "cmd=start"
					+"&package="+this.strPackage
					+"&debug="+String.valueOf(this.debug)
					+"&jid="+jid;
		}
		
		public String getCountPacket(int action, int type){
			return "cmd=count"
					+"&package="+this.strPackage
					+"&debug="+String.valueOf(this.debug)
					+"&action="+String.valueOf(action)
					+"&type="+String.valueOf(type);
		}
	}

	public skp_c2dm(Context c) {
		context = c;
		pref = context.getSharedPreferences("draletra.editor", Context.MODE_PRIVATE);
		regId = pref.getString(PREF_KEY, null);
	}
	
	/**
	 * Writes only the preference: this instance's regId field stays unchanged, and later instances
	 * read the stored value in their constructor.
	 */
	public void setRegId(String regId){
		
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(PREF_KEY, regId);
		ed.commit(); 
	}
	
	/**
	 * Returns true when an id is held; otherwise it sends a registration request and returns false
	 * without waiting for a result.
	 */
	public boolean check(){
		if(regId == null){
			Register();
			return false;
		}else{
			return true;
		}
	}
	
	private void Register(){
		Intent reg_intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The app extra is a broadcast PendingIntent that identifies this app to the registration
        // service, and the sender extra names the account that pushes messages.
        reg_intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        reg_intent.putExtra("sender", "push-sender@mail.example");
        
        context.startService(reg_intent); // send register intent
	}
	
	public void sendStartPacket(){
		
		Thread t = new Thread(){
			public void run(){
				RequestPacket packet = new RequestPacket(context.getPackageName(), DEBUG_OFF);
				// regId may be null here, in which case the body carries jid=null.
				String startPacket = packet.getStartPacket(regId);
				
				String ret = requestToAppServer(SERVER_URL, startPacket);
				checkResponse(ret);
			}
		};
		t.start();
	}
	
	public void sendCountPacket(int action, int type){
		
		// Copies the arguments into finals so the anonymous thread can read them.
		final int tmp_action = action;
		final int tmp_type = type; 
		
		Thread t = new Thread(){
			public void run(){
				RequestPacket packet = new RequestPacket(context.getPackageName(), DEBUG_OFF);
				String countPacket = packet.getCountPacket(tmp_action, tmp_type);
				
				String ret = requestToAppServer(SERVER_URL, countPacket);
				checkResponse(ret);
			}
		};
		t.start();
	}
	
	private void checkResponse(String ret){
		try{
			// A null reply from a failed request throws here and is swallowed, so only a received
			// body can trigger registration.
			if(ret.contains("1009")){ // register again when the server answers with code 1009
				Register();
			}
		}catch(NullPointerException e){}
	}
	
	public static String requestToAppServer(String serverAddr, String packet){
		
		// Returns null for an empty address, for any exception, or for any status other than 200.
		if(TextUtils.isEmpty(serverAddr))
			return null;
		
		final int READ_BUFFER_SIZE = 10240;
		
		byte[] sendData = null;
		byte[] receivedData = null;
		
		HttpURLConnection urlConnection = null;
		OutputStream sendStream = null;
		InputStream receiveStream = null;
		ByteArrayOutputStream outputStream = null;
        
		int total = 0;
		int len = 0;
		
		try {
			sendData = packet.getBytes("UTF-8");
			URL url = new URL(serverAddr);
			
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Accept-Encoding", "Gzip");
			urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
			
			sendStream = urlConnection.getOutputStream();
			sendStream.write(sendData);
			sendStream.flush();
			sendStream.close();
			
			// The body is fully written before this call, which waits for the server's reply and
			// reads its status.
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				
				receiveStream = urlConnection.getInputStream();
				
				outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[READ_BUFFER_SIZE];
				
				// Without a Content-Length header, getContentLength gives -1 and the body is read
				// until end of stream; otherwise reading stops once total reaches the declared
				// length, for example after one read of 3 bytes when the length is 3.
				int length = urlConnection.getContentLength();
	               if (length < 0) {
	                   while (true) {
	                       len = receiveStream.read(buffer);
	                       if (len < 0) break;
	                       outputStream.write(buffer, 0, len);
	                   }
	               }else{
	                   while (total < length) {
	                       len = receiveStream.read(buffer);
	                       total += len;
	                       outputStream.write(buffer, 0, len);
	                   }
	               }
	               
				receivedData = outputStream.toByteArray();
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			return null;
		}finally{
			try{
				if(receiveStream != null)
					receiveStream.close();
				
				if(outputStream != null){
					outputStream.flush();
					outputStream.close();
				}
				
				if(urlConnection != null)
					urlConnection.disconnect();
				
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
		
		if(receivedData == null)
			return null;
		
		// Bytes are decoded with the platform default charset, not the UTF-8 used for the request.
		return new String(receivedData);
	}
}
