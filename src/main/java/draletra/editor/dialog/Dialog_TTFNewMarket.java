/*
 * Offers a new server font for points. The user picks 3000 or 9000 in a radio group, and Purchase
 * passes that amount to the caller's btnOk before closing. Explain opens a separate alert with the
 * agreement text and a preview image, leaving this dialog open underneath.
 */
package draletra.editor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import draletra.editor.R;
import draletra.editor.data.TTF;

public class Dialog_TTFNewMarket extends Dialog {
    public static final int MODE_PURCHASE = 0;
    public static final int MODE_ONLY_DOWN = 1;

    private Context context;
    private OnButtonClickListener listener;
    private TTF ttf;

    public Dialog_TTFNewMarket(Context context, TTF ttf, OnButtonClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.ttf = ttf;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_ttf_new_market);
        initLayout();
    }

    private void initLayout() {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(ttf.fontName);

        // rb3000 is checked at start, so Purchase sends 3000 unless the user picks the other
        // option.
        rgPointSelector = (RadioGroup) findViewById(R.id.rgPointSelector);
        rgPointSelector.check(R.id.rb3000);

        findViewById(R.id.btnPurchase).setOnClickListener(btnListener);
        findViewById(R.id.btnExplain).setOnClickListener(btnListener);
    }

    /**
     * Assigned in initLayout and read only in the click listener, which cannot fire before
     * onCreate has run.
     */
    private RadioGroup rgPointSelector;

    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnPurchase) {
                // Stays 0 when neither button is checked: getCheckedRadioButtonId then returns -1,
                // which matches neither id, so btnOk(0) is called.
                int point = 0;
                int checkedId = rgPointSelector.getCheckedRadioButtonId();
                if (checkedId == R.id.rb3000) {
                    point = 3000;
                } else if (checkedId == R.id.rb9000) {
                    point = 9000;
                }
                listener.btnOk(point);
                dismiss();

            } else if (viewId == R.id.btnExplain) {
                // Inflated with no parent because AlertDialog.setView places it; the bitmap is
                // decoded again on each Explain tap.
                final View dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_font_preview, null);
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.copyright_font);
                ((ImageView) dialogView.findViewById(R.id.iv_preview_imageview)).setImageBitmap(bm);

                // Only closes itself on OK; it never calls the listener and does not dismiss this
                // dialog.
                new AlertDialog.Builder(context)
                        .setMessage(R.string.NewTTFMarket_agreement)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    };

    public interface OnButtonClickListener {
        void btnOk(int point);
    }
}
