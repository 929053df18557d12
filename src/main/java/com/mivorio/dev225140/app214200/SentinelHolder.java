package com.mivorio.dev225140.app214200;

final class SentinelHolder {
   /**
    * One shared SentinelToken, created when this class is initialized.
    */
   public static final SentinelToken INSTANCE = new SentinelToken((byte)0);
}
