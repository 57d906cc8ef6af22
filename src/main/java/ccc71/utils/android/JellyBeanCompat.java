package ccc71.utils.android;

/**
 * Class providing specified helper methods for Jelly Bean-devices.
 *
 * @see HoneycombCompat
 */
public final class JellyBeanCompat extends HoneycombCompat {
}
