/*
 * Builds the local video screen: a title bar with search, more-menu and gift-wall buttons, a
 * permission prompt with a highlighted message, and a child VideoListFragment placed into
 * fl_container on first creation. initViews sets the title and the status-bar spacer, then calls
 * bindViews, which reads the tip state from PermissionHelper and builds the message. It then wires
 * the title buttons and sets the wall's visibility from AppConfig.appWallEnabled. After setup,
 * views change only through callbacks: PermissionEvent toggles the tip, VipChangedEvent re-checks
 * the wall flag, and a theme change rebuilds the message span. setUserVisibleHint refreshes the
 * wall whenever the page becomes visible and the wall is enabled.
 */
package ui.video;

import app.bus.Subscribe;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.SearchVideoActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.drawable.AdManager;
import app.drawable.MediaSetUtil;
import permission.PermissionCallback;
import app.video.dialog.VideoListMenu2;

import app.theme.Theme;
import app.theme.ThemeManager;
import events.PermissionEvent;
import vip.VipChangedEvent;
import config.AppConfig;
import permission.PermissionHelper;

import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtils;

public class LocalVideoFragment extends BaseFragment implements View.OnClickListener {
    private TextView messageView;
    private TextView allowButton;
    private View permissionTipView;
    /**
     * Null until initViews assigns it, so refreshAppWall and onVipChanged check it first; either
     * of them can run before the view exists.
     */
    private AppWallView giftWall;

    public static LocalVideoFragment newInstance() {
        return new LocalVideoFragment();
    }

    private void bindViews(View view) {
        this.messageView = (TextView) view.findViewById(R.id.msg);
        TextView allowButton = (TextView) view.findViewById(R.id.allow);
        this.allowButton = allowButton;
        allowButton.setOnClickListener(this);
        permissionTipView = view.findViewById(R.id.permission_tip_view);
        // The tip state is read once here; any later change arrives through onPermissionChanged.
        boolean showTip = PermissionHelper.shouldShowTip(this.activity, 2);
        setPermissionTipVisible(showTip);
        // Must run after messageView is assigned above, because updateMessageText silently does
        // nothing while messageView is null.
        updateMessageText();
    }

    private void setPermissionTipVisible(boolean visible) {
        permissionTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void refreshAppWall() {
        if (giftWall != null) {
            (giftWall).postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftWall.refresh();
                }
            }, 300);
        }
    }

    private void updateMessageText() {
        if (this.messageView != null) {
            // 1. 获取整个权限提示的模板
            String template = getResources().getString(R.string.video_allow_permission_for_all_tip);

            // 2. 获取高亮部分的文字
            String targetText = getResources().getString(R.string.video_all_video_tip);

            // 3. 将模板和目标文字拼接成最终字符串
            String fullText = String.format(template, targetText);

            // 4. 使用拼接好的完整字符串创建 SpannableString
            SpannableString spannable = new SpannableString(fullText);

            // 5. 找到目标文字在完整字符串中的位置
            int start = fullText.indexOf(targetText);
            // This relies on the formatted text containing targetText; otherwise start is -1 and
            // setSpan rejects the range. For example, template "Allow access to %s" with target
            // "all videos" gives start 16 and end 26, an exclusive end that covers exactly the ten
            // target characters.
            int end = start + targetText.length();

            // 6. 设置颜色
            int themeColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            // The accent color is read at call time, which is why onThemeChanged calls this method
            // again; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
            spannable.setSpan(new ForegroundColorSpan(themeColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 7. 将带有颜色样式的文本设置到 TextView 上
            messageView.setText(spannable);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_local_video;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        TextView title = (TextView) view.findViewById(R.id.main_title_text);
        title.setText(R.string.video_left_menu_video);

        bindViews(view);

        // 搜索按钮
        view.findViewById(R.id.main_title_image_search).setOnClickListener(this);

        //设置更多按钮
        view.findViewById(R.id.main_title_image_more).setOnClickListener(this);

        // Wall visibility follows AppConfig.appWallEnabled; onVipChanged repeats this check when that
        // state changes.
        giftWall = view.findViewById(R.id.main_title_gift);

        if (AppConfig.appWallEnabled) {
            giftWall.setVisibility(View.VISIBLE);
        } else {
            giftWall.setVisibility(View.GONE);
        }


        // Only on first creation; after recreation the child fragment manager restores the list
        // itself, and replacing here would build a second one. commitAllowingStateLoss does not
        // throw if state is already saved, but the transaction can then be lost.
        if (savedInstanceState == null) {
            // 添加列表到childFragmentManager
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, VideoListFragment.newInstance(MediaSetUtil.createSongsSet(activity, 1), false))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("top_view".equals(tag)) {
            view.setBackgroundColor(theme.isLightTheme() ? 0xFFEFEFEF : 0x1AFFFFFF);
            return true;
        } else if ("tButton".equals(tag)) {
            int color1 = getResources().getColor(R.color.white_10);
            // 12 dp converted to pixels for this activity's screen density.
            int dp1 = DensityUtil.dp2px(activity, 12.0F);
            ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(theme.getAccentColor(), color1, dp1));

        }
        return super.interpretTag(theme , tag , view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allow:
                // 给视频权限
                PermissionHelper.requestPermission(activity, 10001, 2, new PermissionCallback());
                break;
            case R.id.main_title_image_more: //更多功能按钮
                VideoListMenu2 moreMenu = new VideoListMenu2((BaseActivity) activity, 0);
                moreMenu.show(v);
                break;
            case R.id.main_title_image_search:
                AndroidUtil.start(activity, SearchVideoActivity.class);
                // The interstitial block flag is set after launching search; nothing in this class
                // clears it.
                AdManager.setInterstitialBlocked(true);
                break;
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebuilds the message so its highlighted span takes the new theme's accent color.
        updateMessageText();
    }

    @Subscribe
    public void onPermissionChanged(PermissionEvent event) {
        // Only the tip view changes here; the message text stays as it was built.
        setPermissionTipVisible(event.shouldShowTip());
    }


    @Subscribe
    public void onVipChanged(VipChangedEvent event) {
        if (giftWall != null) {
            if (AppConfig.appWallEnabled) {
                giftWall.setVisibility(View.VISIBLE);
            } else {
                giftWall.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The wall is refreshed only when the page becomes visible and the wall is enabled; the
        // null check in refreshAppWall covers calls that arrive before initViews.
        if (isVisibleToUser) {
            if (AppConfig.appWallEnabled) {
                refreshAppWall();
            }
        }
    }
}
