package app.task.data;

/**
 * Data of a file task that moves a file: where it came from and where it went.
 */
public interface FileTaskData extends TaskResultData {

    String getSourcePath();

    String getTargetPath();
}
