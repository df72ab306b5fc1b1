/*
 * Asks which language pack a TTF loaded from the SD card covers, using three check boxes, and
 * reports the result as an int through OnButtonClickListener.btnOk. The dialog closes only once
 * that int is non-zero.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import draletra.editor.R;
import draletra.editor.module.F;

public class Dialog_setLangPack4TTFUploadFromSDCard extends Dialog
{
	private OnButtonClickListener listener;
	private CheckBox ckb_Korean, ckb_English, ckb_Japan;
	/**
	 * Starts at 0 in the constructor; each OK tap adds at most one language constant to it.
	 */
	private int langPack;
	
	public Dialog_setLangPack4TTFUploadFromSDCard(Context context, OnButtonClickListener listener)
	{
		super(context);
		langPack = 0;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dlg_check_langpack_4_upload_from_sdcard);
		initLayout();
	}
	private void initLayout()
	{
		ckb_Korean = (CheckBox)findViewById(R.id.ckb_Korean);
		ckb_English = (CheckBox)findViewById(R.id.ckb_English);
		ckb_Japan = (CheckBox)findViewById(R.id.ckb_Japan);
		findViewById(R.id.btnOk).setOnClickListener(btnListener);
	}
	private android.view.View.OnClickListener btnListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.btnOk)
			{
				//조합가능한 첫 번째 언어를 넣는다.
				if (ckb_Korean.isChecked())
					langPack += F.LANG_KO;
				else if (ckb_English.isChecked())
					langPack += F.LANG_ENG;
				else if (ckb_Japan.isChecked())
					langPack += F.LANG_JA;
			}
			// Called on every tap, even when nothing is checked. In that case langPack keeps its
			// value, and while it is 0 the dialog stays open so the user can choose again.
			listener.btnOk(langPack);
			if (langPack != 0) dismiss();
		}
	};

	public interface OnButtonClickListener
	{
		void btnOk(int langPack);
	}
}
