/*
 * Pairs a response code with a message. Only code 0 counts as success, so every other service code
 * and every negative IabHelper code is a failure.
 */
package draletra.editor.module.IAPUtil;

/**
 * The result of an in-app billing operation: a response code of the billing service and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage + " (response: " + mResponse + ")"; }
}
