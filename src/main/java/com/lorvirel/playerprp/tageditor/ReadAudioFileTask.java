/*
 * Wraps a single jaudiotagger read in an AsyncTask. doInBackground runs readAudioFile off the main
 * thread, and onPostExecute casts the result and hands it to the callback.
 */
package com.lorvirel.playerprp.tageditor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;

/**
 * Opens filePath through AudioFileIO.read on a background thread. The resulting AudioFile, or null
 * if that call throws, goes to callback on the main thread.
 */
public final class ReadAudioFileTask extends AsyncTask {
   private Context context;
   private String filePath;
   private ResultCallback callback;

   public ReadAudioFileTask(Context context, String filePath, ResultCallback callback) {
      this.context = context;
      this.filePath = filePath;
      this.callback = callback;
   }

   /**
    * Any exception from AudioFileIO.read is logged under the TagEditor tag and becomes null, so
    * callers learn of a failure only by checking the callback value for null.
    */
   private AudioFile readAudioFile() {
      try {
         return AudioFileIO.read(new File(this.filePath));
      } catch (Exception e) {
         Log.e("TagEditor", "Failed to read file: ", e);
         return null;
      }
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.readAudioFile();
   }

   @Override
   protected final void onPostExecute(Object result) {
      // A null from readAudioFile passes this cast unchanged and reaches the callback as null.
      AudioFile audioFile = (AudioFile) result;
      this.callback.onResult(audioFile);
      super.onPostExecute(audioFile);
   }
}
