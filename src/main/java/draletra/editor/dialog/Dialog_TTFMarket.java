/*
 * Asks the user to confirm getting a server font, showing its name and detail image with OK and
 * Cancel buttons. OK calls the caller's btnOk and then closes, while Cancel closes without any
 * callback. The mode only picks the body text: MODE_PURCHASE shows the download text and
 * MODE_ONLY_DOWN the re-download text.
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

public class Dialog_TTFMarket extends Dialog {
    public static final int MODE_PURCHASE = 0;
    public static final int MODE_ONLY_DOWN = 1;

    private Context context;
    private OnButtonClickListener listener;
    private TTF ttf;
    private int mode;

    public Dialog_TTFMarket(Context context, TTF ttf, int mode, OnButtonClickListener listener) {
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
        setContentView(R.layout.dlg_ttf_market);
        initLayout();
    }

    /**
     * Called from onCreate, so ttf's fontName and detailViewImg are read when the dialog is first
     * shown, not at construction.
     */
    private void initLayout() {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(ttf.fontName);

        ImageView iv = (ImageView) findViewById(R.id.ivDetailView);
        iv.setImageBitmap(ttf.detailViewImg);

        findViewById(R.id.btnOk).setOnClickListener(btnListener);
        findViewById(R.id.btnCancel).setOnClickListener(btnListener);

        // Any other mode value leaves tvText with whatever the layout defines.
        if (mode == MODE_PURCHASE) {
            ((TextView) findViewById(R.id.tvText)).setText(context.getString(R.string.serverTTF_downText));
        } else if (mode == MODE_ONLY_DOWN) {
            ((TextView) findViewById(R.id.tvText)).setText(context.getString(R.string.serverTTF_reDownText));
        }
    }

    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            // btnOk runs before dismiss, so the caller acts while this dialog is still showing.
            if (viewId == R.id.btnOk) {
                listener.btnOk();
                dismiss();
            } else if (viewId == R.id.btnCancel) {
                dismiss();
            }
        }
    };

    public interface OnButtonClickListener {
        void btnOk();
    }
}
