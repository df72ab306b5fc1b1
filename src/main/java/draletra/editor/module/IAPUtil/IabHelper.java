/*
 * Holds one bound billing service in mService, filled in by the connection that startSetup makes.
 * mSetupDone gates launchPurchaseFlow and becomes true only after isBillingSupported answers OK. A
 * purchase runs in two halves: launchPurchaseFlow stores the request code and listener and starts
 * the buy screen, then the activity must pass its result to handleActivityResult. That method
 * matches the code, clears the listener and parses the Purchase. consumeAsync calls the service
 * off the main thread and posts the answer back; no failure throws out, each becomes an IabResult.
 */
package draletra.editor.module.IAPUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Talks to the in-app billing service (API version 3) for InAppPurchasePool: binds it and checks
 * that it supports in-app items, runs a purchase through the service's buy screen, and consumes a
 * purchase. Listeners are called on the main thread.
 */
public class IabHelper {
	// Billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// IAB Helper error codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	// Keys of the service's bundles and of the buy screen's result
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	public static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	/**
	 * The application context, used for bindService and for the package name sent on each service
	 * call.
	 */
	private Context mContext;
	private IInAppBillingService mService;
	/**
	 * Set by the connection callback and cleared on disconnect; launchPurchaseFlow refuses to run
	 * while it is false.
	 */
	private boolean mSetupDone;
	/**
	 * Describes the pending purchase. Both fields are set only when the buy screen starts, and
	 * handleActivityResult clears the listener, so at most one purchase is pending at a time.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key would verify the signatures of purchases. It is not used: a purchase is taken as the
	 * service reports it, and InAppPurchasePool checks its payload and SKU.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	/** Binds the billing service; the listener gets a failure when there is none or it lacks in-app billing v3. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				mSetupDone = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface wraps the binder; a null result is reported as billing unavailable.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// Asks for API 3 and item type inapp. Any response other than 0 leaves
						// setup undone.
						int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				mSetupDone = result.isSuccess();
				listener.onIabSetupFinished(result);
			}
		};
		// The package is set so the intent is explicit; recent Android versions refuse to bind a
		// service from an implicit intent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, the listener is called at once on the calling thread and the
		// connection is never used.
		if (!mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Asks the service for the buy screen of sku and starts it for requestCode; its result comes
	 * back through handleActivityResult. When the service refuses, the listener gets its answer
	 * at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		if (!mSetupDone) {
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up.");
		} else {
			try {
				// extraData becomes the developer payload that the resulting Purchase later
				// reports.
				Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
				int response = buyIntentBundle.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
					// Stored only on this path, just before the screen starts, so
					// handleActivityResult matches only a flow that was actually launched.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					// Returns here, so the listener is called later by handleActivityResult rather
					// than by this method.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "Unable to buy item " + sku);
			} catch (IntentSender.SendIntentException e) {
				result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
			}
		}
		Log.d("Google IAB Log", "launchPurchaseFlow: " + result);
		// Every failure path ends here, calling the listener right away with a null purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	/** Takes the buy screen's result for the running purchase; false for any other request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one that arrives when no purchase is pending, is
		// left for the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result for the same code returns false.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// The checks run in order: cancel, missing data, service error, then parsing. For example,
		// RESULT_OK with no INAPP_PURCHASE_DATA gives IABHELPER_BAD_RESPONSE.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null || data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the IAB result.");
		} else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
		} else {
			try {
				purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes purchase on a worker thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Created on the calling thread, so the listener runs on that thread's Looper; call this
		// method from the main thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The blocking service call runs on this worker thread, using the token that
					// Purchase parsed from the buy result.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				final IabResult consumeResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, consumeResult);
					}
				});
			}
		}.start();
	}
}
