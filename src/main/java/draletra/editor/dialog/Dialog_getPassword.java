/*
 * Shows a password field with OK and Cancel buttons. The constructor keeps the context, a handler
 * and an email account. OK reads the typed password text, and Cancel closes the dialog.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import draletra.editor.R;

public class Dialog_getPassword extends Dialog {
	private Context context;
	private String emailAccount;
	private EditText txt_password;
	/**
	 * Handler supplied by the caller; the shown code only stores it.
	 */
	private Handler mHandler;

	public Dialog_getPassword(Context context, Handler mHandler, String emailAccount) {
		super(context);
		this.context = context;
		this.emailAccount = emailAccount;
		this.mHandler = mHandler;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_get_password);

		txt_password = (EditText) this.findViewById(R.id.txt_password);

		findViewById(R.id.btnOk).setOnClickListener(btnListener);
		findViewById(R.id.btnCancel).setOnClickListener(btnListener);
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnOk) {	//Ok Button Click
				String password = txt_password.getText().toString();
			} else if (id == R.id.btnCancel) {	//Cancel Button Click
				Dialog_getPassword.this.dismiss();
			}
		}
	};

}
