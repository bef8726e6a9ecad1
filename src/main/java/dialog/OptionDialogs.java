package dialog;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Builds and shows single-choice list dialogs (a title and a list of options with the current
 * one checked) from an {@link OptionDialogBuilder}. A click on an option goes to the builder's
 * item listener, which usually saves the choice and closes the dialog with
 * {@code DialogUtil.dismiss()}.
 */
public final class OptionDialogs {

    private OptionDialogs() {
    }

    /** Creates and shows the option dialog; returns null for a finishing screen. */
    public static DialogUtil show(Activity activity, OptionDialogBuilder builder) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_single_choice, builder.items));
        if (builder.checkedIndex >= 0 && builder.items != null && builder.checkedIndex < builder.items.size()) {
            listView.setItemChecked(builder.checkedIndex, true);
        }
        listView.setOnItemClickListener(builder.itemListener);

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        AlertDialogs.apply(alert, builder);
        alert.setView(listView);
        DialogUtil dialog = new DialogUtil(alert.create(), builder);
        dialog.show();
        return dialog;
    }

    /** Settings of an option dialog: the alert settings plus the options. */
    public static class OptionDialogBuilder extends AlertDialogs.AlertDialogBuilder {
        /** The option texts, in display order. */
        public List<String> items;
        /** The index of the checked option, -1 for none. */
        public int checkedIndex = -1;
        /** Receives the click on an option (position = option index). */
        public AdapterView.OnItemClickListener itemListener;
    }
}
