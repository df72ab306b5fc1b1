/*
 * Lets the user type a mail account by hand. OK saves the text under "mailAccount" in the
 * "draletra_dethpencil" preferences and closes the dialog, but only if the text contains both "@"
 * and ".". Otherwise it shows an error and clears the field. Cancel closes the dialog without
 * saving.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import draletra.editor.R;
import draletra.editor.module.F;

/**
 * 직접 계정을 입력할 수 있는 다이얼로그
 *
 * @class Dialog_getAccount
 */
public class Dialog_getAccount extends Dialog {
	private Context context;
	private EditText editText;

	public Dialog_getAccount(Context context) {
		super(context);
		this.context = context;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_get_account);
		editText = (EditText) findViewById(R.id.editText);
		findViewById(R.id.btnOk).setOnClickListener(btnListener);
		findViewById(R.id.btnCancel).setOnClickListener(btnListener);
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnOk) {	//확인버튼 클릭시
				String account = editText.getText().toString();
				if (account.contains("@") && account.contains(".")) {	//계정을 추가한다.
					SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("mailAccount", account);
					editor.commit();
					Dialog_getAccount.this.dismiss();
				} else {
					F.ErrorDialog(context, context.getString(R.string.failGettingAccountWrong), null);
					editText.setText("");
				}
			} else if (id == R.id.btnCancel) {	//취소버튼 클릭시
				// Closes the dialog without writing any preference.
				Dialog_getAccount.this.dismiss();
			}
		}
	};

}
