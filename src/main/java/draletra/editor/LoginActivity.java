package draletra.editor;

import android.app.Activity;

public class LoginActivity extends Activity {
}
