/*
 * Builds a multipart/form-data POST by hand over one HttpURLConnection. The constructor opens the
 * connection and its output stream. uploadData and uploadFile each append one part that starts
 * with the boundary line. finish writes the closing boundary, reads the reply into output and
 * closes everything, so it must be the last call.
 */
package draletra.editor.module;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MultipartUploader {
	private URL url = null;
	private HttpURLConnection con = null;
	
	private DataOutputStream os = null;
	private String hyphens = "--";
	private String boundary = null;
	private String endLine = "\r\n";
	
	public String output = null;
	
	// constructor
    public MultipartUploader(String set_boundary, String url_string) {
    	boundary = set_boundary;
    	try {
			url = new URL(url_string);
			con = (HttpURLConnection)url.openConnection();
			con.setDoOutput(true); 
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);			
			// getOutputStream connects, so the request properties must be set before it. If
			// anything here throws, os stays null and later part writes fail.
			os = new DataOutputStream(con.getOutputStream());
	    } catch (Exception e) {
			Log.d(boundary,"MultipartUploader constructor have failed");
			e.printStackTrace();
	    }
    }
    
    public boolean uploadData(String key, String data, String data_charset) throws Exception {
    	// encode
    	String encoded_data = data_charset != null ? URLEncoder.encode(data, data_charset) : data;
    	
    	// write
    	try {
        	os.writeBytes(hyphens+boundary); os.writeBytes(endLine);
        	os.writeBytes("Content-Disposition: form-data; name=\""+key+"\""); os.writeBytes(endLine);
        	os.writeBytes(endLine);
        	os.writeBytes(encoded_data); os.writeBytes(endLine);
    	} catch (Exception e) {
    		Log.d(boundary,"MultipartUploader uploadData failed");
			e.printStackTrace();
			throw e;
    	}
		return true;
    }
    
    public boolean uploadFile(String name, String filename, String filepath) throws Exception {
    	try {
        	os.writeBytes(hyphens+boundary); os.writeBytes(endLine);
        	os.writeBytes("Content-Disposition: form-data; name=\""+name+"\"; filename=\""+filename+"\""); os.writeBytes(endLine);
        	os.writeBytes(endLine);

			// read
			File fp_src = new File(filepath);
			FileInputStream is_src_buf = new FileInputStream(fp_src);
			
			int bytesRead;
			final int maxBufferSize = 1*1024;
			byte[] buffer = new byte[maxBufferSize];
		      
            // copy the file in chunks
			while ((bytesRead = is_src_buf.read(buffer)) > 0) {      
				os.write(buffer, 0, bytesRead);
			}
        	os.writeBytes(endLine);
        	is_src_buf.close(); 
    	} catch (Exception e) {
			e.printStackTrace();
			throw e;
    	}    	
		return true;
    }
    
    public void finish() throws Exception {
		BufferedReader reader = null;
		try{
        	// The final boundary carries a trailing "--" to mark the end of the body.
        	os.writeBytes(hyphens+boundary+hyphens); os.writeBytes(endLine);

    		os.flush();
    		
			// read response
			reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
	        
	        output = new String();
	        
	        String str;
	        while ((str = reader.readLine()) != null){
	        	// Line breaks are dropped when the response lines are joined.
	        	output += str;
	        	Log.w(boundary, str);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Failures while closing are only logged, so an exception from the try block still
			// reaches the caller.
			try {   					
				if (reader != null) reader.close();
				os.close();	    					
				con.disconnect();   					    		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
}
