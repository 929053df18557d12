/*
 * Holds one shared SentinelMarker, created when this class initializes.
 */
package com.mivorio.dev225140.app214200;

final class MarkerHolder {
   public static final SentinelMarker INSTANCE = new SentinelMarker((byte)0);
}
