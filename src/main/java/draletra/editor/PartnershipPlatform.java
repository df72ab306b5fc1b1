/*
 * Declares an activity with an empty body, so all of its behavior is inherited from Activity.
 */
package draletra.editor;

import android.app.Activity;

public class PartnershipPlatform extends Activity {
}
