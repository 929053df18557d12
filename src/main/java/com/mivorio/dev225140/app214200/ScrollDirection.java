package com.mivorio.dev225140.app214200;

/**
 * Where BaseOverlay.showAnimated slides an overlay out after showing it; NONE keeps it in place.
 */
public enum ScrollDirection {
	UP,
	DOWN,
	NONE
}
