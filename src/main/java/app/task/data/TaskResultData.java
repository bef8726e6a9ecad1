package app.task.data;

/**
 * Data of a finished file task: the path the task worked on.
 */
public interface TaskResultData {

    String getSourcePath();
}
