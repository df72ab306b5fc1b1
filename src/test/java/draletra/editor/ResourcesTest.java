/*
 * Checks resources that code finds by id arithmetic or by name. The color-picker layout must
 * contain its grid, the ids in each numbered series must be consecutive, and the Korean default
 * font names must have "rf_default_ko" at index 1.
 */
package draletra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void layoutsInflateWithTheViewsTheirCodeLooksUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View v = a.getLayoutInflater().inflate(R.layout.dlg_colorpicker, null);
		assertNotNull((GridView) v.findViewById(R.id.gridViewColors));
		// Dodol_MakePreview and Dialog_PostOffice add to these ids
		assertEquals(R.drawable.preview_bg_001 + 14, R.drawable.preview_bg_015);
		// recentSearchList_0 through recentSearchList_11 must be twelve consecutive ids, just as
		// preview_bg_001 plus 14 must reach preview_bg_015.
		assertEquals(R.id.recentSearchList_0 + 11, R.id.recentSearchList_11);
		assertEquals("rf_default_ko", a.getResources().getStringArray(R.array.default_fontNames_ko)[1]);
	}
}
