/*
 * Builds the swatch grid in onCreate from ArrColor, one plain View per colour, and hands the
 * tapped colour to the listener given to the constructor. The constructor only stores the listener
 * and drops the title bar; the grid is not built until the dialog is shown.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import draletra.editor.R;

/**
 * Grid of colour swatches. Picking one reports its colour (ARGB) and then closes the dialog.
 */
public class Dialog_ColorPicker extends Dialog
{
	private OnColorChangedListener mListener;
	GridView gridViewColors;
	private Context context;

	/**
	 * This order is the grid order. Fifteen entries in 5 columns make 3 rows, and the tapped
	 * position indexes this array directly.
	 */
	int[] ArrColor = { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
			Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, 0xFF008000,
			Color.CYAN, Color.BLUE, 0xFF000080, Color.MAGENTA, 0xFF800080 };

	public interface OnColorChangedListener{
		void colorChanged(int color);
	}

	public Dialog_ColorPicker(Context context, OnColorChangedListener listener) {
		super(context);
		this.context = context;
		this.mListener = listener;
		// Must happen before setContentView in onCreate, because a window feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_colorpicker);

		gridViewColors = (GridView) findViewById(R.id.gridViewColors);
		gridViewColors.setNumColumns(5);
		gridViewColors.setAdapter(new BaseAdapter() {
			public int getCount() { return ArrColor.length; }
			public Object getItem(int position) { return ArrColor[position]; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused and only recoloured, so every cell stays a plain View.
				View v = convertView != null ? convertView : new View(context);
				// Every swatch is 80 pixels high and as wide as its column.
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
				v.setBackgroundColor(ArrColor[position]);
				return v;
			}
		});
		gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				mListener.colorChanged(ArrColor[position]);
				dismiss();
			}
		});
	}
}
