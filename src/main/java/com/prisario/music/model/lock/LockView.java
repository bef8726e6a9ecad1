/*
 * Provides a lock screen widget that either checks an entry against a stored secret or sets a new
 * one by asking for it twice. Entry is made with a number pad or a drawn pattern, chosen by
 * lockType. The number and pattern views report to it through LockInputListener callbacks. Wrong
 * entries are counted, and the fifth starts a countdown in LockManager; its tick and finish
 * callbacks disable and then restore input. Errors play a shake animation whose start and end
 * callbacks block and re-arm input. The public mode methods set the resetting and forget flags and
 * then rebuild everything through initViews, which derives lockState and lockType from those flags
 * and the stored settings.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.QuestionActivity;
import com.prisario.music.util.LockSettings;
import com.prisario.music.util.SettingsUtil;
import lock.LockManager;
import util.ScreenUtils;
import com.mine.videoplayer.R;

import app.player.common.VideoPreferences;
import app.theme.ThemeManager;

public class LockView extends LinearLayout implements LockInputListener, View.OnClickListener, Animation.AnimationListener, LockManager.LockStateListener {
   /**
    * Counts failed checks. Only resetInput sets it back to zero, so a successful check or a
    * rebuild leaves it as it was.
    */
   private int errorCount;
   private int lockState;
   private PatternLockView patternLockView;
   private boolean lockEnabled;
   private int lockType;
   private View numberLockLayout;
   private NumberPwdView numberPwdView;
   private NumberLockView numberLockView;
   private TextView tipView;
   private TextView passwordTipView;
   private ImageView changeStyleIcon;
   private TextView changeStyleView;
   private View changeStyleLayout;
   private View forgetPasswordLayout;
   private TextView forgetPasswordView;
   private View forgetPasswordLine;
   private boolean forgetMode;
   /**
    * resetting, forgetResetMode and forgetMode stay set once turned on. Every later rebuild
    * therefore still reads them when initViews works out lockState and lockType.
    */
   private boolean resetting;
   private boolean forgetResetMode;
   private OnVerifyCompleteListener verifyListener;
   private TranslateAnimation shakeAnimation;
   /**
    * Holds the first entry while a new secret is being set. Empty or null means the next complete
    * entry is taken as the first, not as the confirmation.
    */
   private String firstInput;
   /**
    * Reloaded by refreshLockViews for whichever style is active: the hide password for type 1 and
    * the safe password for any other type. If nothing is stored it can be null, and a null value
    * never matches an entry.
    */
   private String savedPassword;

   public LockView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public LockView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initViews();
      this.initShakeAnimation();
   }

   /**
    * Must run after the views are looked up. The tip line and the style switch are hidden while
    * checking, and the forgot link is shown only while checking. Visibility 8 removes a view from
    * layout, while 4 hides it but keeps its space.
    */
   private void refreshLockViews() {
      this.tipView.setVisibility(this.lockState == 1 ? 8 : 0);
      boolean isTheme = ThemeManager.getInstance().isLightTheme();
      if(this.lockType == 1) {
         savedPassword = VideoPreferences.getInstance().getHidePassword();
         this.passwordTipView.setText(R.string.lock_check_password);
         this.patternLockView.setVisibility(4);
         this.numberLockLayout.setVisibility(0);
         this.changeStyleIcon.setImageResource(isTheme?R.drawable.video_vector_pattern_icon:R.drawable.video_vector_pattern_icon_night);
         this.changeStyleView.setText(R.string.pattern_lock_style);
         this.forgetPasswordView.setText(R.string.number_reset_pwd);
      } else {
         savedPassword = VideoPreferences.getInstance().getSafePassword();
         this.passwordTipView.setText(R.string.lock_check_pattern);
         this.patternLockView.setVisibility(0);
         this.numberLockLayout.setVisibility(4);
         this.changeStyleIcon.setImageResource(isTheme?R.drawable.video_vector_number_icon:R.drawable.video_vector_number_icon_night);
         this.changeStyleView.setText(R.string.number_lock_style);
         this.forgetPasswordView.setText(R.string.pattern_reset_pwd);
      }

      this.changeStyleLayout.setVisibility(this.lockState == 1 ? 8 : 0);
      this.forgetPasswordLayout.setVisibility(this.lockState == 1 ? 0 : 8);
      this.applyThemeColors();
   }

   private void initShakeAnimation() {
      // Moves the tip text from −3 to +3 pixels horizontally over 600 ms. The CycleInterpolator
      // with 3 cycles turns that single run into three back-and-forth shakes.
      this.shakeAnimation = new TranslateAnimation(-3.0F, 3.0F, 0.0F, 0.0F);
      this.shakeAnimation.setDuration(600L);
      this.shakeAnimation.setRepeatMode(2);
      this.shakeAnimation.setInterpolator(new CycleInterpolator(3.0F));
      // Registers this view for the animation callbacks, so each shake blocks input while it plays
      // and clears the entry when it ends.
      this.shakeAnimation.setAnimationListener(this);
   }

   private void initViews() {
      // Inflates into this layout, so a rebuild must remove the old children first, as each mode
      // method does before calling here.
      inflate(getContext(), ScreenUtils.isLandscape(getContext()) ? R.layout.layout_lock_view_land : R.layout.layout_lock_view, this);
      this.lockEnabled = SettingsUtil.isLockEnabled();
      SettingsUtil.loadLockSettings();
      // 1 = verify an existing password, 0 = set a new one
      this.lockState = this.lockEnabled && !this.resetting && !this.forgetMode || this.resetting && this.forgetResetMode?1:0;
      this.lockType = VideoPreferences.getInstance().getLockStyle();
      if(this.forgetMode) {
         // The forgot path swaps the style. Type 1 becomes 0, and any other value becomes 1.
         this.lockType = this.lockType == 1?0:1;
      }

      this.tipView = (TextView) findViewById(R.id.lock_tip_view);
      this.passwordTipView = (TextView) findViewById(R.id.password_tip_view);
      this.patternLockView = (PatternLockView) findViewById(R.id.slide_lock_view);
      this.patternLockView.setOnCompleteListener(this);
      this.numberLockLayout = findViewById(R.id.number_lock_layout);
      this.numberPwdView = (NumberPwdView) findViewById(R.id.number_lock_pwd_view);
      this.numberLockView = (NumberLockView) findViewById(R.id.number_lock_view);
      this.numberLockView.setOnCompleteListener(this);
      this.numberPwdView.setLockView(this.numberLockView);
      this.changeStyleLayout = findViewById(R.id.change_lock_style_layout);
      this.changeStyleLayout.setOnClickListener(this);
      this.changeStyleIcon = (ImageView) findViewById(R.id.change_lock_style_icon);
      this.changeStyleView = (TextView) findViewById(R.id.change_lock_style_view);
      this.forgetPasswordView = (TextView) findViewById(R.id.forget_password);
      this.forgetPasswordLayout = findViewById(R.id.forget_password_layout);
      this.forgetPasswordLayout.setOnClickListener(this);
      this.forgetPasswordLine = findViewById(R.id.forget_password_line);
      this.refreshLockViews();
   }

   @Override
   public void onNumberInput(int number) {
      if(this.numberPwdView != null) {
         this.numberPwdView.updateInputCount(number);
      }
   }

   @Override
   public void onLockTimeFinished() {
      this.resetInput();
   }

   @Override
   public void onPatternPointCount(int size) {
      // Short patterns only get the error tip and shake here. Nothing in this method stops the
      // entry from going on to onInputComplete.
      if(size < 4) {
         this.showErrorTip(this.getResources().getString(R.string.least_draw_four_point));
      }

   }

   @Override
   public void onInputComplete(String password) {
      // Checking mode. A match clears the entry, sets the global unlocked flag and tells the
      // listener.
      if(this.lockState == 1) {
         if(password.equals(this.savedPassword)) {
            if(this.lockType == 1) {
               this.numberPwdView.clear();
            } else {
               this.patternLockView.clearPattern();
            }

            LockSettings.unlocked = true;
            if(this.verifyListener != null) {
               this.verifyListener.onVerifySuccess();
            }
         } else {
            ++this.errorCount;
            if(this.errorCount < 5) {
               int leftTimes = 5 - this.errorCount;
               // Warns how many tries remain. After the third failure errorCount is 3, leftTimes
               // is 2 and the plural text is used. After the fourth, leftTimes is 1 and the
               // singular text is used.
               String tipString = this.getResources().getString(leftTimes > 1?R.string.pwd_not_match_02:R.string.pwd_not_match_03, new Object[]{"" + leftTimes});
               this.showErrorTip(tipString);
            } else {
               // The fifth failure shows an empty tip with the shake and starts the LockManager
               // countdown. Its ticks then disable input until onLockTimeFinished.
               this.showErrorTip("");
               LockManager.getInstance().startLockCountdown();
            }
         }
      } else if(TextUtils.isEmpty(this.firstInput)) {
         this.firstInput = password;
         if(this.lockType == 1) {
            this.numberPwdView.clear();
            this.passwordTipView.setText(R.string.lock_confirm_password);
         } else {
            this.patternLockView.clearPattern();
            this.passwordTipView.setText(R.string.lock_confirm_pattern);
         }
      } else {
         // Confirm step. A match stores the secret under the key for the current style, records
         // that style as the lock style and reports onPasswordSaved.
         if(this.firstInput.equals(password)) {
            if(this.lockType == 1) {
               this.numberPwdView.clear();
               VideoPreferences.getInstance().setHidePassword(password);
            } else {
               this.patternLockView.clearPattern();
               VideoPreferences.getInstance().setSafePassword(password);
            }

            LockSettings.unlocked = true;
            VideoPreferences.getInstance().setLockStyle(this.lockType);
            if(this.verifyListener != null) {
               this.verifyListener.onPasswordSaved();
            }
         } else {
            this.showErrorTip(this.getResources().getString(this.lockType == 1?R.string.password_not_match:R.string.pattern_not_match));
         }

         // Cleared after both a match and a mismatch, so after a mismatch the user has to enter
         // the first value again.
         this.firstInput = "";
      }

   }

   @Override
   public void onLockTimeTick(long restTime) {
      if(this.lockType == 1) {
         this.numberPwdView.clear();
      } else {
         this.patternLockView.clearPattern();
      }

      // Goes through the overridden setEnabled, which also blocks the active input view, so no
      // entry can be made during the countdown.
      this.setEnabled(false);
      this.passwordTipView.setTextColor(-65536);
      // restTime is shown in the text as it arrives. Any value above 1 uses the plural form, and 1
      // or less uses the singular.
      String timeString = this.getResources().getString(restTime > 1L?R.string.retry_seconds:R.string.retry_second, new Object[]{"" + restTime});
      this.passwordTipView.setText(timeString);
   }

   @Override
   public void onInputStart() {
      // Skipped once five failures have been reached, so starting to type does not replace the
      // countdown text. Otherwise it restores the normal colour and the prompt for the current
      // step.
      if(this.errorCount < 5) {
         boolean isTheme = ThemeManager.getInstance().isLightTheme();
         this.passwordTipView.setTextColor(isTheme ? -16777216 : -1);
         if(this.lockState == 1) {
            this.passwordTipView.setText(this.lockType == 1?R.string.lock_check_password:R.string.lock_check_pattern);
         } else if(TextUtils.isEmpty(this.firstInput)) {
            this.passwordTipView.setText(this.lockType == 1?R.string.lock_set_password:R.string.lock_check_pattern);
         } else {
            this.passwordTipView.setText(this.lockType == 1?R.string.lock_confirm_password:R.string.lock_confirm_pattern);
         }

      }
   }

   /**
    * Rebuilds the widget into checking mode with the reset flags set.
    */
   public void restartForReset() {
      this.resetting = true;
      this.forgetResetMode = true;
      this.removeAllViews();
      this.initViews();
   }

   public void toggleLockStyle() {
      if(this.passwordTipView != null) {
         // Stops any shake that is running and calls onAnimationEnd directly, which ignores its
         // argument, so the input of the old style is re-enabled and cleared before switching.
         this.passwordTipView.clearAnimation();
         this.onAnimationEnd((Animation)null);
      }

      if(this.lockType == 0) {
         this.lockType = 1;
      } else {
         this.lockType = 0;
         if(this.numberLockView != null) {
            this.numberPwdView.clear();
         }
      }

      // Refreshing reloads savedPassword for the new style. Clearing firstInput means a first
      // entry made in the old style is never compared with a confirmation made in the new one.
      this.refreshLockViews();
      this.firstInput = "";
   }

   public void showErrorTip(String errorText) {
      this.passwordTipView.setTextColor(-65536);
      this.passwordTipView.setText(errorText);
      if(this.lockType == 0) {
         this.patternLockView.showErrorState();
      }

      // Every error tip shakes, so input stays blocked for the 600 ms of the animation.
      this.passwordTipView.startAnimation(this.shakeAnimation);
   }

   /**
    * Called when the countdown ends. It re-enables input, resets errorCount to zero and puts back
    * the checking prompt for the current style.
    */
   public void resetInput() {
      this.setEnabled(true);
      this.errorCount = 0;
      this.passwordTipView.setTextColor(ThemeManager.getInstance().isLightTheme() ? -16777216 : -1);
      if(this.lockType == 1) {
         this.numberPwdView.clear();
         this.passwordTipView.setText(R.string.lock_check_password);
      } else {
         this.patternLockView.clearPattern();
         this.patternLockView.setInputEnabled(true);
         this.passwordTipView.setText(R.string.lock_check_pattern);
      }

   }

   /**
    * Rebuilds into setting mode: with resetting true and forgetResetMode false, the formula in
    * initViews gives lockState 0.
    */
   public void rebuildLayout() {
      this.resetting = true;
      this.forgetResetMode = false;
      this.removeAllViews();
      this.initViews();
   }

   public void applyThemeColors() {
      boolean isTheme = ThemeManager.getInstance().isLightTheme();
      // Each label and the divider take the colour set for the light theme or the one for the dark
      // theme. The number pad refreshes its own theme.
      this.forgetPasswordLine.setBackgroundColor(isTheme ? -16777216 : -1);
      this.forgetPasswordView.setTextColor(isTheme ? -16777216 : -1);
      this.tipView.setTextColor(isTheme ? -16777216 : -1);
      this.passwordTipView.setTextColor(isTheme ? -16777216 : -1);
      this.changeStyleView.setTextColor(isTheme ? -16777216 : -1);
      this.numberLockView.refreshTheme();
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      if(this.lockType == 1) {
         if(this.numberLockView != null) {
            // Both branches here undo what onAnimationStart did for the same style.
            this.numberLockView.setCanClick(true);
         }

         this.numberPwdView.updateInputCount(0);
      } else {
         this.patternLockView.setInputEnabled(true);
         this.patternLockView.clearPattern();
      }

   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
      if(this.lockType == 1) {
         this.numberLockView.setCanClick(false);
      } else {
         this.patternLockView.setInputEnabled(false);
      }

   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Paired with removal in onDetachedFromWindow, so countdown ticks reach only a view that is
      // on screen.
      LockManager.getInstance().addListener(this);
   }

   @Override
   public void onClick(View v) {
      switch(v.getId()) {
      case R.id.change_lock_style_layout:
         this.toggleLockStyle();
         break;
      case R.id.forget_password_layout:
         Intent intent = new Intent(this.getContext(), QuestionActivity.class);
         // The cast needs the view's context to be a LockActivity, and any other host fails here.
         // The result comes back to that activity under LockSettings.questionRequestCode.
         intent.putExtra("key_operation_type", 1);
         ((LockActivity)this.getContext()).startActivityForResult(intent, LockSettings.questionRequestCode);
      }

   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      LockManager.getInstance().removeListener(this);
   }

   public void showForgetLayout() {
      // Because forgetMode stays true, every later rebuild flips lockType again and derives
      // lockState 0, unless resetting and forgetResetMode are both set.
      this.forgetMode = true;
      this.removeAllViews();
      this.initViews();
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Only the input view for the current style is toggled. The hidden one keeps whatever state
      // it had.
      if(this.lockType == 1) {
         this.numberLockView.setCanClick(enabled);
      } else {
         this.patternLockView.setInputEnabled(enabled);
      }

      super.setEnabled(enabled);
   }

   public void setOnVerifyCompleteListener(OnVerifyCompleteListener verifyCompleteListner) {
      // A null listener is allowed, since every call site checks for null before notifying.
      this.verifyListener = verifyCompleteListner;
   }
}
