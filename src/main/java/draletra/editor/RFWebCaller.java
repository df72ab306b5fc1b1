/*
 * Opens Splash with DirectlyStartMakeFont set to true whenever this activity is created, then
 * finishes so it does not stay in the back stack.
 */
package draletra.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RFWebCaller extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getData();

        Intent intent = new Intent(RFWebCaller.this, Splash.class);
        intent.putExtra("DirectlyStartMakeFont", true);
        startActivity(intent);
        finish();
    }
}
