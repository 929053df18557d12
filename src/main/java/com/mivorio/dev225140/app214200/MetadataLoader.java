/*
 * Reads tags from an audio asset off the main thread and hands the result to an InfoCallback on
 * the main thread. doInBackground opens a MediaMetadataRetriever on the descriptor passed as the
 * first parameter. It copies title, artist, album, year, duration and genre into a
 * TrackMetadataBuilder and returns the built item. A null descriptor or a runtime failure returns
 * ResolvedItem.empty() instead. onPostExecute delivers the result unless the task was cancelled,
 * and onCancelled drops the callback reference.
 */
package com.mivorio.dev225140.app214200;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;


public final class MetadataLoader extends AsyncTask implements CancelableHandle {
   /**
    * Not final, so onCancelled can set it to null.
    */
   private InfoCallback callback;

   public MetadataLoader(InfoCallback callback) {
      this.callback = callback;
   }

   @Override
   protected final void onCancelled() {
      this.callback = null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      // The caller must pass the asset descriptor as params[0].
      AssetFileDescriptor descriptor = (AssetFileDescriptor)params[0];
      // With a null descriptor nothing is read, and the empty item is returned.
      if(descriptor != null) {
         try {
            // Offset and length confine reading to this asset's slice of the underlying file, not
            // the whole file.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                  descriptor.getLength());
            TrackMetadataBuilder builder = new TrackMetadataBuilder();
            builder = builder.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // Falls back to the album-artist key when the artist key returns null.
            artist = artist != null?retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                  :retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            builder = builder.artist(artist);
            builder = builder.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            builder = builder.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            // The retriever reports duration as a string of milliseconds, and it is passed on
            // unparsed.
            builder = builder.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            builder = builder.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            return builder.build();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (RuntimeException e) {
            e.printStackTrace();
         } finally {
            // The finally block also runs after a successful build(), so both resources are freed
            // on every path that opened them.
            release(retriever);
            close(descriptor);
         }
      }

      return ResolvedItem.empty();
   }

   @Override
   protected final void onPostExecute(Object resultObject) {
      ResolvedItem result = (ResolvedItem)resultObject;
      // A cancelled task or a cleared callback gets no delivery.
      if(!this.isCancelled() && this.callback != null) {
         this.callback.onMetadataLoaded(result);
      }

   }

   /**
    * MediaMetadataRetriever.release() declares IOException on newer platforms; a failed release
    * leaves nothing more to free.
    */
   private static void release(MediaMetadataRetriever retriever) {
      try {
         retriever.release();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** The descriptor was opened for this task alone: it is closed once read. */
   private static void close(AssetFileDescriptor descriptor) {
      try {
         descriptor.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
