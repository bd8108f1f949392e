package com.fenvetra.soundfx;

/**
 * Where an ad is to be placed.
 */
public final class AdPlacement {
}
