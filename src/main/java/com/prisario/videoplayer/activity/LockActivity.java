package com.prisario.videoplayer.activity;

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

import com.prisario.adv.AdManager;
import com.prisario.adv.core.request.AdRequest;
import com.prisario.adv.core.request.AdRequestBuilder;
import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.view.LockPattern;
import com.prisario.videoplayer.view.PatternListener;
import com.lb.library.AndroidUtil;
import com.lb.library.UiUtil;
import com.mine.videoplayer.R;
import media.core.app.manager.LockListener;
import media.core.app.manager.LockStateManager;
import media.core.app.manager.MusicManager;
import media.core.app.manager.ModuleManager;
import media.core.app.manager.SkinVisibilityListener;
import media.core.app.util.PlaylistUtil;

/**
 * Pattern lock screen. It either checks the stored pattern, or records a new one in two steps
 * (draw, then confirm) before question setup.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener, PatternListener,
        LockListener, SkinVisibilityListener {

    TextView hintText;
    // 加锁状态
    int lockState;
    // 失败次数响应
    int failCount;

    /**
     * Pattern drawn in the LOCK_NEW step; the LOCK_CONFIRM step must match it.
     */
    private String firstEntry = "";

    private String password;
    private String securityAnswer;

    // 控件
    private TextView forgetView;
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutParent;
    private LinearLayout bodyLayout;

    /**
     * Read from "key_from_type" with a default of 0. Only 0 checks an existing pattern; any other
     * value starts in LOCK_NEW.
     */
    private int fromType;
    LockPattern lockPattern;

    private MusicItem musicItem;
    private Video video;
    boolean verified = false;

    /**
     * 锁的状态
     */
    private static final int LOCK_CHECK = 0;
    private static final int LOCK_NEW = 1;
    private static final int LOCK_CONFIRM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_safe_password);
        // 监听屏幕锁事件
        LockStateManager.getInstance().addListener(this);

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
        lockPattern = (LockPattern) findViewById(R.id.safe_lock_lockview);
        lockPattern.setPatternListener(this);

        titleLayout = (LinearLayout) findViewById(R.id.lock_title_layout);
        titleLayoutParent = (LinearLayout) findViewById(R.id.lock_title_layout_parent);
        bodyLayout = (LinearLayout) findViewById(R.id.lock_body_layout);


        applyTheme(MyApplication.appHelper.isNightMode());
        MusicManager manager = MusicManager.getInstance();
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }
        // 逻辑
        Intent intent = this.getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("key_from_type", 0);
            video = intent.getParcelableExtra("key_video_item");
            musicItem = (MusicItem) intent.getSerializableExtra("key_music_item");
        }
        if (fromType == 0) {
            password = MyApplication.appHelper.getPassword();
            securityAnswer = MyApplication.appHelper.getAnswer();
            // Checking needs both a stored pattern and a stored answer; if either is missing, a
            // new pattern is recorded.
            if (password == null || securityAnswer == null) {
                lockState = LOCK_NEW;
            } else {
                lockState = LOCK_CHECK;
            }
        } else {
            lockState = LOCK_NEW;
        }
        updateForgetVisibility();

        // While a lockout countdown runs, input stays disabled until onLockFinished().
        if (LockStateManager.getInstance().isLocked()) {
            lockPattern.setInputEnabled(false);
        }


        // The interstitial is offered only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            AdRequest requestBuilder = new AdRequestBuilder();
            requestBuilder.add("ADMOB_INTERSTITIAL_MAIN");
            requestBuilder.addWithRate("ADMOB_INTERSTITIAL_MAINEXTRA", 50);
            if (AdManager.get(requestBuilder).isReady()) {
                AdManager.get(requestBuilder).show(this, false, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        MusicManager manager = MusicManager.getInstance();
        if (manager.listeners.contains(this)) {
            manager.listeners.remove(this);
        }
        super.onDestroy();

    }

    /**
     * Runs after a pattern is accepted, and routes by fromType and state. It either starts
     * question setup (1019 or 1049) or returns RESULT_OK and finishes.
     */
    private void openQuestion() {
        Intent intent;
        // For fromType 4, state starts at LOCK_NEW, so an accepted pattern always arrives here in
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
                // A correct check clears MyApplication.isPlayerReady before returning RESULT_OK.
                case LOCK_CHECK:
                    MyApplication.isPlayerReady = false;
                    setResult(RESULT_OK);
                    AndroidUtil.end(this);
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
     * "Forget" is offered only while checking an existing pattern.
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

    @Override
    public void onPatternComplete(String result) {
        switch (lockState) {
            case LOCK_CHECK:
                // LOCK_CHECK is reached only with fromType 0, where password was loaded non-null.
                if (result.equals(password)) {
                    lockPattern.clearPattern();
                    openQuestion();
                } else {
                    lockPattern.showError();
                    failCount++;
                    // The hint shows the attempts left as 5 - failCount, e.g. 2 after three
                    // failures. The fourth failure uses the singular text; the fifth and later use
                    // the plain mismatch text.
                    if (failCount < 5) {
                        if (failCount == 5 - 1) {
                            hintText.setText(getString(R.string.pwd_not_match_03, String.valueOf(5 - failCount)));
                        } else {
                            hintText.setText(getString(R.string.pwd_not_match_02, String.valueOf(5 - failCount)));
                        }
                    } else {
                        hintText.setText(R.string.pwd_not_match_01);
                    }
                    // The hint is scheduled to change again 800 ms after the error.
                    hintText.postDelayed(new FailHintRunnable(this), 800L);
                }
                break;
            case LOCK_NEW:
                // No match is needed yet; the pattern is only remembered for the confirm step.
                firstEntry = result;
                lockPattern.clearPattern();
                lockState = LOCK_CONFIRM;
                hintText.setText(R.string.safe_lock_text_02);
                break;
            case LOCK_CONFIRM:
                // The pattern is saved before openQuestion(), which may start question setup or
                // finish.
                if (result.equals(firstEntry)) {
                    lockPattern.clearPattern();
                    UiUtil.showToast(this, 0, getResources().getString(R.string.pwd_save_success));
                    MyApplication.appHelper.setPassword(result);
                    openQuestion();
                } else {
                    lockPattern.showError();
                    // A mismatch drops back to LOCK_NEW, so both drawings must be repeated.
                    lockState = LOCK_NEW;
                    hintText.setText(R.string.pwd_not_match_01);
                    hintText.postDelayed(new MismatchHintRunnable(this), 800L);
                }
                break;
        }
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


        // If question setup leaves the question or answer empty, the saved pattern is cleared and
        // the screen stays open in LOCK_NEW. Otherwise it finishes with RESULT_OK.
        if (requestCode == 1049 && resultCode == RESULT_OK) {
            String question = MyApplication.appHelper.getQuestion();
            String answer = MyApplication.appHelper.getAnswer();
            if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
                MyApplication.appHelper.setPassword(null);
                lockState = LOCK_NEW;
                hintText.setText(R.string.safe_lock_text_01);
                updateForgetVisibility();
                return;
            } else {
                setResult(RESULT_OK);
            }
        } else if (requestCode == 1507 && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("key_verify_state") != null) {
                verified = true;
                failCount = 0;
                lockPattern.clearPattern();
                lockPattern.setInputEnabled(true);
                LockStateManager.getInstance().reset();
                fromType = 2;
                lockState = LOCK_NEW;
                hintText.setText(R.string.safe_lock_text_03);
                updateForgetVisibility();
            }
            return;

        } else {

            // Cancelled or unknown requests leave the screen open.
            if (requestCode != 1019 || resultCode != RESULT_OK) {
                return;
            }
            Log.e("mytest", "设置密码成功!!!");
            String question = MyApplication.appHelper.getQuestion();
            String answer = MyApplication.appHelper.getAnswer();
            // The pending video, or failing that the music item, is hidden only once both a
            // question and an answer exist. Otherwise the new pattern is discarded.
            if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                if (video != null) {
                    PlaylistUtil.hideVideo(LockActivity.this, video, false);
                } else if (musicItem != null) {
                    PlaylistUtil.hideMusic(LockActivity.this, musicItem, app, false);
                }
            } else {
                MyApplication.appHelper.setPassword(null);
                UiUtil.showToast(LockActivity.this, 0, getResources().getString(R.string.hide_error_2));
            }
        }
        // Reached only by a successful 1049 or 1019 result.
        AndroidUtil.end(this);
    }

    @Override
    public void onCountDown(long second) {
        if (hintText != null) {
            // More than one second uses the plural text; one or fewer uses the singular.
            hintText.setText(second > 1
                    ? getString(R.string.retry_second0, String.valueOf(second)) :
                    getString(R.string.retry_second1, String.valueOf(second)));
        }
    }


    @Override
    public void applyTheme(boolean night) {
        if (night) {
            MusicManager.getInstance().applyTitleParent(titleLayoutParent);
            MusicManager.getInstance().applyTitle(titleLayout);
            bodyLayout.setBackgroundColor(-14803167);
        } else {
            ModuleManager.getInstance().applyTitleParent(titleLayoutParent);
            ModuleManager.getInstance().applyTitle(titleLayout);
            bodyLayout.setBackgroundColor(-986896);
        }
    }

    @Override
    public void onPointCount(int size) {
        // Patterns with fewer than 4 points are rejected with an error hint.
        if (size < 4) {
            lockPattern.showError();
            hintText.setText(R.string.least_draw_four_point);
            hintText.postDelayed(new ShortPatternHintRunnable(this), 800L);
        }
    }

    @Override
    public void onLockFinished() {
        // When the lockout ends, the attempt count is reset and input is enabled again.
        failCount = 0;
        lockPattern.clearPattern();
        lockPattern.setInputEnabled(true);
        hintText.setText(R.string.safe_lock_text_01);
        LockStateManager.getInstance().reset();
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }
}
