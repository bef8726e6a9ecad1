/*
 * Shows a feedback-sent notice with only an OK button, sized to 70% width; pressing OK closes both
 * the dialog and its host activity.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

public class FeedbackCompletedDialog extends BaseDialog {

  public static FeedbackCompletedDialog newInstance() {
    return new FeedbackCompletedDialog();
  }

  @Override
  protected float getWidthRatio() {
    return 0.7F;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_feedback_completed, null);
    // The shared layout's cancel button is hidden, so OK is the only way out through the buttons.
    view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
    // Dismisses first, then finishes the hosting activity, which is cast to BaseActivity.
    view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
      dismiss();
      ((BaseActivity) activity).finish();
    });
    return view;
  }
}
