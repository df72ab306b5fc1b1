/*
 * Collects a font size and stroke width for the named font through two seek bars and hands both to
 * the listener when OK is pressed; Cancel only closes. Each dialog starts at size 100 and stroke
 * 20, set in onCreate before initLayout so the labels and bars show them. The bar listeners keep
 * fields and labels in step while the user drags, and the OK handler reads those fields.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import draletra.editor.R;

public class Dialog_Dodol_TTFSizeAdjust extends Dialog {
    private Context context;
    private String fontName;
    private OnButtonClickListener listener;

    private TextView tvFontSize, tvFontStrokeWidth;
    private SeekBar sbFontSize, sbFontStrokeWidth;
    private int fontSize, fontStrokeWidth;

    public Dialog_Dodol_TTFSizeAdjust(Context context, String fontName, OnButtonClickListener listener) {
        super(context);
        this.context = context;
        this.fontName = fontName;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_dodol_ttf_size_adjust);
        fontSize = 100;
        fontStrokeWidth = 20;
        initLayout();
    }

    private void initLayout() {
        ((TextView) findViewById(R.id.fontName)).setText("[" + fontName + "]");

        tvFontSize = (TextView) findViewById(R.id.tvFontSize);
        tvFontSize.setText(String.valueOf(fontSize));
        sbFontSize = (SeekBar) findViewById(R.id.sbFontSize);
        // Range is 0 to 150, so a size of 0 can be reported; the start value 100 lies inside it.
        sbFontSize.setMax(150);
        // This moves progress by 2 from its current value; the setProgress call below then
        // replaces it with fontSize.
        sbFontSize.incrementProgressBy(2);
        sbFontSize.setProgress(fontSize);
        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Label and field change together, so OK always sends the value the label shows.
                tvFontSize.setText(String.valueOf(progress));
                fontSize = progress;
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        tvFontStrokeWidth = (TextView) findViewById(R.id.tvFontStrokeWidth);
        tvFontStrokeWidth.setText(String.valueOf(fontStrokeWidth));
        sbFontStrokeWidth = (SeekBar) findViewById(R.id.sbFontStrokeWidth);
        // Stroke width ranges 0 to 40, with 20 as the starting midpoint.
        sbFontStrokeWidth.setMax(40);
        sbFontStrokeWidth.incrementProgressBy(1);
        sbFontStrokeWidth.setProgress(fontStrokeWidth);
        sbFontStrokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvFontStrokeWidth.setText(String.valueOf(progress));
                fontStrokeWidth = progress;
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        findViewById(R.id.btnOk).setOnClickListener(btnListener);
        findViewById(R.id.btnCancel).setOnClickListener(btnListener);
    }

    /**
     * Shared by both buttons and told apart by view id; OK reports the current values before
     * dismissing, while Cancel dismisses without calling the listener.
     */
    private android.view.View.OnClickListener btnListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btnOk) {
                listener.btnOk(fontSize, fontStrokeWidth);
                dismiss();

            } else if (id == R.id.btnCancel) {
                dismiss();
            }
        }
    };

    /**
     * Called only on OK, with fontSize in 0..150 and fontStrokeWidth in 0..40.
     */
    public interface OnButtonClickListener {
        public void btnOk(int fontSize, int fontStrokeWidth);
    }
}
