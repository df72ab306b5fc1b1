/*
 * Handles a push-notification click by opening the named app if it is installed, otherwise the
 * given URL, and reports a count event to the server for whichever one it opens.
 */
package draletra.editor.skp_c2dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class c2dm_activity extends Activity {
	
	Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String package_name = intent.getStringExtra("package");
		String click_url = intent.getStringExtra("url");
		
		skp_c2dm skp = new skp_c2dm(context);
		
		if(TextUtils.isEmpty(package_name) == false){
			
			PackageManager pm = getPackageManager();
			try {
				// Serves only as an installed check: a missing package throws
				// NameNotFoundException, which falls through to the URL branch.
				pm.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
				skp.sendCountPacket(skp_c2dm.ACTION_PUSH, skp_c2dm.TYPE_PACKAGE);
				startActivity(pm.getLaunchIntentForPackage(package_name));
				finish();
				return;
			} catch (PackageManager.NameNotFoundException e) {}
		}
		
		// Unlike the package branch, this branch does not call finish.
		if(TextUtils.isEmpty(click_url) == false){
			skp.sendCountPacket(skp_c2dm.ACTION_PUSH, skp_c2dm.TYPE_URL);
			
			Intent view_intent = new Intent("android.intent.action.VIEW", Uri.parse(click_url));
			startActivity(view_intent);
		}
	}
}
