package com.fenvetra.soundfx;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * loads a track's metadata from its asset file descriptor in the background
 */
public final class MetadataLoaderTask extends AsyncTask implements LoaderTask {

    private MetadataListener listener;
    
    public MetadataLoaderTask (MetadataListener caller) {
        listener = caller;
    }

    /**
     * Only the first descriptor is read. A null first entry, or any runtime failure while reading,
     * yields TrackMetadata.empty(). A retriever is only made for a descriptor, and it is released on
     * every path, including success.
     */
    private static TrackMetadata extractMetadata (AssetFileDescriptor... trackDescriptors) {
        if (trackDescriptors[0] != null) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor file = trackDescriptors[0];
                // The offset and length limit reading to this track's slice of the asset file.
                retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                
                // we prefer the artist, but if it's not there, we'll use the album artist
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist == null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                return new TrackMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(artist)
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
                
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // release() throws IOException from API 29 on; there is nothing left to do then.
                try {
                    retriever.release();
                } catch (IOException e) {
                }
            }
        }
		
		return TrackMetadata.empty();
	}
    
    @Override
    protected final Object doInBackground (Object... params) {
        // The varargs array itself must be an AssetFileDescriptor[], not merely hold descriptors,
        // or this cast throws ClassCastException.
        return MetadataLoaderTask.extractMetadata((AssetFileDescriptor[])params);
    }

    
    @Override
    protected final void onCancelled () {
        // With the listener gone, a result that arrives after cancellation is never delivered.
        listener = null;
    }
    
    @Override
    protected final void onPostExecute (Object result) {
        if ((!isCancelled()) && (listener != null)) {
            listener.onMetadataLoaded((TrackMetadata)result);
        }
    }   

}
