package com.mivorio.dev225140.app214200;

public final class SentinelMarker {
   private SentinelMarker() {
   }

   /**
    * Package-visible constructor; the byte argument is ignored and only selects this overload.
    */
   SentinelMarker(byte unused) {
      this();
   }
}
