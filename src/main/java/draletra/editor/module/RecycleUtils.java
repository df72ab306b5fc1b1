/*
 * Walks a view tree depth-first, clearing backgrounds and images and detaching children, so the
 * tree no longer holds its drawables.
 */
package draletra.editor.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

// unbinds the drawables of a view tree when its screen is destroyed, so that their bitmaps can be freed
public class RecycleUtils {
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			// Children are handled before removeAllViews detaches them. AdapterView is skipped
			// because it does not support removeAllViews and throws.
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
	}
}
