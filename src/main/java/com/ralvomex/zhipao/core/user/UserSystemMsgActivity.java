/*
 * Shows the user's system messages in a pull-to-refresh swipe list that merges rows cached by
 * SystemMsgDao with rows fetched through ApiClient.getMsg. initViews creates the shared messages
 * list, adapter and listView, then fetches if the network is available and otherwise shows the
 * cache. MessageCallback rebuilds the list on success, with cached rows first and then new fetched
 * rows, writes the new rows to the cache, and falls back to the cache on error. Tapping a row
 * marks it read in memory and in the cache before opening its content. A swipe-delete removes the
 * row from the cache and reloads the whole list from it.
 */
package com.ralvomex.zhipao.core.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.HttpTransport;
import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.adapter.SystemMsgAdapter;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.SystemMsgDao;
import com.ralvomex.zhipao.core.model.SystemMsg;
import com.ralvomex.zhipao.core.model.SystemMsgJson;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.NetworkUtils;
import com.socks.zlistview.widget.ZListView;

import java.util.ArrayList;
import java.util.List;

public class UserSystemMsgActivity extends BaseBleActivity  {
	
	/**
	 * Drives the loading dialog as well as the data: onStart shows it, and success, error and stop
	 * each dismiss it after a delay. Cancelling the dialog finishes the activity.
	 */
	public class MessageCallback extends HttpTransport.ResponseCallback<SystemMsgJson> {
		@Override
		public void onError(Throwable error) {
			// On failure, the cached messages are shown instead of those listed.
			NetworkErrorHandler.showNetworkError(UserSystemMsgActivity.this, error);
			// Cleared first because loadCachedMessages only appends, so without this the cached
			// rows would appear twice.
			messages.clear();
			listView.stopRefresh();
			delayedDismissLoading();
			loadCachedMessages();
		}

		@Override
		public void onParsed(SystemMsgJson result) {

		}

		@Override
		public void onStart() {
			showLoading(R.string.holdOn, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
		}

		@Override
		public void onSuccess(SystemMsgJson result) {
			if (result != null) {
				// Only reCode "0" with a non-null list changes the rows; any other code or a null
				// result just stops the refresh and dismisses the dialog.
				String reCode = result.getReCode();
				if (reCode.equals("0")) {
					if (result.getMessageList() != null) {
						// 已经获取了最新邮件列表
						messages.clear();
						selectedIndex = -1;
						// Cached rows are appended first and the fetched ones after them. Fetched
						// rows already cached (same id) are dropped; the new ones are written to the
						// cache afterwards.
						loadCachedMessages();
						// Removal goes through the iterator, because removing from the list inside
						// a for-each loop would throw ConcurrentModificationException; fetched
						// rows with a null id are never dropped. Example: cached ids {1, 2} and
						// fetched ids {2, 3} give the rows [1, 2, 3].
						for (java.util.Iterator<SystemMsg> it = result.getMessageList().iterator(); it.hasNext();) {
							SystemMsg fetched = it.next();
							for (SystemMsg cached : messages) {
								if (fetched.getId() != null && fetched.getId().equals(cached.getId())) {
									it.remove();
									break;
								}
							}
						}
						messages.addAll(result.getMessageList());
						adapter.notifyDataSetInvalidated();
						SystemMsgDao msgDao = new SystemMsgDao(UserSystemMsgActivity.this);
						for (int i = 0; i < result.getMessageList().size(); i++) {
							msgDao.insertMsg(result.getMessageList().get(i));
						}
						msgDao.release();
					}
				} else if (reCode.equals("1")) {

				}
			}
			listView.stopRefresh();
			delayedDismissLoading();
		}
		
		@Override
		public void stop() {
			super.stop();
			delayedDismissLoading();
		}
	}
	
	/**
	 * Created while the activity is constructed, so its messages and the delayed stopLoadMore
	 * runnable run on that thread; what codes 10 and 11 both just refresh the adapter if it
	 * exists.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				break;
				case 11:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				break;
			}
		}
	};

	private ZListView listView;
	private SystemMsgAdapter adapter;
	private List<SystemMsg> messages;
	private int selectedIndex;
	private String userId;

	/**
	 * Appends every cached row to messages without clearing it first, so each caller clears the
	 * list beforehand when it needs a fresh one.
	 */
	private void loadCachedMessages() {
		SystemMsgDao msgDao = new SystemMsgDao(this);
		if (msgDao.findAll() != null) {
			List<SystemMsg> result = msgDao.findAll();
			for (int i = 0; i < result.size(); i++) {
				messages.add(result.get(i));
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 标注邮件已读
	private void markAsRead(int position) {
		SystemMsg systemMsg = messages.get(position);
		systemMsg.setIsRead("11");
		SystemMsgDao msgDao = new SystemMsgDao(this);
		msgDao.updateMsg(systemMsg);
		msgDao.release();
	}

	/**
	 * A position past the end deletes nothing and only refreshes the list. Otherwise the list is
	 * rebuilt from the entire cache after the delete, so it then holds only rows that are cached.
	 */
	private void deleteMessage(int position) {
		if (messages.size() > position) {
			SystemMsg systemMsg = messages.get(position);
			SystemMsgDao msgDao = new SystemMsgDao(this);
			msgDao.deleteMsg(systemMsg);
			messages.clear();
			if (msgDao.findAll() != null) {
				List<SystemMsg> result = msgDao.findAll();
				messages.addAll(result);
			}
			msgDao.release();
		}
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	public void initViews() {
		super.initViews();

		View headView = getTitleBar().getCustomView();
		View returnView = headView.findViewById(R.id.left_box);
		returnView.setVisibility(View.VISIBLE);
		TextView returnText = (TextView) returnView.findViewById(R.id.left_text);
		returnText.setVisibility(View.VISIBLE);
		returnText.setText(getResources().getString(R.string.Return));
		getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getTitleBar().setDisplayShowTitleEnabled(false);
		getTitleBar().setDisplayShowHomeEnabled(false);
		getTitleBar().setDisplayHomeAsUpEnabled(false);
		getTitleBar().setDisplayUseLogoEnabled(false);
		getTitleBar().setDisplayShowCustomEnabled(true);

		listView = (ZListView) this.findViewById(R.id.swipeList);
		messages = new ArrayList<SystemMsg>();
		// The adapter shares the messages list itself, so changes to messages appear once it is
		// notified; a swipe-delete reports the row position to deleteMessage.
		adapter = new SystemMsgAdapter(this, messages, new com.socks.zlistview.listener.OnPositionChangeListener() {
			@Override
			public void onPositionChanged(int position) {
				deleteMessage(position);
			}
		});

		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Swiping is enabled only while a finger drags the list; flinging and idle both
				// disable it.
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					adapter.setSwipeEnabled(true);
					adapter.notifyDataSetInvalidated();
					break;
				default:
					adapter.setSwipeEnabled(false);
					break;
			}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			        int totalItemCount) {
				// The footer is shown only when there are more items than fit on screen.
				if (totalItemCount > visibleItemCount) {
					listView.showFooter();
				} else {
					listView.hideFooter();
				}
			}
		});
		
		listView.setXListViewListener(new ZListView.XListViewListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				// A pull-down runs the same fetch as the first load, with a new callback each
				// time.
				ApiClient.getInstance().getMsg(userId, new MessageCallback());
			}

			// 上拉加载更多
			@Override
			public void onLoadMore() {
				// Nothing is fetched here; listView.stopLoadMore() is simply called after 1000 ms.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.stopLoadMore();
					}
				}, 1000);
			}
		});
		listView.setPullLoadEnable(true);
		

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one higher than indexes into messages: tapping position 1
				// reads messages[0].
				messages.get(position - 1).setIsRead("11");
				adapter.notifyDataSetChanged();
				markAsRead(position - 1);

				Intent it = new Intent(UserSystemMsgActivity.this, userSystemMsgContenActivity.class);
				it.putExtra("content", messages.get(position - 1).getContent());
				startActivity(it);
			}
		});
		
		// The id is turned into a string by concatenation, as getMsg takes it.
		userId = ((MyApplication)getApplication()).getUserSession().getCurrentUser().getUserId() + "";
		
		// The empty-state text is added to the list's parent, so that parent must be a
		// RelativeLayout; the list shows the text whenever the adapter is empty.
		TextView textViewEmpty = new TextView(this);
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textViewEmpty.setLayoutParams(mLayoutParams);
		textViewEmpty.setText(R.string.NotSystemMessage);
		textViewEmpty.setTextColor(Color.WHITE);
		textViewEmpty.setGravity(Gravity.CENTER);
		textViewEmpty.setVisibility(View.GONE);
		RelativeLayout rl= (RelativeLayout) listView.getParent();
		rl.addView(textViewEmpty);
		listView.setEmptyView(textViewEmpty);

		// With no network, only cached rows are shown, and MessageCallback is not involved.
		if (NetworkUtils.isNetworkAvailable(this)) {
			ApiClient.getInstance().getMsg(userId, new MessageCallback());
		} else {
			loadCachedMessages();
		}
	}

	public void initListeners() {
	}

	@Override
	public void initData() {
		super.initData();
		setContentView(R.layout.user_systemmsg_page);
	}

	public void initData2() {

	}

	public void initEvents() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
	}

	public void onNetworkError() {

	}

	public void onLoadSuccess() {

	}

	public void onRetry() {

	}

	public void onEmpty() {

	}

	public void onDestroyView() {

	}
}
