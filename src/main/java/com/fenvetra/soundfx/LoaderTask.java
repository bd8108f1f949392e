package com.fenvetra.soundfx;

/**
 * A background task that loads something for a listener.
 */
public interface LoaderTask {
}
