package app.feedback;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the feedback screen collects, kept across configuration changes: the message, the chosen
 * categories, the attached images and an optional extra note.
 */
public class FeedbackContent extends ViewModel {
    private final MutableLiveData<String> content = new MutableLiveData<>();
    private final MutableLiveData<List<String>> categories = new MutableLiveData<List<String>>(new ArrayList<String>());
    private final MutableLiveData<List<Uri>> attachments = new MutableLiveData<List<Uri>>(new ArrayList<Uri>());
    private final MutableLiveData<String> other = new MutableLiveData<>();

    public MutableLiveData<String> getContent() {
        return content;
    }

    public void setContent(String text) {
        content.setValue(text);
    }

    /** The chosen feedback categories (never null). */
    public MutableLiveData<List<String>> getCategories() {
        return categories;
    }

    public void setTags(List<String> tags) {
        categories.setValue(tags == null ? new ArrayList<String>() : new ArrayList<>(tags));
    }

    /** The attached images (never null). */
    public MutableLiveData<List<Uri>> getAttachments() {
        return attachments;
    }

    public void addAttachment(Uri uri) {
        List<Uri> list = new ArrayList<>(attachments.getValue());
        if (uri != null && !list.contains(uri)) {
            list.add(uri);
            attachments.setValue(list);
        }
    }

    public void removeAttachment(Uri uri) {
        List<Uri> list = new ArrayList<>(attachments.getValue());
        if (list.remove(uri)) {
            attachments.setValue(list);
        }
    }

    /** A further note beside the message, or null. */
    public MutableLiveData<String> getOther() {
        return other;
    }
}
