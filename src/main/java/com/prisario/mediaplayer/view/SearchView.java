/*
 * Wraps a single-line EditText in a FrameLayout and forwards its events to one optional
 * OnQueryTextListener. Each finished text change goes to onQueryTextChange. The IME search action,
 * or an enter key-down, goes to onQueryTextSubmit with the whole current text. Both callbacks read
 * the listener field when they fire, so it can be set or replaced at any time.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Search field for a toolbar: an EditText that reports each change of its text and the search
 * key (enter / IME search) as a submit.
 */
public class SearchView extends FrameLayout {

    /** Told of text changes and submits; the return value is whether the event was handled. */
    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }

    private final EditText editText;
    /**
     * Null until set; with no listener, changes are dropped and submits report as not handled.
     */
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Makes the soft keyboard offer a search action, which reaches the editor-action listener
        // below as IME_ACTION_SEARCH.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Sends the full text after every edit, including text set from code with
                    // setText.
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware or IME enter comes with a KeyEvent; checking ACTION_DOWN keeps the
            // matching key-up from counting as a second submit.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                // Returns false when no listener handles it, so the EditText falls back to its
                // default editor-action behaviour.
                return listener != null && listener.onQueryTextSubmit(editText.getText().toString());
            }
            return false;
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_VERTICAL));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }
}
