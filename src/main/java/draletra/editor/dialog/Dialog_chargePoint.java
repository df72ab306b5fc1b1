/*
 * Lets the user pick a point charge of 1500, 3000 or 4500, then asks for confirmation in a
 * separate alert before reporting the amount. The radio choice sets both the amount and the
 * matching confirmation string. Only Yes in that alert calls the caller's btnOk.
 */
package draletra.editor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import draletra.editor.R;

public class Dialog_chargePoint extends Dialog {
    private Context context;
    private OnButtonClickListener listener;

    public Dialog_chargePoint(Context context, OnButtonClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_charge_point);
        initLayout();
    }

    private void initLayout() {

        rgPointSelector = (RadioGroup) findViewById(R.id.rgPointSelector);
        // rb1 is preselected, so OK without a change asks to confirm 1500.
        rgPointSelector.check(R.id.rb1);

        findViewById(R.id.btnOk).setOnClickListener(btnListener);
        findViewById(R.id.btnCancel).setOnClickListener(btnListener);
    }

    private RadioGroup rgPointSelector;

    /**
     * A field overwritten on each OK; if the checked id matches none of the three buttons, point
     * stays 0 and stringId keeps the value from the previous OK, or 0 on the first.
     */
    private int stringId;

    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnOk) {
                int point = 0;
                int id = rgPointSelector.getCheckedRadioButtonId();
                if (id == R.id.rb1) {
                    point = 1500;
                    stringId = R.string.confirmCharge_1500;
                } else if (id == R.id.rb2) {
                    point = 3000;
                    stringId = R.string.confirmCharge_3000;
                } else if (id == R.id.rb3) {
                    point = 4500;
                    stringId = R.string.confirmCharge_4500;
                }

                // Copied into a final local so the anonymous Yes handler can read it.
                final int fPoint = point;
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(stringId))
                        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.btnOk(fPoint);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

                // This dialog closes right after the confirmation is shown, so Yes or No decide
                // the outcome after it is gone, and No reports nothing to the listener.
                dismiss();

            } else if (viewId == R.id.btnCancel) {
                dismiss();
            }
        }
    };

    public interface OnButtonClickListener {
        void btnOk(int point);
    }
}
