/*
 * Answers questions about the device CPU. If the native cpu library loads, each check calls its
 * native counterpart. Otherwise the checks fall back to the ABI strings Build reports and to the
 * Java runtime's processor count. isHighEndCpu combines these answers.
 */
package com.lorvirel.playerprp.soundpack;

import android.os.Build;
import android.util.Log;

public class CpuFeatures {
    private final static String TAG                 = "CpuFeatures";
    /**
     * Set once in the static block, and it decides for every query whether the native path or the
     * ABI path is taken.
     */
    private static       boolean nativeLoaded       = false;

    static {
        try {
            System.loadLibrary("cpu");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is caught. Any other error propagates out of class
            // initialisation.
            Log.e(TAG, "Could not load cpu library: ", e);
            nativeLoaded = false;
        }
    }

    public static boolean isSupportedCpu() {
        if (nativeLoaded) {
            return isARMNative() ||
                   isX86Native() ||
                   isARM64Native() ||
                   isX8664Native();
        } else {
            // Accepts any of the five listed ABIs; an arm64-v8a device matches on the first test.
            return hasAbi("arm64-v8a") ||
                   hasAbi("armeabi-v7a") ||
                   hasAbi("armeabi") ||
                   hasAbi("x86_64") ||
                   hasAbi("x86");
        }
    }

    private static boolean hasAbi(String abi) {
        // SUPPORTED_ABIS exists from API 21 on. An empty array also falls through to the older two
        // fields, and matching ignores case.
        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS.length > 0) {
            for (String supportedAbi : Build.SUPPORTED_ABIS) {
                if (abi.equalsIgnoreCase(supportedAbi)) {
                    return true;
                }
            }
            return false;
        } else {
            return abi.equalsIgnoreCase(Build.CPU_ABI) ||
                   abi.equalsIgnoreCase(Build.CPU_ABI2);
        }
    }

    public static boolean isX86() {
        if (nativeLoaded) {
            return isX86Native();
        } else {
            return hasAbi("x86_64") ||
                   hasAbi("x86");
        }
    }

    public static boolean isX86_64() {
        if (nativeLoaded) {
            return isX8664Native();
        } else {
            return hasAbi("x86_64");
        }
    }

    public static boolean isArm64() {
        if (nativeLoaded) {
            return isARM64Native();
        } else {
            return hasAbi("arm64-v8a");
        }
    }

    public static boolean isArm() {
        if (nativeLoaded) {
            return isARMNative();
        } else {
            // The fallback counts arm64-v8a as ARM, so a 64-bit ARM device answers true here as
            // well as in isArm64.
            return hasAbi("arm64-v8a") ||
                   hasAbi("armeabi-v7a") ||
                   hasAbi("armeabi");
        }
    }

    public static boolean isArmV7() {
        if (nativeLoaded) {
            return isARMv7Native();
        } else {
            return hasAbi("armeabi-v7a");
        }
    }

    public static boolean isNeon() {
        if (nativeLoaded) {
            return isNEONNative();
        } else {
            // Without the native library, NEON cannot be detected and is reported as absent.
            return false;
        }
    }

    public static int getCpuCount() {
        if (nativeLoaded) {
            return getCpuCountNative();
        } else {
            // Counts the processors available to the runtime rather than reading the native value.
            return Runtime.getRuntime().availableProcessors();
        }
    }

    private static native boolean isARMNative();
    private static native boolean isX86Native();
    private static native boolean isARM64Native();
    private static native boolean isX8664Native();
    private static native boolean isARMv7Native();
    private static native boolean isNEONNative();
    private static native int     getCpuCountNative();

    /**
     * Requires API 21 or later, at least four cores and one of the listed architecture checks. For
     * example, a four-core arm64 device on API 23 gives true, while a two-core one gives false.
     */
    public static boolean isHighEndCpu() {
        return Build.VERSION.SDK_INT >= 21 &&
               (getCpuCount() >= 4) &&
               (isArmV7() || isNeon() || isArm64() || isX86() || isX86_64());
    }
}
