package draletra.editor.module.IAPUtil;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has the message from the {@link IabResult}.
*/
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult result) {
        this(result, null);
    }
    
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * The other constructors all end here, and the message comes from r, so r must not be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the result contained in this exception. */
    public IabResult getResult() { 
    	return mResult; }
}
