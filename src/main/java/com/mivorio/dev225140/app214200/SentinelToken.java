package com.mivorio.dev225140.app214200;

public final class SentinelToken {
   private SentinelToken() {
   }

   /**
    * Package-visible constructor; the byte argument is ignored and only selects this overload.
    */
   SentinelToken(byte unused) {
      this();
   }
}
