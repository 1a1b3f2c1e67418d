/*
 * Builds a diagnostic report file off the UI thread. doInBackground calls generateLog, which
 * writes device details, VM memory figures, artwork cache statistics, DSP pack and CPU feature
 * flags, and audio and UI settings, followed by a dump of the logcat buffer. The result is the
 * file's absolute path, or null when any step fails. onPostExecute passes that path, including
 * null, to the optional callback on the UI thread. If the task is cancelled, onCancelled shows a
 * failure toast instead. generateLog pads its own run time so the task lasts about 800 ms even
 * when the report is quick to build.
 */
package com.lorvirel.playerprp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.soundpack.CpuFeatures;
import com.lorvirel.playerprp.soundpack.DspPackLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * All three generic types are Object. The only result produced is the String path or null returned
 * by generateLog.
 */
final class LogReportTask extends AsyncTask<Object, Object, Object> {
    /**
     * May be null; onPostExecute checks before calling it.
     */
    private final ResultCallback callback;
    /**
     * Used for the files directory, resources, settings lookup and the cancel toast, and kept for
     * the whole life of the task.
     */
    private final Context context;

    public LogReportTask(Context context, ResultCallback resultcallback) {
        this.context = context;
        callback = resultcallback;
    }

    /**
     * Writes the report line by line through one BufferedWriter, then copies logcat output into
     * the same file. Any exception skips the rest and leaves the path null. Cleanup and the
     * minimum-duration sleep happen in finally, whether the report succeeded or not.
     */
    private String generateLog() {
        // Start time for the minimum-duration padding done in finally.
        long startTime = System.currentTimeMillis();
        // Assigned only after the logcat copy finishes, so a failure at any earlier step returns
        // null.
        String logPath = null;
        // Both start as null so finally can tell whether the writer and the process were actually
        // created.
        Process process = null;
        BufferedWriter bufferedwriter = null;
        try {
            File filesDir = context.getFilesDir();
            // Fixed file name in the app's private files directory; each run replaces the previous
            // report.
            File logFile = new File(filesDir, "log_ppo.txt");

            // FileWriter(File) truncates an existing file. If it cannot be opened, control jumps
            // straight to the catch.
            FileWriter filewriter = new FileWriter(logFile);

            bufferedwriter = new BufferedWriter(filewriter);

            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displaymetrics = resources.getDisplayMetrics();
            int densityDpi = displaymetrics.densityDpi;
            int screenWidthDp = configuration.screenWidthDp;
            int screenHeightDp = configuration.screenHeightDp;
            // French grouping is used only for the byte counts, so a value such as 268435456 is
            // written as "268 435 456" with a space-like separator. The counts further down go
            // through String.valueOf and stay ungrouped.
            NumberFormat numberformat = NumberFormat.getInstance(Locale.FRANCE);

            bufferedwriter.write("Manufacturer: ");
            bufferedwriter.write(Build.MANUFACTURER);
            bufferedwriter.newLine();
            bufferedwriter.write("Model: ");
            bufferedwriter.write(Build.MODEL);
            bufferedwriter.newLine();
            bufferedwriter.write("Brand: ");
            bufferedwriter.write(Build.BRAND);
            bufferedwriter.newLine();
            bufferedwriter.write("Android version: ");
            bufferedwriter.write(String.valueOf(Build.VERSION.SDK_INT));
            bufferedwriter.newLine();
            bufferedwriter.write("Locale: ");
            bufferedwriter.write(Locale.getDefault().getDisplayName());
            bufferedwriter.newLine();
            // SUPPORTED_ABIS exists only from API 21. Older devices report the two single ABI
            // fields instead.
            if (Build.VERSION.SDK_INT >= 21) {
                bufferedwriter.write("Supported ABIS: ");
                bufferedwriter.write(Arrays.toString(Build.SUPPORTED_ABIS));
            } else {
                bufferedwriter.write("CPU ABI: ");
                bufferedwriter.write(Build.CPU_ABI);
                bufferedwriter.newLine();
                bufferedwriter.write("CPU ABI2: ");
                bufferedwriter.write(Build.CPU_ABI2);
            }
            // Ends whichever ABI line was written, since neither branch writes its own final
            // newline.
            bufferedwriter.newLine();
            bufferedwriter.write("Density dp: ");
            bufferedwriter.write(String.valueOf(densityDpi));
            bufferedwriter.newLine();
            bufferedwriter.write("Screen width dp: ");
            bufferedwriter.write(String.valueOf(screenWidthDp));
            bufferedwriter.newLine();
            bufferedwriter.write("Screen height dp: ");
            bufferedwriter.write(String.valueOf(screenHeightDp));
            bufferedwriter.newLine();
            // Byte figures for this process's VM heap, as reported by Runtime.
            bufferedwriter.write("Max memory: ");
            bufferedwriter.write(numberformat.format(Runtime.getRuntime().maxMemory()));
            bufferedwriter.newLine();
            bufferedwriter.write("Total memory: ");
            bufferedwriter.write(numberformat.format(Runtime.getRuntime().totalMemory()));
            bufferedwriter.newLine();
            bufferedwriter.write("Free memory: ");
            bufferedwriter.write(numberformat.format(Runtime.getRuntime().freeMemory()));
            bufferedwriter.newLine();
            // The version string is written as a literal, not read from package info.
            bufferedwriter.write("PlayerPro version: ");
            bufferedwriter.write("5.0");
            bufferedwriter.newLine();
            // A blank line separates report sections, here and before the settings and logcat
            // parts.
            bufferedwriter.newLine();
            // Artwork cache statistics come in pairs of lines: "cs" values go through the grouped
            // number format and "cc" values through String.valueOf.
            bufferedwriter.write("mc: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getMaxSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("tc: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getTotalSize()));
            bufferedwriter.newLine();

            bufferedwriter.write("a cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getAlbumCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("a cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getAlbumCacheCount()));
            bufferedwriter.newLine();

            bufferedwriter.write("ma cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getAlbumOptionsCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("ma cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getAlbumOptionsCacheCount()));
            bufferedwriter.newLine();
            bufferedwriter.write("ta cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getAlbumHolderCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("ta cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getAlbumHolderCacheCount()));
            bufferedwriter.newLine();

            bufferedwriter.write("ai cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getLargeCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("ai cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getLargeCacheCount()));
            bufferedwriter.newLine();
            bufferedwriter.write("co cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getStringLargeCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("co cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getStringLargeCacheCount()));
            bufferedwriter.newLine();

            bufferedwriter.write("mai cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getLongCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("mai cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getLongCacheCount()));
            bufferedwriter.newLine();
            bufferedwriter.write("mco cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getStringCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("mco cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getStringCacheCount()));
            bufferedwriter.newLine();

            bufferedwriter.write("g cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getTrackLargeCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("g cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getTrackLargeCacheCount()));
            bufferedwriter.newLine();
            bufferedwriter.write("mg cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getTrackCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("mg cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getTrackCacheCount()));
            bufferedwriter.newLine();

            bufferedwriter.write("mv cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getMarkedCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("mv cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getMarkedCacheCount()));
            bufferedwriter.newLine();

            bufferedwriter.write("mp cs: ");
            bufferedwriter.write(numberformat.format(ArtworkCache.getTrackBitmapCacheSize()));
            bufferedwriter.newLine();
            bufferedwriter.write("mp cc: ");
            bufferedwriter.write(String.valueOf(ArtworkCache.getTrackBitmapCacheCount()));
            bufferedwriter.newLine();
            bufferedwriter.newLine();

            // All settings below are read from this one object, fetched once for the whole report.
            PlayerProSettings playerproSettings = PlayerProSettings.forContext(context);
            bufferedwriter.write("DSP Pack: ");
            // The DSP lines combine the effects manager flag, the stored pack version and the
            // version name reported by the loader.
            bufferedwriter.write(String.valueOf(AudioEffectsManager.isSoundPack()));
            bufferedwriter.newLine();
            bufferedwriter.write("DSP Pack version: ");
            bufferedwriter.write(String.valueOf(playerproSettings.getDspPackVersion()));
            bufferedwriter.newLine();
            bufferedwriter.write("DSP Pack package version: ");
            bufferedwriter.write(String.valueOf(DspPackLoader.getPackVersionName(context)));
            bufferedwriter.newLine();

            // CPU feature flags and the core count as reported by CpuFeatures.
            bufferedwriter.write("is ARM: ");
            bufferedwriter.write(String.valueOf(CpuFeatures.isArm()));
            bufferedwriter.newLine();
            bufferedwriter.write("is ARM_64: ");
            bufferedwriter.write(String.valueOf(CpuFeatures.isArm64()));
            bufferedwriter.newLine();
            bufferedwriter.write("is ARMv7: ");
            bufferedwriter.write(String.valueOf(CpuFeatures.isArmV7()));
            bufferedwriter.newLine();
            bufferedwriter.write("is NEON: ");
            bufferedwriter.write(String.valueOf(CpuFeatures.isNeon()));
            bufferedwriter.newLine();
            bufferedwriter.write("is X86: ");
            bufferedwriter.write(String.valueOf(CpuFeatures.isX86()));
            bufferedwriter.newLine();
            bufferedwriter.write("is X86_64: ");
            bufferedwriter.write(String.valueOf(CpuFeatures.isX86_64()));
            bufferedwriter.newLine();
            bufferedwriter.write("CPU count: ");
            bufferedwriter.write(String.valueOf(CpuFeatures.getCpuCount()));
            bufferedwriter.newLine();

            // These strings are written as returned, without the valueOrNa substitution used for
            // the effect settings below. A null here would make write throw, which ends the report
            // through the catch with no path.
            bufferedwriter.write("BB impl: ");
            bufferedwriter.write(playerproSettings.getEffectBb());
            bufferedwriter.newLine();
            bufferedwriter.write("Vir impl: ");
            bufferedwriter.write(playerproSettings.getEffectVirtualizer());
            bufferedwriter.newLine();
            bufferedwriter.write("Eq low end: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isEffectEqLowend()));
            bufferedwriter.newLine();
            bufferedwriter.write("Eq sp settings: ");
            // Stored effect settings may be absent; valueOrNa writes "na" in that case so the line
            // is still complete.
            bufferedwriter.write(valueOrNa(playerproSettings.getAeSpEqualizer()));
            bufferedwriter.newLine();
            bufferedwriter.write("Eq settings: ");
            bufferedwriter.write(valueOrNa(playerproSettings.getAeEqualizer()));
            bufferedwriter.newLine();
            bufferedwriter.write("BB settings: ");
            bufferedwriter.write(valueOrNa(playerproSettings.getAeBassBoost()));
            bufferedwriter.newLine();
            bufferedwriter.write("VIR settings: ");
            bufferedwriter.write(valueOrNa(playerproSettings.getAeVirtualizer()));
            bufferedwriter.newLine();
            bufferedwriter.write("RV settings: ");
            bufferedwriter.write(valueOrNa(playerproSettings.getAeReverb()));
            bufferedwriter.newLine();

            bufferedwriter.write("Mono output: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isMonoOutput()));
            bufferedwriter.newLine();
            bufferedwriter.write("Sample rate native: ");
            // Queries the platform's native output sample rate, in Hz, for the stream type passed.
            bufferedwriter.write(String.valueOf(AudioTrack.getNativeOutputSampleRate(1)));
            bufferedwriter.newLine();
            bufferedwriter.write("Use 32Bit float output: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isUse32bitOutput()));
            bufferedwriter.newLine();
            bufferedwriter.write("Resampler: ");
            bufferedwriter.write(playerproSettings.getResampler());
            bufferedwriter.newLine();
            bufferedwriter.write("Dither method: ");
            bufferedwriter.write(playerproSettings.getDitheringMethod());
            bufferedwriter.newLine();
            bufferedwriter.write("Limiter: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isUseLimiter()));
            bufferedwriter.newLine();
            bufferedwriter.write("Buffer size: ");
            // Written as the string the settings return, with no number formatting.
            bufferedwriter.write(playerproSettings.getDspPackAudioBuffer());
            bufferedwriter.newLine();

            // Crossfade and gapless settings, written as booleans and times straight from the
            // settings getters.
            bufferedwriter.write("Auto cfade: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isAutoCfade()));
            bufferedwriter.newLine();
            bufferedwriter.write("Auto cfade time: ");
            bufferedwriter.write(String.valueOf(playerproSettings.getAutoCfadeTime()));
            bufferedwriter.newLine();
            bufferedwriter.write("Manual cfade: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isManualCfade()));
            bufferedwriter.newLine();
            bufferedwriter.write("Manual cfade time: ");
            bufferedwriter.write(String.valueOf(playerproSettings.getManualCfadeTime()));
            bufferedwriter.newLine();
            bufferedwriter.write("Gapless: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isUseGapless()));
            bufferedwriter.newLine();
            bufferedwriter.write("Gapless shuffle only: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isAutoCfadeShuffle()));
            bufferedwriter.newLine();

            // Replay gain settings; only the source is a string, the rest go through
            // String.valueOf.
            bufferedwriter.write("Replay gain: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isRg()));
            bufferedwriter.newLine();
            bufferedwriter.write("Replay gain source: ");
            bufferedwriter.write(playerproSettings.getRgSource());
            bufferedwriter.newLine();
            bufferedwriter.write("Replay gain preamp: ");
            bufferedwriter.write(String.valueOf(playerproSettings.getRgPreamp()));
            bufferedwriter.newLine();
            bufferedwriter.write("Replay gain default: ");
            bufferedwriter.write(String.valueOf(playerproSettings.getRgDg()));
            bufferedwriter.newLine();
            bufferedwriter.write("Replay gain clipping: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isRgClipping()));
            bufferedwriter.newLine();

            // Playback and audio focus behaviour settings, each written with String.valueOf.
            bufferedwriter.write("Playback speed: ");
            bufferedwriter.write(String.valueOf(playerproSettings.getAudioSpeed()));
            bufferedwriter.newLine();
            bufferedwriter.write("Playback pitch: ");
            bufferedwriter.write(String.valueOf(playerproSettings.getAudioPitch()));
            bufferedwriter.newLine();
            bufferedwriter.write("Pause between songs: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isPauseBetweenSongs()));
            bufferedwriter.newLine();
            bufferedwriter.write("Is audio focus loss: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isAudioFocusLoss()));
            bufferedwriter.newLine();
            bufferedwriter.write("Is audio focus loss transient can duck: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isAudioFocusLossTransientCanDuck()));
            bufferedwriter.newLine();
            bufferedwriter.write("Is audio focus loss transient: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isAudioFocusLossTransient()));
            bufferedwriter.newLine();
            bufferedwriter.write("Headset override: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isUseHeadset()));
            bufferedwriter.newLine();

            // Lockscreen, skin, language and widget settings close the settings section before the
            // final blank line.
            bufferedwriter.write("Android lockscreen: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isLockscreenAndroid()));
            bufferedwriter.newLine();
            bufferedwriter.write("PlayerPro lockscreen: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isLockscreenPlayerPro()));
            bufferedwriter.newLine();
            bufferedwriter.write("Skin: ");
            bufferedwriter.write(playerproSettings.getSkin());
            bufferedwriter.newLine();
            bufferedwriter.write("Language: ");
            bufferedwriter.write(playerproSettings.getPpoLanguage());
            bufferedwriter.newLine();
            bufferedwriter.write("Large widget: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isLockscreenWidgetLarge()));
            bufferedwriter.newLine();
            bufferedwriter.write("Plus widget: ");
            bufferedwriter.write(String.valueOf(playerproSettings.isLockscreenWidgetPlus()));
            bufferedwriter.newLine();
            bufferedwriter.newLine();

            // logcat -d dumps the current log buffer and exits, so the read loop below ends at end
            // of stream. -v time prefixes each entry with a timestamp.
            process = Runtime.getRuntime().exec("logcat -d -v time");

            // Decodes the process output with the platform default charset.
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            // readLine strips line terminators, so newLine restores one after each copied line.
            while ((line = bufferedreader.readLine()) != null) {
                bufferedwriter.write(line);
                bufferedwriter.newLine();
            }
            // Reached only when every write and the full logcat copy succeeded.
            logPath = logFile.getAbsolutePath();
        } catch (Exception exception) {
            // Catches every exception type. It logs under the SendReportActivity tag, and the
            // method returns null.
            Log.e("SendReportActivity", "Failed to generate log: ", exception);
        } finally {
            // close flushes anything still buffered, so the file is only complete after this
            // point. Errors while closing are ignored.
            if (bufferedwriter != null) {
                try {
                    bufferedwriter.close();
                } catch (Exception exception1) {
                }
            }

            // Ends the logcat process if it was started, including when the copy failed partway.
            if (process != null)
                process.destroy();

            // Keep the task running for at least 800 ms
            try {
                // Example: a report built in 300 ms sleeps 500 ms more. One that took 1200 ms
                // gives a negative remainder and does not sleep.
                long remaining = 800L - (System.currentTimeMillis() - startTime);
                if (remaining > 0L)
                    Thread.sleep(remaining);
            } catch (InterruptedException interruptedexception) {
            }
        }
        // Null unless the whole report was written; callers must handle both outcomes.
        return logPath;
    }

    /**
     * Substitutes the text "na" for a null setting string so write is never handed null.
     */
    private static String valueOrNa(String str) {
        return str == null ? "na" : str;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The params are ignored; everything the task needs comes from the constructor.
        return generateLog();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Uses a duration of 0, Toast.LENGTH_SHORT, with the localized failure message.
        Toast.makeText(context, context.getString(R.string.sendreport_failure), 0).show();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Null when generation failed; the callback receives that null as is.
        String logPath = (String) result;
        super.onPostExecute(logPath);
        // With no callback, the result is dropped.
        if (callback != null)
            callback.onResult(logPath);
    }
}
