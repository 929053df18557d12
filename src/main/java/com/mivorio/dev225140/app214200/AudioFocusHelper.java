/*
 * Requests and gives up audio focus on the music stream through the system AudioManager,
 * registering itself as the focus listener so later changes arrive in onAudioFocusChange and are
 * forwarded to an AudioFocusListener.
 */
package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	AudioFocusListener listener;
	AudioManager audioManager;
	
	public AudioFocusHelper(Context context, AudioFocusListener listener)
	{
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}
	
    public final boolean abandonFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }
    
    public final boolean requestFocus( int type )
    {
        // type is the focus duration hint, passed straight through; the method returns true only
        // for a granted request.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, type);
    }
    
    @Override
    public final void onAudioFocusChange( int change )
    {
    	if( listener != null )
    	{
	        // Permanent and transient loss both report false; only loss with ducking allowed
	        // reports true, and other codes are ignored.
	        switch( change )
	        {
	            case AudioManager.AUDIOFOCUS_GAIN:
	            	listener.onFocusGained();
	            break;
	            case AudioManager.AUDIOFOCUS_LOSS:
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	            	listener.onFocusLost( false );
	            	break;
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	            	listener.onFocusLost( true );
	            	break;
	        }
    	}
    }
}
