/*
 * Stand-in for the AppCompat EditText that InputActivity.ImeAwareEditText extends, under the short
 * name the code uses; no registry serves it (see README).
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

public class j_2 extends EditText {

	public j_2(Context context) {
		super(context);
	}
}
