package util;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Helpers for text input fields: reading the text, limiting its length and colouring text and
 * cursor to the theme.
 */
public final class EditTextUtil {

    private EditTextUtil() {
    }

    /** The field's text ("" when empty), with surrounding spaces removed when trim is true. */
    public static String getText(EditText editText, boolean trim) {
        CharSequence text = editText == null ? null : editText.getText();
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }

    /**
     * Caps the text at maxLength characters, keeping the field's other input filters.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        int count = 0;
        for (InputFilter filter : old) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters[count++] = filter;
            }
        }
        filters[count++] = new InputFilter.LengthFilter(maxLength);
        InputFilter[] result = new InputFilter[count];
        System.arraycopy(filters, 0, result, 0, count);
        editText.setFilters(result);
    }

    /** Sets the text colour and paints the cursor in accentColor. */
    public static void applyColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        setCursorColor(editText, accentColor);
    }

    /**
     * Paints the text cursor in the colour (a 2 dp bar); older platforms are reached through the
     * editor's cursor drawables.
     */
    public static void setCursorColor(EditText editText, int color) {
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(color);
        int width = Math.max(1, Math.round(2 * editText.getResources().getDisplayMetrics().density));
        cursor.setSize(width, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(cursor);
            return;
        }
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Field drawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            drawableField.setAccessible(true);
            drawableField.set(editor, new android.graphics.drawable.Drawable[]{cursor, cursor});
        } catch (Exception e) {
            Logger.d("EditTextUtil", e);
        }
    }
}
