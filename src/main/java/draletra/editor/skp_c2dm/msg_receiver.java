/*
 * Receives broadcasts and ignores every one, as onReceive has an empty body.
 */
package draletra.editor.skp_c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class msg_receiver extends BroadcastReceiver{
	
	@Override
	 public void onReceive(Context context, Intent intent){
	}
}
