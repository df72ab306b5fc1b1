/*
 * Lists the given account strings as radio buttons, followed by a last option for typing an
 * account by hand. On OK, a checked listed account, or otherwise the typed text if it contains "@"
 * and ".", is saved under "mailAccount" in preferences. The dialog then closes and an empty
 * message goes to the optional handler.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import draletra.editor.R;
import draletra.editor.module.F;

public class Dialog_choiceAccount extends Dialog {
	public static final int MEMBER_SELECTED=1;
	public static final int MEMBER_ADDED=1;
	private Context context;
	private String[] items;
	private RadioGroup rgAccounts;
	private Handler handler;
	public Dialog_choiceAccount(Context context, String[] items, Handler handler) {
		super(context);
		this.context=context;
		this.items=items;
		this.handler=handler;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Because the dialog is not cancelable, it can only be left through a successful OK.
		this.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_choice_account);
		this.rgAccounts=(RadioGroup) this.findViewById(R.id.rgAccounts);
		
		// Buttons are added in items order, so child index i of rgAccounts corresponds to
		// items[i]. The typing option is added last.
		for(String item:items) {
			RadioButton rbButton=new RadioButton(this.context);
			rbButton.setText(item);
			this.rgAccounts.addView(rbButton);
		}
		RadioButton rbButton=new RadioButton(this.context);
		rbButton.setText(R.string.typeAccount);
		this.rgAccounts.addView(rbButton);
		
		this.findViewById(R.id.btnOk).setOnClickListener(this.btnListener);
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnOk) {	//확인버튼 클릭시
				int i;
				int itemsCount=rgAccounts.getChildCount();
				// The loop stops before the last child, so the typing option is never matched
				// against items.
				for(i=0;i<itemsCount-1;i++) {
					if(((RadioButton)rgAccounts.getChildAt(i)).isChecked()) {
						SharedPreferences pref=
								context.getSharedPreferences("draletra_dethpencil", 0);
						SharedPreferences.Editor editor=pref.edit();
						editor.putString("mailAccount", items[i]);
						editor.commit();
						
						Dialog_choiceAccount.this.dismiss();
						if(handler!=null) handler.sendEmptyMessage(MEMBER_SELECTED);
						break;
					}
				}
				
				// Reached when the loop found no checked listed account and i ended at itemsCount
				// - 1. This happens whether the typing option or nothing at all is selected.
				if(i<0 || i>=itemsCount-1) { //직접 타이핑해서 넣는다.
					EditText etEnter=(EditText) Dialog_choiceAccount.this.findViewById(R.id.etEnterAccounts);
					String account=etEnter.getText().toString();
					if(account.contains("@") && account.contains(".")) {
						SharedPreferences pref=
								context.getSharedPreferences("draletra_dethpencil", 0);
						SharedPreferences.Editor editor=pref.edit();
						editor.putString("mailAccount", account);
						editor.commit();

						Dialog_choiceAccount.this.dismiss();
						if(handler!=null) handler.sendEmptyMessage(MEMBER_ADDED);
						return;
					} else {
						F.ErrorDialog(context, context.getString(R.string.failGettingAccountWrong), null);
						// After a rejected entry the field is cleared and the dialog stays open
						// for another try.
						etEnter.setText("");
					}
				}
				
				if(i>=itemsCount) {
					//선택된게 없음
					Toast.makeText(context, context.getString(R.string.failChoiceAccount),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	};

}
