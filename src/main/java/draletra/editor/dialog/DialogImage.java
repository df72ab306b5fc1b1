/*
 * Shows a caller-supplied ImageView as the whole content of a borderless, transparent,
 * non-cancelable dialog; tapping the image is the only way to close it, and that tap dismisses the
 * dialog first and then notifies the listener.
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

public class DialogImage extends Dialog {
    private ImageView view;

    private OnButtonClickListener listener;

    public static final int FROM_LOCAL = 0;
    public static final int FROM_SERVER = 1;

    public DialogImage(Context context, ImageView view, OnButtonClickListener listener) {
        super(context);
        this.view = view;
        this.listener = listener;

        // Window features have to be requested before a content view is set, so this is done here
        // rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The passed view becomes the dialog's entire content, so it must not already be attached
        // to another parent.
        setContentView(view);

        initLayout();
    }

    private void initLayout() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.OnClick();
            }
        });
    }

    public interface OnButtonClickListener {
        public void OnClick();
    }
}
