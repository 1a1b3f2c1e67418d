package com.lorvirel.playerprp.music;

import java.io.File;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Pairs a file with the SAX handler that receives its parse events; both stay fixed.
 */
final class FileHandlerPair {

    /**
     * File referred for parsing
     */
    public final File file;
    /**
     * The handler that will be notified during parsing
     */
    public final DefaultHandler handler;

    /**
     * Constructor
     */
    public FileHandlerPair(final File file, final DefaultHandler handler) {
        this.file = file;
        this.handler = handler;
    }
}
