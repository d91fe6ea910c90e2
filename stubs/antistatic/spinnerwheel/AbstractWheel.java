// Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel.AbstractWheel), which no
// registry serves: only the members this app calls. It lays out the visible items of its adapter
// around the current one and moves the current item by swipes or taps.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

public abstract class AbstractWheel extends LinearLayout {

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 4;
	private boolean cyclic;
	private float downPos;

	public AbstractWheel(Context context, AttributeSet attrs, int orientation) {
		super(context, attrs);
		setOrientation(orientation);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		layoutItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		layoutItems();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		layoutItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indices wrap on a cyclic wheel and are ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		layoutItems();
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The current item sits in the middle slot; slots before the first or after the last item stay empty unless cyclic. */
	private void layoutItems() {
		removeAllViews();
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			int index = cyclic ? ((i % count) + count) % count : i;
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this) : new View(getContext());
			item.setSelected(index == currentItem);
			LayoutParams params = getOrientation() == HORIZONTAL
					? new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
					: new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
			addView(item, params);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pos = getOrientation() == HORIZONTAL ? event.getX() : event.getY();
		int slot = (getOrientation() == HORIZONTAL ? getWidth() : getHeight()) / Math.max(visibleItems, 1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPos = pos;
			return true;
		case MotionEvent.ACTION_UP:
			if (slot > 0) {
				int steps = Math.round((downPos - pos) / slot);
				if (steps == 0) {
					// a tap selects the tapped slot
					steps = (int) (pos / slot) - visibleItems / 2;
				}
				// The move lands at once when the finger lifts. Here there is no scrolling
				// animation or fling, unlike the library's wheel, which scrolls to the new item.
				setCurrentItem(currentItem + steps);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
