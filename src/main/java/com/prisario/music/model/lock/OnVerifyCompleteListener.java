package com.prisario.music.model.lock;

/**
 * Result of a LockView: the entered password matched, or a new password was confirmed and saved.
 */
public interface OnVerifyCompleteListener {
    void onVerifySuccess();

    void onPasswordSaved();
}
