/*
 * Exception that carries a message, an ErrorSource owner and an integer code read back through
 * getErrorCode().
 */
package com.mivorio.dev225140.app214200;

public final class CodedException extends Exception {
   final ErrorSource owner;
   private int code = 0;

   public CodedException(ErrorSource owner, String message, int code) {
      super(message);
      this.owner = owner;
      this.code = code;
   }

   public final int getErrorCode() {
      return this.code;
   }
}
