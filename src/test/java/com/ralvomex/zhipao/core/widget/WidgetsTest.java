/*
 * Robolectric tests of the app's custom views, each driven the way its screen drives it. Every
 * test builds a view, attaches it to one shared FrameLayout under a bare activity with show, feeds
 * it synthetic touch events and moves the paused main looper on with idle, then checks what the
 * view reported. Listener callbacks append to the events list. That list starts empty in each test
 * because JUnit makes a new instance of the class for every test method.
 */
package com.ralvomex.zhipao.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.notboringactionbar.AlphaForegroundColorSpan;
import com.socks.zlistview.widget.ZListView;
import com.talviren.mythinkutils.widget.Dashboard2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom widgets of the run screens, the target editor, the message lists and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Built when the test instance is created, so every test gets a fresh, resumed activity and an
	 * empty root.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout root = new FrameLayout(activity);
	private final List<Integer> events = new ArrayList<>();

	/**
	 * Adds the view to root with a fixed size and a top margin and sets root as the content view
	 * again. It then runs 100 ms of looper time, so layout and any posted work happen before the
	 * caller touches the view.
	 */
	private <T extends View> T show(T view, int width, int height, int top) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.topMargin = top;
		root.addView(view, params);
		activity.setContentView(root);
		idle(100);
		return view;
	}

	/**
	 * Moves the main looper's clock on by millis and runs every message that falls due. Held
	 * presses, repeats and animations advance only this way here.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Goes through dispatchTouchEvent, so the view's own touch routing applies; down time and
	 * event time are both the current uptime.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The run screen's speed dial (state 1) with 7 values, the way RunActivity drives it. */
	@Test
	public void dataBarDialPicksTheDrawnValueAndReportsTheEndOfALongPress() {
		final DataBar3 bar = show(new DataBar3(activity), 300, 180, 0);
		final String[] picked = new String[1];
		bar.setSpeedValues(new String[]{"1", "2", "3", "4", "5", "6", "7"});
		bar.setFieldClickListener(new MetricsView.FieldClickListener() {
			public void onFieldClick(MetricsView v, int field) {
			}

			public void onFieldValueClick(MetricsView v, int field, long time, int count, String[] values, int index) {
				events.add(count);
				picked[0] = values[index];
				if (count == 0) {
					v.setState(0); // a preset goes back to the bar, as RunActivity does
				}
			}
		});
		// dial centre (150, 129.4), ring 12.5..50; value i is drawn at i * 51 degrees clockwise from 9 o'clock
		bar.setState(1);
		double a = Math.toRadians(333); // in value 0's sector, next to the last one
		// A radius of 31 lies inside the ring. With x = 150 − r·cos a and y = 129.375 − r·sin a,
		// an angle of 0 lands at 9 o'clock and 90 at 12 o'clock, matching the clockwise layout
		// above.
		float x = (float) (150 - 31 * Math.cos(a)), y = (float) (129.375 - 31 * Math.sin(a));
		touch(bar, MotionEvent.ACTION_DOWN, x, y);
		touch(bar, MotionEvent.ACTION_UP, x, y);
		assertEquals("1", picked[0]);

		bar.setState(1);
		// Drops what the first tap reported, so only the held press is checked below.
		events.clear();
		touch(bar, MotionEvent.ACTION_DOWN, 150, 129.375f - 31); // "3" at 12 o'clock, held
		idle(100);
		touch(bar, MotionEvent.ACTION_UP, 150, 129.375f - 31);
		// The held press reports count 0 first, which the listener answers with setState(0), and
		// then -1 on release.
		assertEquals("[0, -1]", events.toString());
	}

	@Test
	public void dashboardTakesAFlingInItsLowerBandAsSpeedAndKeepsBothSpeedsUnderItsMaximum() {
		// Measured and laid out by hand at 300 by 300 and never attached, so onTouchEvent is
		// called directly rather than dispatched.
		Dashboard2 dash = new Dashboard2(activity);
		dash.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		dash.layout(0, 0, 300, 300);
		dash.setOnControlListener(new Dashboard2.OnControlListener() {
			public void onInclineChanged(int incline) {
			}

			public void onSpeedChanged(int value) {
				events.add(value);
			}
		});
		long t = SystemClock.uptimeMillis();
		// An upward fling from y 280 to 190 in 20 ms, near the bottom of the 300-pixel view, must
		// give exactly one positive speed.
		dash.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 280, 0));
		dash.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 240, 0));
		dash.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 190, 0));
		assertEquals(1, events.size());
		assertTrue(events.get(0) > 0);

		dash.setCurrentSpeed2(20);
		// Lowering the maximum below the current second speed pulls that speed down to the new
		// maximum: 20 becomes 10.
		dash.setMaxSpeed(10);
		assertEquals(10f, dash.getCurrentSpeed2(), 0);
	}

	/** The target editor's arc, below the top of its screen, with a start angle of 45 degrees. */
	@Test
	public void arcSeekBarThumbIsDraggedWhereItIsDrawn() {
		MyArcSeekBar bar = new MyArcSeekBar(activity);
		assertEquals("Mi", bar.getSuffix()); // imperial by default: the value is in miles
		bar.setImperialUnits(false);
		assertEquals("Km", bar.getSuffix());
		bar.setStartAngle(45);
		// Its height wraps its content, and the 200-pixel top margin places it below the top of
		// root.
		show(bar, 300, FrameLayout.LayoutParams.WRAP_CONTENT, 200);
		bar.setProgress(50);
		// A second of looper time lets whatever setProgress posted finish before the drag.
		idle(1000);
		// the arc's top (topOffset + thumbOffset below the bar's top), where 50% of 45..135 degrees lies
		float top = 200 + bar.dpToPx(80);
		// The touches go to root, so their coordinates are root's. Dragging 100 pixels to the
		// right along the arc's top, from the centre line, must raise the progress past 50.
		touch(root, MotionEvent.ACTION_DOWN, 150, top);
		touch(root, MotionEvent.ACTION_MOVE, 250, top);
		touch(root, MotionEvent.ACTION_UP, 250, top);
		assertTrue(bar.getCurrentProgress() > 50); // the distance the screen saves
	}

	@Test
	public void repeatButtonReportsEachRepeatAndTheRelease() {
		RepeatImageButton button = show(new RepeatImageButton(activity), 100, 100, 0);
		button.setOnRepeatListener(new RepeatImageButton.OnRepeatListener() {
			public void onRepeat(View view, long duration, int count) {
				events.add(count);
			}
		});
		touch(button, MotionEvent.ACTION_DOWN, 50, 50);
		// Held for 1200 ms of looper time: the press reports count 0, one repeat reports 1 and the
		// release reports -1.
		idle(1200);
		touch(button, MotionEvent.ACTION_UP, 50, 50);
		assertEquals("[0, 1, -1]", events.toString());
	}

	@Test
	public void dialogsKeepTheirOwnButtonNumbersRiseAndFadedTextShows() {
		// Two dialogs built with the same builder options must each find their own ok button, not
		// share one.
		MessageDialog first = builder("first").create(), second = builder("second").create();
		assertSame(first.findViewById(R.id.ok), first.getOkButton());
		assertSame(second.findViewById(R.id.ok), second.getOkButton());

		RiseNumberTextView number = new RiseNumberTextView(activity);
		number.withFloatValue(3.5f).start();
		// Two seconds let the rise end; the final text shows the value with two decimals.
		idle(2000);
		assertEquals("3.50", number.getText().toString());

		AlphaForegroundColorSpan span = new AlphaForegroundColorSpan() {};
		span.setAlpha(1f); // the title bar's text, faded in
		TextPaint paint = new TextPaint();
		span.updateDrawState(paint);
		// At full alpha the paint's colour has an alpha of 255.
		assertEquals(255, Color.alpha(paint.getColor()));
	}

	/**
	 * Shared builder options; only the message differs between the dialogs.
	 */
	private MessageDialog.MessageDialogBuilder builder(String message) {
		return new MessageDialog.MessageDialogBuilder(activity).setLayoutId(R.layout.custom_round_dialog)
				.setThemeId(R.style.DialogStyle).setMessage(message).setButtonText(R.string.Ok);
	}

	/** The system message list, with the listeners UserSystemMsgActivity sets. */
	@Test
	public void messageListLoadsMoreScrollsAndRefreshesUntilStopped() {
		final ZListView list = show(new ZListView(activity), FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, 0);
		final List<Integer> states = new ArrayList<>();
		// Thirty identical rows give the list something to scroll.
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(30, "message")));
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				states.add(state);
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		// Refresh records 1 and load-more records 2, so events shows the order of the two calls.
		list.setXListViewListener(new ZListView.XListViewListener() {
			public void onRefresh() {
				events.add(1);
			}

			public void onLoadMore() {
				events.add(2);
			}
		});
		// Enables the footer, which the click below expects to be the last child once the list is
		// at its end.
		list.setPullLoadEnable(true);
		idle(100);
		// An upward drag from y 300 to 100 must put the list into touch scrolling.
		drag(list, 300, 100);
		assertTrue(states.contains(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
		// Scrolling to the last position and letting the list lay out makes the footer the last
		// visible child.
		list.setSelection(list.getCount() - 1);
		idle(100);
		list.getChildAt(list.getChildCount() - 1).performClick(); // the footer at the end: load more
		assertEquals("[2]", events.toString());
		list.setSelection(0);
		idle(100);

		// pulled down past the header and let go: one refresh, which lasts until stopRefresh
		drag(list, 50, 400);
		// Draws the whole tree every 16 ms of looper time for 2 seconds, so whatever advances only
		// as the list is drawn can finish between the two pulls.
		frames(2000);
		// Pulled a second time while the first refresh is still running.
		drag(list, 50, 400);
		assertEquals("[2, 1]", events.toString());
	}

	/**
	 * Presses at x 100, moves in ten equal steps and lifts at the end. From 50 to 400 the moves
	 * land at 85, 120, … 400.
	 */
	private void drag(View list, float from, float to) {
		touch(list, MotionEvent.ACTION_DOWN, 100, from);
		for (int i = 1; i <= 10; i++) {
			touch(list, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10);
		}
		touch(list, MotionEvent.ACTION_UP, 100, to);
	}

	private void frames(long millis) {
		// Root must already be laid out with a nonzero size, since Bitmap.createBitmap rejects a
		// zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			root.draw(canvas);
		}
	}
}
