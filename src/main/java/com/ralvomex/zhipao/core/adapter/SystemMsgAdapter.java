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
import com.socks.zlistview.widget.ZSwipeItem;

import java.util.List;

public class SystemMsgAdapter extends com.socks.zlistview.a.a_2 {
	private Activity activity;
	boolean swipeEnabled = false;
	private com.socks.zlistview.c.b_2 listener;
	private List<SystemMsg> messages;
	public SystemMsgAdapter(Activity activity,List<SystemMsg> messages, com.socks.zlistview.c.b_2 listener) {
		this.activity = activity;
		this.listener = listener;
		this.messages = messages;
	}

	@Override
	public View a(final int position,ViewGroup parent) {
		// Passing the parent without attaching gives the row the parent's layout params.
		return activity.getLayoutInflater().inflate(R.layout.item_listview, parent, false);
	}

	@Override
	public void a(final int position, View convertView) {

		ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
		final View content1 = convertView.findViewById(R.id.contentBox);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		// A position beyond the list leaves the old texts in place, but the swipe setup below
		// still runs.
		if(messages.size() > position){
			if(position == 0){
				tv.setText("\n"+messages.get(position).getContent());
			}
			tv.setText(messages.get(position).getContent());
			time.setText(messages.get(position).getTime());
	        // Messages whose read flag is "11" are drawn at 0.3 alpha and all others fully opaque;
	        // a null flag would throw.
	        float f = messages.get(position).getIsRead().equals("11")?(float)0.3:1;
			ViewHelper.setAlpha(content1, f);
		}
		swipeItem.setShowMode(com.socks.zlistview.b.c_2.PullOut);    // 设置模式
		swipeItem.setDragEdge(com.socks.zlistview.b.a_2.Right); // 设置拖动方法

		if(swipeEnabled)
			swipeItem.a();
		swipeItem.a(new com.socks.zlistview.c.c_2() {
			@Override
			public void a(ZSwipeItem v) {
				v.a(true, true);
			}

			@Override
			public void a(ZSwipeItem swipeView, float xvel, float yvel) {
				Log.d("ListViewAdapter", "手势释放");
			}

			@Override
			public void a(ZSwipeItem swipeView, final int left, final int top) {
				Log.d("ListViewAdapter", "位置更新");

            }

			@Override
			public void b(ZSwipeItem v) {
			}

			@Override
			public void c(ZSwipeItem v) {
			}

			@Override
			public void d(ZSwipeItem v) {
				Log.d("ListViewAdapter", "打开:" + position);
				// Each time the item opens, it plays a Tada animation on its trash view.
				c.b.a.a.c_2.a_2 animator = c.b.a.a.c_2.a(c.b.a.a.b_2.Tada);
				animator.b(500L);
				animator.a(100L);
				animator.a(v.findViewById(R.id.trash));
			}
		});

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeItem.a();

				// The Handler is bound to the looper of the click thread. The listener receives
				// the position 250 ms after swipeItem.a() is called.
				new Handler()
						.postDelayed(new Runnable() {
							@Override
							public void run() {
								listener.a(position);
							}


						}, 250   );
			}
		});
	}
	public void setSwipeEnabled(boolean state) {
		this.swipeEnabled = state;
	}
	@Override
	public int b(int position) {
		return R.id.swipe_item;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int i) {
		// This returns the position itself rather than the message.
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
