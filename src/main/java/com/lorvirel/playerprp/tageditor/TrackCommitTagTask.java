/*
 * Writes edited tag values into an AudioFile on a background thread and reports a Boolean to the
 * callback on the main thread. Every editable value arrives as an original/edited pair, and
 * saveTags writes only the fields whose edited value differs from its original. The order inside
 * saveTags is fixed: read or create the tag, apply the field changes, commit once, then possibly
 * delete the track's MediaStore row. Only this last step uses the Context and the media id.
 */
package com.lorvirel.playerprp.tageditor;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.util.List;

public final class TrackCommitTagTask extends AsyncTask {
   private Context context;
   private AudioFile audioFile;
   /**
    * The _id of the track's MediaStore row. It is read only by the delete that follows a genre
    * change.
    */
   private long mediaId;
   private String originalTitle;
   private String title;
   private String originalAlbum;
   private String album;
   private String originalArtist;
   private String artist;
   private String originalComposer;
   private String composer;
   private String originalAlbumArtist;
   private String albumArtist;
   private String originalGenre;
   private String genre;
   private String originalYear;
   private String year;
   private String originalTrack;
   private String track;
   private String originalComment;
   private String comment;
   private String originalLyrics;
   private String lyrics;
   /**
    * The artwork pair is compared by reference, not equals. A distinct but identical Artwork
    * object therefore still counts as a change and rewrites the artwork list.
    */
   private Artwork originalArtwork;
   private Artwork artwork;
   private ResultCallback callback;

   /**
    * Arguments come in original-then-edited order for each field. Swapping a pair would not fail,
    * but it could skip a real change or rewrite an unchanged one.
    */
   public TrackCommitTagTask(Context context,
                             AudioFile audioFile,
                             long mediaId,
                             String originalTitle,
                             String title,
                             String originalAlbum,
                             String album,
                             String originalArtist,
                             String artist,
                             String originalComposer,
                             String composer,
                             String originalAlbumArtist,
                             String albumArtist,
                             String originalGenre,
                             String genre,
                             String originalYear,
                             String year,
                             String originalTrack,
                             String track,
                             String originalComment,
                             String comment,
                             String originalLyrics,
                             String lyrics,
                             Artwork originalArtwork,
                             Artwork artwork,
                             ResultCallback callback) {
      this.context = context;
      this.audioFile = audioFile;
      this.mediaId = mediaId;
      this.originalTitle = originalTitle;
      this.title = title;
      this.originalAlbum = originalAlbum;
      this.album = album;
      this.originalArtist = originalArtist;
      this.artist = artist;
      this.originalComposer = originalComposer;
      this.composer = composer;
      this.originalAlbumArtist = originalAlbumArtist;
      this.albumArtist = albumArtist;
      this.originalGenre = originalGenre;
      this.genre = genre;
      this.originalYear = originalYear;
      this.year = year;
      this.originalTrack = originalTrack;
      this.track = track;
      this.originalComment = originalComment;
      this.comment = comment;
      this.originalLyrics = originalLyrics;
      this.lyrics = lyrics;
      this.originalArtwork = originalArtwork;
      this.artwork = artwork;
      this.callback = callback;
   }

   /**
    * Returns true once the field steps and this.audioFile.commit() finish, even if some fields
    * failed and were only logged. Returns false if reading the tag, this.audioFile.commit() or the
    * MediaStore step throws. Edited strings must be non-null: a null makes equals throw, and the
    * outer catch turns that into false. A null original only counts as a change.
    */
   private Boolean saveTags() {
      try {
         // If the file has no tag, jaudiotagger creates and attaches its default tag type, so the
         // field steps below always have a tag to write into.
         Tag tag = this.audioFile.getTagOrCreateAndSetDefault();
         // Each field has its own try, so a failing field is only logged and the remaining fields
         // and this.audioFile.commit() still run.
         if(!this.title.equals(this.originalTitle)) {
            try {
               tag.setField(FieldKey.TITLE, this.title);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save title tag: ", e);
            }
         }

         if(!this.album.equals(this.originalAlbum)) {
            try {
               tag.setField(FieldKey.ALBUM, this.album);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save album tag: ", e);
            }
         }

         if(!this.artist.equals(this.originalArtist)) {
            try {
               tag.setField(FieldKey.ARTIST, this.artist);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save artist tag: ", e);
            }
         }

         if(!this.composer.equals(this.originalComposer)) {
            try {
               tag.setField(FieldKey.COMPOSER, this.composer);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save composer tag: ", e);
            }
         }

         if(!this.albumArtist.equals(this.originalAlbumArtist)) {
            try {
               tag.setField(FieldKey.ALBUM_ARTIST, this.albumArtist);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save album artist tag: ", e);
            }
         }

         if(!this.genre.equals(this.originalGenre)) {
            try {
               tag.setField(FieldKey.GENRE, this.genre);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save genre tag: ", e);
            }
         }

         if(!this.year.equals(this.originalYear)) {
            try {
               tag.setField(FieldKey.YEAR, this.year);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save year tag: ", e);
            }
         }

         // For example, original "3" and edited "03" count as a change and are written as given.
         // Original "3" and edited "" delete the field instead.
         if(!this.track.equals(this.originalTrack)) {
            try {
               // An empty track takes the tag.deleteField(FieldKey.TRACK) path instead of passing ""
               // to tag.setField.
               if(!"".equals(this.track)) {
                  tag.setField(FieldKey.TRACK, this.track);
               } else {
                  tag.deleteField(FieldKey.TRACK);
               }
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save num tag: ", e);
            }
         }

         if(!this.comment.equals(this.originalComment)) {
            try {
               tag.setField(FieldKey.COMMENT, this.comment);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save comment tag: ", e);
            }
         }

         if(!this.lyrics.equals(this.originalLyrics)) {
            try {
               tag.setField(FieldKey.LYRICS, this.lyrics);
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save lyrics tag: ", e);
            }
         }

         if(this.originalArtwork != this.artwork) {
            try {
               // The list and its size are captured before tag.deleteArtworkField() is called. The
               // entries are then passed back one by one through tag.addField.
               List artworkList = BitmapArtwork.of(tag.getArtworkList());
               // A null list is treated as size 0 and falls through to the branch that adds only
               // the new artwork.
               int size = artworkList != null?artworkList.size():0;
               tag.deleteArtworkField();
               boolean replaced = false;
               // Example: the list holds [linked image, 300x300 image]. Index 0 is skipped because
               // it is linked, and index 1 is replaced. If the list holds only linked images,
               // nothing is replaced and the new artwork is inserted at index 0.
               if(artworkList != null && size > 0) {
                  // Replace the first non-linked artwork with real dimensions, otherwise put the new one first
                  for(int i = 0; i < size; ++i) {
                     Artwork current = (Artwork)artworkList.get(i);
                     if(!current.isLinked() && current.getWidth() > 0 && current.getHeight() > 0) {
                        artworkList.set(i, this.artwork);
                        replaced = true;
                        break;
                     }
                  }

                  if(!replaced) {
                     artworkList.add(0, this.artwork);
                  }

                  // The size must be recomputed here. add(0, ...) grows the list by one while set
                  // keeps its length, so a stale size would miss the last entry after an insert.
                  size = artworkList.size();

                  for(int i = 0; i < size; ++i) {
                     Artwork entry = (Artwork)artworkList.get(i);
                     // A null this.artwork placed into the list is skipped here rather than passed
                     // to tag.addField.
                     if(entry != null) {
                        tag.addField(entry);
                     }
                  }
               } else if(this.artwork != null) {
                  tag.addField(this.artwork);
               }
            } catch (Exception e) {
               Log.e("TrackCommitTagTask", "Failed to save artwork tag: ", e);
            }
         }

         // This call writes every field change to the file in one step. If it throws, the outer
         // catch returns false and the MediaStore step below never runs.
         this.audioFile.commit();
         // Runs only after this.audioFile.commit() returns. The MediaStore row for mediaId is
         // deleted only when the genre changed from a non-empty original. A delete count other than
         // 1 is logged, and the result stays true.
         if(!this.genre.equals(this.originalGenre) && !"".equals(this.originalGenre)) {
            // The selection is built by concatenating the numeric id, so it matches exactly one
            // _id value. The delete runs through the app Context's ContentResolver.
            int deleted = this.context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + this.mediaId, (String[])null);
            if(deleted != 1) {
               Log.e("TrackCommitTagTask", "Failed to delete file from mediastore: " + this.audioFile.getFile().getAbsolutePath());
            }
         }

         return Boolean.valueOf(true);
      } catch (OutOfMemoryError e) {
         Log.e("TrackCommitTagTask", "Failed to save tags: ", e);
         return Boolean.valueOf(false);
      } catch (Exception e) {
         Log.e("TrackCommitTagTask", "Failed to save tags: ", e);
         return Boolean.valueOf(false);
      }
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // The params array is ignored. Every input comes from the fields set in the constructor.
      return this.saveTags();
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean resultData = (Boolean) result;
      // Every path in saveTags returns Boolean.valueOf, so resultData is non-null here.
      this.callback.onResult(resultData);
      super.onPostExecute(resultData);
   }
}
