package com.prisario.music.model.lock;

/**
 * Events of the lock inputs (number keypad and pattern grid) for the lock screen.
 */
public interface LockInputListener {
    /** The user started a new entry. */
    void onInputStart();

    /** An entry is finished: the digits typed, or the pattern as its cell indices ("0124"). */
    void onInputComplete(String password);

    /** The number of digits typed so far changed. */
    void onNumberInput(int number);

    /** A pattern was drawn through this many points (called before onInputComplete). */
    void onPatternPointCount(int size);
}
