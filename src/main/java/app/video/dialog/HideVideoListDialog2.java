/*
 * Shows a one-button notice that reuses the common dialog layout. Its title and message are filled
 * with the hide-video-list success strings, the cancel button is hidden, and OK only dismisses.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

public class HideVideoListDialog2 extends BaseDialog {
    public static HideVideoListDialog2 newInstance() {
        return new HideVideoListDialog2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogTitleMsg = view.findViewById(R.id.dialog_message);
        // The activity field inherited from BaseDialog is cast to BaseActivity to read the
        // strings, so the dialog must be hosted by a BaseActivity or this cast throws.
        dialogTitle.setText(((BaseActivity) activity).getString(R.string.hide_video_list_success));
        dialogTitleMsg.setText(((BaseActivity) activity).getString(R.string.hide_video_list_success_msg));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The cancel button is set to GONE rather than INVISIBLE, so it takes up no layout space.
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
    }
}
