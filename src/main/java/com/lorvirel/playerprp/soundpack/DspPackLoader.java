/*
 * Copies native audio libraries out of the assets of a separate companion package into the app's
 * files directory, then loads them with System.load. It compares the version recorded in settings
 * with the companion package's version code to report a state and to decide whether an install is
 * due. One private instance holds the selected version and the absolute path of each copied
 * library. installLibs or selectInstalledVersion must fill those paths before loadLibraries runs.
 * On x86_64 seven libraries are handled, while on every other CPU only libffmpegppo.so is copied
 * and loaded.
 */
package com.lorvirel.playerprp.soundpack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class DspPackLoader {
    /**
     * Sole holder of loader state; the static methods read and write its fields, and the mutating
     * ones are synchronized on the class.
     */
    private static final DspPackLoader instance = new DspPackLoader();

    /**
     * Version whose paths are currently recorded; it starts at 0, and selectInstalledVersion
     * returns true without touching disk when asked for the version already held here.
     */
    private int installedVersion;
    /**
     * Absolute library paths, null until installLibs or selectInstalledVersion sets them; outside
     * x86_64 only ppoPath is ever filled, which is why loadLibraries has a ppo-only branch.
     */
    private String avcodecPath;
    private String avformatPath;
    private String avutilPath;
    private String swresamplePath;
    private String avfilterPath;
    private String ppoPath;
    private String soxrPath;

    // Returns a state code (0-6) describing the installed pack against the available pack version.
    public static int getPackState(Context context, PlayerProSettings settings) {
        int installedVersion = settings.getDspPackVersion();
        // Besides checking, this call records the found paths on the instance. A recorded version
        // whose files are missing counts as not installed, and -1 then makes any present pack
        // count as an update.
        boolean installed = selectInstalledVersion(context, installedVersion);
        if (!installed) {
            installedVersion = -1;
        }
        int packVersion = getPackVersionCode(context);
        boolean hasUpdate = packVersion > installedVersion;
        // Example: recorded 25 with files present and pack code 26 gives 2; recorded 20 with pack
        // code 20 gives 4; nothing installed, supported CPU and no pack package (-1) gives 6.
        if (installed && installedVersion >= 24) {
            return hasUpdate ? 2 : 1;
        } else if (installed && installedVersion < 24) {
            return hasUpdate ? 3 : 4;
        } else if (!CpuFeatures.isSupportedCpu()) {
            return 0;
        } else if (packVersion >= 24) {
            return 5;
        } else {
            // The pack's package is missing (-1): it has to be installed. One older than 24 has to
            // be updated.
            return packVersion == -1 ? 6 : 4;
        }
    }

    public static boolean isPackReady(Context context, PlayerProSettings settings) {
        // False whenever the user has the pack turned off, even if valid files exist on disk.
        if (settings.isUseDspPack()) {
            int installedVersion = settings.getDspPackVersion();
            // Unlike getPackState, the companion package's own version is not consulted, so a
            // removed pack still reads as ready while its copied files remain.
            boolean installed = selectInstalledVersion(context, installedVersion);
            return installed && installedVersion >= 24;
        } else {
            return false;
        }
    }

    public static boolean needsInstall(Context context, PlayerProSettings settings) {
        // No install is requested while the audio engine runs, matching installLibs, which refuses
        // in that case too.
        if (CpuFeatures.isSupportedCpu() && !AudioEngine.isRunning() && settings.isUseDspPack()) {
            int installedVersion = settings.getDspPackVersion();
            boolean installedValid = selectInstalledVersion(context, installedVersion);
            if (!installedValid) {
                installedVersion = -1;
            }

            int packVersion = getPackVersionCode(context);
            // Retries stop once the failed-version setting equals the current installed version
            // and its count is 3 or more. Example: installed -1, failed version -1, count 3 and
            // pack code 30 gives false; with count 2 it gives true.
            return packVersion > installedVersion
                    && packVersion >= 24
                    && (settings.getDspPackFailedVersion() != installedVersion
                            || settings.getDspPackFailedVersionCount() < 3);
        } else {
            return false;
        }
    }

    /**
     * Needs paths set by installLibs or selectInstalledVersion first; throws when even the ppo
     * path is missing.
     */
    public static synchronized void loadLibraries() {
        // A partial set is the normal non-x86_64 state, where only libffmpegppo.so is loaded.
        if (instance.avcodecPath == null
                || instance.avformatPath == null
                || instance.avutilPath == null
                || instance.swresamplePath == null
                || instance.avfilterPath == null
                || instance.ppoPath == null
                || instance.soxrPath == null) {
            if (instance.ppoPath == null) {
                throw new IllegalStateException("ffmpeg lib path not initialized, did you call initDSPPack() method?");
            } else {
                System.load(instance.ppoPath);
            }
        } else {
            // Fixed order ending with libffmpegppo.so, so the other six are already in the process
            // when it loads; reordering changes which libraries are present when each one loads.
            System.load(instance.soxrPath);
            System.load(instance.avutilPath);
            System.load(instance.swresamplePath);
            System.load(instance.avcodecPath);
            System.load(instance.avformatPath);
            System.load(instance.avfilterPath);
            System.load(instance.ppoPath);
        }
    }

    /**
     * Depth-first: children are removed before their directory, since File.delete does not remove
     * a directory that still has entries. Individual delete results are not checked.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        fileOrDirectory.delete();
    }

    /**
     * Copies the libraries for newVersion into filesDir/libs<newVersion>/<abi>, records their
     * paths, then removes the folder for oldVersion. Returns false, with nothing recorded, when
     * the CPU is unsupported, the audio engine runs, a folder cannot be made, the signatures
     * differ or any copy fails.
     */
    public static synchronized boolean installLibs(Context context, int oldVersion, int newVersion) {
        if (!CpuFeatures.isSupportedCpu()) {
            return false;
        }
        if (AudioEngine.isRunning()) {
            return false;
        }

        File filesDir = context.getFilesDir();
        // Example: newVersion 26 on an arm64 device gives filesDir/libs26/arm64-v8a.
        File libsDirForVersion = new File(filesDir, "libs" + newVersion);
        if (!libsDirForVersion.exists() && !libsDirForVersion.mkdirs()) {
            Log.e("DSPPackLoader", "Unable to create PPO libs folder: " + libsDirForVersion.getAbsolutePath());
            return false;
        }

        String abiDirName = getAbiDirName();
        File libsDirForVersionForAbi = new File(libsDirForVersion, abiDirName);
        if (!libsDirForVersionForAbi.exists() && !libsDirForVersionForAbi.mkdirs()) {
            Log.e("DSPPackLoader", "Unable to create lib folder: " + libsDirForVersionForAbi.getAbsolutePath());
            return false;
        }

        Context packContext = null;
        try {
            // The companion package is read only when it is signed with the same key as this app;
            // a mismatch returns before its context is created.
            if (context.getPackageManager().checkSignatures(context.getPackageName(), "com.lorvirel.playerprp.soundpack")
                    != PackageManager.SIGNATURE_MATCH) {
                Log.e("DSPPackLoader", "DSP pack signature does not match the application signature");
                return false;
            }
            packContext = context.createPackageContext("com.lorvirel.playerprp.soundpack", 3);
        } catch (Exception e) {
            Log.e("DSPPackLoader", "Failed to load dsp pack context: ", e);
        }
        if (packContext == null) {
            return false;
        }

        AssetManager assets = packContext.getAssets();
        // One 32 KiB buffer is reused by every copy and also sizes each BufferedOutputStream.
        byte[] buffer = new byte[32768];
        // Declared outside the try blocks so each finally can close them; every copy reassigns
        // both.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // x86_64 takes all seven libraries, and each must copy fully before the next starts. A
        // failure returns false, leaving already copied files in place and the instance fields
        // unchanged.
        if ("x86_64".equals(abiDirName)) {
            File installedLibavcodecFile = new File(libsDirForVersionForAbi, "libavcodec-57.so");

            try {
                in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libavcodec-57.so"));
                out = new BufferedOutputStream(new FileOutputStream(installedLibavcodecFile), buffer.length);

                int readBytes;
                while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, readBytes);
                }

                // Flushing inside the try lets a write error reach the catch and fail the install;
                // close errors in the finally are ignored.
                out.flush();
            } catch (Exception e) {
                Log.e("DSPPackLoader", "Failed to installDSPPack libavcodec: ", e);
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            File installedLibavformatFile = new File(libsDirForVersionForAbi, "libavformat-57.so");

            // Labeled block: a successful copy reaches the break, which jumps past the return
            // false at the block's end. An exception is logged, the streams are closed, and
            // control then falls through to that return. The same shape repeats for the remaining
            // libraries.
            copyAvformat:
            {
                try {
                    in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libavformat-57.so"));
                    out = new BufferedOutputStream(new FileOutputStream(installedLibavformatFile), buffer.length);

                    int readBytes;
                    while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, readBytes);
                    }

                    out.flush();
                    break copyAvformat;
                } catch (Exception e) {
                    Log.e("DSPPackLoader", "Failed to installDSPPack libavformat: ", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }

            File installedLibavutilFile = new File(libsDirForVersionForAbi, "libavutil-55.so");

            // libavutil-55.so is copied with the same break-or-return pattern, so a failure here
            // still leaves the two earlier files on disk.
            copyAvutil:
            {
                try {
                    in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libavutil-55.so"));
                    out = new BufferedOutputStream(new FileOutputStream(installedLibavutilFile), buffer.length);

                    int readBytes;
                    while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, readBytes);
                    }

                    out.flush();
                    break copyAvutil;
                } catch (Exception e) {
                    Log.e("DSPPackLoader", "Failed to installDSPPack libavutil: ", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }

            File swresampleLibFile = new File(libsDirForVersionForAbi, "libswresample-2.so");

            // libswresample-2.so, same pattern; its target file is kept in swresampleLibFile for
            // the path recording below.
            copySwresample:
            {
                try {
                    in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libswresample-2.so"));
                    out = new BufferedOutputStream(new FileOutputStream(swresampleLibFile), buffer.length);

                    int readBytes;
                    while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, readBytes);
                    }

                    out.flush();
                    break copySwresample;
                } catch (Exception e) {
                    Log.e("DSPPackLoader", "Failed to installDSPPack libswresample: ", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }

            File installedLibavfilterFile = new File(libsDirForVersionForAbi, "libavfilter-6.so");

            copyAvfilter:
            {
                try {
                    in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libavfilter-6.so"));
                    out = new BufferedOutputStream(new FileOutputStream(installedLibavfilterFile), buffer.length);

                    int readBytes;
                    while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, readBytes);
                    }

                    out.flush();
                    break copyAvfilter;
                } catch (Exception e) {
                    Log.e("DSPPackLoader", "Failed to installDSPPack libavfilter: ", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }

            File ppoLibFile = new File(libsDirForVersionForAbi, "libffmpegppo.so");

            // libffmpegppo.so is copied on every ABI; here it is the sixth of seven.
            copyFfmpegppo:
            {
                try {
                    in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libffmpegppo.so"));
                    out = new BufferedOutputStream(new FileOutputStream(ppoLibFile), buffer.length);

                    int readBytes;
                    while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, readBytes);
                    }

                    out.flush();
                    break copyFfmpegppo;
                } catch (Exception e) {
                    Log.e("DSPPackLoader", "Failed to installDSPPack libffmpegppo: ", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }

            File soxrLibFile = new File(libsDirForVersionForAbi, "libsoxr.so");

            // libsoxr.so is the last copy; reaching the end of this block means all seven files
            // were written.
            copySoxr:
            {
                try {
                    in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libsoxr.so"));
                    out = new BufferedOutputStream(new FileOutputStream(soxrLibFile), buffer.length);

                    int readBytes;
                    while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, readBytes);
                    }

                    out.flush();
                    break copySoxr;
                } catch (Exception e) {
                    Log.e("DSPPackLoader", "Failed to installDSPPack libsoxr: ", e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }

            // Fields change only after all seven copies succeed, so a failed install keeps
            // whatever paths were recorded before this call.
            instance.installedVersion = newVersion;
            instance.avcodecPath = installedLibavcodecFile.getAbsolutePath();
            instance.avformatPath = installedLibavformatFile.getAbsolutePath();
            instance.avutilPath = installedLibavutilFile.getAbsolutePath();
            instance.swresamplePath = swresampleLibFile.getAbsolutePath();
            instance.avfilterPath = installedLibavfilterFile.getAbsolutePath();
            instance.ppoPath = ppoLibFile.getAbsolutePath();
            instance.soxrPath = soxrLibFile.getAbsolutePath();
        } else {
            // Any ABI other than x86_64 copies a single library, and the other path fields stay as
            // they were.
            File installedLibFile = new File(libsDirForVersionForAbi, "libffmpegppo.so");

            try {
                in = new BufferedInputStream(assets.open("libs" + File.separator + abiDirName + File.separator + "libffmpegppo.so"));
                out = new BufferedOutputStream(new FileOutputStream(installedLibFile), buffer.length);

                int readBytes;
                while((readBytes = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, readBytes);
                }

                out.flush();
            } catch (Exception e) {
                Log.e("DSPPackLoader", "Failed to install libffmpegppo: ", e);
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Setting installedVersion lets a later selectInstalledVersion for the same version
            // take its fast path without checking disk.
            instance.installedVersion = newVersion;
            instance.ppoPath = installedLibFile.getAbsolutePath();
        }

        // The old folder is removed only after the new copy succeeded; -1 means there is nothing
        // to remove. Example: oldVersion 25 deletes filesDir/libs25 with everything in it.
        if (oldVersion != -1) {
            File oldLibsDirForVersion = new File(filesDir, "libs" + oldVersion);
            if (oldLibsDirForVersion.exists()) {
                deleteRecursively(oldLibsDirForVersion);
            }
        }

        return true;
    }

    /**
     * The checks run from most specific to least: arm64 before any 32-bit ARM, and NEON before
     * plain ARMv7, so a NEON device gets the NEON folder. Throws when no branch matches;
     * installLibs and selectInstalledVersion both call isSupportedCpu before reaching this.
     */
    private static String getAbiDirName() {
        if (CpuFeatures.isArm64()) {
            return "arm64-v8a";
        } else if (CpuFeatures.isNeon()) {
            return "armeabi-v7a-neon";
        } else if (CpuFeatures.isArmV7()) {
            return "armeabi-v7a";
        } else if (CpuFeatures.isArm()) {
            return "armeabi";
        } else if (CpuFeatures.isX86_64()) {
            return "x86_64";
        } else if (CpuFeatures.isX86()) {
            // On x86 the folder depends on the API level: 23 and above use x86_no_optims, lower
            // levels use x86.
            return Build.VERSION.SDK_INT >= 23 ? "x86_no_optims" : "x86";
        } else {
            throw new IllegalStateException("Failed to determine ffmpeg install dir");
        }
    }

    /**
     * Confirms that the files for a version exist under filesDir/libs<version>/<abi> and, if they
     * do, records their paths on the instance. Returns false for -1, an unsupported CPU or any
     * missing file, and true at once when that version is already recorded.
     */
    public static synchronized boolean selectInstalledVersion(Context context, int version) {
        if (version != -1 && CpuFeatures.isSupportedCpu()) {
            if (instance.installedVersion != version) {
                File libsRoot = context.getFilesDir();
                File libsDirForVersion = new File(libsRoot, "libs" + version);
                if (libsDirForVersion.exists()) {
                    String abiDirName = getAbiDirName();
                    File libsDirForVersionForAbi = new File(libsDirForVersion, abiDirName);
                    if (libsDirForVersionForAbi.exists()) {
                        // x86_64 needs all seven files present; each missing one becomes a null
                        // path, which fails the check below.
                        if ("x86_64".equals(abiDirName)) {
                            File libavcodecFile = new File(libsDirForVersionForAbi, "libavcodec-57.so");
                            String avcodecPath = libavcodecFile.exists() ? libavcodecFile.getAbsolutePath() : null;
                            File libavformatFile = new File(libsDirForVersionForAbi, "libavformat-57.so");
                            String avformatPath = libavformatFile.exists() ? libavformatFile.getAbsolutePath() : null;
                            File libavutilFile = new File(libsDirForVersionForAbi, "libavutil-55.so");
                            String avutilPath = libavutilFile.exists() ? libavutilFile.getAbsolutePath() : null;
                            File libswresampleFile = new File(libsDirForVersionForAbi, "libswresample-2.so");
                            String swresamplePath = libswresampleFile.exists() ? libswresampleFile.getAbsolutePath() : null;
                            File libavfilterFile = new File(libsDirForVersionForAbi, "libavfilter-6.so");
                            String avfilterPath = libavfilterFile.exists() ? libavfilterFile.getAbsolutePath() : null;
                            File libppoFile = new File(libsDirForVersionForAbi, "libffmpegppo.so");
                            String ppoPath = libppoFile.exists() ? libppoFile.getAbsolutePath() : null;
                            File libsoxrFile = new File(libsDirForVersionForAbi, "libsoxr.so");
                            String soxrPath = libsoxrFile.exists() ? libsoxrFile.getAbsolutePath() : null;
                            // Any single missing file rejects the whole version, and nothing is
                            // recorded, so a partial set never reaches loadLibraries.
                            if (avcodecPath == null || avformatPath == null || avutilPath == null || swresamplePath == null || avfilterPath == null || ppoPath == null || soxrPath == null) {
                                return false;
                            } else {
                                instance.installedVersion = version;
                                instance.avcodecPath = avcodecPath;
                                instance.avformatPath = avformatPath;
                                instance.avutilPath = avutilPath;
                                instance.swresamplePath = swresamplePath;
                                instance.avfilterPath = avfilterPath;
                                instance.ppoPath = ppoPath;
                                instance.soxrPath = soxrPath;
                                return true;
                            }
                        } else {
                            // Other ABIs need only libffmpegppo.so; the remaining path fields are
                            // left as they were.
                            File libppoFile = new File(libsDirForVersionForAbi, "libffmpegppo.so");
                            String ppoPath = libppoFile.exists() ? libppoFile.getAbsolutePath() : null;
                            if (ppoPath == null) {
                                return false;
                            } else {
                                instance.installedVersion = version;
                                instance.ppoPath = ppoPath;
                                return true;
                            }
                        }
                    }
                }

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "?" when the companion package cannot be queried, for example when it is not
     * installed.
     */
    public static String getPackVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.lorvirel.playerprp.soundpack", 0);
            return pInfo.versionName;
        } catch (Exception e) {
            Log.e("DSPPackLoader", "Failed to query the package manager for versionName");
            return "?";
        }
    }

    /**
     * Returns -1 when the companion package cannot be queried. getPackState maps that to state 6
     * on a supported CPU, and needsInstall treats it as nothing to install because -1 is below 24.
     */
    public static int getPackVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.lorvirel.playerprp.soundpack", 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            Log.e("DSPPackLoader", "Failed to query the package manager for versionCode");
            return -1;
        }
    }

    /**
     * Private so that the static field stays the only instance.
     */
    private DspPackLoader() { }
}
