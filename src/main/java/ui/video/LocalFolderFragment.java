/*
 * Folder screen that shows a title bar with search, menu and app wall buttons, a permission banner
 * with an allow button, and a child folder list placed in fl_container. The banner's message has
 * its inserted phrase colored with the theme accent, and that color is redone on every theme
 * change. Permission events decide whether the banner shows and start a media scan, and VIP
 * changes re-check whether the app wall button is shown. Results for request 42 that succeed are
 * passed on to the child fragment in the container.
 */
package ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import permission.PermissionCallback;
import app.video.dialog.VideoListMenu2;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.SearchVideoActivity;
import config.AppConfig;
import events.PermissionEvent;
import app.bus.Subscribe;
import vip.VipChangedEvent;
import app.theme.Theme;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtil;
import media.MediaScanner;
import permission.PermissionHelper;
import util.StatusBarUtil;
import util.ViewUtils;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

public class LocalFolderFragment extends BaseFragment implements View.OnClickListener
{
    private TextView messageView;
    private TextView allowView;
    private View permissionTipView;
    private AppWallView appWallView;

    public static LocalFolderFragment newInstance()
    {
        return new LocalFolderFragment();
    }

    /**
     * Returns whichever child currently sits in fl_container, which is the fragment added in
     * initViews.
     */
    private Fragment getContainerFragment()
    {
        return getChildFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Binds the permission banner; whether it shows at start comes from
     * PermissionHelper.shouldShowTip with type 2, the same type the allow button requests.
     */
    private void initViews(View view)
    {
        messageView = view.findViewById(R.id.msg);
        allowView = view.findViewById(R.id.allow);
        allowView.setOnClickListener(this);
        permissionTipView = view.findViewById(R.id.permission_tip_view);
        setPermissionTipVisible(PermissionHelper.shouldShowTip(activity, 2));
        updateMessageText();
    }

    private void setPermissionTipVisible(boolean visible)
    {
        permissionTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view is checked for null because a visibility hint can arrive before initViews has run.
     */
    private void startAppWallAnimation()
    {
        if (appWallView != null)
        {
            appWallView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    appWallView.playAnimation();
                }
            }, 300);
        }
    }

    private void updateMessageText()
    {
        // Does nothing until the banner views are bound, so an early theme change is harmless.
        if (messageView != null)
        {
            String format = getResources().getString(R.string.video_allow_permission_for_all_tip);
            String sub = getResources().getString(R.string.video_all_video_tip);
            // The phrase is put into the tip through the format, then found again by indexOf to
            // set the span: for a format "Allow %s" and phrase "videos", the text is "Allow
            // videos", start is 6 and end is 12.
            String allString = String.format(format, sub);
            SpannableString spannableString = new SpannableString(allString);
            int start = allString.indexOf(sub);
            int end = start + sub.length();
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            int color = theme.getAccentColor();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(spannableString);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layout_fragment_local_folder;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle)
    {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        ((TextView) view.findViewById(R.id.main_title_text)).setText(R.string.folder);
        initViews(view);
        view.findViewById(R.id.main_title_image_search).setOnClickListener(this);
        view.findViewById(R.id.main_title_image_more).setOnClickListener(this);
        appWallView = view.findViewById(R.id.main_title_gift);
        appWallView.setVisibility(AppConfig.appWallEnabled ? View.VISIBLE : View.GONE);
        // The child is added only on first creation; after a state restore the child manager
        // brings the existing one back, and adding again would stack a second copy.
        if (bundle == null)
        {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_container, VideoFolderFragment2.newInstance(), VideoFolderFragment2.class.getName());
            transaction.commitAllowingStateLoss();
        }


    }

    @Override
    public boolean interpretTag(Theme theme, Object key, View view)
    {

        if ("top_view".equals(key))
        {
            // top_view gets one fixed background in light themes and another in dark ones, and the
            // key counts as handled.
            view.setBackgroundColor(theme.isLightTheme() ? 0xffefefef : 0x1affffff);
            return true;
        }
        else if ("tButton".equals(key))
        {
            // tButton gets a 12dp rounded drawable in the accent color, then still goes on to the
            // base class handling.
            ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(theme.getAccentColor(), getResources().getColor(R.color.white_10), DensityUtil.dp2px(activity, 12f)));
        }
        return super.interpretTag(theme, key, view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42)
        {
            // Canceled or failed results for request 42 are dropped here and never reach the
            // child.
            if (resultCode != Activity.RESULT_OK)
            {
                return;
            }
            Fragment currentFragment = getContainerFragment();
            if (currentFragment != null)
            {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.main_title_image_more:
                new VideoListMenu2((BaseActivity) activity, 1).show(v);
                break;
            case R.id.main_title_image_search:
                AndroidUtil.start(activity, SearchVideoActivity.class);
                break;
            case R.id.allow:
                // Requests permission type 2 with request code 10001; the outcome is expected back
                // through onPermissionChanged.
                PermissionHelper.requestPermission(activity, 10001, 2, new PermissionCallback());
                break;
        }
    }

    @Subscribe
    public void onPermissionChanged(PermissionEvent permission)
    {
        // The banner follows the event's own shouldShowTip, and a scan starts on every permission
        // event, whatever the result.
        setPermissionTipVisible(permission.shouldShowTip());
        MediaScanner.getInstance().startScan();
    }

    @Override
    public void onThemeChanged(Theme theme)
    {
        super.onThemeChanged(theme);
        updateMessageText();
    }

    @Subscribe
    public void onVipChanged(VipChangedEvent changedEvent)
    {
        if (appWallView != null)
        {
            // Only the visibility is reapplied here; the animation runs when the page becomes
            // visible.
            appWallView.setVisibility(AppConfig.appWallEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The app wall only animates when the page becomes visible and the feature is enabled.
        if (isVisibleToUser && AppConfig.appWallEnabled)
        {
            startAppWallAnimation();
        }
    }
}
