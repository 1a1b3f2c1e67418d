package com.lorvirel.playerprp.utils;

/**
 * States of initialization
 */
enum InitState {
    /**
     * The init tasks report success only for INITIALIZED. NON_INITIALIZED and INITIALIZING both
     * count as failure.
     */
    NON_INITIALIZED,
    INITIALIZING,
    INITIALIZED;
}
