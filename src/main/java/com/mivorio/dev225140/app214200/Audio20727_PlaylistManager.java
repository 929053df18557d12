/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a broadcast. The current PlaylistStatus is also written to SharedPreferences, so
 * other components can query it through the static getStatus and is* helpers without binding to
 * the service. onHandleIntent dispatches on the intent action. Each request sets a working status
 * first and a final status before it broadcasts. CANCEL is acted on in onStartCommand on the main
 * thread, where it flags the shared serializer and builder fields that the worker checks after
 * each long step.
 */
package com.mivorio.dev225140.app214200;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. 
 */
public class Audio20727_PlaylistManager extends IntentService {
	
	/**
	 * Actions accepted in incoming intents; CANCEL is acted on in onStartCommand, and the other
	 * three in onHandleIntent.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.action.CANCEL";

	/**
	 * Actions of the result broadcasts; every broadcast sent here also carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.ERROR";
	
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Maximum age for a loaded file; ACTION_LOAD defaults it to one day, and a value of zero or
     * less turns the staleness check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev225140.app214200.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev225140.app214200.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev225140.app214200.PlaylistManager.extra.STATUS";

	private static final String TAG = "PlaylistManager";

	private static final String PREFS_NAME = "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";
	
    /**
     * Volatile because onStartCommand on the main thread and onHandleIntent on the worker thread
     * both read and write these fields; each request replaces them with new instances.
     */
    private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder playlistBuilder;
	/**
	 * Once set by a CANCEL intent, this flag is never cleared for the life of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * In-memory copy of the last status; setStatus keeps the persisted copy in step.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    public Audio20727_PlaylistManager() {
        super("Audio20727_PlaylistManager");
    }

    /**
     * check the file, if exists, loads it
     * @param filename
     * @return the loaded playlist or null if could not be read, or is outdated
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {
		String msg = "loadSavedPlaylist: \"" + filename + "\", " + maxAge;
		Playlist savedPlaylist = null;
		
		msg = "Checking for playlist: " + filename;
		
		// Kept in the field rather than a local so a CANCEL arriving in onStartCommand can mark
		// this read as cancelled.
		playlistSerializer = new PlaylistSerializer();
    	if (null != playlistSerializer) {
	    	try {
	    		// get the saved Playlist's time
	    		long thisTime = System.currentTimeMillis();
	    		playlistSerializer.readFile(this, filename);    	
	    		// If the read is cancelled the status is left unchanged; a read that failed
	    		// without throwing ends in ERROR_LOADING. Either way null is returned.
	    		if (!(playlistSerializer.isCancelled() || playlistSerializer.isFailed())) {
	    			msg = "mPlaylistSerializer ID = " + playlistSerializer.playlistId;
					long fileLastModified = playlistSerializer.timestamp;
					long age = thisTime - fileLastModified;
					
		    		// Example: with maxAge one day and a file written two days ago, age exceeds
		    		// maxAge, so the status becomes STALE and null is returned. A negative age,
		    		// from a timestamp later than now, is also treated as stale.
		    		if (0 < maxAge && ((age < 0) || (age > maxAge))) {
		    			msg = "Playlist deemed stale, age: " + age + "ms, rejected: " + filename;
		    			
		    			setStatus(PlaylistStatus.STALE);
		    		} else {
		    			savedPlaylist = playlistSerializer.toPlaylist(this);
		    			msg = "playlist ID = " + savedPlaylist.getId();
		    			
		    			msg = "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename;
			    		
			    		setStatus(PlaylistStatus.FRESH);
		    		}				
	    		} else if (playlistSerializer.isFailed()) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
			} catch (FileNotFoundException e) {
			    msg = "File not found, VAVAVOOM: " + filename;
				Log.w(TAG, msg);
				
				// NOT_FOUND is later sent as the status extra of the NOT_LOADED broadcast in the
				// LOAD branch.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return savedPlaylist;
    }

    /**
     * Reads the persisted status and returns UNKNOWN when none has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
    	PlaylistStatus persistedStatus = PlaylistStatus.UNKNOWN;
    	String msg;
    	
    	SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs && prefs.contains(PREF_STATUS)) {
			persistedStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			msg = "got Status from prefs: " + persistedStatus;
		}
		return persistedStatus;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. On success it sets SAVED and broadcasts
     * PLAYLIST_SAVED with the filename; bad arguments or a write IOException end in ERROR_SAVING
     * and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	String msg = "savePlaylist(), filename: " + filename;
		msg = "playlist: " + playlist;
    	
		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			msg = "Saving playlist to: \"" + filename + "\"";
	    	playlistSerializer = new PlaylistSerializer(playlist);
	    	msg = "playlist ID = " + playlist.getId();
	    	msg = "mPlaylistSerializer ID = " + playlistSerializer.playlistId;
        	
        	if (null == playlistSerializer) {
	        	return;
	        }
        	try {
	        	playlistSerializer.writeFile(this, filename);
				
				setStatus(PlaylistStatus.SAVED);

				msg = "broadcastSaved(), status: " + status;
				Intent intent = new Intent();
				intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				this.sendBroadcast(intent);
				
				// Returning here skips the ERROR_SAVING path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();				
			}
        }
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }

	/**
	 * save the status to an external place
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
	    // store the status for new activities to access
		this.status = status;
		// commit() writes synchronously, so the stored status is in place before any broadcast the
		// caller sends next.
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor ed = prefs.edit();
			if (null != ed) {
				ed.putString(PREF_STATUS, status.name());
				ed.commit();
			}
		}
	}
    
    /**
     * The status name lets receivers tell which failure or cancellation happened; the filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
		String msg = "broadcastError(), status: " + status;
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename){
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistId){
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.sendBroadcast(intent);		
	}
    
    /**
     * These helpers read the persisted status, so they reflect the last setStatus of any service
     * instance, even after the service has stopped. isSaving also counts EXPANDING.
     */
    static boolean isExpanding(ContextWrapper cw) {
    	return PlaylistStatus.EXPANDING == getStatus(cw);
    }

    static boolean isActive(ContextWrapper cw) {
    	PlaylistStatus status = getStatus(cw);
    	return (PlaylistStatus.LOADING == status ||
    			PlaylistStatus.EXPANDING == status);
    }

    static boolean isSaving(ContextWrapper cw) {
    	PlaylistStatus status = getStatus(cw);
    	return (PlaylistStatus.SAVING == status ||
    			PlaylistStatus.EXPANDING == status);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks unfinished tasks cancelled when the service is torn down. The serializer is left alone
     * while the status is SAVING, so a write in progress is not flagged cancelled.
     */
    @Override
    public void onDestroy() {
        // in case we die quickly (e.g. closing)
        if (status != PlaylistStatus.SAVING &&
        		null != playlistSerializer && 
        		(playlistSerializer.isPending() || playlistSerializer.isRunning())) {
        	playlistSerializer.state = TaskState.CANCELLED;
        }
        if (null != playlistBuilder && (
        		playlistBuilder.isPending() || playlistBuilder.isRunning())) {
        	playlistBuilder.cancel();
        }
        
		super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			String msg = "onHandleIntent() - action: " + action;

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Getting arguments from intent
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the maximum age is one day.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (null != filename && !"".equals(filename)) {
					msg = "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled;

					// After the load, a cancel from the flag, the serializer or the builder takes
					// precedence over any result and yields CANCELLED_LOADING.
					Playlist playlist = loadSavedPlaylist(filename, maxAge);
					// make sure nobody cancelled us while we were loading
					if (cancelled || 
							(null != playlistSerializer && playlistSerializer.isCancelled()) ||
							(null != playlistBuilder && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (null != playlist) {
							msg = "broadcastLoaded(), status: " + status;
							if (null != playlist) {
								Intent playlistIntent =new Intent();
								playlistIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
								playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
								playlistIntent.putExtra(EXTRA_PLAYLIST, playlist);
								playlistIntent.putExtra(EXTRA_FILENAME, filename);
								this.sendBroadcast(playlistIntent);
							}
						} else {
							// A null playlist without a cancel leaves the reason in status, such
							// as STALE, NOT_FOUND or ERROR_LOADING as set by loadSavedPlaylist,
							// and that status travels in the broadcast.
							msg = "broadcastNotLoaded(), status: " + status;
							
							intent = new Intent();
							intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra(EXTRA_STATUS, status.name());
							intent.putExtra(EXTRA_FILENAME, filename);
							this.sendBroadcast(intent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Getting arguments from intent
				final Playlist tmpPlaylist = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (null != tmpPlaylist) {
					final String playlistId = tmpPlaylist.getId();
					// The caller must pass all four array ids. 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving. A null filename passes this check, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					msg = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;
					
					Playlist expandedPlaylist = null;
					// A cancel received earlier in this instance makes every later expand fail at
					// once with CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tmpPlaylist.getId());
						return;
					} else if (null != tmpPlaylist) {
						Resources res = this.getResources();
						if (null != res) { 
				        	// Stored in the field so a CANCEL can reach the builder while it
				        	// works.
				        	playlistBuilder = new PlaylistBuilder(tmpPlaylist.getId(), tmpPlaylist.getActivityClassName());
				        	if (null != playlistBuilder) {
					        	final String[] files = res.getStringArray(filesResId);
					        	final String[] titles = res.getStringArray(titlesResId);
					        	final String[] descriptions = res.getStringArray(descriptionsResId);
					        	final String[] trackTypes = res.getStringArray(trackTypesResId);
		
				        		// Copies the name, options, current index and existing tracks from
				        		// the incoming playlist, then appends tracks built from the four
				        		// string arrays.
				        		expandedPlaylist = playlistBuilder.name(tmpPlaylist.getName())
							        	.options(tmpPlaylist.getOptions())
							        	.currentTrack(tmpPlaylist.getCurrentIndex())
							        	.tracks(tmpPlaylist.getTracks())
							        	.addTracks(files, titles, descriptions, trackTypes)
							        	.build();

				    			msg = "playlist ID = " + tmpPlaylist.getId() + 
				    					", activityClassName = " + tmpPlaylist.getActivityClassName();
				    			msg = "mPlaylistBuilder ID = " + playlistBuilder.getId();
				    			msg = "expandedPlaylist ID = " + (null != expandedPlaylist ? expandedPlaylist.getId() : null) + 
				    					", activityClassName = " + tmpPlaylist.getActivityClassName();
				        	}
						}
					}
					// make sure nobody cancelled us while we were doing the heavy lifting
					if (null != playlistBuilder && playlistBuilder.isCancelled()) {						
						// A builder cancelled during the build wins even if a playlist was
						// produced.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != expandedPlaylist) {
						setStatus(PlaylistStatus.EXPANDED);
						
			        	msg = "broadcastExpanded(), status: " + status;
						if (null != expandedPlaylist) {
							Intent playlistIntent =new Intent();
							playlistIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
							playlistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							this.sendBroadcast(playlistIntent);
						}
						
						// The save runs after the EXPANDED broadcast and moves the status on to
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here before savePlaylist checks its arguments, so invalid input
				// still ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist tmpPlaylist = (Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(tmpPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
    /**
     * Runs on the main thread when the intent arrives, so a CANCEL takes effect while an earlier
     * intent is still being handled on the worker thread. The super call still queues the intent,
     * and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			String msg = "onStartCommand() - action: " + action;

			if (ACTION_CANCEL.equals(action)) {
				// set any running tasks cancelled flags
				cancelled = true;

    	        if (null != playlistSerializer) {
    	        	playlistSerializer.state = TaskState.CANCELLED;
    	        }
    	        
    	        if (null != playlistBuilder) {
    	        	playlistBuilder.cancel();
    	        }
    	        
    	        // stop the service
    	        stopSelf();
			}
		}

    	return super.onStartCommand(intent, flags, startId);
    }

}
