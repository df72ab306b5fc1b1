/*
 * Shows the tutorial menu and opens the tutorial pager in one of two modes, depending on which
 * entry was tapped. A tap on a row layout or on the button inside it leads to the same mode, which
 * is passed to TutorialViewPagerActivity as the int extra "type". It also turns the what code of a
 * Message into the matching error or agreement dialog.
 */
package draletra.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import draletra.editor.dialog.Dialog_checkAgreement4ExistMembers;
import draletra.editor.firebase.FirebaseUtil;
import draletra.editor.module.F;

public class RF_flat_tutorial extends Activity {

	/**
	 * These values are sent as the "type" extra: 1001 for the adjust tutorial and 1002 for the A4
	 * tutorial.
	 */
	private final int TUTORIAL_ADJUST = 1001;
	private final int TUTORIAL_A4 = 1002;
	
	protected Activity activity;
	private Context context;
	
    private FirebaseUtil firebaseUtil;

    /**
     * The Activity itself becomes the context. The context is only read later, in click and dialog
     * code, and by then the Activity is attached.
     */
    public RF_flat_tutorial() {
        context = this; 
        activity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.v("dev_a", "tutorial");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rf_flat_mm_tutorial);
    }
    
    /**
     * The method is public and takes a single View, which is the form a layout onClick attribute
     * calls.
     */
    public void mOnClick (View v) {
    	int id = v.getId();
    	int id_realLayout;
    	id_realLayout = R.id.rLayout_btn_tutorial_adjust;
    	Log.v("dev_a", "mOnclick, layout : "+id_realLayout+", id : "+id+", btn : "+R.id.btn_tutorial_adjust);
    	// Either id matches, so a tap on the row's own area or on its inner button starts the same
    	// tutorial.
    	if (id == id_realLayout || id == R.id.btn_tutorial_adjust) {
    		Log.v("dev_a", "adjust");
    		
    		Intent intent = new Intent (context, TutorialViewPagerActivity.class);
    		intent.putExtra("type", TUTORIAL_ADJUST);
    		startActivity (intent);
    	}
    	else if (id == R.id.rLayout_btn_tutorial_a4 || id == R.id.btn_tutorial_a4) {
    		Intent intent = new Intent (context, TutorialViewPagerActivity.class);
    		intent.putExtra("type", TUTORIAL_A4);
    		startActivity (intent);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showP2LDialogIfNoErrorOccured(Message msg) {
        // what 0 and 2 show an error dialog whose button handler adds nothing. 3 opens the
        // agreement dialog. Any other value, such as 1, shows nothing.
        switch (msg.what) {
        	case 0:
        		F.ErrorDialog(context, "회원가입을 하셔야 이용하실 수 있습니다.", new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	    
        	        }
        	    });
        		break;

	        case 2:
	            F.ErrorDialog(context, getString(R.string.network_msg), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	        
	                }
	            });
	            break;

	        case 3:
	            new Dialog_checkAgreement4ExistMembers(context).show();
	            break;
        }
    }
}
