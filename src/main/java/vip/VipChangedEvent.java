package vip;

/**
 * Posted when the premium (ad-free) state changes. It carries nothing: receivers re-read the
 * state.
 */
public class VipChangedEvent {

    public VipChangedEvent() {
    }
}
