/*
 * Shows a multi-choice list of subtitle languages with the stored choices ticked. The list is
 * CountryHelper's catalogue plus any stored choice missing from it. Ticks stay in a local array
 * until OK, which saves the ticked languages; an empty choice leaves the stored one as it was.
 */
package app.video.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.country.CountryHelper;

import com.lb.country.Language;
import com.mine.videoplayer.R;

import subtitle.LanguageSelectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick the languages online subtitle searches ask for; OK stores them (at least
 * one stays chosen) through LanguageSelectionManager.
 */
public class SubtitleLanguageDialog extends DialogFragment {

    public static SubtitleLanguageDialog newInstance() {
        return new SubtitleLanguageDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Language> all = new ArrayList<>();
        // The catalogue comes back as plain objects, and each one is cast to Language.
        for (Object language : CountryHelper.getInstance(requireContext()).getAllLanguages()) {
            all.add((Language) language);
        }
        List<Language> selected = LanguageSelectionManager.getSelectedLanguages();
        // A stored language that is not in the catalogue (compared by equals) goes to the front,
        // so it stays visible and can be unticked. Several such languages end up in reverse order:
        // stored X then Y gives Y, X, then the catalogue.
        for (Language language : selected) {
            if (!all.contains(language)) {
                all.add(0, language);
            }
        }
        String[] names = new String[all.size()];
        // checked uses the same indexes as all and names, and it is the only record of the ticks
        // until OK is pressed.
        final boolean[] checked = new boolean[all.size()];
        for (int i = 0; i < all.size(); i++) {
            names[i] = all.get(i).getName();
            checked[i] = selected.contains(all.get(i));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.subtitle_language)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index, so the flag lands on the matching language in
                        // all.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Language> chosen = new ArrayList<>();
                        for (int i = 0; i < all.size(); i++) {
                            if (checked[i]) {
                                chosen.add(all.get(i));
                            }
                        }
                        // If every language is unticked, OK saves nothing, so the earlier choice
                        // stays and at least one language remains selected.
                        if (!chosen.isEmpty()) {
                            LanguageSelectionManager.setSelectedLanguages(chosen);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
