/*
 * Collects an uploader's bank name, bank account ID, holder name and phone number, checks each
 * field in that order, and on the first failure shows an error and focuses that field. When all
 * four pass, the values go into a static array on ServerUtil_Info, the caller's Handler gets
 * SUCCESS2GET_DETAIL, and the dialog closes.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import draletra.editor.R;
import draletra.editor.module.F;
import draletra.editor.module.ServerUtil_Info;

public class Dialog_joinMarketUploaderBankInfo extends Dialog
{
	public static final int SUCCESS2GET_DETAIL = 1;
	public static final int FAIL2GET_DETAIL = 0;
	private Context context;
	private Handler mHandlerSuccessFail;
	
	private EditText etBankName, etBankID, etName, etPhone;
	
	public Dialog_joinMarketUploaderBankInfo(Context context, Handler mHandlerSuccessFail)
	{
		super(context);
		this.context = context;
		// The no-title feature has to be requested before onCreate sets the content view, and the
		// default window background is replaced with a transparent one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.mHandlerSuccessFail = mHandlerSuccessFail;
	}
	protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dlg_join_market_uploader_bank_info);
		initLayout();
	}
	private void initLayout()
	{
		findViewById(R.id.btnSubmit).setOnClickListener(btnListener);
		etBankName = (EditText)findViewById(R.id.etUploaderBankName);
		etBankID = (EditText)findViewById(R.id.etUploaderBankID);
		etName = (EditText)findViewById(R.id.etUploaderName);
		etPhone = (EditText)findViewById(R.id.etUploaderPhone);

	
	}
	private android.view.View.OnClickListener btnListener = new android.view.View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btnSubmit) {
				String strBankName = etBankName.getText().toString();
				String strBankID = etBankID.getText().toString();
				String strName = etName.getText().toString();
				String strPhone = etPhone.getText().toString();
				// Each check returns early, so one tap shows at most one error dialog; the first
				// three checks share the join_name_check message. Bank ID needs at least 10
				// characters and phone at least 9, counted as raw text length, so spaces or dashes
				// count toward the minimum.
				if (strBankName.length() < 1) {
					F.ErrorDialog(context, context.getString(R.string.join_name_check), null);
					etBankName.requestFocus();
					return;
				}
				if (strBankID.length() < 10) {
					F.ErrorDialog(context, context.getString(R.string.join_name_check), null);
					etBankID.requestFocus();
					return;
				}
				if (strName.length() < 1) {
					F.ErrorDialog(context, context.getString(R.string.join_name_check), null);
					etName.requestFocus();
					return;
				}
				if (strPhone.length() < 9) {
					F.ErrorDialog(context, context.getString(R.string.join_phoneNum_check), null);
					etPhone.requestFocus();
					return;
				}
				
				// Order is bank name, bank ID, holder name, phone. The array is stored before the
				// message is sent, so whatever handles SUCCESS2GET_DETAIL can read the new values.
				ServerUtil_Info.Info_MarketUserBankDetail = new String[] {strBankName, strBankID, strName, strPhone};
				mHandlerSuccessFail.sendEmptyMessage(SUCCESS2GET_DETAIL);
				dismiss();
			}
		}
	};
}
