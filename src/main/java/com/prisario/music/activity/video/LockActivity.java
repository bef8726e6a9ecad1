package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.AdManager;
import app.hidden.HiddenMediaUtil;
import app.player.common.VideoPreferences;
import app.standby.ScreenStateTracker;
import app.theme.Theme;
import app.theme.ThemeManager;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.lock.LockView;
import com.prisario.music.model.lock.OnVerifyCompleteListener;
import com.prisario.music.util.LockSettings;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import lock.LockManager;
import util.ArgumentStore;
import util.ListUtil;
import util.ScreenUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Password lock screen. Its LockView either checks the stored password (pattern or number), or
 * records a new one in two steps (enter, then confirm) before question setup.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener, OnVerifyCompleteListener,
        LockManager.LockStateListener {

    TextView hintText;
    // 加锁状态
    int lockState;

    private String password;
    private String securityAnswer;

    // 控件
    private TextView forgetView;
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutParent;
    private LinearLayout bodyLayout;

    /**
     * Read from "key_from_type" with a default of 0. Only 0 checks an existing password; any other
     * value starts in LOCK_NEW. A list handed over under "hide_list" counts as 4.
     */
    private int fromType;
    /**
     * Read from "key_lock_mode" (the static starts): what a correct check leads to.
     */
    private int lockMode;
    LockView lockPattern;

    private MediaItem musicItem;
    private MediaItem video;
    /**
     * Items handed over by HiddenMediaUtil through ArgumentStore, hidden once a new password and
     * a question exist.
     */
    private List<MediaItem> hideList;
    boolean verified = false;

    /**
     * 锁的状态
     */
    private static final int LOCK_CHECK = 0;
    private static final int LOCK_NEW = 1;
    private static final int LOCK_CONFIRM = 2;

    /**
     * What follows a correct check: nothing (RESULT_OK), setting the question, changing the
     * question, or recording a new password.
     */
    private static final int MODE_VERIFY = 0;
    private static final int MODE_SET_SECURITY = 1;
    private static final int MODE_RESET_SECURITY = 2;
    private static final int MODE_RESET_PASSWORD = 3;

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
        return R.layout.fragment_safe_password;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // 监听屏幕锁事件
        LockManager.getInstance().addListener(this);

        // 状态栏文字为白色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setStatusBarPadding();
        findViewById(R.id.safe_lock_back).setOnClickListener(this);

        hintText = (TextView) findViewById(R.id.safe_lock_text);
        forgetView = (TextView) findViewById(R.id.safe_lock_forget);
        forgetView.setOnClickListener(this);
        lockPattern = (LockView) findViewById(R.id.safe_lock_lockview);
        lockPattern.setOnVerifyCompleteListener(this);

        titleLayout = (LinearLayout) findViewById(R.id.lock_title_layout);
        titleLayoutParent = (LinearLayout) findViewById(R.id.lock_title_layout_parent);
        bodyLayout = (LinearLayout) findViewById(R.id.lock_body_layout);

        // 逻辑
        Intent intent = this.getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("key_from_type", 0);
            lockMode = intent.getIntExtra("key_lock_mode", MODE_VERIFY);
            video = intent.getParcelableExtra("key_video_item");
            musicItem = intent.getParcelableExtra("key_music_item");
        }
        // The list is taken out of the store once; a recreated screen gets it from its state.
        if (savedInstanceState != null) {
            hideList = savedInstanceState.getParcelableArrayList("hide_list");
        } else {
            hideList = (List<MediaItem>) ArgumentStore.get("hide_list", true);
        }
        if (hideList != null) {
            fromType = 4;
        }
        if (fromType == 0) {
            password = getPassword();
            securityAnswer = VideoPreferences.getInstance().getSecurityAnswer();
            // Checking needs both a stored password and a stored (or skipped) answer; if either
            // is missing, a new password is recorded.
            if (TextUtils.isEmpty(password) || (TextUtils.isEmpty(securityAnswer)
                    && !VideoPreferences.getInstance().isQuestionSkip())) {
                lockState = LOCK_NEW;
            } else {
                lockState = LOCK_CHECK;
            }
        } else {
            lockState = LOCK_NEW;
        }
        updateForgetVisibility();
        // The view checks whenever a password is stored; LOCK_NEW turns it to recording.
        if (lockState == LOCK_NEW) {
            lockPattern.rebuildLayout();
        }

        // While a lockout countdown runs, input stays disabled until onLockTimeFinished().
        LockManager.getInstance().bindLockView(lockPattern);


        // The interstitial is offered only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            AdManager.showMainInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    // Nothing waits for the ad.
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (hideList != null) {
            outState.putParcelableArrayList("hide_list", new ArrayList<>(hideList));
        }
    }

    @Override
    protected void onDestroy() {
        LockManager.getInstance().removeListener(this);
        super.onDestroy();

    }

    /**
     * The stored password of the current lock style (number or pattern).
     */
    private static String getPassword() {
        VideoPreferences preferences = VideoPreferences.getInstance();
        return preferences.getLockStyle() == 1 ? preferences.getHidePassword() : preferences.getSafePassword();
    }

    /**
     * Stores the password of the current lock style; null forgets it.
     */
    private static void setPassword(String password) {
        if (VideoPreferences.getInstance().getLockStyle() == 1) {
            VideoPreferences.getInstance().setHidePassword(password);
        } else {
            VideoPreferences.getInstance().setSafePassword(password);
        }
    }

    /**
     * The title bar starts below the status bar, which the layout is drawn under.
     */
    private void setStatusBarPadding() {
        View parent = findViewById(R.id.lock_title_layout_parent);
        parent.setPadding(parent.getPaddingLeft(), ScreenUtils.getStatusBarHeight(this),
                parent.getPaddingRight(), parent.getPaddingBottom());
    }

    /**
     * Runs after a password is accepted, and routes by fromType and state. It either starts
     * question setup (1019 or 1049), records a new password, or returns RESULT_OK and finishes.
     */
    private void openQuestion() {
        Intent intent;
        // For fromType 4, state starts at LOCK_NEW, so an accepted password always arrives here in
        // LOCK_CONFIRM.
        if (fromType == 4 && lockState == LOCK_CONFIRM) {
            intent = new Intent(this, QuestionActivity.class);
            intent.putExtra("key_operation_type", 0);
            startActivityForResult(intent, 1019);
        } else if (fromType != 0) {
            setResult(RESULT_OK);
            AndroidUtil.end(this);
        } else {
            switch (lockState) {
                // A correct check clears MyApplication.isPlayerReady before returning RESULT_OK,
                // or before the step that the static start asked for.
                case LOCK_CHECK:
                    MyApplication.isPlayerReady = false;
                    if (lockMode == MODE_SET_SECURITY || lockMode == MODE_RESET_SECURITY) {
                        intent = new Intent(this, QuestionActivity.class);
                        intent.putExtra("key_operation_type", lockMode == MODE_SET_SECURITY ? 0 : 2);
                        startActivityForResult(intent, 1049);
                    } else if (lockMode == MODE_RESET_PASSWORD) {
                        // The new password ends the screen like one set after the question.
                        fromType = 2;
                        lockState = LOCK_NEW;
                        hintText.setText(R.string.safe_lock_text_03);
                        updateForgetVisibility();
                        lockPattern.rebuildLayout();
                    } else {
                        setResult(RESULT_OK);
                        AndroidUtil.end(this);
                    }
                    break;
                case LOCK_CONFIRM:
                    intent = new Intent(this, QuestionActivity.class);
                    intent.putExtra("key_operation_type", 0);
                    startActivityForResult(intent, 1049);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * "Forget" is offered only while checking an existing password.
     */
    private void updateForgetVisibility() {
        switch (lockState) {
            case LOCK_CHECK:
            default:
                forgetView.setVisibility(View.VISIBLE);
                break;
            case LOCK_NEW:
            case LOCK_CONFIRM:
                forgetView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * The lock view matched the stored password (LOCK_CHECK is reached only with fromType 0 and a
     * stored password). Wrong entries, their hints and the lockout after five stay in the view.
     */
    @Override
    public void onVerifySuccess() {
        ScreenStateTracker.lockRequired = false;
        openQuestion();
    }

    /**
     * The lock view got the same new password twice and stored it with its style (LOCK_NEW, then
     * LOCK_CONFIRM); a mismatch makes it ask for both entries again.
     */
    @Override
    public void onPasswordSaved() {
        ScreenStateTracker.lockRequired = false;
        lockState = LOCK_CONFIRM;
        // The password is saved before openQuestion(), which may start question setup or finish.
        ToastUtil.show(this, getResources().getString(R.string.pwd_save_success));
        openQuestion();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.safe_lock_back:
                AndroidUtil.end(this);
                break;
            case R.id.safe_lock_forget:
                intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("key_operation_type", 1);
                startActivityForResult(intent, 1507);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // If question setup leaves the question or answer empty without skipping it, the saved
        // password is cleared and the screen stays open in LOCK_NEW. Otherwise it finishes with
        // RESULT_OK.
        if (requestCode == 1049 && resultCode == RESULT_OK) {
            String question = VideoPreferences.getInstance().getSecurityQuestion();
            String answer = VideoPreferences.getInstance().getSecurityAnswer();
            if ((TextUtils.isEmpty(question) || TextUtils.isEmpty(answer))
                    && !VideoPreferences.getInstance().isQuestionSkip()) {
                setPassword(null);
                lockState = LOCK_NEW;
                hintText.setText(R.string.safe_lock_text_01);
                updateForgetVisibility();
                lockPattern.rebuildLayout();
                return;
            } else {
                setResult(RESULT_OK);
            }
        } else if ((requestCode == 1507 || requestCode == LockSettings.questionRequestCode)
                && resultCode == RESULT_OK) {
            // The question screen returns RESULT_OK only for the right answer (the lock view's
            // own "forget" link comes back under LockSettings.questionRequestCode); the new
            // password is then set on the reset screen.
            verified = true;
            LockManager.getInstance().reset();
            ResetPasswordActivity.start(this, 1508);
            return;
        } else if (requestCode == 1508 && resultCode == RESULT_OK) {
            // A new password set after the right answer unlocks like a correct check.
            setResult(RESULT_OK);
        } else {

            // Cancelled or unknown requests leave the screen open.
            if (requestCode != 1019 || resultCode != RESULT_OK) {
                return;
            }
            Log.e("mytest", "设置密码成功!!!");
            String question = VideoPreferences.getInstance().getSecurityQuestion();
            String answer = VideoPreferences.getInstance().getSecurityAnswer();
            // The pending video, or failing that the music item or the handed-over list, is
            // hidden only once both a question and an answer exist (or the question was
            // skipped). Otherwise the new password is discarded.
            if ((!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer))
                    || VideoPreferences.getInstance().isQuestionSkip()) {
                if (video != null) {
                    HiddenMediaUtil.hideMedia(LockActivity.this, ListUtil.asList(video), 1, false);
                } else if (musicItem != null) {
                    HiddenMediaUtil.hideMedia(LockActivity.this, ListUtil.asList(musicItem), 0, false);
                } else if (hideList != null && !hideList.isEmpty()) {
                    HiddenMediaUtil.hideMedia(LockActivity.this, hideList, hideList.get(0).isVideo() ? 1 : 0, false);
                }
                setResult(RESULT_OK);
            } else {
                setPassword(null);
                ToastUtil.show(LockActivity.this, getResources().getString(R.string.hide_error_2));
            }
        }
        // Reached only by a successful 1049, 1508 or 1019 result.
        AndroidUtil.end(this);
    }

    /**
     * Seconds left of the lockout after five wrong entries.
     */
    @Override
    public void onLockTimeTick(long second) {
        if (hintText != null) {
            // More than one second uses the plural text; one or fewer uses the singular.
            hintText.setText(second > 1
                    ? getString(R.string.retry_second0, String.valueOf(second)) :
                    getString(R.string.retry_second1, String.valueOf(second)));
        }
    }


    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        applyTheme(!theme.isLightTheme());
    }

    /**
     * The title bar takes the theme's title colour; the body is dark behind the white text of
     * dark themes and light grey otherwise.
     */
    public void applyTheme(boolean night) {
        ThemeManager.getInstance().setViewTag(titleLayoutParent, this, "titleBackgroundColor");
        ThemeManager.getInstance().setViewTag(titleLayout, this, "titleBackgroundColor");
        if (night) {
            bodyLayout.setBackgroundColor(-14803167);
        } else {
            bodyLayout.setBackgroundColor(-986896);
        }
    }

    @Override
    public void onLockTimeFinished() {
        // When the lockout ends, the attempts are reset and input is enabled again.
        lockPattern.resetInput();
        hintText.setText(R.string.safe_lock_text_01);
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }
}
