package draletra.editor;

import android.app.Activity;

public class MyFont extends Activity {
}
