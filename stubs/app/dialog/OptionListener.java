// Stand-in for the ad SDK's option-dialog listener (not served here).
package app.dialog;

/**
 * Told which row of the option dialog was picked: 0 more apps, 1 exit.
 */
public interface OptionListener {
    void onOptionSelected(int which);
}
