/*
 * Lets the user set or verify a security question and answer that are stored in VideoPreferences.
 * The intent's operation type picks the mode. With 1, the saved question is shown read-only and
 * the typed answer is checked against the saved one; with 0 or 2, a preset question is prefilled
 * for a new entry. A popup list, built once from the preset string array plus any saved custom
 * question, fills the question field, and picking its last entry clears the field for free typing.
 * Confirm and skip both finish with RESULT_OK, and interpretTag styles tagged views from the
 * current theme.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.drawable.ShareUtils;
import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.DensityUtil;
import util.KeyboardUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * operationType selects verify mode when it is 1 and set mode for any other value in
     * confirmSecrecy. themeColor holds the accent color read in bindView.
     */
    private int operationType, themeColor;
    private EditText questionEdit1, questionEdit2;
    private PopupWindow popupWindow;
    private float roundCorner;
    private View editParent;
    /**
     * Question text at the moment the popup was last opened; getView highlights the row whose text
     * equals it.
     */
    private String lastQuestion;
    private QuestionAdapter questionAdapter;
    private TextView verifyButton;
    private LinearLayout confirmLayout;
    private boolean fromSetting;

    @Override
    protected void bindView(View view, Bundle arg1) {
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.secrecy_setting), (int) R.drawable.vector_menu_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidUtil.end(QuestionActivity.this);
            }
        });
        editParent = view.findViewById(R.id.layout_question_edittext1_parent);
        // Defaults to 0, so an intent without this extra runs in set mode.
        operationType = getIntent().getIntExtra("key_operation_type", 0);
        fromSetting = getIntent().getBooleanExtra("key_is_from_setting", false);
        themeColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        verifyButton = (TextView) findViewById(R.id.secrecy_button);
        confirmLayout = (LinearLayout) findViewById(R.id.layout_confirm);
        verifyButton.setOnClickListener(this);
        ViewUtils.setBackground(verifyButton,
                ColorUtil.createPressedSelector(0, 0x33FFFFFF));
        findViewById(R.id.skip_button).setOnClickListener(this);

        // The skip button is hidden once the user has skipped before, or when a security question
        // is already set (it is being changed).
        if (VideoPreferences.getInstance().isQuestionSkip() || ShareUtils.hasSecrecy()) {
            findViewById(R.id.skip_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.skip_button).setVisibility(View.VISIBLE);
        }

        TextView secrecyText = (TextView) findViewById(R.id.secrecy_text);
        questionEdit1 = (EditText) findViewById(R.id.secrecy_eridtext_01);
        questionEdit2 = (EditText) findViewById(R.id.secrecy_eridtext_02);
        FrameLayout moreButton = (FrameLayout) findViewById(R.id.secrecy_more);
        moreButton.setOnClickListener(this);

        // Verify mode locks the question field to the saved question and hides the picker, so only
        // the answer can be typed.
        if (operationType == 1) { // 验证密保
            questionEdit1.setText(VideoPreferences.getInstance().getSecurityQuestion());
            questionEdit1.setEnabled(false);
            questionEdit1.setFocusable(false);
            secrecyText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            toolbarLayout.setTitle(getString(R.string.verify_secrecy_setting));
        } else if (operationType == 0
                || operationType == 2) { // 设置密保
            // Set mode starts from the secrecy_0 string and moves focus to the answer field.
            questionEdit1.setText(R.string.secrecy_0);
            questionEdit1.clearFocus();
            questionEdit2.requestFocus();
        }
        // Read here for the popup background, which is built later in showQuestionPopup.
        roundCorner = getResources().getDimension(R.dimen.popup_menu_round_corner);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_safe_security_question;
    }

    /**
     * Returns the preset questions with the saved custom question inserted before the last preset,
     * unless it matches one of them. For presets [A, B, C, Q] and saved X the result is [A, B, C,
     * X, Q]. If X equals B, or nothing is saved, the presets come back unchanged. The last preset
     * always stays last, which the popup's click handler relies on.
     */
    private List loadQuestions() {
        String[] questions = getResources().getStringArray(R.array.secrecy_question_array);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and add
        // would throw.
        List list = new ArrayList(Arrays.asList(questions));
        String customQuestion = VideoPreferences.getInstance().getSecurityQuestion();
        if (TextUtils.isEmpty(customQuestion)) return list;
        // 检查是否与预设问题重复
        boolean duplicate = false;
        for (String question : questions) {
            if (question.equals(customQuestion)) {
                duplicate = true;
                break;
            }
        }
        if (!duplicate) list.add(questions.length - 1, customQuestion);
        return list;
    }

    private void showQuestionPopup() {
        // Captured on every open, before the popup is shown, so the highlight follows the current
        // field text even though the adapter is reused.
        lastQuestion = questionEdit1.getText().toString();
        KeyboardUtil.hide(questionEdit1, this);
        // The popup, list view and adapter are created only on the first open, so loadQuestions
        // runs once per activity instance.
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_question_list_view, null);
            ViewUtils.setBackground(view,
                    ColorUtil.createRoundRect(roundCorner, 0xffffffff));

            view.setClipToOutline(true);
            ListView listView = (ListView) view.findViewById(R.id.question_list_view);
            listView.setAdapter(questionAdapter = new QuestionAdapter(loadQuestions()));
            listView.setDividerHeight(0);
            // The width follows editParent's measured width, and the last argument makes the popup
            // focusable.
            popupWindow = new PopupWindow(view, editParent.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.8 dimming applied before each show, however the popup is
                    // closed.
                    setWindowAlpha(1.0f);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    // Every row except the last copies its text into the question field. The last
                    // row stands for a custom question, so the field is cleared and focused and
                    // the keyboard is opened.
                    if (position != questionAdapter.getCount() - 1) {
                        String text = questionAdapter.getItem(position);
                        questionEdit1.setText(text);
                    } else {
                        questionEdit1.setText("");
                        questionEdit1.requestFocus();
                        KeyboardUtil.showKeyboard(questionEdit1, QuestionActivity.this);
                    }
                }
            });
        }
        setWindowAlpha(0.8f);
        // Drops below the question field with no horizontal offset and a 6 dp vertical gap
        // converted to pixels.
        popupWindow.showAsDropDown(questionEdit1, (int) (0), (int) DensityUtil.dp2px(this, 6));
    }

    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams Layoutparams = window.getAttributes();
        Layoutparams.alpha = alpha;
        window.setAttributes(Layoutparams);
    }

    /**
     * Reads both fields trimmed. In verify mode only the answer is checked: an empty answer gives
     * input_error, a mismatch with the saved answer gives secrecy_failed, and both return without
     * finishing. In set mode an empty question or answer gives input_error; otherwise the pair is
     * saved and the skip flag is cleared. Only the paths that pass these checks reach RESULT_OK
     * and finishing.
     */
    public void confirmSecrecy() {
        String question = questionEdit1.getText().toString().trim();
        String answer = questionEdit2.getText().toString().trim();
        if (operationType == 1) {
            String rawAnswer = VideoPreferences.getInstance().getSecurityAnswer();
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            } else if (!answer.equals(rawAnswer)) {
                ToastUtil.show(this, R.string.secrecy_failed);
                return;
            }
        } else {
            if (TextUtils.isEmpty(question)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            } else if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.input_error);
                return;
            } else {
                ToastUtil.show(this, R.string.secrecy_successed);
                VideoPreferences.getInstance().setSecurityQuestion(question);
                VideoPreferences.getInstance().setSecurityAnswer(answer);
                // Resets the flag that the skip button sets.
                VideoPreferences.getInstance().setQuestionSkip(false);
            }
        }
        setResult(Activity.RESULT_OK);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.secrecy_button: { // 确认密保
                confirmSecrecy();
                break;
            }
            case R.id.secrecy_more: // 显示下拉列表
                showQuestionPopup();
                break;
            // Skip records the choice, blanks any stored question and answer, and still returns
            // RESULT_OK, so the caller gets the same result code as for a successful save.
            case R.id.skip_button:
                VideoPreferences.getInstance().setQuestionSkip(true);
                VideoPreferences.getInstance().setSecurityQuestion("");
                VideoPreferences.getInstance().setSecurityAnswer("");
                setResult(Activity.RESULT_OK);
                AndroidUtil.end(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the layout's custom theme tags and returns true for each tag it styles; any other
     * tag is passed to the superclass.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Filled accent-colored background with 40 dp corners.
        if ("themeButton".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(theme.getAccentColor());
            drawable.setCornerRadius(DensityUtil.dp2px(this, 40));
            view.setBackground(drawable);
            return true;
        } else if ("spanIcon".equals(tag)) {
            ViewUtils.setImageTint((ImageView) view,
                    theme.isLightTheme() ? theme.getIconColor() : 0xffffffff);
            return true;
        } else if ("itemBackground".equals(tag)) {
            if (view instanceof EditText) {
                ((EditText) view)
                        .setTextColor(theme.isLightTheme() ? 0xff666666 : 0xffffffff);
                ((EditText) view).
                        setHintTextColor(theme.isLightTheme() ? 0xff999999 : 0x8fffffff);
            }
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dp2px(this, 40));
            drawable.setColor(theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF);
            view.setBackground(drawable);
            return true;
        } else if ("editText".equals(tag)) {
            if (view instanceof EditText) {
                ((EditText) view)
                        .setTextColor(theme.isLightTheme() ? 0xff666666 : 0xffffffff);
                ((EditText) view)
                        .setHintTextColor(theme.isLightTheme() ? 0xff999999 : 0x8fffffff);
            }
            return true;
        } else if ("skipText".equals(tag)) {
            ((TextView) view)
                    .setTextColor(theme.isLightTheme() ? theme.getIconColor() : 0xffffffff);
            if (view.hasOnClickListeners()) {
                ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(0, theme.getRippleColor(), 0));
            }
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    private class QuestionAdapter extends BaseAdapter {
        List questions;

        public QuestionAdapter(List questions) {
            this.questions = questions;
        }

        /**
         * position is not used. A highlighted row gets a flat accent fill at 20% alpha, and any
         * other row gets a pressed-state selector using ripple_color.
         */
        private Drawable createItemBackground(int position, boolean grayColor) {
            if (questions == null || !grayColor)
                return ColorUtil.createPressedSelector(0, getResources().getColor(R.color.ripple_color));
            return ColorUtil.createRoundRect(0,
                    util.ColorUtil.withAlpha(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 0.2F));
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public String getItem(int position) {
            return (String) questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionItemHolder holder;
            // Only new rows are inflated, each with a holder cached in the view tag; recycled rows
            // reuse the tagged holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.video_item_safe_security_question, parent, false);
                holder = new QuestionItemHolder();
                holder.questionText = (TextView) convertView.findViewById(R.id.question_text);
                convertView.setTag(holder);
            } else holder = (QuestionItemHolder) convertView.getTag();
            String question = (String) questions.get(position);
            holder.questionText.setText(question);
            // A row is highlighted when its text equals lastQuestion; a null entry never matches.
            boolean grayColor = question != null && question.equals(lastQuestion) ? true : false;
            // The background is reset on every bind, so a recycled row never keeps an earlier
            // highlight.
            ViewUtils.setBackground(convertView, createItemBackground(position, grayColor));
            return convertView;
        }

        class QuestionItemHolder {
            TextView questionText;

        }
    }
}
