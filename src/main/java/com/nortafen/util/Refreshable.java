package com.nortafen.util;

/**
 * A tab page that MainActivity refreshes when the user selects it again.
 */
public interface Refreshable {
    void refresh();
}
