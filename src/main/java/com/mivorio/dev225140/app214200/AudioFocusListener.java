/*
 * Receives focus events; AudioFocusHelper passes true on loss only when ducking is allowed.
 */
package com.mivorio.dev225140.app214200;

public interface AudioFocusListener
{
	void onFocusGained();
	void onFocusLost(boolean transitory);
}
