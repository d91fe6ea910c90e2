/*
 * Drives the user side drawer: a header with avatar, name, total distance and world rank, plus
 * entries for rank, running target, history, messages, settings and exit. The host must implement
 * NavigationDrawerCallbacks (checked in onAttach) and be an AppCompatActivity. It must also call
 * setUp with its DrawerLayout before configuration changes or menu selections reach this fragment.
 * Each onResume refreshes the header from the application's UserSession, loading the avatar
 * through ImageLoader and requesting the rank from ApiClient, whose answer lands in RankCallback.
 * Entry clicks close the drawer and navigate 200 ms later, sending logged-out users to login for
 * entries that need an account.
 */
package com.ralvomex.zhipao.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import app.log.DebugLog;
import app.net.HttpTransport;
import app.network.ActivityHelper;
import app.network.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.model.UserRank;
import com.ralvomex.zhipao.core.model.UserSportData;
import com.ralvomex.zhipao.core.user.LoginActivity;
import com.ralvomex.zhipao.core.user.ModifyUserInfoActivity;
import com.ralvomex.zhipao.core.user.UserHistoryActivity;
import com.ralvomex.zhipao.core.user.UserMovingTargetActivity;
import com.ralvomex.zhipao.core.user.UserSettingActivity;
import com.ralvomex.zhipao.core.user.UserSystemMsgActivity;
import com.ralvomex.zhipao.core.user.UserWorldRankActivity;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.RoundImageView;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Handles the rank request sent from loadUserInfo. Only onSuccess acts, and only reCode "0"
	 * writes the rank into the header; null data or any other code leaves the text as it is.
	 */
	public class RankCallback extends HttpTransport.ResponseCallback<UserRank> {

		@Override
		public void onStart() {
		}

		@Override
		public void onError(Throwable e) {
		}

		@Override
		public void onSuccess(UserRank data) {
			if (data == null)
				return;
			String reCode = data.getReCode();
			if (reCode == null)
				return;
			if (reCode.equals("0")) {
				rankValueText.setText("" + data.getUserRank().getRank());
			} else if (reCode.equals("1")) {
			}
		}

		@Override
		public void onParsed(UserRank data) {
		}
	}

	/**
	 * One instance serves all entries and dispatches on the clicked view's id.
	 */
	public class DrawerItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final int id = v.getId();

			// drawerLayout is null until setUp runs; closing first lets the drawer start sliding
			// away before navigation.
			if (drawerLayout != null) {
				drawerLayout.closeDrawer(drawerView);
			}

			// The Handler is created on the click's thread, the main thread, so the delayed
			// navigation runs there too.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Entries that need an account return after opening their screen; when logged
					// out they break out of the switch and fall through to requireLogin. Settings
					// and exit need no login, and unknown ids do nothing.
					switch (id) {
					case R.id.rank:
						if (getApp().getUserSession().isLoggedIn()) {
							openActivity(UserWorldRankActivity.class);
							return;
						}
						break;
					case R.id.runningTarget:
						if (getApp().getUserSession().isLoggedIn()) {
							openActivity(UserMovingTargetActivity.class);
							return;
						}
						break;
					case R.id.history:
						if (getApp().getUserSession().isLoggedIn()) {
							openActivity(UserHistoryActivity.class);
							return;
						}
						break;
					case R.id.message:
						if (getApp().getUserSession().isLoggedIn()) {
							openActivity(UserSystemMsgActivity.class);
							return;
						}
						break;
					case R.id.moreSetting:
						openActivity(UserSettingActivity.class);
						return;
					// Finishes only the host activity.
					case R.id.exit:
						getActivity().finish();
						return;

					// Avatar, name box and header container all share the profile editor branch.
					case R.id.headImg:
					case R.id.UserNameBox:
					case R.id.top:
						if (getApp().getUserSession().isLoggedIn()) {
							openActivity(ModifyUserInfoActivity.class);
							return;
						}
						break;
					default:
						return;
					}

					requireLogin();
				}
			}, 200);

		}
	}

	/**
	 * Starts the given activity from the host with a plain explicit intent and no extras.
	 */
	private void openActivity(Class<?> clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		startActivity(intent);
	}

	private void applyGender(String gender) {

	}

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks callbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle drawerToggle;

	private DrawerLayout drawerLayout;
	private View drawerView;
	/**
	 * Saved in onSaveInstanceState and restored in onCreate, so it survives recreation.
	 */
	private int selectedPosition = 0;
	private boolean userLearnedDrawer;
	View rootView = null;

	private TextView totalValueText;
	private TextView rankValueText;
	private TextView userNameText;
	/**
	 * Drawer entry views, wired to the shared click listener in bindViews.
	 */
	View rankView, runningTargetView, historyView, messageView, moreSettingView,
			exitView;

	RoundImageView headImgView;
	/**
	 * Measured root size, refreshed on every pre-draw pass.
	 */
	int rootHeight, rootWidth;
	private View topView;

	/**
	 * Records the position, closes the drawer if setUp has run, and tells the host; callbacks is
	 * null only after onDetach.
	 */
	private void selectItem(int position) {
		selectedPosition = position;
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// A host that does not implement the callbacks fails here with a clear message.
		super.onAttach(activity);
		try {
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setup(getActivity());
		PreferenceManager.getDefaultSharedPreferences(getActivity());
		userLearnedDrawer = true;

		// On recreation the saved position replaces the default 0; selectItem then reports it to
		// the host, which onAttach has already stored as callbacks.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
		}

		selectItem(selectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (DebugLog.isDebug()) {
			DebugLog.log(getTag(), "onCreateView");
		}

		rootView = inflater.inflate(R.layout.user_left_info_page, container,
				false);
		topView = rootView.findViewById(R.id.top);
		// Returns true so drawing is never cancelled.
		rootView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						rootHeight = rootView.getMeasuredHeight();
						rootWidth = rootView.getMeasuredWidth();
						return true;
					}
				});
		// Needs rootView and topView, both set just above.
		bindViews();
		return rootView;
	}

	/**
	 * Looks up the header and entry views and attaches one DrawerItemClickListener; each view
	 * given a listener must exist in the layout, or setOnClickListener throws.
	 */
	private void bindViews() {
		if (rootView == null) {
			return;
		}

		rankView = rootView.findViewById(R.id.rank);
		runningTargetView = rootView.findViewById(R.id.runningTarget);
		historyView = rootView.findViewById(R.id.history);
		messageView = rootView.findViewById(R.id.message);
		moreSettingView = rootView.findViewById(R.id.moreSetting);
		headImgView = (RoundImageView) rootView.findViewById(R.id.headImg);
		totalValueText = (TextView) rootView.findViewById(R.id.userTotalValue);
		userNameText = (TextView) rootView.findViewById(R.id.userName);
		rootView.findViewById(R.id.UserNameBox);
		rankValueText = (TextView) rootView.findViewById(R.id.userRankValue);
		exitView = rootView.findViewById(R.id.exit);
		View.OnClickListener listener = new DrawerItemClickListener();
		rankView.setOnClickListener(listener);
		runningTargetView.setOnClickListener(listener);
		historyView.setOnClickListener(listener);
		messageView.setOnClickListener(listener);
		moreSettingView.setOnClickListener(listener);
		exitView.setOnClickListener(listener);
		topView.setOnClickListener(listener);
	}

	/**
	 * URL of the avatar last handed to ImageLoader, used to skip reloading the same image; cleared
	 * on load failure, cancellation or logout so the next resume tries again.
	 */
	String loadedHeadImg = null;

	/**
	 * Called by the host after its layout is set: stores the drawer view and layout, enables the
	 * action bar home button, and installs the toggle that reacts to the drawer opening and
	 * closing.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		// Sets a transparent shadow for the drawer on the end edge.
		this.drawerLayout.setDrawerShadow(R.drawable.transparent_bg,
				Gravity.END);

		android.support.v7.app.ActionBar actionBar = getActionBarCompat();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		drawerToggle = new ActionBarDrawerToggle(getActivity(),
		/* host Activity */
		NavigationDrawerFragment.this.drawerLayout,
		/* DrawerLayout object */
		R.string.navigation_drawer_open,
		/* "open drawer" description for accessibility */
		R.string.navigation_drawer_close
		/* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// The header takes focus when the drawer opens; the isAdded check below guards the
				// code that needs the activity.
				topView.requestFocus();
				if (!isAdded()) {
					return;
				}

				// Persists navigation_drawer_learned, only while userLearnedDrawer is still false.
				if (!userLearnedDrawer) {
					// Remember that the user has opened the drawer.
					userLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean("navigation_drawer_learned", true)
							.commit();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (!isAdded()) {
					return;
				}

				// Rebuilds the options menu now that the drawer is closed.
				getActivity().supportInvalidateOptionsMenu();
			}
		};

		// Sync the toggle indicator once the layout has been processed.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout, letting the indicator match the drawer's actual
				// open or closed state.
				drawerToggle.syncState();
			}
		});
		// Registering the toggle routes the drawer's slide, open and close events to it.
		this.drawerLayout.addDrawerListener(drawerToggle);
	}

	private android.support.v7.app.ActionBar getActionBarCompat() {
		return ((android.support.v7.app.AppCompatActivity) getActivity())
				.getSupportActionBar();
	}

	/**
	 * Returns false before setUp, since drawerLayout is still null.
	 */
	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets the fragment take part in the options menu, including the home button handled by
		// the toggle.
		setHasOptionsMenu(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Relies on setUp having created drawerToggle.
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (drawerLayout != null) {
			isDrawerOpen();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle sees the item first, so the home button opens or closes the drawer before any
		// other handling.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId() == R.id.action_example) {
			Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Valid only while attached, since getActivity is null otherwise.
	 */
	private MyApplication getApp() {
		return (MyApplication) getActivity().getApplication();
	}

	/**
	 * Fills the header for a logged-in user from the session's current user: avatar, name and
	 * total distance, then sends a rank request.
	 */
	private void loadUserInfo() {
		String headImg = ((MyApplication) getActivity().getApplication())
				.getUserSession().getCurrentUser().getHeadImg();

		if (headImg != null && headImg.length() > 0) {
			// A URL equal to loadedHeadImg is not loaded again, so a repeat resume keeps the image
			// already shown.
			if (!headImg.equals(loadedHeadImg)) {

				if(DebugLog.isDebug()){
					loadedHeadImg = headImg;
				}

				final String gender = ((MyApplication) getActivity()
						.getApplication()).getUserSession().getCurrentUser()
						.getGender();

				applyGender(gender);

				try {
					ImageLoader.getInstance().displayImage(headImg, headImgView,
							new ImageLoadingListener() {

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									loadedHeadImg = null;
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									// Clearing the marker lets the next resume try again. The
									// fallback drawable follows the gender, "f" for female and "m"
									// for male; any other value leaves the current image.
									loadedHeadImg = null;
									if (gender.equals("f")) {
										headImgView
												.setImageResource(R.drawable.head_female1);
									} else if (gender.equals("m")) {
										headImgView
												.setImageResource(R.drawable.head_male1);
									}
								}

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap bitmap) {

								}
							});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		String userName = ((MyApplication) getActivity().getApplication())
				.getUserSession().getCurrentUser().getUserName();
		// A null or empty name leaves the previous text in place.
		if (userName != null && userName.length() > 0) {

			userNameText.setText(userName);
		}

		{

			UserSportData usd = ((MyApplication) getActivity().getApplication())
					.getUserSession().getCurrentUser().getSportData();
			if (usd != null) {
				// Total run distance is read as kilometres and converted to miles in imperial
				// mode, then shown with two decimals and the unit label; for example, 5.2 in
				// metric gives "5.20km". The format follows the default locale.
				double totalValue = usd.getTotalRun();
				if (getApp().isImperialUnit()) {
					totalValue = UnitFormat.kmToMile(totalValue);
				}
				String valueStr = String.format("%.2f", totalValue);
				String unit = getApp().getDistanceUnit();
				totalValueText.setText(valueStr + unit);
			}
		}

		{
			int id = getApp().getUserSession().getCurrentUser().getUserId();

			// Sends the user id as a string; the answer updates the rank text through
			// RankCallback.
			ApiClient.getInstance().getUserRank("" + id, new RankCallback());

		}
	}

	/**
	 * Resets the header to logged-out defaults: male avatar, the not-logged-in label, zero
	 * distance in the current unit and an empty rank.
	 */
	private void showLoggedOutState() {
		headImgView.setImageResource(R.drawable.head_male1);
		userNameText.setText(R.string.notLogin);
		totalValueText.setText("0.00" + getApp().getDistanceUnit());
		rankValueText.setText("");
		applyGender(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, so returning from login or profile editing shows the new state.
		if (((MyApplication) getActivity().getApplication()).getUserSession()
				.isLoggedIn()) {
			loadUserInfo();
		} else {
			showLoggedOutState();
			// Clearing it makes the avatar load again after the next login.
			loadedHeadImg = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Shows a toast asking the user to log in, then opens the login screen.
	 */
	private void requireLogin() {
		ToastUtil.showToast(getActivity(), R.string.user_login_please);
		openActivity(LoginActivity.class);
	}
}
