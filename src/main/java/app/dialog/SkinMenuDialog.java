/*
 * Opens a small menu for a day theme whose only action is deleting it. The theme is handed over
 * through the static ArgumentStore rather than fragment arguments: newInstance puts it, and
 * createContentView reads it back when the view is built. Choosing delete dismisses the menu and
 * posts a ThemeRemovedEvent on the app EventBus.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bus.EventBus;
import event.ThemeRemovedEvent;
import app.theme.DayTheme;
import app.theme.Theme;
import util.ArgumentStore;

import com.prisario.music.activity.base.BaseContentDialog;
import com.prisario.music.model.theme.GradientColorTheme;
import com.mine.videoplayer.R;

public class SkinMenuDialog extends BaseContentDialog implements View.OnClickListener {

    private DayTheme theme;

    public static SkinMenuDialog newInstance(DayTheme theme) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        // The theme goes into ArgumentStore under "colorTheme", not into the dialog's own
        // arguments. It only reaches the dialog if createContentView reads the same key
        // afterwards.
        ArgumentStore.put("colorTheme", theme);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        theme = (DayTheme) ArgumentStore.get("colorTheme", true);
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        // The delete entry is made visible only for a theme that reports a path. Otherwise it
        // keeps the visibility set by the layout.
        if (theme != null && theme.hasPath()) {
            view.findViewById(R.id.skin_delete).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Views tagged "itemTextColor" take the theme's item text color when the theme is a
        // GradientColorTheme, and black otherwise. Returning true marks the tag as handled, so the
        // base class does not process it again. Any other tag goes to the base class.
        if ("itemTextColor".equals(tag)) {
            if (theme instanceof GradientColorTheme) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else {
                ((TextView) view).setTextColor(Color.BLACK);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Dismisses on any click before looking at which view was tapped.
        dismiss();
        switch (v.getId()) {
            case R.id.skin_delete:
                ThemeRemovedEvent event = ThemeRemovedEvent.create(theme);
                EventBus.getInstance().post(event);
                break;
        }
    }
}
