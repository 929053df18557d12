/*
 * Adds nothing to Cancellable; it only names the same cancel contract.
 */
package com.mivorio.dev225140.app214200;

public interface CancelableHandle extends Cancellable
{}
