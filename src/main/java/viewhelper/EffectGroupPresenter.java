package viewhelper;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import audio.AudioBoostController;

import com.prisario.mediaplayer.equalizer.Effect;

import effect.EffectChangedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the effect group screen: the equalizer's effects in one list that the adapter shows
 * after its header row. It reloads the list when the effects change and scrolls to the effect
 * that became the one in use.
 */
public class EffectGroupPresenter {
    private final Activity activity;
    private final RecyclerView recyclerView;
    private final List<Effect> effects = new ArrayList<>();

    public EffectGroupPresenter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        reload();
    }

    /** The list shown by the adapter; the same instance for the presenter's whole life. */
    public List<Effect> getEffectGroups() {
        return effects;
    }

    /** Reads the effects again (an effect was added or renamed) and redraws the list. */
    public void reload() {
        effects.clear();
        effects.addAll(AudioBoostController.getInstance().getEqualizer().getEffects());
        if (!activity.isFinishing() && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** Scrolls to the effect now in use; position 0 is the header row. */
    public void update(EffectChangedEvent event) {
        if (event == null || event.getEffect() == null) {
            return;
        }
        int index = event.getEffect().getIndex();
        if (index >= 0 && index < effects.size()) {
            recyclerView.scrollToPosition(index + 1);
        }
    }
}
