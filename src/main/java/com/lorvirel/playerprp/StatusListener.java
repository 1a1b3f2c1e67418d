package com.lorvirel.playerprp;

/**
 * Adds status-text callbacks to the MediaScanListener ones.
 */
public interface StatusListener extends MediaScanListener {

	/**
     * Reports a status message.
     * 
     * @param msg the current status message
     */
    void onStatus(String msg);
    
    /**
     * Reports a status message with details.
     * 
     * @param msgHeader the current status message header
     * @param msgDetail text for the current status message
     */
    void onStatusDetail(String msgHeader, String msgDetail);

}
