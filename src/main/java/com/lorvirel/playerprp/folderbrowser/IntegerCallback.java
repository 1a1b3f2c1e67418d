/*
 * Saves a non-null Integer result as the stored number of folders; a null result changes nothing.
 */
package com.lorvirel.playerprp.folderbrowser;

import com.lorvirel.playerprp.ResultCallback;

final class IntegerCallback implements ResultCallback {

    final FolderListFragment browser;

    IntegerCallback(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final void onResult(Object result) {
        // A null result is ignored, so the earlier setting stays.
        Integer option = (Integer) result;
        if (option != null) {
            browser.settings.setNumFolders(option);
        }
    }
}
