/*
 * Builds the storage browser as tabs, one VideoFileFragment page per storage root, with the first
 * root titled as internal storage and the rest as SD cards. loadData works out the list of root
 * paths, and onDataLoaded turns that list into pages and tab titles. USB attach and detach
 * callbacks set pendingMode, and loadData reads it to decide whether the USB path becomes an extra
 * tab. When the USB tab is chosen but cannot be written and no folder URI is saved, a permission
 * dialog is shown; the URI picked through it comes back in onActivityResult and is persisted. The
 * selected tab index is kept in a static field so a new instance reopens on the same tab.
 */
package ui.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.player.common.VideoFolderHelper;
import app.player.common.VideoPreferences;
import app.usb.UsbMonitor;
import app.video.dialog.UsbPermissionDialog;
import app.videofile.VideoFileFragment;
import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.view.commen.AppWallView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import config.AppConfig;
import app.theme.Theme;
import app.theme.ThemeManager;
import executor.BackgroundExecutor;
import com.prisario.music.util.BrowserListener;
import util.ListUtil;
import util.Logger;
import util.PathUtil;
import com.lb.library.storage.StorageHelper;
import com.mine.videoplayer.R;
import ui.theme.PlayPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FileFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, BrowserListener, UsbMonitor.UsbListener
{

    private ViewPager viewPager;
    private PlayPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * USB root reported by VideoFolderHelper; onDataLoaded compares paths with it to find the USB
     * tab.
     */
    private String folderPath = "";
    private boolean hasCustomPath;
    /**
     * Index of the USB tab in the pager, or -1 while none has been built.
     */
    private int customTabIndex = -1;
    // 1: USB attached, 2: USB path listed, 3: USB detached
    private int pendingMode = -1;
    /**
     * Static, so it outlives this fragment; onDataLoaded restores it and onTabSelected updates it.
     */
    private static int selectedTab = -1;

    public static FileFragment newInstance()
    {
        return new FileFragment();
    }

    private BaseFragment getCurrentFragment()
    {
        // Looks up the visible page through the adapter's fragment tag; any failure is logged in
        // debug builds and yields null, so onBackPressed falls back to the default handling.
        try
        {
            int currentItem = viewPager.getCurrentItem();
            String tag = pagerAdapter.getFragmentTag(viewPager.getId(), currentItem);
            return (BaseFragment) getChildFragmentManager().findFragmentByTag(tag);
        }
        catch (Exception e)
        {
            if (Logger.DEBUG)
            {
                Logger.d("FragmentLocalFile", e);
            }
            return null;
        }
    }

    @Override
    public void onStorageChanged()
    {
        reloadData();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.video_fragment_file;
    }

    @Override
    protected Object loadData(Object input)
    {
        List<String> folderPaths = StorageHelper.getStoragePaths(activity);
        // The USB path is removed from the storage list here, so it is only added back, at the
        // end, when one of the checks below allows it.
        folderPath = VideoFolderHelper.getUsbPath(activity, true);
        if (folderPaths.contains(folderPath))
        {
            folderPaths.remove(folderPath);
        }
        hasCustomPath = !TextUtils.isEmpty(folderPath);
        // Just after attach: when loadData gets a non-null input (onUsbAttached passes the mode),
        // the USB tab is included but mode 1 stays. A reload with no input, such as the delayed
        // one, moves the mode to 2.
        if (pendingMode == 1)
        {
            folderPaths.add(folderPath);
            if (input != null)
            {
                return folderPaths;
            }
            pendingMode = 2;
            return folderPaths;
        }
        // After a detach (mode 3), the USB path is left out even if the helper still reports one.
        if (!hasCustomPath || pendingMode == 3)
        {
            return folderPaths;
        }
        // Any other case with a USB path, such as a path already present at startup, makes it the
        // last tab and enters mode 2.
        pendingMode = 2;
        folderPaths.add(folderPath);
        return folderPaths;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        ((CustomToolbarLayout) view.findViewById(R.id.custom_toolbar_layout)).setup((BaseActivity) activity, ((BaseActivity) activity).getString(R.string.video_left_menu_directory), R.drawable.vector_back, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ((BaseActivity) activity).finish();
            }
        });
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        this.viewPager = view.findViewById(R.id.file_viewPager);
        // The tabs and pager are built in onDataLoaded when this load completes, not here.
        reloadData();
        ((BaseActivity) activity).invalidateOptionsMenu();
        // Both listeners are removed again in onDestroyView.
        StorageHelper.addListener(this);
        UsbMonitor.register(this);
    }

    @Override
    protected void onDataLoaded(Object input, Object result)
    {
        List paths = (List) result;
        List fragments = new ArrayList();
        int itemCount = ListUtil.size(paths);
        List titles = new ArrayList(itemCount);
        String sdcardTitle = ((BaseActivity) activity).getString(R.string.sdcard);
        for (int i = 0; i < itemCount; i++)
        {
            // Title rule: index 0 is storage, index 1 is the plain SD card title, and from index 2
            // the index minus one is appended, so the tab at index 3 gets the SD card title
            // followed by 2.
            if (i == 0)
            {
                fragments.add(VideoFileFragment.newInstance(0, (String) paths.get(i)));
                titles.add(((BaseActivity) activity).getString(R.string.storage));
            }
            else
            {
                String path = (String) paths.get(i);
                VideoFileFragment fragment;
                if (TextUtils.equals(path, folderPath))
                {
                    customTabIndex = i;
                    // The USB page gets mode 2 plus the saved folder URI; other SD pages use mode
                    // 1.
                    fragment = VideoFileFragment.newInstanceWithUri(2, path, VideoPreferences.getInstance().getUsbUri());
                }
                else
                {
                    fragment = VideoFileFragment.newInstance(1, path);
                }
                fragments.add(fragment);
                titles.add(i > 1 ? (sdcardTitle + (i - 1)) : sdcardTitle);
            }
        }

        // With only one root, an SD card tab with an empty path is still added, so the bar shows
        // two tabs; an empty list gives just that one tab.
        if (itemCount < 2)
        {
            fragments.add(VideoFileFragment.newInstance(1, ""));
            titles.add(sdcardTitle);
        }

        if (pagerAdapter == null)
        {
            pagerAdapter = new PlayPagerAdapter(getChildFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            // The saved tab is used only when it fits the new page count; otherwise the first page
            // opens.
            viewPager.setCurrentItem(selectedTab >= fragments.size() ? 0 : selectedTab);
            // The limit equals the page count, so every storage page stays alive as the user
            // switches tabs.
            viewPager.setOffscreenPageLimit(fragments.size());
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.selectTab(tabLayout.getTabAt(selectedTab >= 0 && selectedTab < fragments.size() ? selectedTab : 0));
            // The listener is added after the first selectTab, so restoring the tab does not run
            // onTabSelected or its permission check.
            tabLayout.addOnTabSelectedListener(this);
        }
        else
        {
            // Later loads keep the same adapter and only swap the page and title lists.
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUsbAttached()
    {
        pendingMode = 1;
        // The first reload passes the mode as input so the USB tab shows up at once while the mode
        // stays 1; the reload two seconds later runs with no input and moves it to 2.
        reloadData(pendingMode);
        BackgroundExecutor.getExecutor().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                reloadData();
            }
        }, 2000L);
    }

    @Override
    public void onUsbDetached()
    {
        // Mode 3 makes loadData drop the USB tab; clearing the saved URI means a later attach
        // needs the folder picked again.
        pendingMode = 3;
        folderPath = null;
        VideoPreferences.getInstance().setUsbUri("");
        reloadData();
    }

    @Override
    public boolean onBackPressed()
    {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null)
        {
            return currentFragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42)
        {
            // A result with no data, or no URI in it, changes nothing.
            Uri uri = data != null ? data.getData() : null;
            if (uri != null)
            {
                try
                {
                    ((BaseActivity) activity).grantUriPermission(((BaseActivity) activity).getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    ((BaseActivity) activity).getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                catch (Exception e)
                {
                    // If the grant fails the URI is still saved below, and the reload rebuilds the
                    // USB page with it.
                    e.printStackTrace();
                }
                VideoPreferences.getInstance().setUsbUri(uri.toString());
                reloadData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registrations made in initViews.
        StorageHelper.removeListener(this);
        UsbMonitor.unregister(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // The menu is cleared first so each prepare pass does not add its items a second time.
        menu.clear();
        ((BaseActivity) activity).getMenuInflater().inflate(R.menu.menu_fragment_file, menu);
        menu.findItem(R.id.menu_appwall).setVisible(AppConfig.appWallEnabled);
        AppWallView appWall = (AppWallView) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(appWall);
        if (appWall != null)
        {
            // The app wall animation starts 300 ms after the menu is prepared.
            appWall.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    appWall.playAnimation();
                }
            }, 300L);
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {

        // Selecting the tab that is already recorded does nothing, which also skips the permission
        // check.
        if (selectedTab == tab.getPosition())
        {
            return;
        }
        selectedTab = tab.getPosition();
        // The dialog appears only for the USB tab in mode 2, when the path is not writable and no
        // folder URI has been saved.
        if (selectedTab == customTabIndex && hasCustomPath && pendingMode == 2)
        {
            if (!PathUtil.isWritable(folderPath) && TextUtils.isEmpty(VideoPreferences.getInstance().getUsbUri()))
            {
                UsbPermissionDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {

    }

    @Override
    public void onThemeChanged(Theme theme)
    {
        // Invalidating the menu runs onPrepareOptionsMenu again, which reapplies the theme to the
        // app wall view.
        super.onThemeChanged(theme);
        ((BaseActivity) activity).supportInvalidateOptionsMenu();
    }

}
