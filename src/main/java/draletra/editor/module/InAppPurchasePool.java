/*
 * Runs point-charging and font purchases through Google Play In-app Billing. init binds the
 * billing service, starts the IabHelper and sets the product ids. The dialog methods pass a chosen
 * amount to purchase_Item, which stores the amount and mode in fields and launches the flow with a
 * user-specific developer payload. The purchase-finished listener reads those fields back, checks
 * the payload and SKU, reports the amount through OnPurchaseCompliteListener and then consumes the
 * purchase. release unbinds the service.
 */
package draletra.editor.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import draletra.editor.R;
import draletra.editor.data.TTF;
import draletra.editor.dialog.Dialog_TTFNewMarket;
import draletra.editor.dialog.Dialog_chargePoint;
import draletra.editor.dialog.Dialog_joinCommercialUse;
import draletra.editor.module.IAPUtil.IabHelper;
import draletra.editor.module.IAPUtil.IabResult;
import draletra.editor.module.IAPUtil.Purchase;

public class InAppPurchasePool {
	/**
	 * Amount and mode of the purchase in flight. purchase_Item sets them and
	 * mPurchaseFinishedListener reads them, so a second request before the first reports back
	 * changes what the first is checked against.
	 */
	private int requested;
	private int mode;
		
	/**
	 * Values of mode: PURCHASE_TTF picks the font product ids, and CHARGE_POINT picks the point
	 * ids.
	 */
	private static final int PURCHASE_TTF = 1;
	private static final int CHARGE_POINT = 0;
	
	public static final boolean IAP_DEBUG = false;
	
	//쌓아놓고 결재할 포인트의 Google Play InAppService 상품 아이디
	private String PID_1500;
	private String PID_3000;
	private String PID_4500;
	private Context context;
	private Activity activity;
	
	// TTF 상품 아이디
	private String PID_TTF;
	private String PID_TTF_3000;
	private String PID_TTF_9000;

	private String  userSpecificString;
	private OnPurchaseCompliteListener completeListener;
	
	// Google IAP
	Bundle querySkus;
	IInAppBillingService mService;

	private static final int DIALOG_CANNOT_CONNECT_ID = 1; 
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2; 
	
	/**
	 * OnSuccess receives the requested amount, such as 3000, not a product id.
	 */
	public interface OnPurchaseCompliteListener{
		public void OnSuccess(int payValue);
	}
	
	public void setCompleteListener(OnPurchaseCompliteListener completeListener) {
		this.completeListener = completeListener;
	}
	
	public InAppPurchasePool(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		// If no userId is stored, this is null, and the payload becomes "DRALETRA_IAP_GOOGLE" +
		// "null". Launch and verify both build it the same way, so they still match.
		SharedPreferences userPrefs = this.context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
		this.userSpecificString = userPrefs.getString("userId", null);
		this.isTstoreInstalled = false;
	}
	
	/**
	 * The amount chosen in the dialog goes to purchase_Item as a point charge.
	 */
	public void showChargeDlg(){
		new Dialog_chargePoint(context, new Dialog_chargePoint.OnButtonClickListener() {
			@Override
			public void btnOk(int payValue) {
				InAppPurchasePool.this.purchase_Item(payValue, CHARGE_POINT);
			}
		}).show();
	}
	
	public void showTTFDlg(final TTF openedTTF){
    	new Dialog_TTFNewMarket(context, openedTTF, new Dialog_TTFNewMarket.OnButtonClickListener() {
			@Override
			public void btnOk(final int reqPoint) {
    			// A 3000 request buys directly. Any other amount first shows
    			// Dialog_joinCommercialUse, and only a message with what == 1 from it starts the
    			// purchase.
    			if(reqPoint == 3000){
					InAppPurchasePool.this.purchase_Item(reqPoint, PURCHASE_TTF);
    			}else{
    				final ProgressDialog progDlg = ProgressDialog.show(context, null, context.getString(R.string.loading));
					final Handler mHandler = new Handler(){
    					public void handleMessage(Message msg) {
    						super.handleMessage(msg);
    						if(msg.what == 1){
    							InAppPurchasePool.this.purchase_Item(reqPoint, PURCHASE_TTF);
    						}
    						// Any message, including the 0 sent on cancel, dismisses the progress
    						// dialog.
    						progDlg.dismiss();
    					}
    				};
    					
    				ServerUtil_Info.Info_CommercialUseDetail = null; 
    				((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
	    					Dialog_joinCommercialUse mDlgJoinCommercialUse = new Dialog_joinCommercialUse(context, mHandler);
	    					mDlgJoinCommercialUse.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									mHandler.sendEmptyMessage(0);
								}
							});
					
							mDlgJoinCommercialUse.show();
						}
					});
    			}
			}
		}).show();
	}
	
	@Override
	public void finalize(){
	}
	
	/**
	 * The numeric ids are defaults. While isTstoreInstalled is false, which the constructor sets,
	 * the Google Play SKUs below replace them.
	 */
	public void init(){
		// Default pid
		PID_1500 = "0910012450";
		PID_3000 = "0900662419";
		PID_4500 = "0910012451";	
		PID_TTF_3000 = "0900698456";
		PID_TTF_9000 = "0910011173";
		
		if(!isTstoreInstalled){
			Intent serviceIntent =new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// Binding is asynchronous, so mService stays null until
			// mServiceConn.onServiceConnected runs.
			context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			mHelper = new IabHelper(context, base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						activity.showDialog(DIALOG_CANNOT_CONNECT_ID);
						Log.d("Google IAB Log", "Problem setting up In-app Billing: " + result);
						return;
					}
				}
			});

			PID_1500 = "draletra_charge_point_1500__";
			PID_3000 = "draletra_charge_point_3000";
			PID_4500 = "draletra_charge_point_4500";
			PID_TTF_3000 = "draletra_download_ttf";
			PID_TTF_9000 = "draletra_download_ttf_9000";
		}		
	
	}

	public void release(){
		// Google IAP
		if(!isTstoreInstalled){
			// mService is non-null only between onServiceConnected and onServiceDisconnected, so
			// unbinding is skipped if the connection never came up.
			if (mService != null) {
		        context.unbindService(mServiceConn);
		    }
		}
	}
	
	/**포인트 충전 및 TTF 구매*/  
	private void purchase_Item(int payValue, int compMode){
		// Amounts outside the listed cases keep PID_TTF. For example, PURCHASE_TTF with 9000 gives
		// PID_TTF_9000, and CHARGE_POINT with 1500 gives PID_1500.
		String PID = PID_TTF;
		requested = payValue;
		mode = compMode;

		if(mode == PURCHASE_TTF){
			switch (payValue) {
			case 3000:
				PID = PID_TTF_3000;
				break;
			case 9000:
				PID = PID_TTF_9000;
				break;
			}
		}else{
			switch (payValue) {
			case 1500:
				PID = PID_1500;
				break;
			case 3000:
				PID = PID_3000;
				break;
			case 4500:
				PID = PID_4500;
				break;
			}
		}		
		
		buyGoogleIAP(PID);
	}

	//==================================================================================================
	// Google IAP
	//==================================================================================================
	// Google IAP Handlers
	ServiceConnection mServiceConn = new ServiceConnection(){
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        mService = null;
	    }
	    @Override
	    public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	        mService = IInAppBillingService.Stub.asInterface(service);
	    }
	};
	
	
	// Google IAP
	public IabHelper mHelper;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d("Google IAB Log", "Purchase finished: " + result + ", purchase: " + purchase);
	
	        if (mHelper == null) return;

	        if (result.isFailure()) {
	        	Log.d("Google IAB Log", "Error purchasing: " + result);
	            return;
	        }
	        // Rejects purchases whose payload differs from the one sent in buyGoogleIAP.
	        if (!verifyDeveloperPayload(purchase)) {
	        	Log.d("Google IAB Log", "Error purchasing. Authenticity verification failed.");
	            return;
	        }
		
	        Log.d("Google IAB Log", "Purchase successful.");
	
	        // Rebuilds the expected SKU from requested and mode with the same table as
	        // purchase_Item. An amount that matched no case leaves PID null, so the purchase is
	        // logged as unknown.
	        String PID = null;
	        if(mode == PURCHASE_TTF){
				switch (requested) {
				case 3000:
					PID = PID_TTF_3000;
					break;
				case 9000:
					PID = PID_TTF_9000;
					break;
				}
	        }else{
				switch (requested) {
				case 1500:
					PID = PID_1500;
					break;
				case 3000:
					PID = PID_3000;
					break;
				case 4500:
					PID = PID_4500;
					break;
				}	        	
	        }
			
	        // For example, a request for 4500 points expects "draletra_charge_point_4500".
	        if (purchase.getSku().equals(PID)) {    //Check that the purchased SKU matches the request.
	            Log.d("IAB", "responseCode == ResponseCode.RESULT_OK");
	            
				// The amount is reported before consumption starts. With no listener set, the
				// purchase is neither reported nor consumed.
				if(completeListener != null){
					completeListener.OnSuccess(requested);
		    		// Consuming lets the same SKU be bought again. The outcome only reaches the
		    		// log in mConsumeFinishedListener.
		    		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
	        } else {
	    		Log.d("Google IAB Log", "Unknown Purchase.");
	        }
	    }

	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        Log.d("Google IAB Log", "Consumption finished. Purchase: " + purchase + ", result: " + result);

	        // if we were disposed of in the meantime, quit.
	        if (mHelper == null) return;

	        if (result.isSuccess()) {
	            Log.d("Google IAB Log", "Consumption successful. Provisioning.");
	        }
	        else {
	        	Log.d("Google IAB Log", "Error while consuming: " + result);
	        }
	        Log.d("Google IAB Log", "End consumption flow.");
		    	
	    }
	};
	
	/**
	 * The constructor sets it to false. init and release run their Google Play branches only while
	 * it is false.
	 */
	private boolean isTstoreInstalled;
	
	/** Verifies the developer payload of a purchase. */
	protected boolean verifyDeveloperPayload(Purchase p) {
	    String payload = p.getDeveloperPayload();
	
	    // Matches only the exact string built in buyGoogleIAP, including the literal "null" suffix
	    // when no userId is stored.
	    if(payload.equals("DRALETRA_IAP_GOOGLE"+userSpecificString))
	    {
	        return true;
	    }
	    else{
	    	return false;
	    }
	}
	
	private void buyGoogleIAP(String PID){
	    // launch the IAP
	    if(new String(PID).length() > 0 && mHelper == null){
            activity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            return;
        }
	    
	    // 1000101 is the request code for the flow, and the payload passed here is what
	    // verifyDeveloperPayload compares later.
	    mHelper.launchPurchaseFlow(activity, PID, 1000101, mPurchaseFinishedListener, "DRALETRA_IAP_GOOGLE"+ userSpecificString);
	}

}
