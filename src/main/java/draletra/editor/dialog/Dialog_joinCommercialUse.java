/*
 * Collects company details for commercial use: name, address, registration ID, phone, email and
 * purpose. Submit checks the fields in order, and the first failure shows an error, focuses that
 * field and stops. When every check passes, the six values go into the static
 * ServerUtil_Info.Info_CommercialUseDetail, SUCCESS2GET_DETAIL is sent to the caller's handler and
 * the dialog closes.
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

/**
 * 유료사용자 정보입력창을 띄운다.
 *
 * @class Dialog_joinCommercialUse
 */
public class Dialog_joinCommercialUse extends Dialog {
	private Context context;
	private EditText etCompanyName, etCompanyAddress, etCompanyID, etPhone, etEMail, etPurpose;
	/**
	 * Caller's handler; it receives SUCCESS2GET_DETAIL after the details have been stored.
	 */
	private Handler mHandlerSuccessFail;

	/**
	 * Message codes exposed to the caller, who matches them against Message.what.
	 */
	public static final int FAIL2GET_DETAIL = 0;
	public static final int SUCCESS2GET_DETAIL = 1;

	public Dialog_joinCommercialUse(Context context, Handler mHandlerSuccessFail) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background, leaving only the layout's own background.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.mHandlerSuccessFail = mHandlerSuccessFail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_join_commercial_use);

		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.btnSubmit).setOnClickListener(btnListener);

		etCompanyName = (EditText) findViewById(R.id.etCompanyName);
		etCompanyAddress = (EditText) findViewById(R.id.etCompanyAddress);
		etCompanyID = (EditText) findViewById(R.id.etCompanyID);
		etPhone = (EditText) findViewById(R.id.etCompanyPhone);
		etEMail = (EditText) findViewById(R.id.etCompanyEMail);
		etPurpose = (EditText) findViewById(R.id.etCompanyPurpose);
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnSubmit) {	//제출버튼 클릭
				String companyName = etCompanyName.getText().toString();
				String companyAddress = etCompanyAddress.getText().toString();
				String companyID = etCompanyID.getText().toString();
				String companyPhone = etPhone.getText().toString();
				String companyEmail = etEMail.getText().toString();
				String companyPurpose = etPurpose.getText().toString();
				// Checks run in field order, so only the first invalid field is reported on each
				// press.
				if (companyName.length() < 2) {
					F.ErrorDialog(context, context.getString(R.string.join_company_name_check), null);
					etCompanyName.requestFocus();
					return;
				}

				if (companyAddress.length() < 2) {
					F.ErrorDialog(context, context.getString(R.string.join_company_name_check), null);
					etCompanyAddress.requestFocus();
					return;
				}

				// ID and phone need at least 9 characters. "12345678" has 8 and is rejected.
				if (companyID.length() < 9) {
					F.ErrorDialog(context, context.getString(R.string.join_company_id_check), null);
					etCompanyID.requestFocus();
					return;
				}

				if (companyPhone.length() < 9) {
					F.ErrorDialog(context, context.getString(R.string.join_phoneNum_check), null);
					etPhone.requestFocus();
					return;
				}

				// The email needs both "@" and ".". The purpose field is not checked, so it may be
				// empty.
				if (!companyEmail.contains("@") || !companyEmail.contains(".")) {
					F.ErrorDialog(context, context.getString(R.string.failGettingAccountWrong), null);
					etEMail.requestFocus();
					return;
				}

				// The array order is name, address, ID, phone, email, purpose, and readers of this
				// static field depend on those positions.
				ServerUtil_Info.Info_CommercialUseDetail = new String[] {companyName, companyAddress, companyID, companyPhone, companyEmail, companyPurpose};
				mHandlerSuccessFail.sendEmptyMessage(SUCCESS2GET_DETAIL);
				Dialog_joinCommercialUse.this.dismiss();
			}
		}
	};

}
