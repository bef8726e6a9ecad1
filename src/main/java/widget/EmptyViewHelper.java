package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows an empty-state panel (an icon, a message and an optional action button) in place of a
 * list that has nothing to show. The panel takes the place of a placeholder view of the layout (a
 * ViewStub or a plain View): on first use the placeholder is replaced by the panel, which keeps
 * its id and layout parameters. {@link #showEmpty()} hides the list and shows the panel,
 * {@link #hideEmpty()} does the reverse.
 */
public class EmptyViewHelper {

    private final RecyclerView recyclerView;
    private final Context context;
    private View placeholder;

    private LinearLayout panel;
    private ImageView imageView;
    private TextView textView;
    private Button button;

    private int iconRes;
    private boolean imageVisible = true;
    private CharSequence text;
    private boolean textVisible = true;
    private boolean buttonVisible;
    private CharSequence buttonText;
    private View.OnClickListener buttonClickListener;
    private boolean emptyEnabled = true;

    /** Uses the given placeholder (ViewStub or View) of the layout for the empty panel. */
    public EmptyViewHelper(RecyclerView recyclerView, View placeholder) {
        this(recyclerView, placeholder, recyclerView.getContext());
    }

    /** Same, building the panel's views with the given screen context. */
    public EmptyViewHelper(RecyclerView recyclerView, View placeholder, Context context) {
        this.recyclerView = recyclerView;
        this.placeholder = placeholder;
        this.context = context;
    }

    /** Hides the list and shows the empty panel (unless the panel is disabled). */
    public void showEmpty() {
        if (!emptyEnabled) {
            hideEmpty();
            return;
        }
        ensurePanel();
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
    }

    /** Shows the list and hides the empty panel. */
    public void hideEmpty() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    /** True while the empty panel is shown. */
    public boolean isEmptyShown() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /** Allows (true) or forbids (false) the panel; when forbidden showEmpty only shows the list. */
    public void setEmptyEnabled(boolean enabled) {
        this.emptyEnabled = enabled;
    }

    /** The message of the panel. */
    public void setEmptyText(CharSequence text) {
        this.text = text;
        updateViews();
    }

    /** Shows or hides the message. */
    public void setTextVisible(boolean visible) {
        this.textVisible = visible;
        updateViews();
    }

    /** The icon of the panel; 0 for none. */
    public void setEmptyIcon(int resId) {
        this.iconRes = resId;
        updateViews();
    }

    /** Shows or hides the icon. */
    public void setImageVisible(boolean visible) {
        this.imageVisible = visible;
        updateViews();
    }

    /** Shows or hides the action button. */
    public void setButtonVisible(boolean visible) {
        this.buttonVisible = visible;
        updateViews();
    }

    /** The text of the action button. */
    public void setButtonText(CharSequence text) {
        this.buttonText = text;
        updateViews();
    }

    /** Runs when the action button is clicked. */
    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
        updateViews();
    }

    /**
     * Builds the panel and puts it where the placeholder is, with the placeholder's id and layout
     * parameters. A placeholder without a parent leaves the panel unattached (nothing is shown).
     */
    private void ensurePanel() {
        if (panel != null || placeholder == null) {
            return;
        }
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(24);
        panel.setPadding(padding, dp(48), padding, padding);

        imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(120), dp(120));
        imageParams.bottomMargin = dp(16);
        panel.addView(imageView, imageParams);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, value, true)) {
            ColorStateList colors = value.resourceId != 0
                    ? context.getResources().getColorStateList(value.resourceId, context.getTheme())
                    : ColorStateList.valueOf(value.data);
            textView.setTextColor(colors);
        }
        panel.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(24);
        panel.addView(button, buttonParams);

        ViewParent parent = placeholder.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(placeholder);
            ViewGroup.LayoutParams params = placeholder.getLayoutParams();
            panel.setId(placeholder.getId());
            group.removeViewInLayout(placeholder);
            if (params != null) {
                group.addView(panel, index, params);
            } else {
                group.addView(panel, index);
            }
        }
        placeholder = null;
        updateViews();
    }

    private void updateViews() {
        if (panel == null) {
            return;
        }
        imageView.setVisibility(imageVisible && iconRes != 0 ? View.VISIBLE : View.GONE);
        if (iconRes != 0) {
            imageView.setImageResource(iconRes);
        }
        textView.setText(text);
        textView.setVisibility(textVisible && text != null ? View.VISIBLE : View.GONE);
        button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
        button.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
