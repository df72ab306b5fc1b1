/*
 * Lets the user pick a size, a width and a stroke cap for remaking the font fontName, then hands
 * adjusted values to the caller. Two seek bars ranging from 0 to 100 write their progress straight
 * into fontSize and fontWidth and mirror it in a label, and a radio group sets fontCap. OK adds
 * fixed offsets to the slider values before calling OnButtonClickListener.btnOk, then closes;
 * Cancel just closes.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint.Cap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import draletra.editor.R;

public class Dialog_reMakeTTF extends Dialog
{
	private Context context;
	private String fontName;
	private OnButtonClickListener listener;
	
	private TextView tvFontSize;
	private TextView tvFontWidth;
	private SeekBar sbFontSize;
	private SeekBar sbFontWidth;
	private RadioGroup rgCapSelector;
	
	private int fontSize;
	private int fontWidth;
	private Cap fontCap;

	public Dialog_reMakeTTF(Context context, String fontName, OnButtonClickListener listener)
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
    	setContentView(R.layout.dlg_remake_ttf);
		
    	// Defaults are set before initLayout because it reads them to fill the labels, the slider
    	// positions and the cap selection.
    	fontSize = 50;
		fontWidth = 50;
		fontCap = Cap.ROUND;
		initLayout();
	}
	private void initLayout()
	{
		TextView tvFontName = (TextView)findViewById(R.id.fontName);
		tvFontName.setText("[" + fontName + "]");
		
		tvFontSize = (TextView)findViewById(R.id.tvFontSize);
		tvFontSize.setText(String.valueOf(fontSize));
		sbFontSize = (SeekBar)findViewById(R.id.sbFontSize);
		sbFontSize.setMax(100);
		sbFontSize.incrementProgressBy(2);
		// setProgress runs before the listener is attached, so the starting value does not go
		// through onProgressChanged; the label was already set above.
		sbFontSize.setProgress(fontSize);
		sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvFontSize.setText(String.valueOf(progress));
				fontSize = progress;
			}
		});
		
		tvFontWidth = (TextView)findViewById(R.id.tvFontWidth);
		tvFontWidth.setText(String.valueOf(fontWidth));
		sbFontWidth = (SeekBar)findViewById(R.id.sbFontWidth);
		sbFontWidth.setMax(100);
		sbFontWidth.incrementProgressBy(1);
		sbFontWidth.setProgress(fontWidth);
		sbFontWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvFontWidth.setText(String.valueOf(progress));
				fontWidth = progress;
			}
		});
		
		findViewById(R.id.btnOk).setOnClickListener(btnListener);
		findViewById(R.id.btnCancel).setOnClickListener(btnListener);
		rgCapSelector = (RadioGroup)findViewById(R.id.rgCapSelector);
		// Round is checked before the listener is attached, which matches the ROUND default for
		// fontCap set in onCreate.
		rgCapSelector.check(R.id.rbCapRound);
		rgCapSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Any other id, such as -1 when the selection is cleared, leaves fontCap
				// unchanged.
				if(checkedId == R.id.rbCapButt)
					fontCap = Cap.BUTT;
				else if(checkedId == R.id.rbCapRound)
					fontCap = Cap.ROUND;
				else if(checkedId == R.id.rbCapSquare)
					fontCap = Cap.SQUARE;
			}
		});
		
	}
	private android.view.View.OnClickListener btnListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.btnOk)
			{
				// Slider values 0 to 100 map to size 50 to 150 and width 30 to 130. With both
				// defaults at 50, the listener gets 100 and 80.
				listener.btnOk(fontSize+50, fontWidth+30, fontCap);
				dismiss();
			}
			else if(v.getId() == R.id.btnCancel)
			{
				dismiss();
			}
		}
	};

	public interface OnButtonClickListener 
	{
		void btnOk(int fontSize, int fontWidth, Cap cap);
	}
}
