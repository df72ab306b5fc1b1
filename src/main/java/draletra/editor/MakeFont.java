package draletra.editor;

import android.app.Activity;

public class MakeFont extends Activity {
}
