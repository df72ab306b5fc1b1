/*
 * Menu screen for Dodol fonts: on creation it starts the Dodol notice check, and mOnClick opens
 * the screen that matches the tapped entry.
 */
package draletra.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import draletra.editor.data.C;
import draletra.editor.module.NoticeChecker;

/**
 * Dodol launcher menu (opened from RF_flat_Utilize): make a Dodol font from one of the user's fonts, the user's
 * Dodol fonts and the shared ones. Shows the Dodol notice.
 */
public class RF_flat_Dodol extends Activity {
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rf_flat_mm_dodol);

        new NoticeChecker(this, C.NOTICE_URL_DODOL, R.drawable.lay2_icon).startNoticeChecker();
    }

    /**
     * Public with a single View parameter, the form Android needs for a handler named in a
     * layout's android:onClick. The button, icon and label of an entry all open the same screen,
     * and any other id does nothing.
     */
    public void mOnClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_dodol_selectFont || id == R.id.icon_dodol_selectFont || id == R.id.tv_dodol_selectFont) {
            startActivity(new Intent(context, Dodol_SelectFont.class));
        } else if (id == R.id.btn_dodol_myFont || id == R.id.icon_dodol_myFont || id == R.id.tv_dodol_myFont) {
            startActivity(new Intent(context, Dodol_MyFont.class));
        } else if (id == R.id.btn_dodol_sharedFont || id == R.id.icon_dodol_sharedFont || id == R.id.tv_dodol_sharedFont) {
            startActivity(new Intent(context, Dodol_SharedFont.class));
        }
    }
}
