/*
 * Lets the signed-in user write and post a comment for the target id passed in the launching
 * intent. initViews reads the intent extras, finds the edit box and wires the action bar's send
 * text to submitComment. submitComment posts non-empty text with the session user's id and name
 * through saveSimpleComment. On reply code "0", PublishCommentCallback hands the text back to the
 * caller as an OK result and closes the screen; on code "1" it shows a toast.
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
 * 发表评论页面
 */
public class UserPublishCommentActivity extends BaseBleActivity {

    /**
     * The device and scan callbacks here are empty; posting a comment uses none of them.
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
     * The comment box from user_publish_page. It is read when send is tapped and read again when
     * the success reply arrives.
     */
    private EditText contentEdit;
    private String   userId;
    private String   userName;
    /**
     * The target id from the launching intent, passed to saveSimpleComment unchanged.
     */
    private String   targetId;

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
     * Builds the back label and the send button, then reads the extras. contentEdit is looked up
     * in the layout that initData set.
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
        // Tapping send submits the comment through submitComment.
        sendButton.setOnClickListener(new View.OnClickListener(){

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
        contentEdit = (EditText) findViewById(R.id.content);
    }

    @Override
    public void initData() {
        super.initData();
        setContentView(R.layout.user_publish_page);
    }

    // 提交发表评论
    public void submitComment() {

        // Only non-empty text is posted; with an empty box, the tap does nothing and shows
        // nothing.
        String comment = contentEdit.getText().toString();
        if ((comment != null) && (comment.length() > 0)) {
            // The sender's id and name are read from the current session at send time, replacing
            // the values initViews read from the intent.
            userId = "" + ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserId();
            userName = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserName();
            ApiClient.getInstance().saveSimpleComment(targetId, userId, comment, userName, new PublishCommentCallback());
        }
    }

    /**
     * Only code "0" closes the screen. Code "1" shows a toast and keeps the text for another try.
     * Null data, a null or other code, and network errors leave the screen as it was, with no
     * message.
     */
    public class PublishCommentCallback extends HttpTransport.ResponseCallback<JsonBase> {

        @Override
        public void onSuccess(JsonBase data) {
            if (data != null) {
                String reCode = data.getReCode();
                if (reCode != null) {
                    // 发表成功
                    if (reCode.equals("0")) {
                        // The caller gets result true and the posted text through setResult, and
                        // then finish closes the screen.
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        intent.putExtra("content", contentEdit.getText().toString());
                        // The "content" extra is read again from the edit box when the reply
                        // arrives.
                        UserPublishCommentActivity.this.setResult(RESULT_OK, intent);
                        finish();
                        // 发表失败
                    } else if (reCode.equals("1")) {
                        Toast.makeText(UserPublishCommentActivity.this, R.string.ReviewsFailure, Toast.LENGTH_SHORT).show();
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
