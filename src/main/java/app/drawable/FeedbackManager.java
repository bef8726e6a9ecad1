/*
 * Collects user feedback and sends it as an email with attachments. The setters supply the app
 * name, version, address, content and FileProvider authority. submit checks that none is missing,
 * then builds the message on a background executor, appends system information and a recent log
 * file, and opens an email chooser on the main thread under request code 12310. pickImages starts
 * an image picker under request code 12309, and handleImagePickResult turns the chosen file into a
 * shareable Uri off the main thread before passing it back on the main thread.
 */
package app.drawable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mine.videoplayer.R;

import executor.BackgroundExecutor;
import app.feedback.FeedbackContent;
import app.picker.IntentPathResolver;
import util.Callbacks.Callback;
import app.drawable.ClickThrottle;
import util.DeviceUtil;
import util.Logger;
import util.MainHandler;
import util.PackageUtil;
import util.PathUtil;
import util.ScreenUtils;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class FeedbackManager {
    private final Activity activity;
    private String appName;
    private String appVersion;
    private String feedbackEmail;
    private String fileProviderAuthority;
    private boolean sending;
    private FeedbackContent feedbackContent;

    public FeedbackManager(Activity activity) {
        this.activity = activity;

    }

    // Writes the last 200 logcat lines of this process to a file and returns its Uri.
    private Uri createLogUri() {
        // The file is created before logcat runs, and its Uri is returned whether or not the
        // command succeeds; a failure is only logged.
        String logPath = PathUtil.getAppDir() + "log/recent_app.log";
        PathUtil.createFile(logPath, true);
        try {
            int pid = Process.myPid();
            // -d dumps the buffer and exits instead of streaming, and -f sends the output to the
            // file rather than to stdout.
            String cmd = "logcat -d -t 200 --pid=" + pid + " -f " + logPath;
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            Logger.d("FeedbackManager", e);
        }
        return getUriForFile(new File(logPath));
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as a toast. feedbackContent
     * must be set first because it is read without a null check; more than 6 attachments is
     * rejected, so 6 is the limit.
     */
    private boolean validateFeedback() {
        String error = null;
        if (feedbackEmail == null) {
            error = "Error : Feedback email is null";
        } else if (appName == null) {
            error = "Error : App name is null";
        } else if (appVersion == null) {
            error = "Error : App version is null";
        } else if (feedbackContent.getContent().getValue() == null) {
            error = "Error : Feedback content is null";
        } else if (fileProviderAuthority == null) {
            error = "Error : FileProviderAuthority content is null";
        } else if (feedbackContent.getAttachments().getValue().size() > 6) {
            error = "Error : Feedback images is too many";
        }
        if (error != null) {
            ToastUtil.show(activity, error);
            return false;
        } else {
            return true;
        }
    }

    private String buildFeedbackText() {
        StringBuilder stringBuilder = new StringBuilder();
        // screenSizes[0] and screenSizes[1] form the width x height pair in the system info line.
        int[] screenSizes = ScreenUtils.getScreenSize(activity, true, false);
        int smallestScreenWidth = activity.getResources().getConfiguration().smallestScreenWidthDp;
        long availableMemory = PathUtil.getAvailableMemory(activity);
        long totalMemory = PathUtil.getTotalMemory(activity);

        // The result is the user text, four newlines, then "System info(version <appVersion>,
        // model <model>, android v<release>, screen <w>x<h>_sw<sw>dp, memory <free>/<total>,
        // language <ISO3 code>" with the closing parenthesis added below.
        stringBuilder
                .append(feedbackContent.getContent().getValue())
                .append("\n\n\n\n")
                .append("System info(")
                .append("version ").append(appVersion).append(", ")
                .append("model ").append(Build.MODEL).append(", ")
                .append("android").append(" v").append(Build.VERSION.RELEASE).append(", ")
                .append("screen ")
                .append(screenSizes[0]).append("x").append(screenSizes[1])
                .append("_sw").append(smallestScreenWidth).append("dp").append(", ")
                .append("memory ")
                .append(FileSizeUtil.formatFileSize(activity, availableMemory))
                .append("/")
                .append(FileSizeUtil.formatFileSize(activity, totalMemory))
                .append(", ")
                .append("language ").append(Locale.getDefault().getISO3Language());

        // The optional other value goes inside the parentheses, just before the closing one.
        if (feedbackContent.getOther().getValue() != null) {
            stringBuilder.append(", other ").append(feedbackContent.getOther().getValue());
        }

        stringBuilder
                .append(")");

        // Categories are joined with commas and the trailing comma is removed, e.g. ["Crash","UI"]
        // gives "Category : Crash,UI". The list may be empty but must not be null.
        if (!feedbackContent.getCategories().getValue().isEmpty()) {
            stringBuilder.append("\n\n").append("Category : ");
            for (String key : feedbackContent.getCategories().getValue()) {
                stringBuilder.append(key);
                stringBuilder.append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    private ArrayList collectAttachments() {
        // Copies the user's attachments into a new list, so adding the log Uri leaves the
        // content's own list unchanged.
        ArrayList resultList = new ArrayList((Collection) feedbackContent.getAttachments().getValue());
        Uri logUri = createLogUri();
        if (logUri != null) {
            resultList.add(logUri);
        }
        return resultList;
    }

    public boolean handleImagePickResult(int requestCode, int resultCode, Intent data, Callback<Uri> callback) {
        // Any other request code returns false so the caller can route it elsewhere. A matching
        // code returns true even when the user cancelled, and in that case nothing is delivered.
        if (requestCode != 12309) return false;
        if (resultCode == Activity.RESULT_OK) {
            BackgroundExecutor.getExecutor().execute(() -> handlePickedFile(data, callback));
        }
        return true;
    }

    private void handlePickedFile(final Intent data, final Callback<Uri> callback) {
        // Runs on the background executor; if the path cannot be resolved, the callback is never
        // called.
        final IntentPathResolver.PathResult result = IntentPathResolver.resolve(activity, data, null);
        if (result.isValid()) {
            final Uri uri = getUriForFile(new File(result.getPath()));
            MainHandler.getInstance().post(() -> deliverUri(callback, uri));
        }
    }

    private static void deliverUri(Callback<Uri> callback, Uri uri) {
        callback.onResult(uri);
    }

    public boolean isEmailResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared; the result code and data do not affect the answer.
        return requestCode == 12310;
    }

    public void pickImages() {
        boolean launched = false;

        // The system photo picker is used only on API 30+ with the R extension at level 2 or
        // higher. Otherwise, or if starting it throws, GET_CONTENT and then PICK are tried, each
        // with the same request code.
        if (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                launched = true;
            } catch (Exception e) {
                Logger.d("FeedbackManager", e);
            }
        }

        if (!launched) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                launched = true;
            } catch (Exception e) {
                Logger.d("FeedbackManager", e);
            }
        }

        if (!launched) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 12309);
                launched = true;
            } catch (Exception e) {
                Logger.d("FeedbackManager", e);
            }
        }

        // The toast appears only when all three launches failed or were skipped.
        if (!launched) {
            ToastUtil.show(activity, R.string.failed);
        }
    }

    private Uri getUriForFile(File file) {
        // With FileProvider support the Uri uses the configured authority, so
        // fileProviderAuthority must be set first; otherwise a plain file Uri is returned.
        if (DeviceUtil.hasFileProviderSupport()) {
            return FileProvider.getUriForFile(activity, fileProviderAuthority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public void submit() {
        // The sending flag and the throttle are checked before validation, so a throttled tap
        // shows no error toast, while a tap that fails validation still restarts the throttle
        // window.
        if (!sending && ClickThrottle.canClick() && validateFeedback()) {
            sending = true;
            BackgroundExecutor.getExecutor().execute(this::sendEmail);
        }
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackText());
        // Targets the Gmail app directly when it is installed; otherwise the chooser lists the
        // apps that handle the message type.
        if (PackageUtil.isInstalled(activity, "com.google.android.gm")) {
            intent.setPackage("com.google.android.gm");
        }
        ArrayList stream = collectAttachments();
        if (!stream.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stream);
        }
        // Grants the receiving app read access to the attached content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        MainHandler.getInstance().post(() -> startEmailChooser(intent));
    }

    private void startEmailChooser(Intent intent) {
        // The flag is cleared before launching, so another submit is accepted once the chooser is
        // up.
        sending = false;
        Intent chooser = Intent.createChooser(intent, "Send Email");
        activity.startActivityForResult(chooser, 12310);
    }

    /**
     * Setters return this so the configuration can be chained; validateFeedback checks each of
     * these values before sending.
     */
    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public FeedbackManager setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
        return this;
    }

    public FeedbackManager setFeedbackContent(FeedbackContent feedbackContent) {
        this.feedbackContent = feedbackContent;
        return this;
    }

    public FeedbackManager setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }
}
