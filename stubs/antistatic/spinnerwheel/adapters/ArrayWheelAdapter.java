// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel.adapters.ArrayWheelAdapter),
// which no registry serves: a text adapter over an array of items.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Out-of-range indices throw here; the library returns null.
		return items[index].toString();
	}
}
