/*
 * Tells the user a download task already exists and offers a single button that opens the download
 * screen. It takes no arguments, and the title and message are fixed strings.
 */
package video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseMusicDialog;
import com.prisario.video.activity.ActivityDownload;
import com.mine.videoplayer.R;

public class DownloadTaskExistDialog extends BaseMusicDialog {

    public static DownloadTaskExistDialog newInstance() {
        return new DownloadTaskExistDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        TextView tvMessage = view.findViewById(R.id.dialog_message);
        tvTitle.setText(((BaseActivity) activity).getString(R.string.download));
        tvMessage.setText(R.string.video_download_task_exist);

        ((TextView)view.findViewById(R.id.dialog_button_ok)).setText(R.string.video_download_task_see_all);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity is cast to BaseActivity here and in the title line, so the
                // dialog must be shown from one. The download screen is started before the dialog
                // is dismissed.
                ActivityDownload.start((BaseActivity) activity, true, true);
                dismiss();
            }
        });
        // Cancel is hidden, leaving only the button that opens the download list.
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
    }

}
