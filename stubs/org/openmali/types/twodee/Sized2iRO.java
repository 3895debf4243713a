/* Stand-in for OpenMaLi's Sized2iRO (the real library is not served by any registry): a read-only 2D size, only passed around here. */
package org.openmali.types.twodee;

/**
 * Empty in this stub, whereas OpenMaLi's Sized2iRO declares getWidth and getHeight.
 */
public interface Sized2iRO {
}
