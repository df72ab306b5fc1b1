/*
 * Holds shared integer result codes and two public string arrays.
 */
package draletra.editor.module;

public class ServerUtil_Info {
	/**
	 * Values repeat across groups, e.g. SERVER_ERROR and AGREEMENT_NOT_CHECKED are both 3, so
	 * compare only within one group.
	 */
	public static final int NETWORK_SERVER_OK = 0;
	public static final int SERVER_ERROR = 3;

	public static final int NETWORK_ERROR = 2;
	public static final int AGREEMENT_NOT_CHECKED = 3;	
	public static final int NON_MEMBER = 0;
	public static final int NOT_FOUND_ACCOUNT = 1;
	public static final int CONFIRM_PASSWORD_FAIL = 2;
	public static final int CONFIRM_PASSWORD_N_ACCOUNT = 1;

	public static final int GET_POINT_SUCCESS = 0;
	
	static public String[] Info_CommercialUseDetail; 

	static public String[] Info_MarketUserBankDetail;
	
}
