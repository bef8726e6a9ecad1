package app.audiotrack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.player.PlayerController;
import player2.AudioTrackList;
import util.ArgumentStore;

/**
 * Chooses the audio track of the playing video. The row labels come from ArgumentStore under
 * "datas": row 0 turns the audio off, row i+1 is the i-th audio track of the player.
 */
public class AudioTrackDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private ArrayList<String> rows;

    public static AudioTrackDialog newInstance(int selectedRow) {
        AudioTrackDialog dialog = new AudioTrackDialog();
        Bundle args = new Bundle();
        args.putInt("selected", selectedRow);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The labels are taken out of ArgumentStore once; a recreated dialog gets them back from its
     * saved state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("rows") != null) {
            rows = savedInstanceState.getStringArrayList("rows");
        } else {
            Object stored = ArgumentStore.get("datas", true);
            rows = stored instanceof List ? new ArrayList<>((List<String>) stored) : new ArrayList<String>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("rows", rows);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_audio_track, container, false);
        ListView listView = view.findViewById(R.id.audio_track_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, rows));
        int selected = getArguments() == null ? -1 : getArguments().getInt("selected", -1);
        if (selected >= 0 && selected < rows.size()) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Row 0 deselects the audio track (track id 0); any other row selects the player's track at
     * that position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int trackId = 0;
        if (position > 0) {
            AudioTrackList tracks = PlayerController.getInstance().getAudioTracks();
            trackId = tracks.getTrackId(position - 1);
        }
        if (trackId >= 0) {
            PlayerController.getInstance().selectAudioTrack(trackId);
        }
        dismiss();
    }
}
