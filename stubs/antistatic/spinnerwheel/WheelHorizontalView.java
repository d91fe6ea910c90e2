// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel.WheelHorizontalView), which
// no registry serves: a horizontal AbstractWheel, usable from layouts.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelHorizontalView extends AbstractWheel {

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs, HORIZONTAL);
	}
}
