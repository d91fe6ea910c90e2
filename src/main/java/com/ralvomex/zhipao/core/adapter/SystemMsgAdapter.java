/*
 * Lists system messages in swipeable rows. generateView inflates the row layout, and fillValues
 * binds a message's content and time, dims read messages, makes the row pull out from its right
 * edge and wires its listeners. Tapping a row's content area closes the swipe and, 250 ms later,
 * passes the row position to the OnPositionChangeListener given to the constructor. After
 * setSwipeEnabled(true), each row bound from then on is closed as it is bound.
 */
package com.ralvomex.zhipao.core.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.model.SystemMsg;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.socks.zlistview.adapter.BaseSwipeAdapter;
import com.socks.zlistview.enums.SwipeDirection;
import com.socks.zlistview.enums.SwipeMode;
import com.socks.zlistview.listener.OnPositionChangeListener;
import com.socks.zlistview.listener.SimpleSwipeListener;
import com.socks.zlistview.widget.ZSwipeItem;

import java.util.List;

public class SystemMsgAdapter extends BaseSwipeAdapter {
	private Activity activity;
	/**
	 * When true, fillValues closes each row it binds, so a reused row that was open is shown
	 * closed.
	 */
	boolean swipeEnabled = false;
	private OnPositionChangeListener listener;
	private List<SystemMsg> messages;
	public SystemMsgAdapter(Activity activity,List<SystemMsg> messages, OnPositionChangeListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.messages = messages;
	}

	@Override
	public View generateView(final int position,ViewGroup parent) {
		// Inflated against the parent without attaching, so the row keeps the layout parameters
		// from its XML.
		return activity.getLayoutInflater().inflate(R.layout.item_listview, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {

		ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
		final View contentBox = convertView.findViewById(R.id.contentBox);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		// A position past the end of the list keeps its old text and alpha, but the swipe setup
		// below still runs.
		if(messages.size() > position){
			if(position == 0){
				tv.setText("\n"+messages.get(position).getContent());
			}
			tv.setText(messages.get(position).getContent());
			time.setText(messages.get(position).getTime());
	        // A read flag equal to "11" dims the content to 30% opacity; any other value shows it
	        // fully, and a null flag throws.
	        float alpha = messages.get(position).getIsRead().equals("11")?0.3f:1;
			ViewHelper.setAlpha(contentBox, alpha);
		}
		swipeItem.setShowMode(SwipeMode.PullOut);    // 设置模式
		swipeItem.setDragEdge(SwipeDirection.Right); // 设置拖动方法

		if(swipeEnabled)
			swipeItem.close();
		// When an item opens, a 500 ms Tada animation plays on its trash view after a 100 ms
		// delay.
		swipeItem.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onItemClick(ZSwipeItem v) {
				v.close(true, true);
			}

			@Override
			public void onItemSwiping(ZSwipeItem swipeView, float xvel, float yvel) {
				Log.d("ListViewAdapter", "手势释放");
			}

			@Override
			public void onItemSettling(ZSwipeItem swipeView, final int left, final int top) {
				Log.d("ListViewAdapter", "位置更新");

            }

			@Override
			public void onItemClosed(ZSwipeItem v) {
			}

			@Override
			public void onItemHeld(ZSwipeItem v) {
			}

			@Override
			public void onItemOpened(ZSwipeItem v) {
				Log.d("ListViewAdapter", "打开:" + position);
				YoYo.AnimationComposer animator = YoYo.with(Techniques.Tada);
				animator.duration(500L);
				animator.delay(100L);
				animator.playOn(v.findViewById(R.id.trash));
			}
		});

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeItem.close();

				// The Handler is bound to the looper of the click thread. The listener receives
				// the position 250 ms after swipeItem.close() is called.
				new Handler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								listener.onPositionChanged(position);
							}


						}, 250   );
			}
		});
	}
	public void setSwipeEnabled(boolean state) {
		this.swipeEnabled = state;
	}
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Must name the same swipe item id that fillValues looks up in the row layout.
		return R.id.swipe_item;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the SystemMsg at that position.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
}
