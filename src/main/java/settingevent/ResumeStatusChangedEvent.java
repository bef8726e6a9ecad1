package settingevent;

/**
 * Posted when the resume-playback setting changes. It carries nothing: receivers re-read the
 * setting.
 */
public class ResumeStatusChangedEvent {

    public ResumeStatusChangedEvent() {
    }
}
