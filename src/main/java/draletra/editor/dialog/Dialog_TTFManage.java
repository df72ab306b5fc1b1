/*
 * Shows one font's name and detail image with upload and mail buttons, passing the tap to the
 * caller's OnButtonClickListener before closing. The mode given at construction decides whether
 * upload is offered: FROM_LOCAL shows it and FROM_SERVER hides it.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import draletra.editor.R;
import draletra.editor.data.TTF;

public class Dialog_TTFManage extends Dialog {
	public static final int FROM_LOCAL = 0;
	public static final int FROM_SERVER = 1;

	private Context context;
	private OnButtonClickListener listener;
	private TTF ttf;
	private int mode;

	public Dialog_TTFManage(Context context, int mode, TTF ttf, OnButtonClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.ttf = ttf;
		this.mode = mode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_ttf_manage);
		initLayout();
	}

	/**
	 * Runs from onCreate, so ttf must have fontName and detailViewImg set before the dialog is
	 * first shown.
	 */
	private void initLayout() {

		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(ttf.fontName);

		ImageView iv = (ImageView) findViewById(R.id.ivDetailView);
		iv.setImageBitmap(ttf.detailViewImg);

		// A mode other than the two constants leaves the upload button at the layout's own
		// visibility.
		if(mode == FROM_LOCAL) {
			findViewById(R.id.btnUpload).setVisibility(View.VISIBLE);
		}else if(mode == FROM_SERVER) {
			findViewById(R.id.btnUpload).setVisibility(View.GONE);
		}

		// Attached even when hidden; a GONE view receives no taps, so this only matters in
		// FROM_LOCAL.
		findViewById(R.id.btnUpload).setOnClickListener(btnListener);
		findViewById(R.id.btnMail).setOnClickListener(btnListener);
	}

	public void mOnClick(View v) {
	}

	/**
	 * The listener runs before dismiss, while the dialog is still on screen, and is called without
	 * a null check on either button.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {

			int viewId = v.getId();
			if (viewId == R.id.btnUpload) {
				listener.OnUpload();
				dismiss();
			} else if (viewId == R.id.btnMail) {
				listener.OnMail();
				dismiss();
			}

		}
	};

	public interface OnButtonClickListener {
		void OnUpload();
		void OnMail();
	}
}
