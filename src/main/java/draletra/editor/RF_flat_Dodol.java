package draletra.editor;

import android.app.Activity;

public class RF_flat_Dodol extends Activity {
}
