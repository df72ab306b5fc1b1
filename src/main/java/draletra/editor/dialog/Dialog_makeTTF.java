/*
 * Shows the confirmation step for building a TTF font named fontName, with a personal/commercial
 * use choice, a terms explanation, and buttons for charging points, OK and cancel. rbListener
 * keeps the two radio buttons exclusive and records the use flag and a price; the commercial
 * option is hidden at start. OK passes fixed width and line-spacing values, the flag and the price
 * to the caller's OnButtonClickListener, then closes. Charging points is only forwarded.
 */
package draletra.editor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import draletra.editor.R;

public class Dialog_makeTTF extends Dialog
{
	private Context context;
	private String fontName;
	private OnButtonClickListener listener;
	private int point;
	private int price;
	private boolean bPersonalUseCheck;
	
	private RadioButton rbAgree;
	private RadioButton rbDisagree;
	
	public Dialog_makeTTF(Context context, String fontName, OnButtonClickListener listener)
	{
		super(context);
		this.context = context;
		this.fontName = fontName;
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	protected void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dlg_make_ttf);
		initLayout();
	}
	private void initLayout()
	{
		// INVISIBLE hides the commercial button but keeps its space in the layout, so only
		// personal use can be picked.
		findViewById(R.id.rbCommercialUse).setVisibility(View.INVISIBLE);
		
		TextView tvPoint = (TextView)findViewById(R.id.tvPoint);
		point = 0;
		rbAgree = (RadioButton)findViewById(R.id.rbPersonalUse);
		rbAgree.setOnCheckedChangeListener(rbListener);
		rbDisagree = (RadioButton)findViewById(R.id.rbCommercialUse);
		rbDisagree.setOnCheckedChangeListener(rbListener);
		// This is checked after both listeners are attached, so rbListener runs and sets
		// bPersonalUseCheck to true and price to 1500 before any button tap.
		rbAgree.setChecked(true);
		
		findViewById(R.id.btnChargePoint).setOnClickListener(btnListener);
		findViewById(R.id.btnOk).setOnClickListener(btnListener);
		findViewById(R.id.btnCancel).setOnClickListener(btnListener);
		((TextView)findViewById(R.id.tvFontName)).setText(fontName);
		
		findViewById(R.id.btnExplain).setOnClickListener(btnListener);
	}
	private android.view.View.OnClickListener btnListener = new android.view.View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.btnChargePoint)
			{
				// Forwarded without closing, so the dialog stays up while points are charged.
				listener.btnChargePoint();
			}
			else if(id == R.id.btnExplain)
			{
				View layout = LayoutInflater.from(context).inflate(R.layout.dlg_font_preview, null);

				Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.copyright_font);
				
				ImageView ivPreview = (ImageView)layout.findViewById(R.id.iv_preview_imageview);
				ivPreview.setImageBitmap(bm);
				new AlertDialog.Builder(context)
				.setMessage(R.string.NewTTFMarket_agreement)
				.setView(layout)
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dlg, int which) 
					{
						dlg.dismiss();
					}
				}).show();
			}
			else if(id == R.id.btnOk)
			{
				// Both values are set to 1500 just before the comparison, so the branch runs and
				// the listener gets width 100, line spacing 90 and price 1500.
				point = 1500;
				price = 1500;
				
				//보유 포인트가 가격보다 크면 만들기로 진행
				if(point >= price)
				{
					listener.btnOk(100, 90, bPersonalUseCheck, price);
					dismiss();
				}
			}
			else if(id == R.id.btnCancel)
			{
				dismiss();
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener rbListener = new CompoundButton.OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			// The buttons are toggled by hand, so checking one clears the other. setChecked with
			// an unchanged state fires no callback, which stops the two listeners from calling
			// each other without end. Uncheck events change neither the flag nor the price.
			int id = buttonView.getId();
			if(id == R.id.rbPersonalUse)
			{
				rbAgree.setChecked(isChecked);
				rbDisagree.setChecked(!isChecked);
				if(isChecked)
				{
					bPersonalUseCheck = true;
					price = 1500;
				}
			}
			else if(id == R.id.rbCommercialUse)
			{
				rbAgree.setChecked(!isChecked);
				rbDisagree.setChecked(isChecked);
				if(isChecked)
				{
					bPersonalUseCheck = true;
					price = 4500;
				}

			}
		}
	};

	public interface OnButtonClickListener 
	{
		/**
		 * 
		 * @param fontWidth : 글씨 가로 값
		 * @param lineSpace : 줄간격 값
		 * @param bPersonalUserCheck : 개인/비개인 체크 값 (체크:개인(기본), 비체크:비개인)
		 * @param price : 가격 (개인:1,500Point, 비개인:4,500Point)
		 */
		void btnOk(int fontWidth, int lineSpace, boolean bPersonalUserCheck, int price);
		/**
		 * Called when the charge-point button is tapped; the dialog stays open.
		 */
		void btnChargePoint();
	}
}
