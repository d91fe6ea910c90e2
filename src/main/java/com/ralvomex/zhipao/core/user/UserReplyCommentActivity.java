/*
 * Lets the signed-in user reply to another user's comment. The posted text starts with the
 * localized reply word, then "@", the addressee's name and ":". initViews reads the target and
 * addressee from intent extras and wires the send text to submitComment. submitComment posts the
 * prefixed text with the session user's id, name and token. On reply code "0",
 * ReplyCommentCallback hands the same text back both as the activity result and as a
 * ReplyCommentReceiveBroadCast broadcast, then closes the screen; on code "1" it shows a toast.
 */
package com.ralvomex.zhipao.core.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ActivityHelper;
import app.net.HttpTransport;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.model.JsonBase;

/**
 * 回复评论页面
 */
public class UserReplyCommentActivity extends BaseBleActivity {

    /**
     * The device and scan callbacks here are empty; replying uses none of them.
     */
    @Override
    public void onDeviceConnected() {
    }

    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onDeviceConnecting() {
    }

    @Override
    public void onConnectFailed() {
    }

    @Override
    public void onScanStarted() {
    }

    /**
     * The reply box from user_reply_page. It is read when send is tapped and read again when the
     * success reply arrives.
     */
    private EditText contentEdit;
    private String   userId;
    private String   userName;
    private String   targetId;
    /**
     * The name of the user being replied to, from the intent; it forms the @ prefix in both the
     * posted text and the returned text.
     */
    private String   reUserName;
    private String   reUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onServicesDiscovered() {
    }

    @Override
    public void onDataReceived() {
    }

    /**
     * Builds the back label and the send button, then reads the target and addressee extras.
     * contentEdit is looked up in the layout that initData set.
     */
    @Override
    public void initViews() {
        super.initViews();
        View topView = getSupportActionBar().getCustomView();
        /*--------顶部标题栏Layout控件--------*/
        View left = topView.findViewById(R.id.left_box);// 返回按钮布局
        left.setVisibility(View.VISIBLE);

        TextView left_text = (TextView) left.findViewById(R.id.left_text);
        left_text.setVisibility(View.VISIBLE);
        left_text.setText(getResources().getString(R.string.Return));

        TextView sendButton = (TextView) topView.findViewById(R.id.right_text);
        sendButton.setText(getResources().getString(R.string.send));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        sendButton.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        targetId = intent.getStringExtra("targetId");
        reUserName = intent.getStringExtra("reUserName");
        reUserId = intent.getStringExtra("reUserId");
        contentEdit = (EditText) findViewById(R.id.content);
    }

    @Override
    public void initData() {
        super.initData();
        setContentView(R.layout.user_reply_page);
    }

    // 提交评论
    public void submitComment() {
        // Only non-empty text is posted; with an empty box, the tap does nothing and shows
        // nothing.
        String comment = contentEdit.getText().toString();
        if ((comment != null) && (comment.length() > 0)) {
            // The sender's id and name are read from the current session at send time, replacing
            // the values initViews read from the intent.
            userId = "" + ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserId();
            userName = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserName();

            // No spaces are added between parts. For example, with addressee X and comment hi, the
            // text is the reply string followed by @X:hi.
            String content = getString(R.string.reply) + "@" + reUserName + ":" + comment;
            System.out.println(reUserId + "reUserId");
            // The addressee's name is also sent as a separate field, besides appearing inside the text.
            ApiClient.getInstance().saveComment(targetId, userId, content, ((MyApplication) getApplication()).getUserSession().getCurrentUser().getToken(), userName, reUserName, new ReplyCommentCallback());
        }

    }

    /**
     * Only code "0" acts on the screen: it returns the text, broadcasts it and closes. Code "1"
     * shows a toast. Null data, other codes and network errors leave the screen as it was, with no
     * message.
     */
    public class ReplyCommentCallback extends HttpTransport.ResponseCallback<JsonBase> {

        @Override
        public void onSuccess(JsonBase data) {
            if (data != null) {
                System.out.println(data.getReMsg());
                String reCode = data.getReCode();
                if (reCode != null) {
                    // 回复成功
                    if (reCode.equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        // The text is rebuilt from the edit box and reUserName the same way as in
                        // submitComment, so it matches what was posted as long as the box was not
                        // edited after sending.
                        String content = getString(R.string.reply) + "@" + reUserName + ":" + contentEdit.getText().toString();
                        intent.putExtra("content", content);
                        UserReplyCommentActivity.this.setResult(RESULT_OK, intent);

                        /* 广播回复内容 */
                        Intent commentIntent = new Intent();
                        // Listeners for ReplyCommentReceiveBroadCast read the text from the
                        // contentValue extra, which is a different key from the content extra in
                        // the result.
                        commentIntent.putExtra("contentValue", content);
                        commentIntent.setAction("ReplyCommentReceiveBroadCast");
                        sendBroadcast(commentIntent);
                        // finish comes after setResult and the broadcast, so the result is already
                        // set when the activity closes.
                        finish();
                        // 回复失败
                    } else if (reCode.equals("1")) {
                        Toast.makeText(UserReplyCommentActivity.this, R.string.ReviewsFailure, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onParsed(JsonBase data) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onError(Throwable error) {
        }

    }

}
