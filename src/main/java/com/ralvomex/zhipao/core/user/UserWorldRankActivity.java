/*
 * Shows the world running ranking: the user's own total and rank at the top, and a paged list of
 * ranked users below, each opening a comment page when tapped. initViews fills the header from the
 * session and asks ApiClient for the user's own rank. The first list page is requested once the
 * pull header reports its layout done. RankInfoCallback appends each page to rankItems, advances
 * offset, and sets loadState and the list footer; onLoadMore reads loadState to decide whether to
 * request the next page. Like changes made elsewhere arrive as a broadcast and are written into
 * rankItems by list position.
 */
package com.ralvomex.zhipao.core.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.HttpTransport;
import app.network.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.talviren.mythinkutils.widget.PullHeader;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseDialogActivity;
import com.ralvomex.zhipao.core.adapter.RankAdapter;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.model.RankInfo;
import com.ralvomex.zhipao.core.model.RankInfoItem;
import com.ralvomex.zhipao.core.model.UserRank;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.LoaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * description: Current World Ranking Page
 */
public class UserWorldRankActivity extends BaseDialogActivity {

    private LoaderListView rankListView;
    private RankAdapter rankAdapter;
    private ImageView headImage;
    private TextView nameText;
    private TextView totalText;
    private TextView userRankText;
    private TextView distanceUniteText;
    /**
     * Logged-in user's id, sent with both API requests and handed to the adapter.
     */
    private int userId;
    private int praiseCount;// Like count of the current user
    /**
     * Like state of the user's own entry, filled by UserRankCallback and passed on by selfComment.
     */
    private String isPraise;

    SwingLeftInAnimationAdapter animationAdapter;
    /**
     * Grows page by page. The adapter is built on this list, and handler message 10 notifies it
     * after each append.
     */
    private List<RankInfoItem> rankItems = new ArrayList<>();
    private int pageSize = 20;
    /**
     * Count of items fetched so far, and the start index of the next request; for example, after
     * pages of 20 and 7 it is 27.
     */
    private int offset = 0;
    // Paging state of the list; takes one of the four values below
    private String loadState = null;
    private String noMoreState = "nomor";
    private String retryState = "retry";
    /**
     * End state: onLoadMore returns without requesting anything.
     */
    private String noneState = "none";
    private String loadingState = "loading";
    // Broadcast action sent when the like state of a ranked user changes
    public String changePraiseAction = "changePraise";
    /**
     * Updates the like count and like state of a list item after it was changed on the comment page.
     */
    private BroadcastReceiver praiseReceiver = new BroadcastReceiver() {
        // Expects isPraise "1" or "0" and the list position that onItemClick put in the comment
        // page intent. A "1" adds one like and marks the row liked; a "0" removes one and marks it
        // not liked.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(changePraiseAction)) {
                String updateIsPraise = intent.getStringExtra("isPraise");
                int updatePosition = intent.getIntExtra("position", -1);
                String rowIsPraise = "1";
                // Positions past the end or below -1 are ignored. -1, the default when no position
                // extra is present, passes this check but changes no item and only refreshes the
                // adapter.
                if (updatePosition < -1 || updatePosition >= rankItems.size())
                    return;
                if ("1".equals(updateIsPraise)) {//To increase the number of likes
                    if (updatePosition != -1) {
                        rankItems.get(updatePosition).setPraiseCount(rankItems.get(updatePosition).getPraiseCount() + 1);
                        rankItems.get(updatePosition).setIsPraise(rowIsPraise);
                    }
                } else if ("0".equals(updateIsPraise)) {
                    if (updatePosition != -1) {
                        rankItems.get(updatePosition).setPraiseCount(rankItems.get(updatePosition).getPraiseCount() - 1);
                        rowIsPraise = "0";
                        rankItems.get(updatePosition).setIsPraise(rowIsPraise);
                    }
                }
                if (rankAdapter != null)
                    rankAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * delivers there; RankInfoCallback sends message 10 after appending a page.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:// Update ListView
                    // The first page creates the adapter with the unit settings, wraps it in a
                    // swing-in animation adapter bound to the list, and installs the wrapper.
                    // Later pages only notify both adapters.
                    if (rankAdapter != null) {
                        rankAdapter.notifyDataSetChanged();
                        animationAdapter.notifyDataSetChanged();
                    } else {
                        rankAdapter = new RankAdapter(UserWorldRankActivity.this, rankListView, rankItems, userId);
                        rankAdapter.setKm(!getMyApp().isImperialUnit());
                        rankAdapter.setUnit(getMyApp().getDistanceUnit());
                        animationAdapter = new SwingLeftInAnimationAdapter(rankAdapter);
                        animationAdapter.setAbsListView(rankListView);
                        rankListView.setAdapter(animationAdapter);
                    }
                    break;
                // Handled exactly like message 10.
                case 11:
                    if (rankAdapter != null) {
                        rankAdapter.notifyDataSetChanged();
                        animationAdapter.notifyDataSetChanged();
                    } else {
                        rankAdapter = new RankAdapter(UserWorldRankActivity.this, rankListView, rankItems, userId);
                        rankAdapter.setKm(!getMyApp().isImperialUnit());
                        rankAdapter.setUnit(getMyApp().getDistanceUnit());
                        animationAdapter = new SwingLeftInAnimationAdapter(rankAdapter);
                        animationAdapter.setAbsListView(rankListView);
                        rankListView.setAdapter(animationAdapter);
                    }
                    break;
            }

        }
    };

    /**
     * The user's own ranking entry from UserRankCallback; selfComment does nothing while it is
     * null.
     */
    private RankInfoItem selfRankItem = null;

    /**
     * Uses the female options for gender "f" and the male options for "m". A non-empty URL with
     * any other gender requests no image, while an empty or null URL or a null gender falls back
     * to the male options.
     */
    private void loadHeadImage(String headImg) {
        String gender = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getGender();
        if (headImg != null && headImg.length() > 0 && gender != null) {
            if (gender.equals("f"))
                ImageLoader.getInstance().displayImage(headImg, headImage, femaleOptions);
            else if (gender.equals("m"))
                ImageLoader.getInstance().displayImage(headImg, headImage, maleOptions);
        } else
            ImageLoader.getInstance().displayImage(headImg, headImage, maleOptions);
    }

    private void registerPraiseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(changePraiseAction);
        registerReceiver(praiseReceiver, intentFilter);
    }

    public void initViews() {
        rankListView = findViewById(R.id.rankList);
        rankListView.setSelector(R.drawable.leftinfo_selector);
        headImage = findViewById(R.id.headImg);
        nameText = findViewById(R.id.name);
        totalText = findViewById(R.id.total);
        userRankText = findViewById(R.id.userRank);
        distanceUniteText = findViewById(R.id.distance_unite_tv);
        distanceUniteText.setText(getMyApp().getDistanceUnit());
        // finish only schedules the close, so without a session the code below still runs until
        // the second check returns.
        if (((MyApplication) getApplication()).getUserSession().isLoggedIn()) {
            userId = ((MyApplication) this.getApplication()).getUserSession().getCurrentUser().getUserId();
        } else {
            finish();
        }
        rankListView.setAdapter(null);
        rankListView.setVerticalScrollBarEnabled(true);
        if (((MyApplication) getApplication()).getUserSession().isLoggedIn()) {
            String userName = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserName();
            String headImg = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getHeadImg();
            loadHeadImage(headImg);
            nameText.setText(userName);
            // Own-rank request; its response fills the total and rank texts through
            // UserRankCallback.
            ApiClient.getInstance().getUserRank(userId + "", new UserRankCallback());
        } else {
            finish();
            // Never registered on this path, so onDestroy must not unregister it.
            praiseReceiver = null;
            return;
        }
        // Empty view shown while the list has no items; it is added to the list's parent layout
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText(R.string.InformationNotLoaded);
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        // Starts hidden; setEmptyView below lets the list switch it on when it has no items.
        // Adding it requires the list's parent in this layout to be a FrameLayout, because of the
        // cast.
        emptyView.setVisibility(View.GONE);
        ((FrameLayout)rankListView.getParent()).addView(emptyView);
        rankListView.setEmptyView(emptyView);
        setupLoadListener();
        registerPraiseReceiver();
        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int subPosition, long id) {
                // The list has a header view, so shift the index by one
                int position = subPosition - 1;
                // Reads the tapped entry. The position extra is what praiseReceiver later uses to
                // update this row, and praiseCount is sent as a String.
                String targetId = rankAdapter.getItem(position).getUserId() + "";
                String userName = rankAdapter.getItem(position).getUserName();
                int rank = rankAdapter.getItem(position).getRank();
                double total = rankAdapter.getItem(position).getTotalRun();
                String imgPath = rankAdapter.getItem(position).getHeadImg();
                int praiseCount = rankAdapter.getItem(position).getPraiseCount();
                Intent intent = new Intent(UserWorldRankActivity.this, UserCommentActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("userName", userName);
                intent.putExtra("total", total);
                intent.putExtra("imgPath", imgPath);
                intent.putExtra("praiseCount", praiseCount + "");
                intent.putExtra("isPraise", rankAdapter.getItem(position).getIsPraise());
                intent.putExtra("position",position);
                intent.putExtra("gender", rankAdapter.getItem(position).getGender());
                intent.putExtra("rank", rank);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_worldranking_page);
        // The pull header gets its custom layout, back and title colour pairs, and a transparent
        // background and divider before setUp attaches it to the list.
        final PullHeader pullHeader = findViewById(R.id.pullHeader);
        pullHeader.setCustomerView(R.layout.user_worldranking_customer_header);
        pullHeader.setBackIconResource(R.drawable.icon_back);
        pullHeader.setBackColors(Color.WHITE,0xff2bc247);
        pullHeader.setBackText(null);
        pullHeader.setTitleText(getTitle());
        pullHeader.setDividerColor(getResources().getColor(R.color.transparent));
        pullHeader.setTitleColors(Color.WHITE, Color.YELLOW);
        pullHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
        pullHeader.setForegroundResource(R.color.transparent);
        pullHeader.setOnBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); // back
            }
        });
        // rankListView is looked up in initViews, so this must run before setUp receives the list.
        initViews();
        pullHeader.setOnSetupListener(new PullHeader.OnSetupListener() {
            @Override
            public boolean isLayoutHandled() {
                return false;
            }
            @Override
            public void onLayoutDone() {
                // Request the ranking data
                ApiClient.getInstance().getRank(userId + "", offset, pageSize, new RankInfoCallback(true));
                // The page request returns later, so this only refreshes adapters when the
                // animation adapter already exists.
                if (animationAdapter != null) {
                    rankAdapter.notifyDataSetChanged();
                    animationAdapter.notifyDataSetChanged();
                }

                // Gives the back label 10 dp of top and bottom padding, the Return text, and a 15
                // by 15 dp back icon on its left, bounded before setCompoundDrawables.
                pullHeader.getmBackTextView().setPadding(pullHeader.getmBackTextView().getPaddingLeft(), DensityUtils.dp2px(getBaseContext(), 10f), pullHeader.getmBackTextView().getPaddingRight(), DensityUtils.dp2px(getBaseContext(), 10f));
                pullHeader.getmBackTextView().setText(getText(R.string.Return));
                pullHeader.setTitleTextSize(22f);
                pullHeader.getmBackTextView().setTextSize(14f);

                Drawable drawable_left = getResources().getDrawable(R.drawable.icon_back);
                drawable_left.setBounds(0, 0, DensityUtils.dp2px(getBaseContext(), 15f), DensityUtils.dp2px(getBaseContext(), 15f));
                pullHeader.getmBackTextView().setCompoundDrawables(drawable_left, null, null, null);
            }
        });
        pullHeader.setUp(rankListView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when initViews registered the receiver; nulling it stops a second call
        // from unregistering twice.
        if (praiseReceiver != null) {
            unregisterReceiver(praiseReceiver);
            praiseReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupLoadListener() {
        rankListView.setLoadNotifyer(new LoaderListView.LoadNotifyer() {
            // LoaderListView中存在当前内容时获取下一页数据的代码封装为方法，在此类中实现此方法
            @Override
            public void onLoadMore() {
                // none stops loading entirely. With loadState still null, a page is requested only
                // when offset equals pageSize, that is, after exactly one full page.
                if (noneState.equals(loadState))
                    return;
                if (loadState == null) {
                    if (offset == pageSize) {// Load the next page
                        ApiClient.getInstance().getRank(userId + "", offset, pageSize, new RankInfoCallback(true));
                    }
                } else if (loadState.equals(noMoreState)) {
                    // A short page was the last one, so this end-of-list moves to none and later
                    // calls return at once.
                    loadState = noneState;
                    return;
                } else if (loadState.equals(retryState)) {// Load the next page again after a failure
                    ApiClient.getInstance().getRank(userId + "", offset, pageSize, new RankInfoCallback(true));
                } else if (loadState.equals(loadingState)) {
                    // In the loading state, calls for which ClickThrottle.isRapidClick returns
                    // true are dropped before a new request is sent.
                    if (ClickThrottle.isRapidClick())
                        return;
                    ApiClient.getInstance().getRank(userId + "", offset, pageSize, new RankInfoCallback(true));
                }
            }
        });
    }

    public class RankInfoCallback extends HttpTransport.ResponseCallback<RankInfo> {
        public RankInfoCallback(boolean showLoader) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public synchronized void onSuccess(RankInfo rankInfo) {
            if (rankInfo != null){
                String reCode = rankInfo.getReCode();
                if ("0".equals(reCode)) {
                    if (rankInfo.getRankInfo() != null) {
                        if (rankInfo.getRankInfo().size() > 0) {
                            int size = rankInfo.getRankInfo().size();
                            if (size == pageSize) {
                                offset = offset + pageSize;
                                loadState = loadingState;
                            } else if (size < pageSize && size > 0) {
                                offset += size;
                                rankListView.setFootviewType(LoaderListView.FootviewType.NOMOR);
                                loadState = noMoreState;
                            } else if (size == 0) {

                                rankListView.setFootviewType(LoaderListView.FootviewType.NONE);
                                loadState = noneState;
                                delayedDismissLoading();
                                return;
                            }
                            if (loadState.equals(noneState)) {
                                delayedDismissLoading();
                                return;
                            }
                            if (!loadState.equals(noneState)) {
                                // A short page ends paging at once, so onLoadMore will not request
                                // again.
                                if (loadState.equals(noMoreState))
                                    loadState = noneState;
                                rankItems.addAll(rankInfo.getRankInfo());
                                // Refresh the list on the UI thread
                                uiHandler.sendEmptyMessage(10);
                            }
                            if (size == pageSize) {
                                rankListView.setFootviewType(LoaderListView.FootviewType.LOADING);
                                loadState = loadingState;
                            } else if (size < pageSize && size > 0) {
                                rankListView.setFootviewType(LoaderListView.FootviewType.NOMOR);
                                loadState = noneState;
                            }
                        } else {// No rank data
                            // An empty page ends paging, and control still reaches the loader
                            // dismiss at the end of the method.
                            rankListView.setFootviewType(LoaderListView.FootviewType.NONE);
                            loadState = noneState;
                        }
                    } else {
                        // A missing list shows the retry footer but leaves loadState as it was.
                        rankListView.setFootviewType(LoaderListView.FootviewType.RETRY);
                    }
                } else if ("1".equals(reCode)) {
                    // reCode "1" switches to retry, so the next onLoadMore repeats the request at
                    // the same offset. Other codes only dismiss the loader.
                    rankListView.setFootviewType(LoaderListView.FootviewType.RETRY);
                    loadState = retryState;
                    showToastById(R.string.FailedToGetRanking);// Rank Request Failure
                }
            } else
                showToastById(R.string.FailedToGetRanking);
            // Reached on every path except the early returns, which dismiss the loader themselves.
            delayedDismissLoading();
        }

        @Override
        public void onParsed(RankInfo rankInfo) {
        }

        @Override
        public void onError(Throwable e) {
            // Network errors and a stopped request dismiss the loader but leave loadState and the
            // footer as they were.
            NetworkErrorHandler.showNetworkError(UserWorldRankActivity.this, e);
            delayedDismissLoading();
        }

        @Override
        public void stop() {
            super.stop();
            delayedDismissLoading();
        }
    }

    public class UserRankCallback extends HttpTransport.ResponseCallback<UserRank> {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(UserRank userRank) {

            if (userRank != null) {
                String reCode = userRank.getReCode();
                if (reCode != null) {
                    if (reCode.equals("0")) {
                        // Stored so selfComment can open the comment page; praiseCount and
                        // isPraise are kept for the same purpose.
                        selfRankItem = userRank.getUserRank();
                        // Totals arrive in kilometres. For imperial units they are converted to
                        // miles, then shown with two decimals, so 3.14159 becomes "3.14".
                        double distanceInKm = userRank.getUserRank().getTotalRun();
                        if (getMyApp().isImperialUnit())
                            distanceInKm = UnitFormat.kmToMile(distanceInKm);
                        String distance = String.format("%.2f", distanceInKm);
                        totalText.setText(distance);
                        userRankText.setText(userRank.getUserRank().getRank() + "");
                        praiseCount = userRank.getUserRank().getPraiseCount();
                        isPraise = userRank.getUserRank().getIsPraise();
                    } else if (reCode.equals("1")) {
                        showToastById(R.string.FailedToGetRanking);
                    }
                } else {
                    showToastById(R.string.FailedToGetRanking);
                }
            }

        }

        @Override
        public void onParsed(UserRank userRank) {
        }

        /**
         * Errors are ignored, leaving the header texts unchanged and selfRankItem null.
         */
        @Override
        public void onError(Throwable e) {
        }
    }

    /**
     * Opens the comment page for the user's own entry with request code 1, using the name already
     * shown and the like data from UserRankCallback. It returns early until that response has
     * arrived.
     */
    public void selfComment(View v) {
        if (selfRankItem == null)
            return;
        Intent intent = new Intent(this, UserCommentActivity.class);
        intent.putExtra("targetId",userId+"");
        intent.putExtra("rank", selfRankItem.getRank());
        intent.putExtra("userName",nameText.getText());
        intent.putExtra("total",selfRankItem.getTotalRun());
        intent.putExtra("imgPath",((MyApplication)getApplication()).getUserSession().getCurrentUser().getHeadImg());
        intent.putExtra("isPraise",isPraise);
        intent.putExtra("praiseCount",praiseCount+"");
        startActivityForResult(intent, 1);
    }
}
