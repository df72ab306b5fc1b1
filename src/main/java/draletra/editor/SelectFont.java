package draletra.editor;

import android.app.Activity;

public class SelectFont extends Activity {
}
