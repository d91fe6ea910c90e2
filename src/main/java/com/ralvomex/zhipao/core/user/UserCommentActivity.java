/*
 * Shows one user's public message board. The header shows that user's name, distance total, crown
 * count, avatar and like state, all taken from the launching intent. The list below fills with
 * comments that ApiClient fetches a page at a time. CommentLoadCallback appends each page to the
 * shared comments list, moves offset forward and sets loadState, which the list's load-more
 * notifier reads to choose between fetching, retrying and stopping. The like button toggles
 * through PraiseCallback, which updates the count and broadcasts the change. Comments coming back
 * from the publish screen or a reply broadcast are appended locally with the current user's
 * details.
 */
package com.ralvomex.zhipao.core.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.HttpTransport;
import app.network.DensityUtils;
import app.network.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.talviren.mythinkutils.widget.PullHeader;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseDialogActivity;
import com.ralvomex.zhipao.core.adapter.CommentAdapter;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.model.Comment;
import com.ralvomex.zhipao.core.model.CommentJson;
import com.ralvomex.zhipao.core.model.PraiseJson;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.LoaderListView;
import com.ralvomex.zhipao.core.widget.LoaderListView.FootviewType;
import com.ralvomex.zhipao.core.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserCommentActivity extends BaseDialogActivity {
    /**
     * Backing list shared by CommentAdapter, the page callback, onActivityResult and
     * CommentReceiver. Items are only ever appended, never cleared.
     */
    private final List<Comment> comments = new ArrayList<Comment>();
    private LoaderListView commentList;
    SwingLeftInAnimationAdapter animationAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Matched in onActivityResult to recognise the publish screen's result.
     */
    private int publishRequestCode = 1;
    private PullHeader pullHeader;
    private RoundImageView avatarView;
    private TextView nameView;
    private TextView crownCountView;
    private TextView totalView;
    private TextView messageCountView;
    private String targetId;
    /**
     * Number of comments requested per call. A reply of exactly this size means more pages may
     * follow.
     */
    private int pageSize = 30;
    /**
     * Index of the next comment to request. After each page it is set to comments.size(), so
     * locally appended comments also move it forward.
     */
    private int offset = 0;
    /**
     * Paging state as a string: null before any reply, then loading, nomor, retry or none.
     * onLoadMore compares it with equals, so the exact strings matter.
     */
    private String loadState = null;
    private String noMoreState = "nomor";
    private String retryState = "retry";
    private String noneState = "none";
    private String loadingState = "loading";
    private TextView praiseCountView;
    private ImageView isPraiseView;
    private View praiseView;
    private String userId;
    private String praiseCount;
    /**
     * Broadcast action sent after a like toggles, so another screen can update its row.
     */
    public String praiseAction = "changePraise";
    private String userName;
    private String avatarUrl;
    /**
     * Row index from the launching intent, -1 if absent, echoed back in the like broadcast.
     */
    private int position;
    private CommentReceiver commentReceiver;
    private String gender;

    public UserCommentActivity() {
        new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        if (commentAdapter == null) {
                            return;
                        }
                        commentAdapter.notifyDataSetChanged();
                        break;
                    case 11:
                        if (commentAdapter == null) {
                            commentAdapter = new CommentAdapter(UserCommentActivity.this,
                                    comments, targetId);
                            animationAdapter = new SwingLeftInAnimationAdapter(commentAdapter);
                            animationAdapter.setAbsListView(commentList);
                            commentList.setAdapter(animationAdapter);
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                    case 12:
                        break;
                }
            }
        };
    }

    /**
     * Picks display options by case. A null or empty path and a non-"f" or null gender all use
     * maleOptions; only a non-empty path with gender "f" uses femaleOptions.
     */
    private void loadAvatar(String imgPath, String gender) {
        if (imgPath == null || imgPath.length() <= 0) {
            ImageLoader.getInstance().displayImage(imgPath, avatarView, maleOptions);
        } else {
            if (gender != null) {
                if (gender.equals("f")) {
                    ImageLoader.getInstance().displayImage(imgPath, avatarView, femaleOptions);
                } else {
                    ImageLoader.getInstance().displayImage(imgPath, avatarView, maleOptions);
                }
            } else {
                ImageLoader.getInstance().displayImage(imgPath, avatarView, maleOptions);
            }
        }
    }

    /**
     * The name, avatar and id stored here belong to the signed-in user from the session and are
     * used for new comments and likes. The intent extras read further down describe the user whose
     * board is shown.
     */
    public void initViews() {
        // Header widgets come from the custom view set on pullHeader, so initTitleBar must run
        // first.
        View listHeader = pullHeader.getRootView();
        userId = ((MyApplication) getApplication()).getUserSession().getCurrentUser()
                .getUserId() + "";
        userName = ((MyApplication) getApplication())
                .getUserSession().getCurrentUser().getUserName();
        avatarUrl = ((MyApplication) getApplication()).getUserSession().getCurrentUser()
                .getHeadImg();
        avatarView = (RoundImageView) listHeader
                .findViewById(R.id.headImg);
        praiseCountView = (TextView) listHeader
                .findViewById(R.id.praiseCount);
        isPraiseView = (ImageView) listHeader
                .findViewById(R.id.isPraise);
        praiseView = listHeader.findViewById(R.id.praise);
        nameView = (TextView) listHeader.findViewById(R.id.name);
        crownCountView = (TextView) listHeader
                .findViewById(R.id.crownCount);
        totalView = (TextView) listHeader.findViewById(R.id.total);

        commentList = (LoaderListView) findViewById(R.id.commentList);
        commentList.setSelector(R.drawable.leftinfo_selector);
        commentList.setItemsCanFocus(true);
        commentList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent replyCommentIntent = new Intent(
                                UserCommentActivity.this, UserReplyCommentActivity.class);
                        // The list position includes header rows, so they are subtracted to get
                        // the adapter index. For example, with 2 headers, position 2 maps to
                        // comment 0.
                        int index = position - commentList.getHeaderViewsCount();
                        // An index equal to the count is the footer row, which has no comment.
                        if (index == commentAdapter.getCount()) {
                            return;
                        }
                        Comment comment = commentAdapter.getItem(index);
                        // Comments with targetId 0 do not open the reply screen.
                        if (comment.getTargetId() != 0) {
                            replyCommentIntent.putExtra("targetId", comment
                                    .getTargetId() + "");
                            // reUserId and userId both get the comment author's id, and userName
                            // and reUserName both get the author's name.
                            replyCommentIntent.putExtra("reUserId", comment
                                    .getUserId() + "");
                            replyCommentIntent.putExtra("userId", comment
                                    .getUserId() + "");
                            replyCommentIntent.putExtra("userName", comment
                                    .getUserName());
                            replyCommentIntent.putExtra("Reply", true);
                            replyCommentIntent.putExtra("reUserName", comment
                                    .getUserName());
                            startActivity(replyCommentIntent);
                        }
                    }
                });

        TextView unitTV = (TextView) findViewById(R.id.distance_unite_tv);
        unitTV.setText(getMyApp().getDistanceUnit());

        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        // This local copy shadows the userName field, so the header shows the board owner's name
        // while the field keeps the signed-in user's name.
        String userName = intent.getStringExtra("userName");
        // The intent value is treated as kilometres and converted to miles only under imperial
        // units. It is then shown with two decimals, so 3.456 becomes "3.46".
        double total = intent.getDoubleExtra("total", 0d);
        String imgPath = intent.getStringExtra("imgPath");
        praiseCount = intent.getStringExtra("praiseCount");
        String isPraise = intent.getStringExtra("isPraise");
        int crownCount = intent.getIntExtra("rank", 0);
        position = intent.getIntExtra("position", -1);
        gender = intent.getStringExtra("gender");

        nameView.setText(userName);
        if (getMyApp().isImperialUnit()){
            total = UnitFormat.kmToMile(total);
        }
        String totalValue = String.format("%.2f", total);
        totalView.setText(totalValue);
        crownCountView.setText(crownCount + "");

        loadAvatar(imgPath, gender);
        praiseCountView.setText(praiseCount);
        // "1" shows the selected icon and "0" the normal one, and the tag records the same state.
        // Any other value leaves the icon and tag as the layout set them.
        if (isPraise.equals("1")) {
            isPraiseView.setImageResource(R.drawable.worldrank_icon_like_selected);
            isPraiseView.setTag("1");
        } else if (isPraise.equals("0")) {
            isPraiseView.setImageResource(R.drawable.worldrank_icon_like_normal);
            isPraiseView.setTag("0");
        }
        // Both the icon and its container send the same savePraise request; the server's reply
        // decides whether the like is added or removed.
        isPraiseView.setOnClickListener(new PraiseClickListener());
        praiseView.setOnClickListener(new PraiseClickListener());

        // Paging starts from the first comment; onResume issues the first request using this
        // value.
        offset = 0;
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        emptyView.setText(R.string.InformationNotLoaded);
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        // Stays hidden until the list reports no items. It is added to the list's parent so it is
        // part of the layout when setEmptyView shows it.
        emptyView.setVisibility(View.GONE);

        ((ViewGroup) (commentList.getParent())).addView(emptyView);
        // The 100 dp top padding moves the message below the header area.
        emptyView.setPadding(0, DensityUtils.dp2px(this, 100), 0, 0);
        commentList.setEmptyView(emptyView);
        // No adapter yet. The first successful page creates CommentAdapter and its animation
        // wrapper.
        commentList.setAdapter(null);
        commentList.setVerticalScrollBarEnabled(true);
        commentList.setLoadNotifyer(new LoaderListView.LoadNotifyer() {
            @Override
            public void onLoadMore() {
                // none is final: once set, scrolling to the end never triggers another request.
                if (noneState.equals(loadState)) {
                    return;
                }

                // Fetches the next page when no reply has set a state yet and exactly one full
                // page has been counted.
                if (loadState == null && offset == pageSize) {
                    ApiClient.getInstance().getComments(
                            targetId,
                            offset,
                            pageSize,
                            new CommentLoadCallback(true));
                } else if (noMoreState.equals(loadState)) {
                    loadState = noneState;
                    return;
                } else if (retryState.equals(loadState)) {
                    ApiClient.getInstance().getComments(
                            targetId,
                            offset,
                            pageSize,
                            new CommentLoadCallback(true));
                    return;
                } else if (loadingState.equals(loadState)) {
                    if (!ClickThrottle.isRapidClick()) {
                        ApiClient.getInstance().getComments(
                                targetId,
                                offset,
                                pageSize,
                                new CommentLoadCallback(true));
                    }
                } else {
                    return;
                }
            }
        });
    }

    public void initTitleBar() {
        pullHeader = (PullHeader) findViewById(R.id.pullHeader);
        // Inflates the header layout whose headImg, name, praise and total views initViews looks
        // up.
        pullHeader.setCustomerView(R.layout.user_comment_header);
        pullHeader.setBackIconResource(R.drawable.icon_back);
        pullHeader.setBackColors(0xffffffff, 0xff2bc247);
        pullHeader.setBackText(null);
        pullHeader.setTitleText(getTitle());
        pullHeader.setBackBackground(getResources().getDrawable(
                R.drawable.leftinfo_selector));

        pullHeader.setDividerColor(getResources().getColor(R.color.transparent));
        pullHeader.setTitleColors(0xffffffff, 0xffffff00);
        pullHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
        pullHeader.setForegroundResource(R.color.transparent);
        pullHeader.setOnBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // onLayoutDone runs once the header is laid out. Until then messageCountView is null,
        // which is why onSuccess checks it.
        pullHeader.setOnSetupListener(new PullHeader.OnSetupListener() {
            @Override
            public boolean isLayoutHandled() {
                return false;
            }

            @Override
            public void onLayoutDone() {
                // The second header holds the comment total. It is added as non-selectable, and it
                // is counted by getHeaderViewsCount in the item click handler.
                View messageCount = LayoutInflater.from(UserCommentActivity.this).inflate(R.layout.user_comment_header2, commentList, false);
                messageCountView = ((TextView) messageCount.findViewById(R.id.messageCount));

                commentList.addHeaderView(messageCount, null, false);
                pullHeader.getmBackTextView().setPadding(pullHeader.getmBackTextView().getPaddingLeft(),
                        DensityUtils.dp2px(getBaseContext(), 10), pullHeader.getmBackTextView().getPaddingRight(),
                        DensityUtils.dp2px(getBaseContext(), 10));
                pullHeader.getmBackTextView().setText(getText(R.string.Return));
                pullHeader.setTitleTextSize(22);

                pullHeader.getmBackTextView().setTextSize(14);
                // setCompoundDrawables uses the drawable's bounds, so they are set to 15 dp square
                // first; without bounds the icon would not appear at a set size.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
                drawable.setBounds(0, 0, DensityUtils.dp2px(getBaseContext(),
                        15), DensityUtils.dp2px(getBaseContext(), 15));
                pullHeader.getmBackTextView().setCompoundDrawables(drawable, null, null, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the publish screen's reply when it carries result true.
        if (requestCode == publishRequestCode && data != null) {
            boolean flag = data.getBooleanExtra("result", false);
            if (flag) {
                String comment = data.getStringExtra("content");
                // Uses the device clock in the same "yyyy-MM-dd HH:mm:ss" form as the time strings
                // sent by the reply broadcast handler.
                String replyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date());

                Comment commentOne = new Comment();
                commentOne.setUserName(userName);
                commentOne.setHeadImg(avatarUrl);
                commentOne.setContent(comment);
                commentOne.setTime(replyTime);
                // Appended at the end, not sent for a refetch. If no page has loaded yet, the
                // adapter is null and the item appears once the first page creates it.
                comments.add(commentOne);
                if (this.commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_comment_page);
        // initTitleBar sets pullHeader, which initViews reads. initViews sets
        // commentList, which setUp needs, so this order is fixed.
        initTitleBar();
        initViews();

        // Needs both the header from initTitleBar and the list from initViews.
        pullHeader.setUp(commentList);
        // Listens for replies sent from the reply screen. The receiver is registered here and
        // unregistered in onDestroy, so it is active for the activity's whole lifetime.
        commentReceiver = new CommentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("ReplyCommentReceiveBroadCast");
        registerReceiver(commentReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commentReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a page when nothing is loaded or when the first item has targetId 0. The result
        // is appended at the current offset, and cancelling its dialog closes this screen.
        if (comments.size() == 0 || comments.get(0).getTargetId() == 0) {
            ApiClient.getInstance().getComments(targetId, offset,
                    pageSize, new CommentLoadCallback(true));
        }
    }

    public void publishComment(View view) {
        Intent publishCommentIntent = new Intent(this,
                UserPublishCommentActivity.class);
        publishCommentIntent.putExtra("targetId", targetId);
        publishCommentIntent.putExtra("userId", userId);
        publishCommentIntent.putExtra("userName", userName);
        // The result comes back to onActivityResult under publishRequestCode.
        startActivityForResult(publishCommentIntent, publishRequestCode);
    }

    public class CommentLoadCallback extends HttpTransport.ResponseCallback<CommentJson> {
        /**
         * Chooses what cancelling the loading dialog does: true closes the activity, false only
         * stops this request. Every caller shown passes true.
         */
        boolean finishOnCancel = false;

        public CommentLoadCallback(boolean finishOnCancel) {
            this.finishOnCancel = finishOnCancel;
        }

        @Override
        public void onError(Throwable error) {
            // An error keeps the loaded comments and switches to retry, so the next load-more
            // request asks for the same offset again.
            delayedDismissLoading();
            commentList.setFootviewType(FootviewType.RETRY);
            loadState = retryState;
        }

        @Override
        public void onStart() {
            showLoading(R.string.Loading, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (finishOnCancel) {
                        getActivity().finish();
                    } else {
                        stop();
                    }
                }

            });
        }

        @Override
        public void onParsed(CommentJson t) {

        }

        @Override
        public synchronized void onSuccess(CommentJson t) {
            if (t == null) {
                return;
            }
            // Only reCode "0" counts as success. Any other code sets retry. A null comment list
            // leaves loadState unchanged and only dismisses the dialog.
            if (t.getReCode().equals("0")) {
                if (t.getCommentInfo() != null) {
                    if (t.getCommentInfo().size() > 0) {
                        if (messageCountView != null) {
                            messageCountView.setText(t.getTotal());
                        }
                        // len decides the state. For example, 30 items sets loading, and 12 items
                        // sets nomor with the "no more" footer.
                        int len = t.getCommentInfo().size();
                        if (len == pageSize) {
                            loadState = loadingState;
                        } else if (len < pageSize && len > 0) {
                            commentList.setFootviewType(FootviewType.NOMOR);
                            loadState = noMoreState;
                        } else if (len == 0) {
                            commentList.setFootviewType(FootviewType.NONE);
                            loadState = noneState;
                            delayedDismissLoading();
                            return;
                        }

                        if (loadState.equals(noneState)) {
                            delayedDismissLoading();
                            return;
                        }

                        if (!loadState.equals(noneState)) {
                            // A short page is still appended, but paging is closed at once by
                            // turning nomor into none.
                            if (loadState.equals(noMoreState)) {
                                loadState = noneState;
                            }

                            comments.addAll(t.getCommentInfo());
                            // For example, an empty list plus a full page gives offset 30; a
                            // following 12-item page gives 42.
                            offset = comments.size();
                            // The adapter is created on the first non-empty page, wrapped in the
                            // swing-in animation and attached to the list. Later pages only notify
                            // it.
                            if (commentAdapter == null) {
                                commentAdapter = new CommentAdapter(UserCommentActivity.this,
                                        comments, targetId);
                                animationAdapter = new SwingLeftInAnimationAdapter(commentAdapter);
                                animationAdapter.setAbsListView(commentList);
                                commentList.setAdapter(animationAdapter);
                            } else {
                                commentAdapter.notifyDataSetChanged();
                            }
                        }

                        // A full page shows the loading footer so that scrolling asks for more; a
                        // short page shows the "no more" footer and ends paging.
                        if (len == pageSize) {
                            commentList.setFootviewType(FootviewType.LOADING);
                            loadState = loadingState;
                        } else if (len < pageSize && len > 0) {
                            commentList.setFootviewType(FootviewType.NOMOR);
                            loadState = noneState;
                        }
                    } else {
                        // A successful reply with no comments shows the empty footer and stops
                        // paging.
                        commentList.setFootviewType(FootviewType.NONE);
                        loadState = noneState;
                    }
                }

            } else {
                commentList.setFootviewType(FootviewType.RETRY);
                loadState = retryState;
            }
            // Every path through success, apart from the early null return, dismisses the loading
            // dialog.
            delayedDismissLoading();
        }

        final UserCommentActivity getActivity() {
            return UserCommentActivity.this;
        }
    }

    public class PraiseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Sends the signed-in user's id and the board's target id. Any exception thrown
                // while sending is printed and the click has no further effect.
                ApiClient.getInstance().savePraise(targetId, userId, new PraiseCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class PraiseCallback extends HttpTransport.ResponseCallback<PraiseJson> {

        @Override
        public void onError(Throwable error) {
            delayedDismissLoading();
        }

        @Override
        public void onStart() {
            // The waiting dialog appears only when a network is available; stop and every reply
            // dismiss it.
            if (NetworkUtil.isNetworkAvailable(UserCommentActivity.this)) {
                showLoading(R.string.holdOn);
            }
        }

        @Override
        public void onParsed(PraiseJson t) {

        }

        @Override
        public void stop() {
            super.stop();
            delayedDismissLoading();
        }

        @Override
        public void onSuccess(PraiseJson t) {
            if (t != null) {
                if (t.getReCode().equals("0")) {
                    Intent changePraiseIntent = null;
                    // Flag "0" means the like was removed, so the count goes down; any other flag
                    // means it was added, so the count goes up. For example, "5" becomes "4" or
                    // "6".
                    if (t.getFlag().equals("0")) {
                        isPraiseView
                                .setImageResource(R.drawable.worldrank_icon_like_normal);
                        isPraiseView.setTag("0");

                        // praiseCount is the string from the intent, so it must parse as an
                        // integer.
                        int count = Integer.parseInt(praiseCount);
                        count--;
                        praiseCount = count + "";
                        praiseCountView.setText(praiseCount);
                        // The broadcast carries the new state and the row position for the screen
                        // that opened this one. Only the removal case also adds the target id.
                        changePraiseIntent = new Intent(praiseAction);
                        changePraiseIntent.putExtra("isPraise", "0");
                        changePraiseIntent.putExtra("position", position);
                        try {
                            changePraiseIntent.putExtra("target", targetId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        isPraiseView
                                .setImageResource(R.drawable.worldrank_icon_like_selected);
                        isPraiseView.setTag("1");

                        int count = Integer.parseInt(praiseCount);
                        count++;
                        praiseCount = count + "";
                        praiseCountView.setText(praiseCount);
                        changePraiseIntent = new Intent(praiseAction);
                        changePraiseIntent.putExtra("isPraise", "1");
                        changePraiseIntent.putExtra("position", position);
                    }
                    sendBroadcast(changePraiseIntent);
                }
            }
            delayedDismissLoading();
        }
    }

    public class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying a "contentValue" extra add a comment; any other broadcast
            // is ignored.
            String text = intent.getStringExtra("contentValue");
            if (text != null) {
                String userName = ((MyApplication) getApplication())
                        .getUserSession().getCurrentUser().getUserName();
                String imagePath = ((MyApplication) getApplication())
                        .getUserSession().getCurrentUser().getHeadImg();
                String gender = ((MyApplication) getApplication())
                        .getUserSession().getCurrentUser().getGender();
                String reTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date());
                Comment comment = new Comment();
                comment.setUserName(userName);
                comment.setHeadImg(imagePath);
                comment.setContent(text);
                comment.setTime(reTime);
                comment.setGender(gender);
                // Built from the current session user and appended at the end. Unlike the publish
                // result, it also records the user's gender.
                comments.add(comment);
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }

    }
}
