/*
 * Opens the address passed in the "url" extra inside a full-screen WebView with JavaScript
 * enabled. Its client keeps each followed link inside the same view. It shows a cancelable
 * progress dialog from the start of each page load to its finish. The back key walks back through
 * the view's history and closes the activity once there is none.
 */
package draletra.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import draletra.editor.module.F;

public class Webview extends Activity {
	private WebView webview;
	private Context context = this;
    private String url;
    private ProgressDialog mProgress;
    String lang = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atvy_webview);
		url = getIntent().getStringExtra("url");
		lang = F.getLanguageSet(context);

		webview = (WebView) findViewById(R.id.webview);
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);

		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setSupportZoom(true);
		set.setLoadsImagesAutomatically(true);
		webview.setVerticalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(false);

		webview.setWebViewClient(new HelloWebViewClient());
		webview.loadUrl(url);
        
		mProgress = new ProgressDialog(this);
        mProgress.setMessage(getString(R.string.progressbar_msg));
        mProgress.setCancelable(true);
        
		initAD();

	}
    private class HelloWebViewClient extends WebViewClient{
    	 
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	
            // Loading the address here and returning true keeps navigation in this view instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        	
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		// Shown at each page start and dismissed in onPageFinished below, so every load
        		// shows and hides it once.
        		mProgress.show();   // Progress Dialog 보여주기     	
        	super.onPageStarted(view, url, favicon);
        }
        
        // 페이지가 로딩이 끝났을때 발생
        @Override
        public void onPageFinished(WebView view, String url) {
        
        		mProgress.dismiss(); // Progress Dialog 없애기   	
        		super.onPageFinished(view, url);
        }
    }

    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		// When history exists, the view goes back and false is returned. Without history the
		// activity finishes, and the base handling after the switch still runs.
		case KeyEvent.KEYCODE_BACK:
			if (webview.canGoBack()) {
				webview.goBack();
				return false;
			} else {
				finish();
			}
			break;
		default:
			// Keys other than menu and back are reported as handled once the base call at the top
			// has run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void initAD(){
		
	}

}
