package com.prisario.music.util;

/**
 * A file browser screen that must reload when storage volumes come or go (e.g. a USB drive).
 */
public interface BrowserListener {

    void onStorageChanged();
}
