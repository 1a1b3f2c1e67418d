/*
 * Runs version upgrade steps off the main thread and reports each status line to the callback,
 * ending with a completion message. The steps run in a fixed order and each is gated: a shake
 * settings reset and a playlist backup for older versions, a move of artwork files into per-type
 * folders, then an optional DSP pack install that records success or failure in settings. Progress
 * strings are built on the worker thread, sent through publishProgress and delivered on the main
 * thread to callback.onProgress; the final string goes to callback.onResult. Errors in the backup
 * and artwork steps are logged and the run continues.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.lorvirel.playerprp.artwork.PrefixFilenameFilter;
import com.lorvirel.playerprp.playlist.M3uPlaylist;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.soundpack.DspPackLoader;
import com.lorvirel.playerprp.utils.FileUtils;

import java.io.File;

final class UpgradeTask extends AsyncTask {
	private final Context context;

	private final TaskCallback callback;

	private final int fromVersion;

	private final boolean updateDsp;

	public UpgradeTask(Context context, int fromVersion, boolean updateDsp,
					   TaskCallback callback) {
		this.context = context;
		this.callback = callback;
		this.fromVersion = fromVersion;
		this.updateDsp = updateDsp;
	}

	// Lets listeners outside this task publish progress
	void reportProgress(String[] values) {
		publishProgress(values);
	}

	private String runUpgrade() {
		String title = context.getString(R.string.dialog_upgrade_version);
		PlayerProSettings settings = PlayerProSettings.forContext(context, true);

		// A fromVersion of 0 or less skips all three migration steps. Here 104 resets the shake
		// settings and 105 does not, and only when shake is off.
		if(fromVersion > 0 && fromVersion < 105 && !settings.isUseShake()) {
			settings.resetShakePauseUpsidedown();
			settings.flush();
		}

		// Back up the playlists when coming from an older version
		if(fromVersion > 0 && fromVersion < 98) {
			try {
				// Export progress reaches the callback through ProgressForwarder, which calls back
				// into reportProgress.
				M3uPlaylist.exportPlaylists(context, null, null, true,
						new ProgressForwarder(this, context.getString(R.string.playlist_backup_progress), title));
			} catch(Exception ex) {
				Log.e("UpgradeTask",
						"Unexpected error caught while upgrading (backup of playlists): ",
						ex);
			}
		}

		// Move the artwork files into per-type folders
		if(fromVersion > 0 && fromVersion < 108) {
			try {
				// The artwork step only runs with external storage mounted and the folder present.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File artworkFolder = new File(Environment.getExternalStorageDirectory(),
							"/PlayerPro/");
					if(artworkFolder.exists()) {
						File[] artworks = artworkFolder.listFiles(new PrefixFilenameFilter(
								"playerpro.album."));
						File[] artists = artworkFolder.listFiles(new PrefixFilenameFilter(
								"playerpro.artist."));
						File[] genres = artworkFolder.listFiles(new PrefixFilenameFilter(
								"playerpro.genre."));
						// Null listings count as zero. The divisor is only used inside loops over
						// non-empty arrays, so it is never 0 there.
						int totalFiles = (artworks == null ? 0 : artworks.length)
								+ (artists == null ? 0 : artists.length)
								+ (genres == null ? 0 : genres.length);
						int index = 0;
						File artworkDir;
						File targetFile;
						if(artists != null && artists.length > 0) {
							artworkDir = new File(
									Environment.getExternalStorageDirectory(),
									"/PlayerPro/Artists");

							// Square artist images are deleted. Other files are moved with .img
							// replaced by .ppo, and when renaming fails they are copied and the
							// source deleted.
							for(int i = 0; i < artists.length; ++i) {
								if(artists[i] != null) {
									if(artists[i].getName().endsWith(
											".square.img")) {
										artists[i].delete();
									} else {
										targetFile = new File(
												artworkDir,
												artists[i].getName().replaceAll(
														".img", ".ppo"));
										if(!artists[i].renameTo(targetFile)) {
											FileUtils.copyFile(artists[i],
													targetFile);
											artists[i].delete();
										}
									}

									// index counts files across all three groups, deleted ones
									// included, so with 3 of 8 done the line shows 300 / 8 =
									// "37%".
									++index;
									this.publishProgress(new String[] {
											String.format(
													title,
													String.format(
															context.getString(R.string.dialog_upgrade_artwork_progress),
															String.valueOf(index * 100 / totalFiles) + "%")) });
								}
							}
						}

						int j;
						if(artworks != null && artworks.length > 0) {
							artworkDir = new File(
									Environment.getExternalStorageDirectory(),
									"/PlayerPro/Albums");

							for(j = 0; j < artworks.length; ++j) {
								if(artworks[j] != null) {
									targetFile = new File(
											artworkDir,
											artworks[j].getName().replaceAll(
													".img", ".ppo"));
									if(!artworks[j].renameTo(targetFile)) {
										FileUtils.copyFile(artworks[j],
												targetFile);
										artworks[j].delete();
									}

									++index;
									this.publishProgress(new String[] {
											String.format(
													title,
													String.format(
															context.getString(R.string.dialog_upgrade_artwork_progress),
															String.valueOf(index * 100 / totalFiles) + "%")) });
								}
							}
						}

						if(genres != null && genres.length > 0) {
							artworkDir = new File(
									Environment.getExternalStorageDirectory(),
									"/PlayerPro/Genres");

							for(j = 0; j < genres.length; ++j) {
								if(genres[j] != null) {
									targetFile = new File(artworkDir, genres[j]
											.getName().replaceAll(".img", ".ppo"));
									if(!genres[j].renameTo(targetFile)) {
										FileUtils.copyFile(genres[j], targetFile);
										genres[j].delete();
									}

									++index;
									this.publishProgress(new String[] {
											String.format(
													title,
													String.format(
															context.getString(R.string.dialog_upgrade_artwork_progress),
															String.valueOf(index * 100 / totalFiles) + "%")) });
								}
							}
						}
					}
				}
			} catch(Exception ex) {
				// One exception ends all remaining moves; files already moved stay moved.
				Log.e("UpgradeTask",
						"Unexpected error caught while upgrading (moving artwork): ",
						ex);
			}
		}

		if(updateDsp) {
			long dspStart = SystemClock.elapsedRealtime();
			int dspVersion = settings.getDspPackVersion();
			// When the stored version cannot be selected, it is treated as -1, which chooses the
			// install messages over the upgrade ones.
			if(!DspPackLoader.selectInstalledVersion(context, dspVersion)) {
				dspVersion = -1;
			}

			int packVersionCode = DspPackLoader.getPackVersionCode(context);
			publishProgress(new String[] { String.format(title, context.getString(
					dspVersion > 0 ? R.string.dsp_pack_upgrade_ongoing
							: R.string.dsp_pack_install_ongoing)) });
			// On success the new version code and name are saved and the failure markers are
			// cleared.
			if(DspPackLoader.installLibs(context, dspVersion, packVersionCode)) {
				settings.setDspPackVersion(packVersionCode);
				settings.setDspPackVersionName(DspPackLoader
						.getPackVersionName(context));
				settings.setDspPackFailedVersion(-1);
				settings.setDspPackFailedVersionCount(0);
			} else {
				publishProgress(new String[] {
						String.format(
								title,
								context.getString(dspVersion > 0 ? R.string.dsp_pack_upgrade_failed
										: R.string.dsp_pack_install_failed))
						});
				// Repeated failures of the same pack code increase the count, and a new code
				// restarts it at 1; a third failure of code 7 gives 3.
				if(settings.getDspPackFailedVersion() == packVersionCode) {
					settings.setDspPackFailedVersionCount(settings
							.getDspPackFailedVersionCount() + 1);
				} else {
					settings.setDspPackFailedVersion(packVersionCode);
					settings.setDspPackFailedVersionCount(1);
				}
			}

			// Keep the progress message visible for a short moment
			long elapsed = SystemClock.elapsedRealtime() - dspStart;
			// Runs under 500 ms are padded to about 600 ms: 200 ms elapsed sleeps 400 ms, and 500
			// ms or more does not wait.
			if(elapsed < 500L) {
				try {
					Thread.sleep(600L - elapsed);
				} catch(Exception ignored) {
					;
				}
			}
		}

		// Returned to onPostExecute, which passes it to callback.onResult.
		return String.format(title, context.getString(R.string.dialog_upgrade_version_complete));
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.runUpgrade();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String text = (String) result;
		if(this.callback != null) {
			this.callback.onResult(text);
		}
		super.onPostExecute(text);
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		// Every publishProgress call in this task passes a String array, so the cast holds.
		String[] texts = (String[]) values;
		if(this.callback != null) {
			this.callback.onProgress(texts);
		}
		super.onProgressUpdate(texts);
	}
}
