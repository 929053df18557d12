package com.mivorio.dev225140.app214200;

/**
 * A part of the app that raises CodedException; the exception keeps it as its owner.
 */
public interface ErrorSource {
}
