/*
 * Wires the About section of the settings screen, covering the English-language switch, the share,
 * hot-app, rating, subscription and feedback rows, and a badge with the hot-app unread count. The
 * constructor registers the handler with HotAppManager and fills the badge at once. HotAppManager
 * then calls onDataChanged whenever its data changes. onDestroy must run to remove that
 * registration, because the manager keeps a reference to this handler and through it to the
 * activity.
 */
package ui.preference;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import app.drawable.AdManager;

import com.prisario.billing.activity.SubscriptionManagerActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import util.PackageUtil;
import util.ViewUtils;

import config.AppConfig;

import hotapp.HotAppManager;

import observer.DataChangeNotifier;

import language.LanguageManager;

public class AboutPreferenceHandler extends BasePreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, DataChangeNotifier.OnDataChangedListener {
    /**
     * Badge beside the hot-app row; it shows the unread count on a red oval and is hidden while
     * the count is zero.
     */
    private TextView hotAppCountView;

    public AboutPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView englishItem = activity.findViewById(R.id.preference_use_english);
        englishItem.setOnPreferenceChangedListener(this);

        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        activity.findViewById(R.id.preference_manage_subscription).setOnClickListener(this);
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);

        // Only the row is hidden when hot apps are off; the badge listener below is still
        // registered either way.
        activity.findViewById(R.id.preference_hot_app).setVisibility(AppConfig.hotAppEnabled ? View.VISIBLE : View.GONE);
        hotAppCountView = activity.findViewById(R.id.preference_hot_app_count);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        ViewUtils.setBackground(hotAppCountView, drawable);
        // Registration must come after hotAppCountView is assigned, because any callback writes to
        // that view.
        HotAppManager.getInstance().addListener(this);
        // Fills the badge once, since the listener only fires on later changes.
        onDataChanged();
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean on) {
        // Both turning the switch on and turning it off re-apply the language; the new value is
        // not passed along.
        if (itemView.getId() == R.id.preference_use_english) {
            LanguageManager.applyLanguage(activity);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener before the base teardown; without this the singleton would keep
        // this handler alive after the activity is gone.
        HotAppManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            HotAppManager.getInstance().openHotApp(activity);
            return;
        } else if (v.getId() == R.id.preference_rate_for_us) {
            AdManager.showPrivacyDialog(activity);
            return;
        } else if (v.getId() == R.id.preference_manage_subscription) {
            AndroidUtil.start(activity, SubscriptionManagerActivity.class);
        } else if (v.getId() == R.id.preference_share) {
            PackageUtil.shareApp(activity);
        } else if (v.getId() == R.id.preference_feedback) {
            AdManager.showSplashAd(activity);
        }
    }

    @Override
    public void onDataChanged() {
        // For example, a count of 3 shows "3" and stays visible, while 0 hides the badge entirely.
        int unreadCount = HotAppManager.getInstance().getUnreadCount();
        hotAppCountView.setText(String.valueOf(unreadCount));
        ViewUtils.setHidden(hotAppCountView, unreadCount == 0);
    }
}
