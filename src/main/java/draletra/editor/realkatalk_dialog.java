/*
 * A Dialog subclass that adds nothing beyond passing the context to Dialog's constructor.
 */
package draletra.editor;

import android.app.Dialog;
import android.content.Context;

public class realkatalk_dialog extends Dialog{

public realkatalk_dialog(Context context) {
super(context);
}
}
