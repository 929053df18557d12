/*
 * Receives a delete result; FileDeleteTask passes whether File.delete succeeded.
 */
package com.mivorio.dev225140.app214200;

public interface DeleteCallback
{
	void onComplete( boolean success );
}
