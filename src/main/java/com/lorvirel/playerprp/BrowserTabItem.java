/*
 * Browser row for one library tab, with a fixed icon as its artwork. getItemCount selects a branch
 * by the tab's resource id and first reads the count cached in the settings. If the cached value
 * is negative, it starts a background task that will refresh the row's count text through a
 * binder. Meanwhile the negative value goes back to getView, which shows "--". In edit mode the
 * icon reflects whether the tab is enabled.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;

final class BrowserTabItem extends AbstractBrowserItem {

    /**
     * Drawable shown as the row artwork; bindIcon sets it on every bind.
     */
    private final Drawable icon;

    BrowserTabItem(int itemId, int tabId, String label, Drawable icon, boolean selected,
                   boolean enabled) {
        super(itemId, tabId, label, selected, enabled);
        this.icon = icon;
    }

    @Override
    public final int getItemCount(Context context, PlayerProSettings settings,
                                  ItemViewHolder itemView) {
        String musicFolder;
        // Stays -1 for tab ids that match no case, so those rows always show "--".
        int num = -1;
        Object tag;

        // Every case follows the same pattern and differs only in the settings getter, the task
        // class and the binder class. A change to one case usually belongs in all of them.
        switch (tabId) {
        case R.id.albumtab:
            num = settings.getNumAlbums();
            // A cached value of zero or more is returned at once and no task starts.
            if (num < 0) {
                // Cancels the task left on a recycled holder without interrupting it;
                // cancel(false) lets a running background step finish.
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                // The folder is passed only when music-folder activation is on; otherwise the task
                // receives null.
                musicFolder = (settings.isMusicFolderActivation() ? settings.getMusicFolder() :
                               null);

                // Each start gets a fresh Object tag. The same instance goes to both the count
                // text and the binder, so results from an older task can be told apart.
                tag = new Object();
                itemView.countText.setTag(tag);

                // The task is kept on the holder so the next bind of this row can cancel it.
                itemView.countTask =
                    new TrackCountTask(context, settings, musicFolder,
                                       new NumAlbumsTextBinder(settings, itemView.countText, tag));

                // Failures to start are only logged, so the row keeps showing "--" until a later
                // bind retries.
                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The artists case uses FilteredTrackCountTask with NumArtistsTextBinder.
        case R.id.artisttab:
            num = settings.getNumArtists();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                musicFolder = (settings.isMusicFolderActivation() ? settings.getMusicFolder() :
                               null);

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new FilteredTrackCountTask(context, settings, musicFolder,
                                               new NumArtistsTextBinder(settings, itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The folders case builds FolderCountTask with no settings argument.
        case R.id.foldertab:
            num = settings.getNumFolders();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                musicFolder = (settings.isMusicFolderActivation() ? settings.getMusicFolder() :
                               null);

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new FolderCountTask(context, musicFolder,
                                        new NumFoldersTextBinder(settings, itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The playlists case passes no music folder, so the folder setting does not change this
        // count.
        case R.id.playlisttab:
            num = settings.getNumPlaylists();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new UnfilteredTrackCountTask(context, settings,
                                                 new NumPlaylistsTextBinder(settings, itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The songs case stores its result through SecondIntSettingTextBinder.
        case R.id.songtab:
            num = settings.getNumSongs();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                musicFolder = (settings.isMusicFolderActivation() ? settings.getMusicFolder() :
                               null);

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new MusicInFolderCountTask(context, musicFolder,
                                               new SecondIntSettingTextBinder(settings,
                                                                              itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The videos case stores its result through ThirdIntSettingTextBinder.
        case R.id.videotab:
            num = settings.getNumVideos();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                musicFolder = (settings.isMusicFolderActivation() ? settings.getMusicFolder() :
                               null);

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new VideoInFolderCountTask(context, musicFolder,
                                               new ThirdIntSettingTextBinder(settings,
                                                                             itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The genres case uses PlaylistCountTask with NumGenresTextBinder.
        case R.id.genretab:
            num = settings.getNumGenres();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                musicFolder = (settings.isMusicFolderActivation() ? settings.getMusicFolder() :
                               null);

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new PlaylistCountTask(context, settings, musicFolder,
                                          new NumGenresTextBinder(settings, itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The composers case uses TrackCountByIdTask with NumComposersTextBinder.
        case R.id.composertab:
            num = settings.getNumComposers();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                musicFolder = (settings.isMusicFolderActivation() ? settings.getMusicFolder() :
                               null);

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new TrackCountByIdTask(context, settings, musicFolder,
                                           new NumComposersTextBinder(settings, itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // The searches case passes neither settings nor a folder to the task; only the binder
        // receives settings.
        case R.id.searchtab:
            num = settings.getNumSearches();
            if (num < 0) {
                if (itemView.countTask != null) {
                    itemView.countTask.cancel(false);
                }

                tag = new Object();
                itemView.countText.setTag(tag);

                itemView.countTask =
                    new SearchCountTask(context, new IntSettingTextBinder(settings,
                                                                          itemView.countText, tag));

                try {
                    itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("SMAdapter", "Failed to execute getNumber: ", e);
                }
            }

            break;

        // Unknown tab ids fall through with num still -1.
        default:
        }

        // Returns the cached count, or the negative value that triggered a background refresh.
        return num;
    }

    @Override
    protected final Drawable getIcon(SkinHelper skin) {
        // Enabled tabs get the "hide true" icon and disabled tabs the "hide false" icon; edit mode
        // shows it in place of the count.
        if (enabled) {
            return skin.getEditHideTrueIcon();
        } else {
            return skin.getEditHideFalseIcon();
        }
    }

    @Override
    public final ItemType getType() {
        return ItemType.BROWSER_ITEM;
    }

    @Override
    protected final String getTitle(Context context) {
        return label;
    }

    @Override
    protected final void bindIcon(Context context, ItemViewHolder itemView, Bitmap defaultBitmap) {
        // Uses the drawable fixed at construction instead of loading artwork.
        itemView.artView.setImageDrawable(icon);
    }
}
