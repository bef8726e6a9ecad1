/*
 * Runs the feedback form, where the user picks topic tags, types a message and attaches images,
 * with the form state held in a FeedbackContent ViewModel. bindView creates the ViewModel and a
 * FeedbackManager that is given the same ViewModel, registers LiveData observers, and wires the
 * tag chips, text input and attachment list. Tag clicks toggle a chip and publish the full
 * selected list. The tag observer then re-marks chips by their text and rebuilds the "#tag "
 * summary line. Submit stays disabled until the text has at least five non-whitespace characters;
 * it stores the text in the ViewModel and hands off to FeedbackManager. Image-picker and email
 * results return through onActivityResult.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.FeedbackCompletedDialog;
import app.drawable.FeedbackManager;
import subtitle.SubtitleDefaults;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import task.TaskQueue;

import app.theme.Theme;

import util.Callbacks;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.EditTextUtil;
import util.Logger;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.feedback.FeedbackContent;

import listener.OnAttachmentClickListener;

import adapter.AttachmentAdapter;

/**
 * All view, adapter and helper fields are assigned in bindView, and the listener objects below
 * dereference them, so none of those listeners may fire before bindView has run.
 */
public class ActivityFeedback extends BaseActivity {

    private TextView tagDisplay;
    private ViewGroup tagContainer;
    private TextView submitButton;
    private EditText inputEdit;
    private AttachmentAdapter attachmentAdapter;
    private RecyclerView attachmentRecycler;
    private FeedbackContent viewModel;
    private FeedbackManager feedbackHelper;
    private final Callbacks.Callback imageSelectCallback = new Callbacks.Callback() {
        @Override
        public void onResult(Object target) {
            // The result object is cast to Uri, so the picker must deliver a Uri here.
            handleAttachment((Uri) target);
        }

        public void handleAttachment(Uri target) {
            viewModel.addAttachment(target);
            // The adapter is refilled from the ViewModel's current list right away rather than
            // waiting for the attachments observer.
            attachmentAdapter.setItems(viewModel.getAttachments().getValue());
            // The list is scrolled to the adapter's final position so the end of the row, where
            // the new item is added, is visible; an empty adapter would give position -1.
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
        }
    };
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Counts characters that are not whitespace; null gives 0, and "a b c" gives 3.
        public int countNonWhitespace(CharSequence sequence) {
            if (sequence == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < sequence.length(); i++) {
                if (!Character.isWhitespace(sequence.charAt(i))) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int charLength = countNonWhitespace(s);
            // Submit needs at least five non-whitespace characters: "hi there" counts 7 and
            // enables it, while "a b c d" counts 4 and keeps it disabled.
            submitButton.setEnabled(charLength >= 5);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private final OnAttachmentClickListener attachmentClickListener = new OnAttachmentClickListener() {
        @Override
        public void onItemClick(Object data, View view, int position) {
            handleClick((Uri) data, view, position);
        }

        public void handleClick(Uri data, View view, int position) {
            // ADD_ITEM is a sentinel Uri compared by equals. Tapping it opens the image picker,
            // and tapping any other item removes that attachment at once.
            if (AttachmentAdapter.ADD_ITEM.equals(data)) {
                feedbackHelper.pickImages();
            } else {
                viewModel.removeAttachment(data);
                attachmentAdapter.setItems(viewModel.getAttachments().getValue());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are logged only in debug builds.
        if (Logger.DEBUG) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
        // Image-pick results are checked first and email results second; anything neither helper
        // claims goes to the base class.
        if (feedbackHelper.handleImagePickResult(requestCode, resultCode, data, imageSelectCallback)) {
            return;
        }
        if (feedbackHelper.isEmailResult(requestCode, resultCode, data)) {
            // The completion dialog is queued through runAfterResumed rather than shown directly,
            // because onActivityResult is delivered before onResume.
            runAfterResumed(new TaskQueue.NamedTask("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackCompletedDialog.newInstance().show(getSupportFragmentManager(), null);
                }

            }, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void observeViewModel() {
        // Chip selection is derived from the published list by matching each chip's visible text,
        // so two chips with the same text would share state. Tags ["Bug", "Crash"] give the
        // summary "#Bug #Crash ". A null list leaves chips and summary unchanged.
        viewModel.getCategories().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> tags) {
                handleTags(tags);
            }

            public void handleTags(List<String> tags) {
                if (tags != null) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < tagContainer.getChildCount(); i++) {
                        TextView tagView = (TextView) tagContainer.getChildAt(i);
                        tagView.setSelected(tags.contains(tagView.getText().toString()));
                        if (tagView.isSelected()) {
                            String tag = tagView.getText().toString();
                            builder.append("#");
                            builder.append(tag);
                            builder.append(" ");
                        }
                    }
                    tagDisplay.setText(builder.toString());
                }

            }
        });
        viewModel.getAttachments().observe(this, new Observer<List<Uri>>() {
            @Override
            public void onChanged(List<Uri> uris) {
                handleAttachments(uris);
            }

            public void handleAttachments(List<Uri> uris) {
                if (uris != null) {
                    // A null list is skipped, leaving whatever the adapter already shows.
                    attachmentAdapter.setItems(uris);
                }
            }
        });
        viewModel.getContent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String content) {
                handleContent(content);
            }

            public void handleContent(String content) {
                if (content != null) {
                    // Setting the text also fires textWatcher, so the submit button's enabled
                    // state follows restored content.
                    inputEdit.setText(content);
                }
            }
        });
    }

    private void submitFeedback() {
        // The text is stored in the ViewModel before submit, so FeedbackManager, which holds the
        // same ViewModel, sees the latest message.
        String content = EditTextUtil.getText(inputEdit, true);
        viewModel.setContent(content);
        feedbackHelper.submit();
    }

    private void updateSelectedTags() {
        // The list is rebuilt from chip state each time, so tag order follows chip order in the
        // container, not click order.
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            TextView tagView = (TextView) tagContainer.getChildAt(i);
            if (tagView.isSelected()) {
                tags.add(tagView.getText().toString());
            }
        }
        viewModel.setTags(tags);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onTagClick(View v) {
        // The chip toggles first so that updateSelectedTags reads its new state.
        v.setSelected(!v.isSelected());
        updateSelectedTags();
    }

    private void onSubmitClick(View v) {
        submitFeedback();
    }

    /**
     * The gap is content height minus viewport height. With content 2200 and viewport 2000, the
     * gap is 200 and the view scrolls to the bottom. With content 1800 and viewport 2000, the gap
     * is -200; an input 400 tall grows to 400 + 200 - 32dp (96 px at density 3), or 504, but only
     * if that beats the current minimum.
     */
    private void adjustScrollPosition(ScrollView scrollView) {
        int outHeight = scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
        if (outHeight > 0) {
            scrollView.scrollTo(0, outHeight);
        } else {
            // Content fits: grow the input so the page fills the scroll view
            int minHeight = inputEdit.getMinimumHeight();
            int cutHeight = -outHeight;
            int height = inputEdit.getHeight() + cutHeight - DensityUtil.dp2px(scrollView.getContext(), 32.0F);
            if (height > minHeight) {
                inputEdit.setMinimumHeight(height);
            }
        }
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        view.findViewById(R.id.toolbar_back).setOnClickListener(this::onBackClick);
        viewModel = new ViewModelProvider(this).get(FeedbackContent.class);
        // The helper is configured with the app name, version string, file-provider authority, a
        // recipient value and the same ViewModel instance the observers watch.
        feedbackHelper = new FeedbackManager(this).setAppName(getString(R.string.app_name)).setAppVersion("6.3.8").setFileProviderAuthority(getString(R.string.file_provider_name)).setFeedbackEmail(SubtitleDefaults.DEFAULT).setFeedbackContent(viewModel);
        observeViewModel();
        tagDisplay = view.findViewById(R.id.feedback_tag_display);
        tagContainer = view.findViewById(R.id.feedback_tags);
        // Every child of the tag container is a clickable chip; the tag logic casts each child to
        // TextView, so the container must hold only TextViews.
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            tagContainer.getChildAt(i).setOnClickListener(this::onTagClick);
        }
        submitButton = view.findViewById(R.id.feedback_submit);
        // Submit starts disabled; only textWatcher enables it, once the five-character threshold
        // is met.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this::onSubmitClick);
        inputEdit = view.findViewById(R.id.feedback_input);
        inputEdit.addTextChangedListener(textWatcher);
        attachmentRecycler = view.findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
        attachmentAdapter.setItems(null);
        attachmentAdapter.setOnItemClickListener(attachmentClickListener);
        attachmentRecycler.setAdapter(attachmentAdapter);
        ScrollView scrollView = view.findViewById(R.id.feedback_scroll_view);
        // The starting minimum is four times the text size in pixels; for example, a text size of
        // 42 px gives 168. adjustScrollPosition may raise it later.
        inputEdit.setMinimumHeight((int) (inputEdit.getTextSize() * 4.0F));
        // This waits for a layout pass because the scroll view and its child report zero heights
        // before that.
        ViewUtils.runAfterLayout(scrollView, () -> adjustScrollPosition(scrollView));
    }

    @Override
    public boolean interpretTag(Theme theme, Object key, View view) {
        if ("activityBackgroundColor".equals(key)) {
            ViewUtils.setBackground(view, theme.isLightTheme() ? ResourcesCompat.getDrawable(getResources(), R.drawable.feedback_bg, null) : theme.getBackgroundDrawable());
            return true;
        } else if ("titleColor".equals(key)) {
            ViewUtils.setImageTint((ImageView) view, theme.isLightTheme() ? 0xFF1B284B : 0xFFFFFFFF);
            return true;
        } else if ("tagItemText".equals(key)) {
            int color = theme.isLightTheme() ? 0xFF000000 : 0x99FFFFFF;
            ((TextView) view).setTextColor(ColorUtil2.createColorStateList(color, -1));
            int radius = DensityUtil.dp2px(view.getContext(), 10.0F);
            int startColor = theme.isLightTheme() ? 0x0F000000 : 0x1AFFFFFF;
            int endColor = theme.isLightTheme() ? 0x26000000 : 0x33FFFFFF;
            Drawable normal = ColorUtil.createGradient(startColor, endColor, radius);
            // Chips swap between a neutral gradient and an accent gradient through the selector,
            // which is how onTagClick's setSelected becomes visible.
            Drawable selected = ColorUtil.createGradient(theme.getAccentColor(), 0x33FFFFFF, radius);
            view.setBackground(ColorUtil2.createSelectorDrawable(normal, selected, null));
            return true;
        } else if ("editBackground".equals(key)) {
            Drawable drawable = ColorUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 12.0F), theme.isLightTheme() ? 0xFFFFFFFF : 0x1AFFFFFF);
            view.setBackground(drawable);
            return true;
        } else if ("inputEdit".equals(key)) {
            // textColor is the theme text colour. Alpha 77 of 255 is about 30% opacity.
            int textColor = theme.getItemTextColor();
            EditText editText = (EditText) view;
            editText.setTextColor(textColor);
            editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 77));
            editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getAccentColor(), 77));
            Drawable drawable = editText.getBackground();
            // The background tint is applied only when the EditText has a background drawable; it
            // pairs the faded text colour with the accent.
            if (drawable != null) {
                Drawable current = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(current, ColorUtil2.createColorStateList(ColorUtils.setAlphaComponent(textColor, 77), theme.getAccentColor()));
            }
            return true;
        } else if ("tagDisplay".equals(key)) {
            TextView textView = (TextView) view;
            textView.setTextColor(theme.getAccentColor());
            return true;
        } else if ("dialogButton".equals(key)) {
            Drawable gradientDrawable = ColorUtil.createGradient(theme.getAccentColor(), 0x33FFFFFF, 1000.0F);
            Drawable colorDrawable = ColorUtil.createRoundRect(1000.0F, theme.isLightTheme() ? 0x1a000000 : 0x33FFFFFF);
            Drawable backgroundDrawable = ColorUtil2.createRippleDrawable(gradientDrawable, colorDrawable);
            view.setBackground(backgroundDrawable);
            TextView textView = (TextView) view;
            int disabledColor = theme.isLightTheme() ? 0xFFFFFFFF : 0x80FFFFFF;
            ColorStateList tintList = ColorUtil2.createTint(0xFFFFFFFF, disabledColor);
            textView.setTextColor(tintList);
            return true;
        }
        return super.interpretTag(theme, key, view);
    }
}
