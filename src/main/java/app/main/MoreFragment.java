/*
 * Builds the "More" tab: a set of entries that open other screens when tapped, some only after
 * AdManager.runAfterAd runs them, and a horizontal strip of recently played items. loadData
 * queries the items, and onDataLoaded stores them in mediaItems and picks which of the strip and
 * its placeholder image to show. mediaItems is shared by the fragment, the inner RecentAdapter and
 * its view holders. Recent-play and queue events reload the data, resume-status and theme changes
 * only rebind the strip, and interpretTag styles each tagged view for the current theme.
 */
package app.main;

import app.bus.Subscribe;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.AudioPermissionDialog;
import app.drawable.AdManager;
import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.PermissionUtil;
import app.player.common.VideoPlayHelper;
import app.player.common.VideoPreferences;

import com.prisario.ffmpegtrimlib.convertmp3.ActivitySelectVideoToMp3;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.ActivityNewSkin;
import com.prisario.music.activity.video.ActivityVideoHistory;
import com.prisario.music.activity.video.VideoPrivacyActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;
import decoration.SpacingItemDecoration;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import config.AppConfig;

import data.MediaLibrary;

import settingevent.RecentPlayChangedEvent;
import settingevent.ResumeStatusChangedEvent;

import app.theme.Theme;
import app.theme.ThemeManager;

import event.QueueChangedEvent;

import app.drawable.ClickThrottle;
import util.ColorUtil2;
import util.DensityUtil;
import util.ListUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import vip.VipChangedEvent;

import image.ImageLoader;
import image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private RecentAdapter adapter;
    private RecyclerView recycler;
    /**
     * Raw list that onDataLoaded replaces, the adapter reads by position, and a tapped holder
     * passes whole to playback; it starts empty so getItemCount returns 0 before the first load.
     */
    private List mediaItems = new ArrayList<>();
    private ImageView defaultImage;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_main_more;
    }

    @Override
    protected Object loadData(Object object) {
        // The result is cast to a List in onDataLoaded; a tapped holder builds its playback tag
        // from the same MediaSet(-2).
        return MediaLibrary.queryItems(1, new MediaSet(-2), false);
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflate, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        TextView title_text = rootView.findViewById(R.id.main_title_text);
        title_text.setText(R.string.more);
        defaultImage = rootView.findViewById(R.id.default_img);
        rootView.findViewById(R.id.layout_video_to_mp3).setOnClickListener(this);
        rootView.findViewById(R.id.layout_privacy).setOnClickListener(this);
        rootView.findViewById(R.id.layout_theme).setOnClickListener(this);
        rootView.findViewById(R.id.layout_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.layout_settings_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.layout_setting).setOnClickListener(this);
        // Shown only while ads are enabled; onVipChanged repeats this same check, so the two lines
        // must change together.
        rootView.findViewById(R.id.hot_item).setVisibility(AppConfig.adsEnabled ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layout_settings_rate_of_us).setOnClickListener(this);
        rootView.findViewById(R.id.cl_top).setOnClickListener(this);

        recycler = rootView.findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(adapter = new RecentAdapter());
        // Puts a 16dp gap between strip items, converted to pixels for the device density.
        recycler.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(activity, 16)));
        // This runs last because onDataLoaded uses recycler, adapter and defaultImage, and all
        // three must already be assigned.
        reloadData();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Each branch handles one tag string and ends at the shared return true, and any tag not
        // listed here goes to the base class.
        if ("activityBackgroundColor".equals(tag)) {
            Drawable drawable;
            if (theme.isWhiteTheme()) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                // In the white theme the gradient runs from an opaque colour at the top to a fully
                // transparent one at the bottom; the other themes get no visible background.
                gradientDrawable.setColors(new int[]{0xFFDEEDFE, 0x00FFFFFF});
                gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                gradientDrawable.setLevel(100);
                drawable = gradientDrawable;
            } else {
                drawable = new ColorDrawable(Color.TRANSPARENT);
            }
            view.setBackground(drawable);
        } else if ("block_view".equals(tag)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            //设置 图形的矩形 的圆角弧度
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(activity, 8));
            // Rounded card that is solid white in the white theme and translucent white in the
            // others.
            gradientDrawable.setColor(theme.isWhiteTheme() ? Color.WHITE : 0x1AFFFFFF);
            view.setBackground(gradientDrawable);
        } else if ("CustomToolbarLayout".equals(tag)) {
            if (view instanceof CustomToolbarLayout) {
                Toolbar toolbar = ((CustomToolbarLayout) view).getToolbar();
                toolbar.setTitleTextAppearance(theme.isWhiteTheme() ? toolbar.getContext() : toolbar.getContext(),
                        theme.isWhiteTheme() ? R.style.White_Toolbar_Title : R.style.Non_White_Toolbar_Title);
                view.setBackgroundColor(Color.TRANSPARENT);

            }
        } else if ("vip".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // The "vip" tag sits on both a text and an icon, and both switch together between
                // the remove-ads and VIP variants on AppConfig.adsEnabled.
                textView.setText(AppConfig.adsEnabled ? R.string.remove_ads : R.string.vip_title);
                textView.setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // The filter is cleared in the VIP case so the VIP drawable shows its own colours,
                // even when a filter was set on an earlier pass.
                if (AppConfig.adsEnabled) {
                    imageView.setColorFilter(theme.getAccentColor());
                } else {
                    imageView.clearColorFilter();
                }
                imageView.setImageResource(AppConfig.adsEnabled ? R.drawable.vector_remove_ad : R.drawable.vector_main_vip);
            }
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ViewUtils.setImageTint((ImageView) view, theme.getItemTextColor());
            }
        } else if ("settingLayout".equals(tag)) {
            view.setBackgroundResource(theme.isWhiteTheme() ? R.drawable.simple_setting_layout_selector_white : R.drawable.simple_setting_layout_selector_black);
        } else if ("Setting_Arrow_Right".equals(tag)) {
            ((ImageView) view).setImageResource(theme.isWhiteTheme() ? R.drawable.video_setting_arrow_right_white : R.drawable.video_setting_arrow_right_colorful);
        } else if ("settingADImage".equals(tag)) {
            if (view instanceof ImageView) {
                int color = theme.isWhiteTheme() ? 0x99000000 : getResources().getColor(R.color.white_60);
                ViewUtils.setImageTint((ImageView) view, color);
            }
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                int color = theme.isWhiteTheme() ? 0xffBDBDBD : 0xFFffffff;
                // Keeps the colour's RGB and halves its alpha, for example 0xffBDBDBD: 255 * 0.5 =
                // 127.5, cast to 127 (0x7F), giving 0x7FBDBDBD.
                int colorDisable = androidx.core.graphics.ColorUtils.setAlphaComponent(color, (int) (Color.alpha(color) * 0.5f));
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(color, theme.getAccentColor(), colorDisable));

            }
        } else if ("me_background".equals(tag)) {
            // 0 is a fully transparent colour, so non-white themes draw no background here.
            view.setBackgroundColor(theme.isWhiteTheme() ? 0xFFF1F2F5 : 0);
        } else if ("title_color".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            }
        } else {
            return super.interpretTag(theme, tag, view);
        }
        return true;
    }

    @Override
    protected void onDataLoaded(Object previousData, Object newData) {
        // Stored before the visibility checks, so even while the strip is hidden the adapter will
        // read the newest list.
        mediaItems = (List) newData;
        // With "recently played on the home page" off, neither the strip nor its placeholder shows.
        if (!VideoPreferences.getInstance().isShowRecentOnHome()) {
            defaultImage.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
        } else if (ListUtil.isEmpty(mediaItems)) {
            defaultImage.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            defaultImage.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // The adapter reads mediaItems directly, so this call is what makes the new list
            // appear in the strip.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // Ids with no case here do nothing.
        switch (v.getId()) {
            //打开播放历史记录activity
            case R.id.cl_top:
                AndroidUtil.start(activity, ActivityVideoHistory.class);
                break;
            case R.id.layout_theme:
                // The theme screen opens only from inside the Runnable handed to
                // AdManager.runAfterAd, not directly from this tap.
                AdManager.runAfterAd(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityNewSkin.open((BaseActivity) activity);
                    }
                });
                break;
            case R.id.layout_video_to_mp3:
                // 判断权限
                if (PermissionUtil.hasPermission((BaseActivity) activity)) {
                    ActivitySelectVideoToMp3.open(activity);
                } else {
                    new AudioPermissionDialog().show(getChildFragmentManager(), null);
                }
                break;
            case R.id.layout_privacy:
                // While shouldShowPrivacyGuide returns true the guide is shown instead, and the
                // privacy screen opens only through runAfterAd.
                if (MediaItemUtils.shouldShowPrivacyGuide()) {
                    MediaItemUtils.showPrivacyGuide(activity);
                } else {
                    AdManager.runAfterAd(activity, false, new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtil.start(activity, VideoPrivacyActivity.class);
                        }
                    });
                }
                break;
            case R.id.layout_settings_rate_of_us:
                AdManager.showPrivacyDialog(activity);
                break;
            case R.id.layout_settings_feedback:
                AdManager.showSplashAd(activity);
                break;
            case R.id.layout_setting:
                AndroidUtil.start(activity, VideoSettingsActivity.class);
                break;
            case R.id.layout_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
        }
    }

    @Subscribe
    public void onEventResumeStatus(ResumeStatusChangedEvent event) {
        // adapter stays null until initViews runs; rebinding makes each holder re-read
        // isResumeStatusOpen and show or hide its progress bar.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The settings' "recently played on the home page" switch shows or hides the strip.
     */
    @Subscribe
    public void onRecentPlayChanged(RecentPlayChangedEvent event) {
        // reloadData runs the query again, and onDataLoaded then re-reads isShowRecentOnHome to
        // decide what is visible.
        reloadData();
    }

    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        // Events reporting no queue change are ignored, so they cause no new query.
        if (event.isQueueChanged()) {
            reloadData();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // Rebinding makes each holder choose the placeholder for the new theme and apply the
            // theme to its item view again.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onVipChanged(VipChangedEvent event) {
        // Repeats the check from initViews, then applies the theme to the whole view tree so the
        // "vip" tagged views switch text and icon.
        rootView.findViewById(R.id.hot_item).setVisibility(AppConfig.adsEnabled ? View.VISIBLE : View.GONE);
        ThemeManager.getInstance().applyTheme(rootView, this);
    }

    /**
     * A non-static inner class, so it and its holders read the fragment's mediaItems and activity
     * directly.
     */
    public class RecentAdapter extends RecyclerView.Adapter<MoreFragment.RecentAdapter.RecentViewHolder> {

        @Override
        public void onBindViewHolder(RecentViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(MoreFragment.RecentAdapter.RecentViewHolder holder, int position) {
            // The cast is needed because mediaItems is a raw List; position is always below
            // getItemCount, which is never more than the list size.
            MediaItem recentItem = (MediaItem) mediaItems.get(position);
            holder.bind(recentItem);
        }

        @Override
        public MoreFragment.RecentAdapter.RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_recent_layout, parent, false);
            return new RecentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Caps the strip at 20 entries: a list of 35 shows 20, and a list of 3 shows 3.
            return Math.min(ListUtil.size(mediaItems), 20);
        }

        class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView title;
            private ProgressBar progressBar;

            ImageView cover;
            private MediaItem mediaItem;

            RecentViewHolder(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.name);
                cover = itemView.findViewById(R.id.image);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
                itemView.setOnClickListener(this);
            }

            public void bind(MediaItem recentItem) {
                // Remembered for onClick, which plays this item.
                MoreFragment.RecentAdapter.RecentViewHolder.this.mediaItem = recentItem;
                Theme theme = ThemeManager.getInstance().getCurrentTheme();
                // Placeholder shown until the cover loads, chosen by whether the current theme is
                // white.
                int defaultImageId = theme.isWhiteTheme() ? R.drawable.vector_top_recent_default_night : R.drawable.vector_top_recent_default;
                ImageLoader.load(cover, new ImageRequest(recentItem).setPlaceholder(defaultImageId));
                // Falls back to text_unknown only when the raw title is empty; otherwise
                // MediaItemUtils.getDisplayName supplies the text rather than the raw title.
                title.setText(TextUtils.isEmpty(recentItem.getTitle()) ? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(recentItem));
                int current = recentItem.getPlayPosition();
                int duration = recentItem.getDuration();
                // an item without a known duration shows no progress
                int progress = duration > 0 ? current * 100 / duration : 0;
                // Follows the resume-status preference; onEventResumeStatus rebinds the holders
                // when it changes.
                progressBar.setVisibility(VideoPreferences.getInstance().isResumeStatusOpen() ? View.VISIBLE : View.GONE);
                progressBar.setProgress(progress);
                // Applied on every bind because a recycled item view may still carry the styling
                // of an earlier theme.
                ThemeManager.getInstance().applyTheme(itemView);

            }

            @Override
            public void onClick(View v) {
                // ClickThrottle.canClick decides whether this tap starts playback. A tap it rejects
                // does nothing.
                if (ClickThrottle.canClick()) {
                    // The controller's tag is set before playback starts, built from the same
                    // MediaSet(-2) that loadData queries and the tapped item.
                    PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(new MediaSet(-2), mediaItem));
                    // Passes the whole list, including any items beyond the 20 shown, together
                    // with the tapped item.
                    VideoPlayHelper.playVideoItem(activity, mediaItems, mediaItem);
                }
            }
        }
    }
}
