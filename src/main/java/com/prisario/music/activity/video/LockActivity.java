package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lock.LockView;
import com.prisario.music.model.lock.OnVerifyCompleteListener;
import com.prisario.music.util.LockSettings;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.hidden.HiddenMediaUtil;
import app.player.common.VideoPreferences;
import app.standby.ScreenStateTracker;
import lock.LockManager;
import util.ArgumentStore;
import util.ToastUtil;

/**
 * Privacy lock screen hosting a LockView. It either checks the stored password, or records a new
 * one when none is stored; after that it may go on to the security question or to a new
 * password, depending on how it was started, and finishes with RESULT_OK once the whole step is
 * done. A list stored under "hide_list" is hidden once a new password and question exist.
 */
public class LockActivity extends BaseActivity implements OnVerifyCompleteListener {

    /**
     * What follows a correct password: nothing, setting the question, changing the question, or
     * choosing a new password.
     */
    private static final int MODE_VERIFY = 0;
    private static final int MODE_SET_SECURITY = 1;
    private static final int MODE_RESET_SECURITY = 2;
    private static final int MODE_RESET_PASSWORD = 3;

    private static final int REQUEST_QUESTION = 1049;
    private static final int REQUEST_QUESTION_HIDE = 1019;

    private LockView lockView;
    private int mode;
    /**
     * True once the stored password was checked in MODE_RESET_PASSWORD, so the next saved
     * password ends the screen.
     */
    private boolean resetting;
    /**
     * Items handed over by HiddenMediaUtil, hidden once a password and a question are set.
     */
    private List<MediaItem> hideList;

    public static void startVerify(Activity activity, int requestCode) {
        start(activity, MODE_VERIFY, requestCode);
    }

    public static void startSetSecurity(Activity activity, int requestCode) {
        start(activity, MODE_SET_SECURITY, requestCode);
    }

    public static void startResetSecurity(Activity activity, int requestCode) {
        start(activity, MODE_RESET_SECURITY, requestCode);
    }

    public static void startReset(Activity activity, int requestCode) {
        start(activity, MODE_RESET_PASSWORD, requestCode);
    }

    private static void start(Activity activity, int mode, int requestCode) {
        Intent intent = new Intent(activity, LockActivity.class);
        intent.putExtra("key_lock_mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindView(View rootView, Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("key_lock_mode", MODE_VERIFY);
        // The list is taken out of the store once; a recreated screen gets it from its state.
        if (savedInstanceState != null) {
            hideList = savedInstanceState.getParcelableArrayList("hide_list");
        } else {
            hideList = (List<MediaItem>) ArgumentStore.get("hide_list", true);
        }
        findViewById(R.id.safe_lock_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lockView = (LockView) findViewById(R.id.lock_view);
        lockView.setOnVerifyCompleteListener(this);
        // Binding is posted so it runs after the view is attached, not while it is still
        // inflating; the manager drives the lockout countdown after repeated failures.
        lockView.post(new Runnable() {
            @Override
            public void run() {
                LockManager.getInstance().bindLockView(lockView);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (hideList != null) {
            outState.putParcelableArrayList("hide_list", new ArrayList<>(hideList));
        }
    }

    /**
     * The stored password was entered correctly.
     */
    @Override
    public void onVerifySuccess() {
        ScreenStateTracker.lockRequired = false;
        switch (mode) {
            case MODE_SET_SECURITY:
                openQuestion(0, REQUEST_QUESTION);
                break;
            case MODE_RESET_SECURITY:
                openQuestion(2, REQUEST_QUESTION);
                break;
            case MODE_RESET_PASSWORD:
                // The same view now records the new password.
                resetting = true;
                lockView.rebuildLayout();
                break;
            default:
                finishWithResult();
                break;
        }
    }

    /**
     * A new password was entered twice and stored.
     */
    @Override
    public void onPasswordSaved() {
        ScreenStateTracker.lockRequired = false;
        ToastUtil.show(this, R.string.pwd_save_success);
        // A first password is followed by the security question, unless only a new password was
        // asked for; with items waiting to be hidden the question comes first as well.
        if (hideList != null) {
            openQuestion(0, REQUEST_QUESTION_HIDE);
        } else if (mode == MODE_RESET_PASSWORD && resetting) {
            finishWithResult();
        } else if (TextUtils.isEmpty(VideoPreferences.getInstance().getSecurityAnswer())
                && !VideoPreferences.getInstance().isQuestionSkip()) {
            openQuestion(0, REQUEST_QUESTION);
        } else {
            finishWithResult();
        }
    }

    private void openQuestion(int operationType, int requestCode) {
        Intent intent = new Intent(this, QuestionActivity.class);
        intent.putExtra("key_operation_type", operationType);
        startActivityForResult(intent, requestCode);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        AndroidUtil.end(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LockSettings.questionRequestCode) {
            // The security answer was right: the password is forgotten and a new one is recorded.
            if (resultCode == RESULT_OK) {
                resetting = true;
                mode = MODE_RESET_PASSWORD;
                lockView.rebuildLayout();
            }
        } else if (requestCode == REQUEST_QUESTION) {
            // Cancelling the question leaves the screen open on the lock view.
            if (resultCode == RESULT_OK) {
                finishWithResult();
            }
        } else if (requestCode == REQUEST_QUESTION_HIDE) {
            // The waiting items are hidden only once the question step returned; without it the
            // new password stays and nothing is hidden.
            if (resultCode == RESULT_OK && hideList != null && !hideList.isEmpty()) {
                int listIndex = hideList.get(0).isVideo() ? 1 : 0;
                HiddenMediaUtil.hideMedia(this, hideList, listIndex, false);
                hideList = null;
                setResult(RESULT_OK);
            } else {
                ToastUtil.show(this, R.string.hide_error_2);
            }
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        AndroidUtil.end(this);
    }
}
