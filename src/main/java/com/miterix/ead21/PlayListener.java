/*
 * Callback invoked when a sound finishes playing.
 */
package com.miterix.ead21;

public interface PlayListener {
    void onPlayFinished();
}
