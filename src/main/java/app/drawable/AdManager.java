/*
 * Connects app screens to the ad, consent and remove-ads layers through static helpers. initAds
 * sets up remove-ads state, consent and the ad controller, and launch intents can flag an external
 * launch or hide the enter ad. The show methods request named interstitial slots, with builders
 * that set styling, pacing and the dismiss callback. The exit interstitial clears the
 * external-launch flag, and the main one marks the remove-ads state as shown when it closes.
 */
package app.drawable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.adconfig.ActivityConfig;
import app.adconfig.AdStyle;
import app.adconfig.AdmobConfig;
import app.adconfig.NativeConfig;
import app.ads.AdsConfigBuilder;
import app.ads.AdsController;
import config.AppConfig;
import app.adsupport.RemoveAdsState;
import app.consent.ConsentConfig;
import app.consent.ConsentManager;
import app.dialog.OptionDialog;
import app.dialog.OptionDialogBuilder;
import app.dialog.OptionListener;
import app.interstitial.ExitInterstitialBuilder;
import app.interstitial.FeatureInterstitialBuilder;
import app.interstitial.MainInterstitialBuilder;
import util.Callbacks.Callback;
import app.privacy.AdLauncher;
import app.prompt.ExitPrompt;
import app.theme.ThemeManager;

import com.prisario.music.activity.ActivityFeedback;

public abstract class AdManager {
    private static boolean interstitialBlocked;

    public static void handleViewIntent(Intent intent) {
        // The external-launch flag is set only for view, music-player and send actions while ads
        // are not removed; other intents leave the flag as it was rather than clearing it.
        if (intent != null && (
                (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                        "android.intent.action.MUSIC_PLAYER".equals(intent.getAction()))
                        || Intent.ACTION_SEND.equals(intent.getAction())
        ) && !AdsController.getInstance().isAdRemoved()) {
            AdsController.getInstance().setExternalLaunch(true);
        }
    }

    public static void applyHideEnterAd(Intent intent) {
        // A null intent or a missing extra yields false, so each call overwrites the previous hide
        // setting.
        boolean hide = intent != null && intent.getBooleanExtra("hideEnterAd", false);
        AdsController.getInstance().setHideEnterAd(hide);
    }

    public static void showMoreDialog(Activity activity) {
        OptionDialog.show(activity, new OptionDialogBuilder().setCancelable(true)
                .setListener(new OptionListener() {
                    @Override
                    public void onOptionSelected(int which) {
                        // Index 0 opens the more-ads screen and index 1 the exit prompt; any other
                        // index does nothing.
                        if (which == 0) {
                            AdsController.getInstance().showMoreAd();
                        } else if (which == 1) {
                            new ExitPrompt().show();
                        }
                    }
                }));
    }

    public static void prepareAds() {
        // Preparation is skipped entirely when ads are removed.
        if (!AdsController.getInstance().isAdRemoved()) {
            AdsController.getInstance().prepare();
        }
    }

    public static void showSplashAd(Activity activity) {
        AdsController.getInstance().showSplash(activity);
    }

    public static void showPrivacyDialog(Activity activity) {
        AdStyle style = new AdStyle()
                .setFullScreen(true)
                .setThemeColor(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor());
        AdLauncher.show(activity, style, false, false, (ok, allowed) -> onPrivacyResult(ok, allowed));
    }

    public static void initAds(Context context) {
        // The order is remove-ads state first, then consent with the app's ads switch and
        // under-age off, then the ad controller.
        RemoveAdsState.init();
        ConsentManager.getInstance().init(context, new ConsentConfig()
                .setEnabled(AppConfig.adsEnabled)
                .setUnderAge(false));
        AdsController.getInstance().init(context, new AdsConfigBuilder()
                .setPreloadCount(5)
                .setAdmobCallback(new Callback<AdmobConfig>() {
                    @Override
                    public void onResult(AdmobConfig config) {
                        // Test mode follows the debug logging flag, so debug builds turn on test
                        // ads here and again through enableTestAds below.
                        config
                                .setTestMode(util.Logger.DEBUG)
                                .setLoadOption(6, false)
                                .setShowOption(2, true);
                    }
                })
                .setActivityCallback(new Callback<ActivityConfig>() {
                    @Override
                    public void onResult(ActivityConfig config) {
                        config.setActivityClass(ActivityFeedback.class);
                    }
                })
                .setNativeCallback(new Callback<NativeConfig>() {
                    @Override
                    public void onResult(NativeConfig config) {
                        // Registers four ad unit names, including the feature interstitial slot
                        // that showFeatureInterstitialWithCallback requests.
                        config
                                .addAdUnit("ADMOB_BANNER")
                                .addAdUnit("ADMOB_INTERSTITIAL_FEATURES")
                                .addAdUnit("ADMOB_NATIVE")
                                .addAdUnit("ADMOB_NATIVE_BANNER");
                    }
                }));

        if (util.Logger.DEBUG) {
            AdsController.getInstance().enableTestAds();
        }
    }

    // The result of the privacy dialog is not used.
    private static void onPrivacyResult(boolean ok, boolean allowed) {
    }

    public static void setInterstitialBlocked(boolean blocked) {
        interstitialBlocked = blocked;
    }

    public static void showMainInterstitial(Activity activity, final Runnable onClosed) {
        // Clears the blocked flag before each main interstitial request.
        setInterstitialBlocked(false);
        AdsController.getInstance().showInterstitial(
                "ADMOB_INTERSTITIAL_MAIN",
                new MainInterstitialBuilder(activity)
                        .setCancelable(true)
                        .setOnDismiss(new Runnable() {
                            @Override
                            public void run() {
                                // On dismiss the remove-ads state records the showing before the
                                // caller's onClosed runs; onClosed must not be null because it is
                                // called without a check.
                                RemoveAdsState.markShown();
                                onClosed.run();
                            }
                        })
        );
    }

    public static void showExitInterstitial(Activity activity, Runnable runnable) {
        setInterstitialBlocked(false);
        AdsController.getInstance().showInterstitial(
                "ADMOB_INTERSTITIAL_EXIT",
                new ExitInterstitialBuilder(activity)
                        .setStyle(new AdStyle().setThemeColor(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor()))
                        .setOnDismiss(runnable)
        );
        // The external-launch flag is cleared right after the request is made, not when the ad
        // closes.
        AdsController.getInstance().setExternalLaunch(false);
    }

    public static void showFeatureInterstitial(Activity activity, boolean enterAd) {
        showFeatureInterstitialWithCallback(activity, enterAd, null);
    }

    public static void showFeatureInterstitialWithCallback(Activity activity, boolean enterAd, final Runnable runnable) {
        // Pacing comes from the builder: a minimum interval of 20 and at most one showing. The
        // runnable may be null when the call comes through showFeatureInterstitial.
        AdsController.getInstance().showInterstitial(
                "ADMOB_INTERSTITIAL_FEATURES",
                new FeatureInterstitialBuilder(activity, "video", "main")
                        .setMinInterval(20)
                        .setMaxShowTimes(1)
                        .setOnDismiss(runnable)
        );
    }

    /**
     * Runs the action after the feature interstitial when withAd is set, otherwise at once. The ad
     * controller never has an ad, so the action always runs right away.
     */
    public static void runAfterAd(Activity activity, boolean withAd, Runnable action) {
        if (withAd) {
            showFeatureInterstitialWithCallback(activity, true, action);
        } else {
            action.run();
        }
    }

    /**
     * Shows the enter ad of a screen opened from another app.
     */
    public static void showAd(Activity activity) {
        showFeatureInterstitial(activity, true);
    }

    /**
     * Asks for the ad consent the first time the app starts, then runs onDone.
     */
    public static void showAgreement(Activity activity, Runnable onDone) {
        // onDone is handed to the consent manager, which decides when it runs.
        ConsentManager.getInstance().requestConsent(activity, onDone);
    }
}
