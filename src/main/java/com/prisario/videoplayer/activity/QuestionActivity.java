/*
 * Sets or verifies a secret question and answer pair stored through MyApplication.appHelper.
 * onCreate reads the operation type from the intent. Type 1 verifies, with the saved question
 * locked into the first field. Any other value lets the user type a question or pick one from a
 * dropdown popup that is built on first tap. submit either compares the typed answer with the
 * stored one or saves both fields, then sets the activity result and ends the screen. applyTheme
 * repaints the screen for day or night, and the activity is in NightModeManager's listener list
 * from onCreate until onDestroy.
 */
package com.prisario.videoplayer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.lb.library.AndroidUtil;
import util.DeviceUtil;
import com.mine.videoplayer.R;

import util.ToastUtil;
import core.player.module.manager.NightModeManager;
import core.player.module.manager.SkinManager;
import core.player.module.manager.SkinVisibilityListener;

public class QuestionActivity extends BaseActivity implements View.OnClickListener, SkinVisibilityListener {
    /**
     * Read from the key_operation_type extra, defaulting to 0. A value of 1 selects verify mode in
     * both onCreate and submit; any other value selects set mode.
     */
    private int operationType;
    /**
     * Read from key_is_from_setting, defaulting to false. When it is false, onBackPressed reports
     * RESULT_OK to the caller.
     */
    private boolean isFromSetting;
    /**
     * Dropdown choices, loaded from a string array resource in onCreate and shared with the
     * popup's adapter.
     */
    private String[] questions;
    EditText firstEdit;
    private EditText secondEdit;
    private ImageView moreImage;
    /**
     * Stays null until the first tap on the more button, then is kept and reused for every later
     * tap.
     */
    PopupWindow questionPopup;
    ArrayAdapter questionAdapter;
    private LinearLayout confirmLayout;
    private Button confirmButton;
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutParent;
    private LinearLayout bodyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_safe_security_question);
        // API 21+ only: lets the app paint the status bar, clears translucent status and makes it
        // transparent. LAYOUT_FULLSCREEN | LAYOUT_STABLE make content draw beneath the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        initStatusBar();
        this.operationType = getIntent().getIntExtra("key_operation_type", 0);
        this.isFromSetting = getIntent().getBooleanExtra("key_is_from_setting", false);
        this.questions = getResources().getStringArray(R.array.secrecy_question_array);
        findViewById(R.id.secrecy_back).setOnClickListener(this);
        this.confirmButton = (Button) findViewById(R.id.secrecy_button);
        this.confirmLayout = (LinearLayout) findViewById(R.id.layout_confirm);
        // Initial confirm frame: a 2px stroke in the skin theme color with 5px corners.
        // applyTheme, called further down in onCreate, replaces this drawable and the button text
        // color straight away.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(2, SkinManager.getInstance().getThemeColor());
        gd.setCornerRadius(5.0f);
        gd.setColor(16777215);
        this.confirmLayout.setBackgroundDrawable(gd);
        this.confirmButton.setTextColor(SkinManager.getInstance().getThemeColor());
        this.confirmButton.setOnClickListener(this);
        TextView secrecyText = (TextView) findViewById(R.id.secrecy_text);
        this.firstEdit = (EditText) findViewById(R.id.secrecy_eridtext_01);
        this.secondEdit = (EditText) findViewById(R.id.secrecy_eridtext_02);
        FrameLayout more = (FrameLayout) findViewById(R.id.secrecy_more);
        more.setOnClickListener(this);
        this.moreImage = (ImageView) findViewById(R.id.image_question_more);
        // Verify mode shows the saved question as fixed text. The dropdown is GONE, so the
        // question cannot be changed.
        if (this.operationType == 1) {
            secrecyText.setText(R.string.secrecy_tip_1);
            this.firstEdit.setText(MyApplication.appHelper.getSecrecyQuestion());
            this.firstEdit.setEnabled(false);
            this.firstEdit.setFocusable(false);
            more.setVisibility(View.GONE);
        } else {
            secrecyText.setText(R.string.secrecy_tip_0);
        }
        this.titleLayout = (LinearLayout) findViewById(R.id.question_title_layout);
        this.titleLayoutParent = (LinearLayout) findViewById(R.id.question_title_layout_parent);
        this.bodyLayout = (LinearLayout) findViewById(R.id.question_body_layout);
        // Paints for the current mode first, then registers for later changes. The contains check
        // keeps the same activity from being added to the listener list twice.
        applyTheme(MyApplication.appHelper.isNightMode());
        NightModeManager manager = NightModeManager.getInstance();
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Takes this activity out of the shared listener list, so the manager no longer holds the
        // destroyed screen.
        NightModeManager manager = NightModeManager.getInstance();
        if (manager.listeners.contains(this)) {
            manager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secrecy_back:
                onBackPressed();
                return;
            case R.id.secrecy_more:
                // Closes the keyboard before the popup opens below the first field.
                DeviceUtil.hideSoftInput(this.firstEdit, this);
                // Builds the popup only once, so later taps reuse the same list, adapter and
                // width.
                if (this.questionPopup == null) {
                    ListView listView = new ListView(getApplicationContext());
                    this.questionAdapter = new ArrayAdapter(this, R.layout.fragment_safe_security_question_item, this.questions);
                    listView.setAdapter(this.questionAdapter);
                    listView.setDividerHeight(0);
                    // Width is firstEdit's measured width at first open and stays fixed after
                    // that. The height wraps the content. The last argument makes the popup
                    // focusable.
                    this.questionPopup = new PopupWindow(listView, this.firstEdit.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    this.questionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    this.questionPopup.setTouchable(true);
                    this.questionPopup.setOutsideTouchable(true);
                    this.questionPopup.setOnDismissListener(new QuestionDismissListener(this));
                    listView.setOnItemClickListener(new QuestionItemClickListener(this));
                }
                // Lowers the whole activity window to alpha 0.8 while the popup is shown.
                setWindowAlpha(0.8f);
                this.questionPopup.showAsDropDown(this.firstEdit);
                return;
            case R.id.secrecy_button:
                submit();
                return;
            default:
                return;
        }
    }

    /**
     * In verify mode, an empty answer or one that differs from getSecrecyAnswer shows a toast and
     * returns with the screen still open. A match sets RESULT_OK with key_verify_state "OK". In
     * set mode, both trimmed fields must be non-empty; then both are saved and RESULT_OK is set.
     * Only these success paths reach AndroidUtil.end. Example: typing " blue " trims to "blue",
     * which equals a stored "blue". The comparison is case-sensitive, so "Blue" fails.
     */
    public void submit() {
        String question = this.firstEdit.getText().toString().trim();
        String typedAnswer = this.secondEdit.getText().toString().trim();
        Intent intent;
        if (this.operationType == 1) {
            String storedAnswer = MyApplication.appHelper.getSecrecyAnswer();
            if (TextUtils.isEmpty(typedAnswer)) {
                ToastUtil.showToast(this, R.string.input_error, this, 0);
                return;
            } else if (typedAnswer.equals(storedAnswer)) {
                intent = new Intent();
                intent.putExtra("key_verify_state", "OK");
                setResult(RESULT_OK, intent);
            } else {
                ToastUtil.showToast(this, R.string.secrecy_failed, this, 0);
                return;
            }
        } else if (TextUtils.isEmpty(question)) {
            ToastUtil.showToast(this, R.string.input_error, this, 0);
            return;
        } else if (TextUtils.isEmpty(typedAnswer)) {
            ToastUtil.showToast(this, R.string.input_error, this, 0);
            return;
        } else {
            ToastUtil.showToast(this, R.string.secrecy_successed, this, 0);
            MyApplication.appHelper.setSecrecyQuestion(question);
            MyApplication.appHelper.setSecrecyAnswer(typedAnswer);
            // Set mode returns only the result code, with no extras.
            setResult(RESULT_OK);
        }
        AndroidUtil.end(this);
    }

    /**
     * Writes alpha into the window's layout params and reapplies them. 1.0 is fully opaque and
     * lower values let what lies behind show through.
     */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = alpha;
        window.setAttributes(wl);
    }

    @Override
    public void applyTheme(boolean isNight) {
        int borderColor;
        // White is the second field's text color at night. It is replaced by black in day mode
        // below.
        int secondTextColor = Color.WHITE;
        int fillColor;
        GradientDrawable gd;
        if (isNight) {
            NightModeManager.getInstance().applyTitleParentColor(this.titleLayoutParent);
            NightModeManager.getInstance().applyTitleColor((ViewGroup) this.titleLayout);
            this.bodyLayout.setBackgroundColor(-14803167);
            gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(2, Color.WHITE);
            gd.setCornerRadius(5.0f);
            gd.setColor(-14803167);
            this.confirmLayout.setBackgroundDrawable(gd);
            this.confirmButton.setTextColor(Color.WHITE);
        } else {
            SkinManager.getInstance().applyTitleParentColor(this.titleLayoutParent);
            SkinManager.getInstance().applyTitleColor(this.titleLayout);
            this.bodyLayout.setBackgroundColor(-986896);
            fillColor = -986896;
            gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            if (SkinManager.getInstance().isWhiteTheme()) {
                borderColor = Color.BLACK;
            } else {
                borderColor = SkinManager.getInstance().getThemeColor();
            }
            gd.setStroke(2, borderColor);
            gd.setCornerRadius(5.0f);
            gd.setColor(fillColor);
            this.confirmLayout.setBackgroundDrawable(gd);
            int buttonTextColor;
            if (SkinManager.getInstance().isWhiteTheme()) {
                buttonTextColor = Color.BLACK;
            } else {
                buttonTextColor = SkinManager.getInstance().getThemeColor();
            }
            this.confirmButton.setTextColor(buttonTextColor);
        }
        // The first field's background sits on its parent layout, while the second field carries
        // its own background.
        findViewById(R.id.layout_question_edittext1_parent).setBackgroundResource(isNight ? R.drawable.edittext_night_shape : R.drawable.edittext_shape);
        this.firstEdit.setTextColor(isNight ? Color.WHITE : Color.BLACK);
        this.firstEdit.setHintTextColor(isNight ? -4407874 : -9539986);
        if (!isNight) {
            secondTextColor = Color.BLACK;
        }
        this.secondEdit.setTextColor(secondTextColor);
        this.secondEdit.setBackgroundResource(isNight ? R.drawable.edittext_night_shape : R.drawable.edittext_shape);
        this.secondEdit.setHintTextColor(isNight ? -4407874 : -9539986);
        // LightingColorFilter multiplies each channel of the icon by the hint color and adds 1. A
        // white pixel therefore ends up at the hint color, with a tiny shift in blue.
        this.moreImage.setColorFilter(new LightingColorFilter(isNight ? -4407874 : -9539986, 1));
    }

    @Override
    public void onBackPressed() {
        // When not opened from settings, backing out still reports RESULT_OK to the caller; it is
        // set before super finishes the screen, which sends the result.
        if (!this.isFromSetting) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        AndroidUtil.end(this);
    }
}
