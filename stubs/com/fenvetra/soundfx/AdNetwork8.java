// Stand-in for an outside ad network, not rebuilt.
package com.fenvetra.soundfx;

/**
 * A network that never loads, shows or reports itself available.
 */
public final class AdNetwork8 extends InactiveNetwork {
}
