/*
 * Plain dialog with no content or behaviour beyond the platform Dialog it extends.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;

public class Dialog_ApkInstall extends Dialog {
    public Dialog_ApkInstall(Context context) {
        super(context);
    }
}
