/*
 * Displays the device's albums from a loader-supplied cursor, optionally narrowed by an artist id,
 * a genre id, a music folder and a typed filter text. The album ids a user picks in the contextual
 * action mode are turned into track ids through MusicUtils, with the same genre, artist and folder
 * filters, before playing, queueing, shuffling, adding to playlists, editing tags or deleting.
 * Helper objects built with this fragment (receivers, handler, listeners, loader callbacks) read
 * and write its package-private fields and call its static helpers. Scroll position is kept as a
 * first-visible row plus a pixel offset, and the unfiltered list also shares a copy across
 * instances. The lifecycle order is onAttach, then onCreate, then onActivityCreated, which wires
 * the list and starts the loader whose results arrive in swapCursor.
 */
package com.lorvirel.playerprp.album;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.MusicPlaybackListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtFetchTask2;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.SaveArtworkTask2;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.AlbumArtListener;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.AlbumArtDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;

import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

public final class AlbumFragment extends ProgressListFragment
    implements BrowseFragment, TrackSelectionCallback, PlaylistCreateListener,
               ItemDeleteListener, AlbumArtListener {

    /**
     * Album id of the track now playing; set only by playTracks when the playback state changes.
     */
    long nowPlayingAlbumId;
    /**
     * Static, so every instance that shows the plain, unfiltered list shares this pixel offset and
     * can return to where another instance left off.
     */
    private static int savedTopOffset;
    /**
     * Static partner of savedTopOffset: the first visible row of the plain, unfiltered list,
     * shared across instances.
     */
    private static int savedFirstPos;
    /**
     * Album tap action read from settings; buildActionMenu leaves out the menu item that would
     * repeat this action.
     */
    String clickAction;
    /**
     * Artist id from the fragment arguments; when it is non-null, sorting settings are kept in the
     * artist-filtered slot and titles show the artist.
     */
    String filterArtistId;
    String filterArtistName;
    String filterGenreId;
    String filterGenreName;
    /**
     * When false, onActivityCreated shows the list at once instead of hiding it behind progress;
     * it defaults to true unless the arguments say otherwise.
     */
    private boolean showProgress;
    /**
     * True only when neither an artist nor a genre filter is set; only such a list uses the shared
     * static scroll position and stores the album count.
     */
    private boolean isPlainList;
    /**
     * Last value of PlayerProSettings.getInstanceCount seen; onResume reloads settings only when
     * the count has changed.
     */
    private int settingsStamp;
    /**
     * Folder that limits track lookups; null whenever folder activation is off in settings.
     */
    String musicFolder;
    /**
     * Row to return to when a text filter is cleared, captured just before the first filter was
     * applied.
     */
    private int savedCourseBf;
    private int savedFineBf;
    /**
     * Current text filter; empty input is stored as null, so null alone means no filter.
     */
    String filterText;
    /**
     * Fields of the selected album, copied from the cursor by moveCursorAndLoadRow or
     * moveCursorToAlbum and read by the art and info actions.
     */
    long selectedAlbumId;
    String selectedAlbum;
    String selectedArtist;
    String selectedNumTracks;
    String selectedFirstYear;
    String selectedLastYear;
    /**
     * Parallel to selectedAlbumIds: the favorites action indexes both with the same counter, so
     * both must have the same length and order.
     */
    int[] selectedPositions;
    long[] selectedAlbumIds;
    /**
     * Set once art loading has been posted or the list was shown without progress; keeps
     * maybeStartArtLoad from posting a second time.
     */
    boolean artLoadStarted;
    /**
     * Saved across instance state; when true, onActivityCreated restarts the loader instead of
     * reusing its old data.
     */
    boolean contentStale;
    MusicPlaybackListener callbacks;
    /**
     * Becomes true when the list is shown, either in onActivityCreated without progress or through
     * refresh.
     */
    private boolean contentShown;
    /**
     * Cleared in onActivityCreated and set at the end of swapCursor.
     */
    boolean cursorLoaded;
    /**
     * Queue position, track, artist and name of what is playing; playTracks compares the first
     * three with album id to detect a change.
     */
    private int queuePosition;
    private long nowPlayingTrackId;
    private long nowPlayingArtistId;
    private String nowPlayingName;
    /**
     * Current loader cursor; several methods move its position, so no caller should rely on where
     * it is left.
     */
    Cursor cursor;
    ProgressDialog progressDialog;
    AppCompatActivity activity;
    SkinHelper iconProvider;
    /**
     * Background task started once in onActivityCreated and cancelled in onDestroy.
     */
    private AlbumBitmapLoadTask loadArtTask;
    ActionMode actionMode;
    AlbumAdapter adapter;
    ArtPreloader artPreloader;
    /**
     * Pixel size of list art, read from a dimension resource in onCreate and passed to the
     * preloader and art load tasks.
     */
    int artSize;
    /**
     * Placeholder art; maybeStartArtLoad does nothing while it is null.
     */
    Drawable defaultArt;
    /**
     * Set to 0 in onCreate.
     */
    int lastLoaderState;
    ListView listView;
    PlayerProSettings sortSettings;
    /**
     * -1 in curCourse marks a position that is not known yet; see restoreScrollPosition.
     */
    private int curFine = -1;
    /**
     * curCourse is the adapter position of the first visible row and curFine the top pixel of that
     * row; both are passed together to setSelectionFromTop.
     */
    private int curCourse = -1;
    /**
     * Set to -1 each time the view is wired in onActivityCreated.
     */
    int listPosition;
    /**
     * These helpers are built while the field initializers run, so they capture this fragment
     * before onAttach; they must not read activity or listView until the lifecycle has set them.
     */
    private final BroadcastReceiver artUpdateReceiver = new ArtworkUpdateReceiver( this );
    final Handler handler = new AlbumHandler( this );
    final ActionMode.Callback actionModeCallback = new AlbumActionModeCallback( this );
    private final AbsListView.OnScrollListener scrollListener = new AlbumScrollHandler( this );
    final LoaderManager.LoaderCallbacks loaderCallbacks = new AlbumLoaderCallbacks( this );
    private final BroadcastReceiver storageReceiver = new MediaMountReceiver( this );
    private final AdapterView.OnItemLongClickListener longClickListener = new AlbumLongClickListener( this );
    private final AdapterView.OnItemClickListener clickListener = new AlbumItemClickListener( this );

    /**
     * Static so helper classes holding this fragment can show the failure message; it uses
     * fragment.activity, so it needs the fragment to be attached.
     */
    static void showArtFailureToast( AlbumFragment fragment ) {

        Toast.makeText( fragment.activity, fragment.getResources().getString( R.string.albumart_failure ),
            Toast.LENGTH_SHORT ).show();

    }

    /**
     * Moves the shared cursor to the given row and copies the id, names, track count and first and
     * last year into the selected fields; it does nothing when the cursor is null, and
     * getColumnIndexOrThrow throws if a column is missing.
     */
    private void moveCursorAndLoadRow( int position ) {

        if ( cursor != null ) {
            cursor.moveToPosition( position );
            selectedAlbumId = cursor.getLong( cursor.getColumnIndexOrThrow( "_id" ) );
            selectedAlbum = cursor.getString( cursor.getColumnIndexOrThrow( "album" ) );
            selectedArtist = cursor.getString( cursor.getColumnIndexOrThrow( "artist" ) );
            selectedNumTracks = cursor.getString( cursor.getColumnIndexOrThrow( "numsongs" ) );
            selectedFirstYear = cursor.getString( cursor.getColumnIndexOrThrow( "minyear" ) );
            selectedLastYear = cursor.getString( cursor.getColumnIndexOrThrow( "maxyear" ) );
        }

    }

    /**
     * Stores the sort key in the slot chosen by which filters are set, so a list filtered by
     * artist keeps its own order apart from the plain list, then restarts loader 0 so the rows
     * come back in the new order.
     */
    private void applySort( MenuItem item, String key ) {

        sortSettings.setSortingAlbums( filterArtistId != null, filterGenreId != null, key );
        item.setChecked( true );
        getLoaderManager().restartLoader( 0, null, loaderCallbacks );

    }

    /**
     * Copies only the id, album and artist of the row; the track count and years keep whatever
     * values they held before.
     */
    static void moveCursorToAlbum( AlbumFragment fragment, int position ) {

        if ( fragment.cursor != null ) {
            fragment.cursor.moveToPosition( position );
            fragment.selectedAlbumId = fragment.cursor.getLong( fragment.cursor.getColumnIndexOrThrow( "_id" ) );
            fragment.selectedAlbum = fragment.cursor.getString( fragment.cursor.getColumnIndexOrThrow( "album" ) );
            fragment.selectedArtist = fragment.cursor.getString( fragment.cursor.getColumnIndexOrThrow( "artist" ) );
        }

    }

    /**
     * Looks only at the rows now on screen, stops at the first holder whose album id matches,
     * cancels its running art task without interrupting it and starts a fresh one on the shared
     * thread pool. Rows off screen are not touched; they get art when they are bound again. A
     * failed start is logged and not retried.
     */
    static void reloadAlbumArt( AlbumFragment fragment, long albumId ) {

        if ( fragment.adapter != null ) {
            fragment.callbacks.seekTo( albumId );
            int childCount = fragment.listView.getChildCount();
            for ( int i = 0; i < childCount; i++ ) {
                AlbumViewHolder2 holder = ( AlbumViewHolder2 ) fragment.listView.getChildAt( i ).getTag();
                if ( holder != null && holder.albumId == albumId ) {
                    if ( holder.artTask != null ) {
                        holder.artTask.cancel( false );
                    }
                    holder.artTask = new AlbumArtLoadTask2( fragment.activity.getApplicationContext(), albumId,
                        fragment.artSize, holder );
                    try {
                        holder.artTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Void[ 0 ] );
                        return;
                    } catch ( Exception e ) {
                        Log.e( "AlbumListFragment", "Failed to execute LoadAlbumArtTask: ", e );
                        return;
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the contextual menu from scratch each time. For example, with clickAction "enqueue"
     * the play, play-next and shuffle items appear but enqueue does not. Browse needs one selected
     * album, info and art management need one album with a known name, and search needs one album
     * whose album or artist name is known. Each item id matches a case in handleActionItem.
     */
    static void buildActionMenu( AlbumFragment fragment, Menu menu, boolean singleSelection,
                                 boolean albumUnknown, boolean artistUnknown ) {

        menu.clear();
        if ( !"play".equals( fragment.clickAction ) ) {
            menu.add( 0, 5, 0, R.string.play_selection ).setIcon( fragment.iconProvider.getPlayIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        }
        if ( !"enqueue".equals( fragment.clickAction ) ) {
            menu.add( 0, 12, 0, R.string.enqueue ).setIcon( fragment.iconProvider.getEnqueueIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        }
        if ( !"play_next".equals( fragment.clickAction ) ) {
            menu.add( 0, 77, 0, R.string.play_selection_next ).setIcon( fragment.iconProvider.getPlayNextIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        }
        menu.add( 0, 39, 0, R.string.shuffle ).setIcon( fragment.iconProvider.getShuffleIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        if ( singleSelection && !"browse_tracks".equals( fragment.clickAction ) ) {
            menu.add( 0, 27, 0, R.string.browse ).setIcon( fragment.iconProvider.getBrowseTracksIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        }
        menu.add( 0, 1, 0, R.string.add_to_playlist ).setIcon( fragment.iconProvider.getAddPlaylistIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        menu.add( 0, 72, 0, R.string.add_to_favorites ).setIcon( fragment.iconProvider.getFavIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        if ( singleSelection && !albumUnknown ) {
            menu.add( 0, 16, 0, R.string.get_album_info ).setIcon( fragment.iconProvider.getInfoIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
            menu.add( 0, 40, 0, R.string.manage_album_art ).setIcon( fragment.iconProvider.getManageArtworkIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        }
        menu.add( 0, 36, 0, R.string.edit_item ).setIcon( fragment.iconProvider.getEditIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        if ( singleSelection && ( !albumUnknown || !artistUnknown ) ) {
            menu.add( 0, 37, 0, R.string.search_title ).setIcon( fragment.iconProvider.getSearchIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        }
        menu.add( 0, 10, 0, R.string.delete_item ).setIcon( fragment.iconProvider.getDeleteActionIcon() ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );

    }

    /**
     * The adapter records the new state and returns it; the row's background and checkmark are
     * then switched to match. A view with no holder tag changes only the adapter state.
     */
    static void toggleSelection( AlbumFragment fragment, View view, int position, long id ) {

        boolean selected = fragment.adapter.toggleItem( position, id );
        AlbumViewHolder2 holder = ( AlbumViewHolder2 ) view.getTag();
        if ( holder != null ) {
            if ( selected ) {
                view.setBackgroundDrawable( holder.selectedBackground );
                if ( holder.checkmark != null ) {
                    holder.checkmark.setSelected( true );
                    return;
                }
            } else {
                view.setBackgroundDrawable( holder.normalBackground );
                if ( holder.checkmark != null ) {
                    holder.checkmark.setSelected( false );
                }
            }
        }

    }

    /**
     * Reloads the click action and the music folder from settings. With forceRestart true, as in
     * onCreate, no loader is started, because onActivityCreated starts it later. Otherwise the
     * loader restarts only when the folder changed: from "A" to null or from null to "B" restarts,
     * while the same value, or null to null, does not.
     */
    private void refreshSortSettings( boolean forceRestart ) {

        clickAction = sortSettings.getAlbumClickAction();
        String oldFolder = musicFolder;
        if ( sortSettings.isMusicFolderActivation() ) {
            musicFolder = sortSettings.getMusicFolder();
        } else {
            musicFolder = null;
        }

        if ( !forceRestart ) {
            if ( oldFolder != null && !oldFolder.equals( musicFolder ) ||
                     oldFolder == null && musicFolder != null ) {
                getLoaderManager().restartLoader( 0, null, loaderCallbacks );
            }
        }

    }

    /**
     * Carries out a contextual action by its menu id and returns false only for ids it does not
     * know. Most actions finish the action mode themselves. Add-to-playlist, delete and manage-art
     * leave it open, because the dialog they show finishes the mode from its callback.
     */
    static boolean handleActionItem( AlbumFragment fragment, int itemId ) {

        long[] trackIds;
        switch ( itemId ) {
            // The target fragment lets the dialog send its choice back to this fragment's callback
            // methods, which then turn the selection into track ids.
            case 1: {
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlayingInstance();
                dialog.setTargetFragment( fragment, 0 );
                dialog.show( fragment.activity.getSupportFragmentManager(), "AddToPlaylistDialog" );
                return true;
            }
            // Turns the selected album ids into track ids under the same genre, artist and folder
            // filters as the list, then plays them from index 0.
            case 5:
                trackIds = MusicUtils.getTrackIdsForAlbums( fragment.activity, fragment.selectedAlbumIds,
                    fragment.filterGenreId, fragment.filterArtistId, fragment.musicFolder );
                MusicUtils.playAll( fragment.activity, trackIds, 0 );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            // Picks the confirmation text by selection size and filters. For one album filtered by
            // both genre and artist, the message names the album, the filter artist and the genre.
            // For three albums, the plural form gets the count 3. The warning is appended, and the
            // deletion itself waits for onDeleteConfirmed.
            case 10: {
                int length = fragment.selectedAlbumIds.length;
                String message;
                if ( length == 1 ) {
                    if ( fragment.filterGenreId != null ) {
                        if ( fragment.filterArtistId != null ) {
                            message = String.format( fragment.getString( R.string.delete_album_artist_genre_desc ),
                                fragment.selectedAlbum, fragment.filterArtistName, fragment.filterGenreName );
                        } else {
                            message = String.format( fragment.getString( R.string.delete_album_genre_desc ),
                                fragment.selectedAlbum, fragment.filterGenreName );
                        }
                    } else if ( fragment.filterArtistId != null ) {
                        message = String.format( fragment.getString( R.string.delete_album_artist_desc ),
                            fragment.selectedAlbum, fragment.selectedArtist );
                    } else {
                        message = String.format( fragment.getString( R.string.delete_album_desc ),
                            fragment.selectedAlbum );
                    }
                } else {
                    message = fragment.getResources().getQuantityString( R.plurals.Nalbumsdelete_desc, length,
                        Integer.valueOf( length ) );
                }
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance( message
                    + fragment.getString( R.string.delete_multiple_warning ) );
                dialog.setTargetFragment( fragment, 0 );
                dialog.show( fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment" );
                return true;
            }
            // Same track lookup as play, queued with mode 2; the play-next item uses mode 1.
            case 12:
                trackIds = MusicUtils.getTrackIdsForAlbums( fragment.activity, fragment.selectedAlbumIds,
                    fragment.filterGenreId, fragment.filterArtistId, fragment.musicFolder );
                MusicUtils.enqueue( fragment.activity, trackIds, 2 );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            // Reloads the first selected row so the info screen receives the track count and the
            // years, which moveCursorToAlbum does not fill.
            case 16: {
                fragment.moveCursorAndLoadRow( fragment.selectedPositions[ 0 ] );
                Intent intent = new Intent();
                intent.setClass( fragment.activity, AlbumGetInfoActivity.class );
                intent.putExtra( "album", fragment.selectedAlbum );
                intent.putExtra( "artist", fragment.selectedArtist );
                intent.putExtra( "albumid", fragment.selectedAlbumId );
                intent.putExtra( "numtracks", fragment.selectedNumTracks );
                intent.putExtra( "firstyear", fragment.selectedFirstYear );
                intent.putExtra( "lastyear", fragment.selectedLastYear );
                fragment.startActivity( intent );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            // Browse is offered only for a single selection, so selectedAlbumId is the one album;
            // the active artist and genre filters go along with it.
            case 27:
                fragment.callbacks.updateTrack( "browse_tracks", fragment.selectedAlbumId, fragment.filterArtistId,
                    fragment.filterArtistName, fragment.filterGenreId, fragment.filterGenreName );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            // One album sends its id, its name and its own track ids; several albums send only the
            // combined track ids. The tag editor result comes back under request code 36.
            case 36: {
                Intent intent = new Intent();
                intent.setClass( fragment.activity, EditActivity.class );
                if ( fragment.selectedAlbumIds.length == 1 ) {
                    intent.putExtra( "albumid", fragment.selectedAlbumId );
                    intent.putExtra( "trackalbum", fragment.selectedAlbum );
                    trackIds = MusicUtils.getTrackIdsForAlbum( fragment.activity, fragment.selectedAlbumId,
                        fragment.filterGenreId, fragment.filterArtistId, fragment.musicFolder );
                } else {
                    trackIds = MusicUtils.getTrackIdsForAlbums( fragment.activity, fragment.selectedAlbumIds,
                        fragment.filterGenreId, fragment.filterArtistId, fragment.musicFolder );
                }
                intent.putExtra( "trackids", trackIds );
                fragment.startActivityForResult( intent, 36 );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            // Builds the search text from whichever names are known. Album "X" with artist "Y"
            // gives "X Y"; an unknown album with artist "Y" gives " Y" with a leading space. The
            // same text, built separately, fills in the chooser title.
            case 37: {
                String query = "";
                Intent intent = new Intent();
                intent.setAction( "android.intent.action.MEDIA_SEARCH" );
                intent.setFlags( 268435456 );
                boolean albumUnknown = MusicUtils.isUnknown( fragment.selectedAlbum );
                boolean artistUnknown = MusicUtils.isUnknown( fragment.selectedArtist );
                String title = "";
                if ( !albumUnknown ) {
                    query = fragment.selectedAlbum;
                    intent.putExtra( "android.intent.extra.album", fragment.selectedAlbum );
                    title = fragment.selectedAlbum;
                }
                if ( !artistUnknown ) {
                    query = query + " " + fragment.selectedArtist;
                    intent.putExtra( "android.intent.extra.artist", fragment.selectedArtist );
                    title = title + " " + fragment.selectedArtist;
                }
                intent.putExtra( "android.intent.extra.focus", "vnd.android.cursor.item/album" );
                String chooserTitle = fragment.getString( R.string.mediasearch, title );
                intent.putExtra( "query", query );
                fragment.startActivity( Intent.createChooser( intent, chooserTitle ) );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            // Shuffles the track ids of all selected albums under the list filters.
            case 39:
                trackIds = MusicUtils.getTrackIdsForAlbums( fragment.activity, fragment.selectedAlbumIds,
                    fragment.filterGenreId, fragment.filterArtistId, fragment.musicFolder );
                MusicUtils.shuffleAll( fragment.activity, trackIds );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            // Reloads the first selected row so that onAlbumArtAction has every field it passes
            // on; the dialog is told whether art already exists for that album.
            case 40: {
                fragment.moveCursorAndLoadRow( fragment.selectedPositions[ 0 ] );
                AlbumArtDialog dialog = AlbumArtDialog.newInstance( AlbumArtHelper.hasAlbumArtForId(
                    fragment.activity, Long.valueOf( fragment.selectedAlbumIds[ 0 ] ) ) );
                dialog.setTargetFragment( fragment, 0 );
                dialog.show( fragment.activity.getSupportFragmentManager(), "AlbumArtDialog" );
                return true;
            }
            // For each selected row, reads the album name from the cursor and adds a favorites
            // entry with the matching album id, calling callbacks.onDone for every entry. The
            // toast then reports how many albums were added.
            case 72: {
                com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance( fragment.activity );
                for ( int i = 0; i < fragment.selectedPositions.length; i++ ) {
                    fragment.cursor.moveToPosition( fragment.selectedPositions[ i ] );
                    String album = fragment.cursor.getString( fragment.cursor.getColumnIndexOrThrow( "album" ) );
                    favorites.addEntry( -1, album, fragment.selectedAlbumIds[ i ], album,
                        fragment.selectedAlbumIds[ i ], -1L );
                    fragment.callbacks.onDone();
                }
                Object[] formatArgs = { fragment.selectedPositions.length };
                String text = fragment.getResources().getQuantityString( R.plurals.Nalbumstofavorites,
                    fragment.selectedPositions.length, formatArgs );
                Toast.makeText( fragment.activity, text, Toast.LENGTH_SHORT ).show();
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case 77:
                trackIds = MusicUtils.getTrackIdsForAlbums( fragment.activity, fragment.selectedAlbumIds,
                    fragment.filterGenreId, fragment.filterArtistId, fragment.musicFolder );
                MusicUtils.enqueue( fragment.activity, trackIds, 1 );
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return true;
            // Unknown ids still close the action mode before reporting that nothing was handled.
            default:
                if ( fragment.actionMode != null ) {
                    fragment.actionMode.finish();
                }
                return false;
        }

    }

    /**
     * For the plain unfiltered list, the static shared position is refreshed and copied into the
     * current pair; other lists update only the current pair. If there is no first child, the
     * offset keeps its old value. With forceSave, the current pair is also stored as the place to
     * return to when a filter is cleared.
     */
    private void saveScrollPosition( boolean forceSave ) {

        boolean doSaveToStatic = false;
        if ( isPlainList && filterText == null && listView != null ) {
            doSaveToStatic = true;
            savedFirstPos = listView.getFirstVisiblePosition();
            View v = listView.getChildAt( 0 );
            if ( v != null ) {
                savedTopOffset = v.getTop();
            }
        }

        if ( doSaveToStatic ) {
            curCourse = savedFirstPos;
            curFine = savedTopOffset;
        } else {
            if ( listView != null ) {
                curCourse = listView.getFirstVisiblePosition();
                View v = listView.getChildAt( 0 );
                if ( v != null ) {
                    curFine = v.getTop();
                }
            }
        }

        if ( forceSave ) {
            savedCourseBf = curCourse;
            savedFineBf = curFine;
        }

    }

    /**
     * Either id may be null, which leaves that filter off; progress is turned off so the list
     * appears at once.
     */
    public static AlbumFragment createForArtistAndGenre( String artistId, String artistName,
                                                          String genreId, String genreName ) {

        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putString( "artist", artistId );
        args.putString( "artistname", artistName );
        args.putString( "genre", genreId );
        args.putString( "genrename", genreName );
        args.putBoolean( "showprogress", false );
        fragment.setArguments( args );
        return fragment;

    }

    /**
     * An empty bundle is still needed, because onCreate reads the arguments without a null check;
     * showprogress then defaults to true.
     */
    public static AlbumFragment newInstance() {

        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        fragment.setArguments( args );
        return fragment;

    }

    static void showArtClearedToast( AlbumFragment fragment ) {

        Toast.makeText( fragment.activity, fragment.getResources().getString( R.string.albumart_cleared ),
            Toast.LENGTH_SHORT ).show();

    }

    /**
     * Uses the plural resource with a fixed count of one album.
     */
    static void showArtSuccessToast( AlbumFragment fragment ) {

        Object[] formatArgs = { 1 };
        String text = fragment.getResources().getQuantityString( R.plurals.albumart_success, 1, formatArgs );
        Toast.makeText( fragment.activity, text, Toast.LENGTH_SHORT ).show();

    }

    /**
     * Needs a running action mode; the selected count picks the plural form and also fills in the
     * number.
     */
    final void updateSelectionTitle() {

        int nsel = adapter.getSelectedCount();
        String title = getResources().getQuantityString( R.plurals.Nalbumsselected, nsel, Integer.valueOf( nsel ) );
        actionMode.setTitle( title );

    }

    /**
     * A -1 in curCourse means no position is known yet. The plain unfiltered list then falls
     * back to the position shared across instances, and any other list starts at the top.
     */
    final void restoreScrollPosition() {

        if ( curCourse == -1 ) {
            if ( isPlainList && filterText == null ) {
                curCourse = savedFirstPos;
                curFine = savedTopOffset;
            } else {
                curCourse = 0;
                curFine = 0;
            }
        }

        // Puts row curCourse at curFine pixels from the top; for example, (12, -30) shows row 12
        // with 30 pixels scrolled out of view. It needs listView to be set.
        listView.setSelectionFromTop( curCourse, curFine );

    }

    /**
     * With a filter, the empty view quotes the typed text and hints at spelling; without one, it
     * shows the general no-albums text. setFilter calls this before reloading so the message
     * matches the new query.
     */
    final void updateEmptyView() {

        if ( filterText != null ) {
            String text = String.format( activity.getString( R.string.empty_results ), filterText );
            String subtext = activity.getString( R.string.empty_check_spelling );
            this.setEmptyState( iconProvider.getFlagIcon(), text, iconProvider.getEmptyTextColor(), subtext,
                iconProvider.getEmptySubtextColor() );
            return;
        }

        String text = activity.getString( R.string.empty_albums );
        String subtext = activity.getString( R.string.empty_transfer_music );
        this.setEmptyState( iconProvider.getFlagIcon(), text, iconProvider.getEmptyTextColor(), subtext,
            iconProvider.getEmptySubtextColor() );

    }

    /**
     * Ignores the selection: it gathers the album id of every cursor row, then expands them to
     * track ids under the list filters. For three rows, the id array holds three entries. It
     * returns null for a null or empty cursor, and callers then do nothing. It leaves the cursor
     * on its last row.
     */
    private long[] getAllSelectedIds() {

        if ( cursor != null && cursor.getCount() > 0 ) {
            long[] selectList = new long[ cursor.getCount() ];
            cursor.moveToFirst();
            int idx = 0;
            int idCol = cursor.getColumnIndexOrThrow( "_id" );

            while ( true ) {
                selectList[ idx ] = cursor.getLong( idCol );
                ++idx;
                if ( !cursor.moveToNext() ) {
                    break;
                }
            }

            return MusicUtils.getTrackIdsForAlbums( activity, selectList, filterGenreId, filterArtistId,
                musicFolder );
        } else {
            return null;
        }

    }

    /**
     * Posts the art refresher only once every condition holds: content shown, not yet started,
     * placeholder ready and a cursor present. Setting the flag before posting keeps a second
     * caller from posting again. It returns true only when it posted.
     */
    final boolean maybeStartArtLoad() {

        if ( contentShown && !artLoadStarted && defaultArt != null && cursor != null ) {
            artLoadStarted = true;
            listView.post( new AlbumRefresher( this ) );
            return true;
        } else {
            return false;
        }

    }

    /**
     * Rebinds the visible rows only when the queue position, track, album or artist changes; a
     * change of name alone is stored only with one of those.
     */
    @Override
    public final void playTracks( int queuePosition, long id, long albumId, long artistId, String name ) {

        if ( queuePosition != this.queuePosition || id != nowPlayingTrackId || albumId != nowPlayingAlbumId ||
                 artistId != nowPlayingArtistId ) {
            this.queuePosition = queuePosition;
            nowPlayingTrackId = id;
            nowPlayingAlbumId = albumId;
            nowPlayingArtistId = artistId;
            nowPlayingName = name;
            if ( listView != null ) {
                listView.invalidateViews();
            }
        }

    }

    /**
     * Action 3 adds the selection's tracks to the chosen playlist and action 12 enqueues them,
     * both finishing the action mode. Action 4 opens the create-playlist dialog, whose result
     * comes back through onNewPlaylistCreated. Any other action is ignored.
     */
    @Override
    public final void onTrackSelected( int action, String playlistName, long playlistId ) {

        long[] albumIds;
        switch ( action ) {
            case 3:
                albumIds = MusicUtils.getTrackIdsForAlbums( activity, selectedAlbumIds, filterGenreId, filterArtistId, musicFolder );
                MusicUtils.addToPlaylist( activity, albumIds, playlistName, playlistId );
                if ( actionMode != null ) {
                    actionMode.finish();
                }
                break;
            case 4:
                CreatePlaylistDialog2 dialog = CreatePlaylistDialog2.newInstance();
                dialog.setTargetFragment( this, 0 );
                activity.getSupportFragmentManager().beginTransaction().add( dialog, "CreatePlaylistDialog2" ).commit();
                break;
            default:
                break;
            case 12:
                albumIds = MusicUtils.getTrackIdsForAlbums( activity, selectedAlbumIds, filterGenreId, filterArtistId, musicFolder );
                MusicUtils.enqueue( activity, albumIds, 2 );
                if ( actionMode != null ) {
                    actionMode.finish();
                }
                break;
        }

    }

    /**
     * Does nothing until onActivityCreated has made the adapter. Section indexing is on only for
     * the default sort of the current filter slot. The preloader gets the cursor before the
     * adapter does. The album count is stored only for the plain unfiltered list.
     */
    public final void swapCursor( Cursor newCursor ) {

        if ( adapter == null ) {
            return;
        }
        cursor = newCursor;

        if ( sortSettings.isSortingAlbumsDefault( filterArtistId != null, filterGenreId != null ) ) {
            adapter.setIndexed( true );
        } else {
            adapter.setIndexed( false );
        }

        artPreloader.setCursor( this.cursor );
        adapter.swapCursor( this.cursor );
        if ( isPlainList && filterText == null && this.cursor != null ) {
            sortSettings.setNumAlbums( this.cursor.getCount() );
        }

        if ( this.cursor != null ) {
            this.cursor.getCount();
        }
        this.callbacks.onItem( this, filterText );
        // If this call posted the art load, scroll position is not restored here. If art loading
        // had already started earlier, the new rows are scrolled back to the saved position at
        // once.
        if ( !maybeStartArtLoad() && artLoadStarted ) {
            restoreScrollPosition();
        }

        cursorLoaded = true;

    }

    /**
     * Returns early when nothing changed, so repeated equal input does not reload.
     */
    @Override
    public final void setFilter( String text ) {

        if ( TextUtils.isEmpty( text ) ) {
            text = null;
        }

        if ( text == null && filterText == null || text != null && text.equals( filterText ) ) {
            return;
        }

        // Clearing a filter returns to the position saved before filtering began. Going from no
        // filter to a filter saves that position first, then starts at the top. Going from "ab" to
        // "abc" also starts at the top but keeps the position saved before "ab".
        if ( filterText != null && text == null ) {
            curCourse = savedCourseBf;
            curFine = savedFineBf;
        } else {
            if ( filterText == null && text != null ) {
                saveScrollPosition( true );
            }

            curCourse = 0;
            curFine = 0;
        }

        filterText = text;
        updateEmptyView();
        getLoaderManager().restartLoader( 0, null, loaderCallbacks );

    }

    /**
     * Returns a two-element array whose second entry is always null. Before any cursor arrives,
     * the first entry is the loading text. With an artist filter and no known name, the artist of
     * the first row fills the name. A genre and an artist give "Genre" + separator + "Artist". A
     * genre id without a name adds nothing, and with no title the plain albums title is used.
     */
    @Override
    public final String[] getTitles() {

        if ( cursor == null ) {
            String[] titles = new String[2];
            titles[ 0 ] = this.getString( R.string.working_albums );
            titles[ 1 ] = null;
            return titles;
        } else {
            String title = null;
            if ( filterArtistId != null ) {
                if ( filterArtistName == null && cursor != null && cursor.getCount() > 0 ) {
                    cursor.moveToFirst();
                    filterArtistName = cursor.getString( cursor.getColumnIndex( "artist" ) );
                }

                title = MusicUtils.getArtistDisplayName( activity, filterArtistName );
            }

            if ( filterGenreId != null && filterGenreName != null ) {
                if ( title != null ) {
                    title = this.filterGenreName +
                                    this.getString( R.string.genreartistseparator ) + title;
                } else {
                    title = filterGenreName;
                }
            }

            if ( title == null ) {
                title = getString( R.string.albums_title );
            }

            String[] tvals = new String[ 2 ];
            tvals[ 0 ] = title;
            tvals[ 1 ] = null;
            return tvals;
        }

    }

    /**
     * closeActionMode starts true whenever an action mode exists and is cleared for action 14 and
     * for unknown ids. Action 13 fetches art with a callback for the selected album. Action 14
     * sends the album id to the handler and finishes the mode itself. Actions 32, 33, 34, 35 and
     * 73 start screens whose request codes match their ids, and the results return in
     * onActivityResult.
     */
    @Override
    public final void onAlbumArtAction( int actionId ) {

        boolean closeActionMode = actionMode != null;
        Intent intent = null;

        switch ( actionId ) {
            case 13:
                ( new AlbumArtFetchTask2( this.activity, selectedArtist, selectedAlbum,
                    this.selectedNumTracks, selectedFirstYear, selectedLastYear, selectedAlbumId,
                    new AlbumResultCallback( this, Long.valueOf( selectedAlbumId ) ) ) ).execute( new Void[ 0 ] );
                break;
            case 14:
                closeActionMode = false;
                intent = new Intent();
                intent.putExtra( "albumid", selectedAlbumId );
                Message message = this.handler.obtainMessage( 15527 );
                message.obj = intent;
                this.handler.sendMessage( message );
                if ( actionMode != null ) {
                    actionMode.finish();
                }
                closeActionMode = false;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            default:
                closeActionMode = false;
                break;
            case 32: {

                Bundle bundle = new Bundle();
                bundle.putString( "album", selectedAlbum );
                bundle.putString( "artist", selectedArtist );
                bundle.putLong( "albumid", selectedAlbumId );
                Intent pickerIntent = new Intent();
                pickerIntent.setClass( this.activity, AlbumArtPickerActivity.class );
                pickerIntent.putExtras( bundle );
                this.startActivityForResult( pickerIntent, 32 );
                break;
            }
            case 33: {

                Intent contentIntent = new Intent();
                contentIntent.setType( "image/*" );
                contentIntent.setAction( "android.intent.action.GET_CONTENT" );
                this.startActivityForResult( Intent.createChooser( contentIntent, this.getString( R.string.pick_art_app ) ), 33 );
                break;
            }
            // The two ArtPickerActivity launches differ only in the source value and the request
            // code.
            case 34: {

                Bundle bundle = new Bundle();
                bundle.putString( "album", selectedAlbum );
                bundle.putLong( "albumid", selectedAlbumId );
                bundle.putInt( "source", 15421 );
                Intent pickerIntent = new Intent();
                pickerIntent.setClass( this.activity, ArtPickerActivity.class );
                pickerIntent.putExtras( bundle );
                this.startActivityForResult( pickerIntent, 34 );
                break;
            }
            case 35: {

                Bundle bundle = new Bundle();
                bundle.putString( "album", selectedAlbum );
                bundle.putLong( "albumid", selectedAlbumId );
                bundle.putInt( "source", 25421 );
                Intent pickerIntent = new Intent();
                pickerIntent.setClass( this.activity, ArtPickerActivity.class );
                pickerIntent.putExtras( bundle );
                this.startActivityForResult( pickerIntent, 35 );
                break;
            }
            case 73: {

                Bundle bundle = new Bundle();
                bundle.putString( "album", selectedAlbum );
                bundle.putString( "artist", selectedArtist );
                bundle.putLong( "albumid", selectedAlbumId );
                Intent cropperIntent = new Intent();
                cropperIntent.setClass( this.activity, ArtCropperActivity.class );
                cropperIntent.putExtras( bundle );
                this.startActivityForResult( cropperIntent, 73 );
            }
        }

        if ( closeActionMode && this.actionMode != null ) {
            this.actionMode.finish();
        }

    }

    /**
     * Always reports that nothing is loading.
     */
    @Override
    public final boolean isLoading() {

        return false;

    }

    @Override
    public final int getTitleResId() {

        return R.string.filter_albums;

    }

    /**
     * Track ids are worked out before any fragment work. An existing worker under the same tag is
     * removed in the same transaction that adds the new one, so only one worker holds the tag.
     */
    @Override
    public final void onDeleteConfirmed() {

        long[] albumIds = MusicUtils.getTrackIdsForAlbums( activity, selectedAlbumIds, filterGenreId, filterArtistId, musicFolder );
        DeleteItemsFragment previous = ( DeleteItemsFragment ) activity.getSupportFragmentManager().findFragmentByTag( "DeleteItemsWorker" );
        DeleteItemsFragment curFragment;
        FragmentTransaction ft;
        if ( previous != null ) {
            curFragment = DeleteItemsFragment.newInstance( albumIds );
            ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove( previous ).add( curFragment, "DeleteItemsWorker" ).commit();
        } else {
            curFragment = DeleteItemsFragment.newInstance( albumIds );
            activity.getSupportFragmentManager().beginTransaction().add( curFragment, "DeleteItemsWorker" ).commit();
        }

        if ( actionMode != null ) {
            actionMode.finish();
        }

    }

    @Override
    public final void onNewPlaylistCreated( long newId ) {

        long[] ids = MusicUtils.getTrackIdsForAlbums( activity, selectedAlbumIds, filterGenreId, filterArtistId, musicFolder );
        MusicUtils.addToPlaylist( activity, ids, newId );
        if ( actionMode != null ) {
            actionMode.finish();
        }

    }

    /**
     * After adding the tracks, passes the playlist name and id to callbacks.onDuration, which
     * onNewPlaylistCreated does not do.
     */
    @Override
    public final void onExistingPlaylistChosen( String playlistName, long playlistId ) {

        long[] ids = MusicUtils.getTrackIdsForAlbums( activity, selectedAlbumIds, filterGenreId, filterArtistId, musicFolder );
        MusicUtils.addToPlaylist( activity, ids, playlistId );
        callbacks.onDuration( playlistName, playlistId );
        if ( actionMode != null ) {
            actionMode.finish();
        }

    }

    /**
     * Marks the content as shown, then tries to start art loading, which needs a placeholder and a
     * cursor as well.
     */
    @Override
    public final void refresh() {

        contentShown = true;
        maybeStartArtLoad();

    }

    /**
     * The host must implement HolderSource or the cast throws. The local art receiver registered
     * here is removed in onDestroyView.
     */
    @Override
    public final void onActivityCreated( Bundle savedInstanceState ) {

        super.onActivityCreated( savedInstanceState );
        IntentFilter filter = new IntentFilter();
        filter.addAction( "com.lorvirel.playerprp.albumartupdate" );
        filter.addAction( "com.lorvirel.playerprp.albumartclear" );
        LocalBroadcastManager.getInstance( this.activity ).registerReceiver( artUpdateReceiver, filter );
        iconProvider = ( ( HolderSource ) activity ).getHolder();
        cursorLoaded = false;
        listView = this.getListView();
        this.listView.setOnItemClickListener( this.clickListener );
        this.listView.setOnItemLongClickListener( this.longClickListener );
        this.listView.setVerticalFadingEdgeEnabled( false );
        this.listView.setFadingEdgeLength( 0 );
        this.listView.setFastScrollEnabled( true );
        // The vertical scrollbar is hidden only from API 16 on; fast scroll stays on for every
        // version.
        if ( Build.VERSION.SDK_INT >= 16 ) {
            this.listView.setVerticalScrollBarEnabled( false );
        }

        listPosition = -1;
        this.listView.setOnScrollListener( this.scrollListener );
        // The bitmap task starts once per fragment instance, even if the view is created again.
        if ( loadArtTask == null ) {
            loadArtTask = new AlbumBitmapLoadTask( this );
            loadArtTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, ( new Void[ 0 ] ) );
        }

        // A new adapter is made unless content was both shown and started before. Without
        // progress, both flags are set here, so maybeStartArtLoad will not post later; with
        // progress, the list stays hidden until refresh.
        if ( !contentShown || !artLoadStarted ) {
            adapter = new AlbumAdapter( this, new String[ 0 ], new int[ 0 ] );
            if ( !showProgress ) {
                contentShown = true;
                artLoadStarted = true;
                setAdapter( adapter );
                setListShown( true );
            } else {
                setListShown( false );
            }
        }

        // initLoader hands back data an existing loader already holds; a stale state forces a
        // fresh query instead.
        if ( !contentStale ) {
            getLoaderManager().initLoader( 0, null, loaderCallbacks );
        } else {
            getLoaderManager().restartLoader( 0, null, loaderCallbacks );
        }

        // Restores a multi-select that was saved by onSaveInstanceState under "multimode", "pos"
        // and "ids", and reopens the action mode with its title.
        if ( savedInstanceState != null && savedInstanceState.getBoolean( "multimode", false ) ) {
            actionMode = activity.startSupportActionMode( actionModeCallback );
            adapter.toggleItems(
                    savedInstanceState.getIntArray( "pos" ), savedInstanceState.getLongArray( "ids" ) );
            actionMode.invalidate();
            updateSelectionTitle();
        }

    }

    /**
     * The art screens report a "success" boolean; on success the handler gets a message carrying
     * the selected album id. Any result other than OK is ignored.
     */
    @Override
    public final void onActivityResult( int requestCode, int resultCode, Intent data ) {

        Message msg;
        Intent msgData;
        switch ( requestCode ) {
            case 32:
            case 34:
            case 35:
            case 73:

                if ( resultCode == AppCompatActivity.RESULT_OK ) {
                    if ( data.getBooleanExtra( "success", false ) ) {
                        msgData = new Intent();
                        msgData.putExtra( "albumid", selectedAlbumId );
                        msg = this.handler.obtainMessage( 15528 );
                        msg.obj = msgData;
                        this.handler.sendMessage( msg );
                    }
                }
                break;
            case 33:

                // The image picked from the chooser is saved by SaveArtworkTask2 while an
                // indeterminate progress dialog that cannot be cancelled is shown; onDestroy
                // dismisses it if it is still open.
                if ( resultCode == AppCompatActivity.RESULT_OK ) {
                    progressDialog = ProgressDialog.show(
                            activity, "",
                            getString( R.string.dialog_saving_album_art ), true, false );
                    ( new SaveArtworkTask2( this.activity, null, selectedAlbum, selectedAlbumId,
                        data.getData(), new AlbumSelectCallback( this,
                        this.selectedAlbumId ) ) ).execute( new Void[ 0 ] );
                }
                break;
            case 36:

                if ( resultCode == android.app.Activity.RESULT_OK ) {
                    MusicUtils.showEditResult( activity, data, true );
                }
                break;
            default:

                break;
        }

    }

    /**
     * The host must be an AppCompatActivity that also implements MusicPlaybackListener, or the
     * casts throw ClassCastException; activity and callbacks are used throughout from here on.
     */
    @Override
    public final void onAttach( Context context ) {

        super.onAttach( context );
        activity = ( AppCompatActivity ) context;
        callbacks = ( MusicPlaybackListener ) context;
        sortSettings = PlayerProSettings.forContext( activity, true );

    }

    /**
     * Without saved state, curCourse stays at -1, so restoreScrollPosition later chooses the
     * shared or top position. The preloader thread and the storage receiver started here are
     * stopped and unregistered in onDestroy.
     */
    @Override
    public final void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        Bundle args = this.getArguments();
        filterArtistId = args.getString( "artist" );
        filterArtistName = args.getString( "artistname" );
        filterGenreId = args.getString( "genre" );
        filterGenreName = args.getString( "genrename" );
        showProgress = args.getBoolean( "showprogress", true );
        if ( savedInstanceState != null ) {
            savedCourseBf = savedInstanceState.getInt( "lastlistposcoursebf" );
            savedFineBf = savedInstanceState.getInt( "lastlistposfinebf" );
            curCourse = savedInstanceState.getInt( "lastlistposcoursecur" );
        }

        if ( savedInstanceState != null ) {
            curFine = savedInstanceState.getInt( "lastlistposfinecur" );
            selectedAlbumId = savedInstanceState.getLong( "selectedalbumid" );
            selectedAlbum = savedInstanceState.getString( "selectedalbum" );
            selectedArtist = savedInstanceState.getString( "selectedartist" );
            selectedNumTracks = savedInstanceState.getString( "selectednumtracks" );
            selectedFirstYear = savedInstanceState.getString( "selectedfirstyear" );
            selectedLastYear = savedInstanceState.getString( "selectedlastyear" );
            selectedPositions = savedInstanceState.getIntArray( "selectedalbumpos" );
            selectedAlbumIds = savedInstanceState.getLongArray( "selectedalbumids" );
            filterText = savedInstanceState.getString( "filter" );
            contentShown = savedInstanceState.getBoolean( "showcontent", false );
            contentStale = savedInstanceState.getBoolean( "contentStale", false );
        }

        isPlainList = filterArtistId == null && filterGenreId == null;
        artSize = getResources().getDimensionPixelSize( R.dimen.default_list_dimen );
        // Passes true so settings load without restarting a loader that onActivityCreated has not
        // started yet.
        refreshSortSettings( true );
        settingsStamp = PlayerProSettings.getInstanceCount();
        artPreloader = new ArtPreloader( this.activity, "album art preloader", artSize );
        artPreloader.start();
        lastLoaderState = 0;
        IntentFilter f = new IntentFilter();
        f.addAction( "android.intent.action.MEDIA_SCANNER_STARTED" );
        f.addAction( "android.intent.action.MEDIA_SCANNER_FINISHED" );
        f.addAction( "android.intent.action.MEDIA_UNMOUNTED" );
        f.addAction( "com.lorvirel.playerprp.tageditor.actionmediatagmodified" );
        this.activity.registerReceiver( storageReceiver, f );
        this.setHasOptionsMenu( true );

    }

    /**
     * Adds play-all, shuffle-all and the sort submenu in group 2 with orders 202 to 204.
     * MusicUtils fills the submenu for the current filter slot; their ids are handled in
     * onOptionsItemSelected.
     */
    @Override
    public final void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

        iconProvider = ( ( HolderSource ) activity ).getHolder();
        menu.add( 2, 49, 202, R.string.play_all )
                .setIcon( iconProvider.getPlayClipIcon() )
                .setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
        menu.add( 2, 9, 203, R.string.shuffle_all )
                .setIcon( iconProvider.getShuffleAllIcon() )
                .setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
        SubMenu sub = menu.addSubMenu( 2, 56, 204, R.string.sort_title )
                              .setIcon( iconProvider.getSortIcon() );
        MusicUtils.buildAlbumSortMenu( sub, activity, sortSettings, filterArtistId, filterGenreId );
        menu.findItem( 56 ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
        super.onCreateOptionsMenu( menu, inflater );

    }

    /**
     * Undoes onCreate and onActivityCreated: the storage receiver, the bitmap task, any open
     * progress dialog, the preloader and any action mode.
     */
    @Override
    public final void onDestroy() {

        activity.unregisterReceiver( storageReceiver );
        if ( loadArtTask != null ) {
            loadArtTask.cancel( false );
        }

        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if ( artPreloader != null ) {
            artPreloader.stop();
        }

        if ( actionMode != null ) {
            actionMode.finish();
        }

        super.onDestroy();

    }

    /**
     * Removing every pending handler message keeps art results from running after the view is
     * gone.
     */
    @Override
    public final void onDestroyView() {

        LocalBroadcastManager.getInstance( activity ).unregisterReceiver( artUpdateReceiver );
        handler.removeCallbacksAndMessages( null );
        super.onDestroyView();

    }

    /**
     * Play-all and shuffle-all use every row of the list, not the selection. Reverse toggles the
     * check and saves it for the current filter slot. The four sort ids map to settings keys. Id
     * 70 opens the selection action mode. Unknown ids return false so other handlers can take
     * them.
     */
    @Override
    public final boolean onOptionsItemSelected( MenuItem item ) {

        boolean called = true;
        long[] trackIds;
        switch ( item.getItemId() ) {
            default:
                called = false;
                break;
            case 49:
                long[] albumIds = this.getAllSelectedIds();
                if ( albumIds != null ) {
                    MusicUtils.playAll( this.activity, albumIds, 0 );
                }
                break;
            case 9:
                trackIds = this.getAllSelectedIds();
                if ( trackIds != null ) {
                    MusicUtils.shuffleAll( this.activity, trackIds );
                }
                break;
            case 67:

                item.setChecked( !item.isChecked() );
                sortSettings.setSortingAlbumsReversed( filterArtistId != null,
                    filterGenreId != null, item.isChecked() );
                getLoaderManager().restartLoader( 0, null, loaderCallbacks );
                break;
            case 59:

                applySort( item, "sorting_year" );
                break;
            case 61:

                applySort( item, "sorting_numsongs" );
                break;
            case 57:

                applySort( item, "sorting_title" );
                break;
            case 58:

                applySort( item, "sorting_artist" );
                item.setChecked( true );
                break;
            case 70:

                actionMode = activity.startSupportActionMode( this.actionModeCallback );
                this.updateSelectionTitle();
        }

        return called;

    }

    @Override
    public final void onPause() {

        // Saves the position without overwriting the pre-filter copy.
        saveScrollPosition( false );
        super.onPause();

    }

    @Override
    public final void onResume() {

        super.onResume();
        int prevStamp = settingsStamp;
        settingsStamp = PlayerProSettings.getInstanceCount();
        // Only a change in the settings instance count triggers a reload, which restarts the
        // loader if the music folder changed.
        if ( prevStamp != settingsStamp ) {
            refreshSortSettings( false );
        }

    }

    /**
     * The keys here must match those read in onCreate and onActivityCreated. The multi-select
     * state is written only once the adapter exists.
     */
    @Override
    public final void onSaveInstanceState( Bundle out ) {

        out.putInt( "lastlistposcoursebf", savedCourseBf );
        out.putInt( "lastlistposfinebf", savedFineBf );
        out.putInt( "lastlistposcoursecur", curCourse );
        out.putInt( "lastlistposfinecur", curFine );
        out.putLong( "selectedalbumid", selectedAlbumId );
        out.putString( "selectedalbum", selectedAlbum );
        out.putString( "selectedartist", selectedArtist );
        out.putString( "selectednumtracks", selectedNumTracks );
        out.putString( "selectedfirstyear", selectedFirstYear );
        out.putString( "selectedlastyear", selectedLastYear );
        out.putIntArray( "selectedalbumpos", selectedPositions );
        out.putLongArray( "selectedalbumids", selectedAlbumIds );
        if ( adapter != null ) {
            out.putBoolean( "multimode", adapter.isSelectionMode() );
            out.putLongArray( "ids", adapter.getSelectedIds() );
            out.putIntArray( "pos", adapter.getSelectedPositions() );
        }

        out.putString( "filter", filterText );
        out.putBoolean( "showcontent", contentShown );
        out.putBoolean( "contentStale", contentStale );
        super.onSaveInstanceState( out );

    }
}
