/*
 * Holds one smart playlist's settings and rule list, converts it to and from an "SPL{...}" string,
 * and turns it into a song cursor. A playlist is built by the constructor and then filled through
 * addRule, which fromString also uses for each parsed rule. query() sorts the rules into
 * media-store, statistics and genre groups and gathers the matching genre and media ids. It then
 * joins media rows to statistics rows by file path, ordered by the media sort, the statistics sort
 * or at random. Results are copied into MatrixCursors with the fixed column layout, except on the
 * media-only path, which returns the provider's cursor.
 */
package com.lorvirel.playerprp.playlist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.provider.MediaStore;

import com.lorvirel.playerprp.music.MusicStatsHelper;
import com.lorvirel.playerprp.music.MusicStatsUris;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Represents a "smart" playlist.
 * It parses the stored smart playlists into objects that the UI can use or converts them
 * back into string form.
 */
public final class SmartPlaylist {
    /**
     * Column order is fixed. query() builds rows by position, reading 0 as a long, 1 to 4 as
     * strings and 5 to 7 as longs, so any reordering here must be matched in every addRow.
     */
    private static final String[] columns = { "_id",       //0
                                              "title",     //1
                                              "_data",     //2
                                              "album",     //3
                                              "artist",    //4
                                              "artist_id", //5
                                              "duration",  //6
                                              "album_id"   //7
                                             };
    /**
     * Also the sole basis of equals and hashCode.
     */
    private final String   title;
    private final int      playlistId;
    private final MatchType   matchType;
    /**
     * Its category decides which query in query() gets the order clause; random sends query() down
     * the statistics-ordered branch.
     */
    private final SortOrder primarySort;
    /**
     * Stored and serialized only; query() does not read it.
     */
    private final SortOrder secondarySort;
    /**
     * Caps the rows query() returns: the media-only path hands it to the provider as a "limit"
     * query parameter, and the other paths stop copying rows once their count reaches it.
     */
    private final int      limit;
    /**
     * Raw list of SmartRule objects in insertion order, which serialize() writes out and query()
     * reads.
     */
    private final List     rules;
    
    /** 
     * @param title - Playlist title
     * @param playlistId - Playlist id
     * @param matchType - All/and or any/or match/
     * @param primSort - What to sort by first.
     * @param secSort - Secondary sort.
     * @param limit - Maximum songs
     */
    public SmartPlaylist(String title,
                          int playlistId,
                          MatchType matchType,
                          SortOrder primSort,
                          SortOrder secSort,
                          int limit
                        )
    {
        this.title = title;
        this.playlistId = playlistId;
        this.matchType = matchType;
        this.primarySort = primSort;
        this.secondarySort = secSort;
        this.limit = limit;
        // Starts with no rules; rules are added afterwards through addRule or addRules.
        rules = new ArrayList();
    }
    

    
    /**
     * @return A cursor with no rows
     */
    public static Cursor emptyCursor() {
        // Uses the same columns as query() results, so callers can treat an empty result like any
        // other.
        MatrixCursor result = new MatrixCursor(columns);
        return result;
    }
    
    /**
     * Unserialize a playlist back into an object.
     * @param playlist A serialized playlist
     * @return A playlist object suitable for use by the UI, or null if the string holds no playlist.
     */
    public static SmartPlaylist fromString(String playlist) {
        // Fields are read in order between successive ^ markers: id, title, match type, primary
        // sort, secondary sort, then limit. For example "SPL{3^Mix^and^random^random^25}" yields
        // id 3, title "Mix", match and, both sorts random and limit 25. Only a missing SPL{ yields
        // null; a missing marker, a non-numeric id or an unknown constant name throws instead.
        int marker = playlist.indexOf("SPL{");
        if (marker != -1) {
            int n = marker + 4;
            int f = playlist.indexOf("^", n);
            int playlistId = Integer.valueOf(playlist.substring(n, f));
            n = f + 1;
            f = playlist.indexOf("^", n);
            String title = playlist.substring(n, f);
            n = f + 1;
            f = playlist.indexOf("^", n);
            MatchType matchType = MatchType.valueOf(playlist.substring(n, f));
            n = f + 1;
            f = playlist.indexOf("^", n);
            SortOrder primSort = SortOrder.valueOf(playlist.substring(n, f));
            n = f + 1;
            f = playlist.indexOf("^", n);
            SortOrder secSort = SortOrder.valueOf(playlist.substring(n, f));
            n = f + 1;
            f = playlist.indexOf("^", n);
            boolean hasRules;
            // No ^ after the limit means there is no rule section, which is how serialize() writes
            // a rule-free playlist; the limit then runs up to the closing brace.
            if (f == -1) {
                hasRules = false;
                f = playlist.lastIndexOf("}");
            } else {
                hasRules = true;
            }
            int limit = Integer.valueOf(playlist.substring(n, f));
            
            SmartPlaylist result = new SmartPlaylist(title,
                                                     playlistId,
                                                     matchType,
                                                     primSort,
                                                     secSort,
                                                     limit
                                                    );
            if (hasRules) {
                n = f + 1;  // Skip past ^
                // Rules are separated by |, and each piece goes to SmartRule.parse. The last piece
                // ends at the final brace, and cutting that outer brace leaves the rule's own
                // closing brace intact.
                while ((f = playlist.indexOf("|", n)) != -1) {
                    result.addRule(SmartRule.parse(playlist.substring(n, f)));
                    n = f + 1;
                }
                f = playlist.lastIndexOf("}");
                result.addRule(SmartRule.parse(playlist.substring(n, f)));
            }
            return result;
        }
        return null;
    }
    
    /** 
     * Runs the queries described by this playlist's rules.
     * @param ctx - Context used to reach the content resolver
     * @param networkSettings - Settings passed on to the statistics update
     * @param path - Folder the songs must be in, or null
     * @param searchString - Search string to use, or null
     * @return The playlist songs.
     */
    public final Cursor query(Context ctx, PlayerProSettings networkSettings, String path, String searchString) {
        // Bring the statistics up to date before they are queried.
        MusicStatsHelper.addNewSongsToStats(ctx, networkSettings);
        
        // mediaPathq and statsPathq carry only the folder restriction, statsq the statistics rules
        // plus folder, fvoldq the media rules, search and folder, and audioqGS search and folder
        // without rules.
        SelectionBuilder mediaPathq = new SelectionBuilder();
        SelectionBuilder statsPathq = new SelectionBuilder();
        SelectionBuilder statsq = new SelectionBuilder();
        SelectionBuilder fvoldq = new SelectionBuilder();
        boolean hasMediaRules = false;
        // Holds one builder per genre rule under all-match, so each genre is looked up separately
        // and the member ids are intersected; under any-match it holds a single shared builder.
        List genreqs = new ArrayList();
        SelectionBuilder audioqGS = new SelectionBuilder();
        for (int x = 0; x < rules.size(); x++) {
            SmartRule rule = (SmartRule)rules.get(x);
            SelectionBuilder selector;
            
            // Rules are routed by their field's table; a field of any other group throws
            // IllegalArgumentException.
            switch(rule.field.fieldType) {
                case ColumnGroup.STATS:
                    selector = statsq;
                    break;
                case ColumnGroup.MEDIA:
                    selector = fvoldq;
                    hasMediaRules = true;
                    break;
                case ColumnGroup.GENRE:
                {
                    // Under any-match the first genre rule creates the shared builder, and later
                    // rules reuse it without adding it to the list again. Under all-match each
                    // rule gets its own entry, so genre rules Rock and Live give two builders and
                    // two genre lookups.
                    if (matchType == MatchType.or) {
                        if (genreqs.size() != 0) {
                            // "Any" genre rules share a single selection
                            selector = (SelectionBuilder)genreqs.get(0);
                            break;
                        }
                        selector = new SelectionBuilder();
                    } else {
                        selector = new SelectionBuilder();
                    }
                    genreqs.add(selector);
                    break;
                }
                default:
                    throw new IllegalArgumentException("Invalid table");
            }
            // Each rule's parameterized clause goes into its group's builder with the playlist's
            // match type.
            selector.append(matchType, rule.operator.buildClause(rule.field, rule.value));
        }
        if (searchString != null) {
            // Each space-separated word becomes its own LIKE condition on the concatenated artist
            // and title keys, and all of the words must match. For example "foo bar" gives two
            // conditions joined by AND, one argument per word.
            String[] filter = searchString.split(" ");
            String[] selectionArgs = new String[filter.length];
            for (int x = 0; x < filter.length; x++) {
                // Backslash is escaped first so the backslashes added for % and _ are not doubled.
                // The ESCAPE '\' clause makes all three literal, and the surrounding % makes it a
                // substring match.
                selectionArgs[x] = "%" +
                                    MediaStore.Audio.keyFor(filter[x])
                                        .replace("\\", "\\\\")
                                        .replace("%", "\\%")
                                        .replace("_", "\\_") +
                                    "%";
            }
            StringBuilder whereKey = new StringBuilder();
            for (int x = 0; x < filter.length; x++) {
                if (x != 0) whereKey.append(" AND ");
                whereKey.append("artist_key||");
                whereKey.append("title_key LIKE ? ESCAPE '\\'");
            }
            
            // Search narrows both the rule-bearing media selection and the rule-free one;
            // statistics selections are never searched.
            fvoldq.append(MatchType.and, new WhereClause(
                                            whereKey.toString(),
                                            selectionArgs
                                            ));
            audioqGS.append(MatchType.and, new WhereClause(
                    whereKey.toString(),
                    selectionArgs
                    ));
        }
        
        // Rule selections without the folder restriction
        WhereClause statsRules = statsq.build();
        WhereClause mediaRules = fvoldq.build();
        
        // Genre selections are built here and never receive the folder clause; folder and search
        // reach genre results through the member query's selection instead.
        ArrayList<WhereClause> genreSelections = new ArrayList<WhereClause>();
        for (int x = 0; x < genreqs.size(); x++) {
            SelectionBuilder genser = (SelectionBuilder)genreqs.get(x);
            genreSelections.add(genser.build());
        }
        
        // The folder goes into every non-genre group, with "/" appended, e.g. path "/sdcard/Music"
        // becomes "/sdcard/Music/".
        if (path != null) {
            statsq.append(MatchType.and, TextRuleOperator.startswith.buildClause(SongField.data_stats, path + "/"));
            fvoldq.append(MatchType.and, TextRuleOperator.startswith.buildClause(SongField.data_store, path + "/"));
            audioqGS.append(MatchType.and, TextRuleOperator.startswith.buildClause(SongField.data_store, path + "/"));
            mediaPathq.append(MatchType.and, TextRuleOperator.startswith.buildClause(SongField.data_store, path + "/"));
            statsPathq.append(MatchType.and, TextRuleOperator.startswith.buildClause(SongField.data_stats, path + "/"));
        }
        
        // mediaselection is folder only, statsPathSelection folder only on statistics,
        // statsselection statistics rules plus folder, fvoldselection media rules, search and
        // folder, and mediaselectionGS search and folder.
        WhereClause mediaselection = mediaPathq.build();
        WhereClause statsPathSelection = statsPathq.build();
        WhereClause statsselection = statsq.build();
        WhereClause fvoldselection = fvoldq.build();
        WhereClause mediaselectionGS = audioqGS.build();
        
        // The primary sort's category decides which query gets its order clause; a set
        // sortOrder_stats or a random sort selects the statistics-ordered branch below.
        String  sortOrder_stats = null;
        String    sortOrder_media = null;
        if (primarySort.category == ColumnGroup.STATS) sortOrder_stats = primarySort.orderClause;
        if (primarySort.category == ColumnGroup.MEDIA) sortOrder_media = primarySort.orderClause;
        boolean random = primarySort == SortOrder.random;
        // True for all-match (AND), false for any-match (OR).
        boolean mType = matchType == MatchType.and;
        ContentResolver ress = ctx.getContentResolver();
        
        // Media ids matched by the genre rules (and the media rules, when there are genre rules)
        Set genreMIDs = new HashSet();
        // Tells whether genreMIDs holds a real result yet, so the first id list seeds the set and
        // only later lists are intersected under all-match; intersecting with the initial empty
        // set would lose every id.
        boolean idsFilled = false;

        if (genreSelections.size() != 0) {
            for (int x = 0; x < genreSelections.size(); x++) {
                WhereClause genser = (WhereClause)genreSelections.get(x);
                // A null selection means no condition, so that genre group is skipped.
                if (genser.selection == null) {
                    continue;
                }
                Cursor genreCur = ress.query(
                        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                        new String[]{ "_id" }, 
                        genser.selection,
                        genser.selectionArgs, 
                        null
                );
                
                if (genreCur != null) {
                    // Don't want to query in a nested fashion. Make a list instead
                    List genreIDs = new ArrayList();
                    while (genreCur.moveToNext()) {
                        long genreID = genreCur.getLong(0);
                        Cursor memberCur;
                        try {
                            // Fetches the members of each matching genre, limited by search and
                            // folder. If projecting audio_id raises SQLException, the same query
                            // is retried projecting _id; column 0 is read as the song id either
                            // way.
                            memberCur = ress.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreID),
                                              new String[]{ "audio_id" },
                                              mediaselectionGS.selection,
                                              mediaselectionGS.selectionArgs,
                                              null
                            );
                        } catch (SQLException e) {
                            memberCur = ress.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreID),
                                              new String[]{ "_id" },
                                              mediaselectionGS.selection,
                                              mediaselectionGS.selectionArgs,
                                              null
                            );
                        }
                        if (memberCur != null) {
                            while (memberCur.moveToNext()) {
                                genreIDs.add(memberCur.getLong(0));
                            }
                            memberCur.close();
                        }
                    }
                    genreCur.close();
                    
                    // All-match intersects with earlier genre results; any-match, which has one
                    // shared selection, and the first result simply add the ids.
                    if (mType && idsFilled) {
                        genreMIDs.retainAll(genreIDs);
                    } else {
                        genreMIDs.addAll(genreIDs);
                        idsFilled = true;
                    }
                }
            }
            // With no genre matches the query ends early when everything must match, or when no
            // media rules, search or statistics rules could still supply songs; e.g. any-match
            // with only a genre rule that matched nothing returns an empty cursor.
            if (genreMIDs.size() == 0 &&
                (mType || (mediaRules.selection == null && statsRules.selection == null))
            ) {
                return new MatrixCursor(columns);
            }
            // Media rule matches are folded into the same id set, intersected under all-match and
            // added under any-match, so later steps test a single set.
            if (hasMediaRules) {
                Cursor idCur = ress.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{ "_id" }, 
                        fvoldselection.selection, 
                        fvoldselection.selectionArgs, 
                        null
                );
                if (idCur != null) {
                    List mediaIDs = new ArrayList();
                    while (idCur.moveToNext()) mediaIDs.add(idCur.getLong(0));
                    if (mType && idsFilled) {
                        genreMIDs.retainAll(mediaIDs);
                    } else {
                        genreMIDs.addAll(mediaIDs);
                        idsFilled = true;
                    }
                    idCur.close();
                }
            }
        }
        
        Cursor result;
        Cursor cur;
        // Media-ordered branch: no statistics sort and no random order.
        if (sortOrder_stats == null && !random) {
            if (statsRules.selection == null) {
                // With genre rules but no statistics rules, rows come from the folder-only media
                // query in media sort order. They are kept only when their id is in genreMIDs,
                // which already reflects search, folder and media rules. Copying stops once limit
                // rows are kept.
                if (genreSelections.size() != 0) {
                    Cursor mediacur = ress.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        columns, 
                        mediaselection.selection, 
                        mediaselection.selectionArgs, 
                        sortOrder_media
                    );
                    if (mediacur != null) {
                        MatrixCursor matrix = new MatrixCursor(mediacur.getColumnNames());
                        int lCounter = 0;
                        while (mediacur.moveToNext()) {
                            Long mediaID = mediacur.getLong(0);
                            if (genreMIDs.contains(mediaID)) {
                                matrix.addRow(new Object[]{ mediaID,
                                                            mediacur.getString(1),
                                                            mediacur.getString(2),
                                                            mediacur.getString(3),
                                                            mediacur.getString(4),
                                                            mediacur.getLong(5),
                                                            mediacur.getLong(6),
                                                            mediacur.getLong(7)
                                                          });
                                lCounter++;
                            }
                            // Rows that fail the id test do not count toward the limit.
                            if (lCounter == limit) break;
                        }
                        mediacur.close();
                        return matrix;
                    }
                    // A null media cursor gives a null result.
                    return null;
                }
                // Fast mode: only media store rules; just plug in the limit here
                return ress.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("limit", String.valueOf(limit))
                        .build(),
                    columns, 
                    fvoldselection.selection, 
                    fvoldselection.selectionArgs,
                    sortOrder_media
                );
            }
            // Under any-match with media rules but no id set yet (no genre rules), the media
            // matches are collected so rows can qualify by media rule alone below. idsFilled is
            // set even if the query returns null.
            if (!mType && !idsFilled && hasMediaRules) {
                Cursor mediacur = ress.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ "_id" }, 
                    fvoldselection.selection, 
                    fvoldselection.selectionArgs,
                    null
                );
                if (mediacur != null) {
                    while (mediacur.moveToNext()) genreMIDs.add(mediacur.getLong(0));
                    mediacur.close();
                }
                idsFilled = true;
            }
            // Under "all" the base query already applies media rules and search. Under "any" it
            // applies only folder and search, so songs matching any rule can be reached.
            if (mType) {
                mediaselection = fvoldselection;
            } else {
                mediaselection = mediaselectionGS;
            }
            // Base media rows in media sort order; their positions later fix the output order.
            cur = ress.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, 
                mediaselection.selection, 
                mediaselection.selectionArgs, 
                sortOrder_media
            );
            // File paths of statistics rows that satisfy the statistics rules and folder; media
            // rows are joined to them by path.
            Cursor cur2 = ress.query(MusicStatsUris.EXTERNAL_URI,
                        new String[]{ "data" }, 
                        statsselection.selection, 
                        statsselection.selectionArgs, 
                        null
            );
            
            if (cur2 != null &&
                cur != null
            ) {
                MatrixCursor matrix = new MatrixCursor(columns);
                // The statistics paths are read in blocks of 5000 and matched against the media rows.
                int iterations = (cur2.getCount() / 5000) + 1;
                TreeSet tSort = new TreeSet();   // Positions of matching media rows
                HashSet   tSort2 = new HashSet(); // Statistics paths of the current block
                int lCounter = 0;
                for (int sloops = 0; sloops < iterations; sloops++) {
                    tSort2.clear();
                    for (int n = 0; n < 5000 && cur2.moveToNext(); n++) {
                        tSort2.add(cur2.getString(0));
                    }
                    // Rewinds the media cursor so every block sees all media rows.
                    cur.moveToPosition(-1);
                    while (cur.moveToNext()) {
                        Long mediaID = cur.getLong(0);
                        String mediaPath = cur.getString(2);
                        // Any-match keeps a row whose id is in genreMIDs or whose path is in this
                        // block. All-match needs the path in this block and, when an id set was
                        // gathered, the id in it.
                        if (!((!mType && (genreMIDs.contains(mediaID) || tSort2.contains(mediaPath))) ||
                              (mType && (!idsFilled || genreMIDs.contains(mediaID)) && tSort2.contains(mediaPath)))
                        ) {
                            continue;
                        }
                        // With several blocks a row may match only in a later block, so positions
                        // are collected instead. The TreeSet drops repeats from rows matching in
                        // more than one block and keeps positions ascending, which is media sort
                        // order.
                        if (iterations != 1) {
                            tSort.add(cur.getPosition());
                            continue;
                        }
                        matrix.addRow(new Object[]{ mediaID,
                                                    cur.getString(1),
                                                    mediaPath,
                                                    cur.getString(3),
                                                    cur.getString(4),
                                                    cur.getLong(5),
                                                    cur.getLong(6),
                                                    cur.getLong(7)
                                                  });
                        // This break leaves only the media loop; with a single block no further
                        // block runs.
                        if (++lCounter == limit) break;
                    }
                }
                
                if (iterations > 1) {    
                    // Rebuild our actual data set based on the positional data cache
                    Iterator iterator = tSort.iterator();
                    while (iterator.hasNext()) {
                        // Positions come out ascending, so rows keep the media sort order, and the
                        // limit applies to this replay.
                        cur.moveToPosition((Integer)iterator.next());
                        matrix.addRow(new Object[]{ cur.getLong(0),
                                                    cur.getString(1),
                                                    cur.getString(2),
                                                    cur.getString(3),
                                                    cur.getString(4),
                                                    cur.getLong(5),
                                                    cur.getLong(6),
                                                    cur.getLong(7)
                                                  });
                        if (++lCounter == limit) break;
                    }
                }
                result = matrix;
            } else {
                // A missing media or statistics cursor gives a null result.
                result = null;
            }
            if (cur2 != null) {
                cur2.close();
            }
            // With no media cursor there is nothing left to close; otherwise cur is closed at the
            // end.
            if (cur == null) {
                return result;
            }
        } else {
            // Sorted by statistics or random: the statistics table gives the order.
            if (genreSelections.size() == 0) {
                // Without genre rules the base applies media rules, search and folder. With genre
                // rules the media matches are already in genreMIDs, so the base applies only
                // search and folder. No sort here, since statistics order drives output.
                mediaselection = fvoldselection;
            } else {
                mediaselection = mediaselectionGS;
            }
            cur = ress.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, 
                mediaselection.selection, 
                mediaselection.selectionArgs, 
                null
            );
            
            Set tPD = new HashSet();
            // Under any-match the statistics-rule matches become a path set, because the ordered
            // statistics cursor below must list every row in the folder so rows can qualify by
            // other rules.
            if (statsRules.selection != null && !mType) {
                Cursor statscur = ress.query(
                    MusicStatsUris.EXTERNAL_URI,
                    new String[]{ "data" }, 
                    statsselection.selection, 
                    statsselection.selectionArgs, 
                    sortOrder_stats
                );
                if (statscur != null) {
                    while (statscur.moveToNext()) {
                        tPD.add(statscur.getString(0));
                    }
                    statscur.close();
                }
            }
            
            // Any-match widens the ordered statistics query to folder only; all-match keeps the
            // statistics rules in it.
            if (!mType) {
                statsselection = statsPathSelection;
            }
            // Statistics paths in the statistics sort order, if any; this cursor sets the output
            // order.
            Cursor cur2 = ress.query(
                MusicStatsUris.EXTERNAL_URI,
                new String[]{ "data" }, 
                statsselection.selection, 
                statsselection.selectionArgs, 
                sortOrder_stats
            );
            if (cur2 != null && cur != null) {
                MatrixCursor matrix = new MatrixCursor(columns);
                
                // Blocks here are of media rows, e.g. 7000 media rows give 2 blocks, positions
                // 0-4999 and 5000-6999; every block makes a full pass over the statistics rows.
                int iterations = (cur.getCount() / 5000) + 1;
                // Statistics position -> media position
                Map posData;
                // Keyed by statistics position: a TreeMap returns values in statistics order
                // across blocks, while random order is shuffled later, so a HashMap suffices.
                if (random) {
                    posData = new HashMap();
                } else {
                    posData = new TreeMap();
                }
                HashMap posData2 = new HashMap();  // Media path -> media position, per block
                int lCounter = 0;
                
                for (int sloops = 0; sloops < iterations; sloops++) {
                    posData2.clear();
                    
                    // Placing the cursor one before the block start (-1 for the first block) lets
                    // moveToNext land on the block's first row.
                    cur.moveToPosition(sloops * 5000 - 1);
                    for (int n = 0; cur.moveToNext() && n < 5000; n++) {
                        // Maps each media path in the block to its cursor position so statistics
                        // rows can be matched by path.
                        posData2.put(cur.getString(2), cur.getPosition());
                    }
                    
                    cur2.moveToPosition(-1);
                    while (cur2.moveToNext()) {
                        String medPath = cur2.getString(0);
                        Integer MIDint = (Integer)posData2.get(medPath);
                        if (MIDint != null) {
                            cur.moveToPosition(MIDint);
                            Long mediaID = cur.getLong(0);
                            // Any-match keeps the row if its path met the statistics rules, its id
                            // is in genreMIDs, or there are no genre rules but there are media
                            // rules, which the base query already applied. All-match keeps it if
                            // there are no genre rules or its id is in genreMIDs; the statistics
                            // cursor and the base handle the rest.
                            if ((!mType &&
                                 (tPD.contains(medPath) ||
                                  genreMIDs.contains(mediaID) ||
                                  genreSelections.size() == 0 && hasMediaRules)
                                ) ||
                                (mType &&
                                  (genreSelections.size() == 0 || genreMIDs.contains(mediaID))
                                )
                            ) {
                                // A single block in sorted order can be written at once, since
                                // statistics order is already the output order; otherwise the
                                // position pair is recorded.
                                if (iterations == 1 && !random) {
                                    matrix.addRow(new Object[]{ mediaID,
                                                                cur.getString(1),
                                                                medPath,
                                                                cur.getString(3),
                                                                cur.getString(4),
                                                                cur.getLong(5),
                                                                cur.getLong(6),
                                                                cur.getLong(7)
                                                              });
                                    // Stops the statistics pass; with one block the outer loop
                                    // then ends.
                                    if (++lCounter == limit) break;
                                } else {
                                    posData.put(cur2.getPosition(), MIDint);
                                }
                            }
                        }
                    }
                }
                if (iterations > 1 || random) {
                    if (!random) {
                        // TreeMap values follow ascending statistics position, restoring
                        // statistics order across blocks before the limit is applied.
                        Iterator iter = posData.values().iterator();
                        while (iter.hasNext()) {
                            cur.moveToPosition((Integer)iter.next());
                            matrix.addRow(new Object[]{ cur.getLong(0),
                                                        cur.getString(1),
                                                        cur.getString(2),
                                                        cur.getString(3),
                                                        cur.getString(4),
                                                        cur.getLong(5),
                                                        cur.getLong(6),
                                                        cur.getLong(7)
                                                      });
                            if (++lCounter == limit) break;
                        }
                    } else {
                        // Matched positions are shuffled and the first min(limit, matches) are
                        // kept, e.g. limit 25 with 100 matches gives 25 randomly chosen rows;
                        // because the limit comes after the shuffle, any match can be picked.
                        ArrayList keys = new ArrayList(posData.size()); 
                        for (Object key : posData.keySet()) keys.add(key);
                        Collections.shuffle(keys);
                        int count = Math.min(limit, keys.size());
                        
                        for (int x = 0; x < count; x++) {
                            cur.moveToPosition((Integer)posData.get(keys.get(x)));
                            matrix.addRow(new Object[]{ cur.getLong(0),
                                                        cur.getString(1),
                                                        cur.getString(2),
                                                        cur.getString(3),
                                                        cur.getString(4),
                                                        cur.getLong(5),
                                                        cur.getLong(6),
                                                        cur.getLong(7)
                                                      });
                        }
                    }
                }
                result = matrix;
            } else {
                result = null;
            }
            if (cur2 != null) cur2.close();
            if (cur == null) {
                return result;
            }
        }
        // Every returned row was copied into a MatrixCursor, so the media cursor is closed before
        // returning.
        cur.close();
        return result;
    }
    
    /**
     * Adds a single rule to this playlist.
     * @param rule - The rule to add
     * @return this
     */
    public final SmartPlaylist addRule(SmartRule rule) {
        // Returns this so calls can be chained; fromString adds each parsed rule through it.
        this.rules.add(rule);
        return this;
    }
    
    /**
     * Adds a groups of rules to this playlist.
     * @param rules - The rules to add.
     * @return this
     */
    public final SmartPlaylist addRules(SmartRule[] rules) {
        // Appends in array order, which is the order serialize() writes them.
        for (int x = 0; x < rules.length; x++) this.rules.add(rules[x]);
        return this;
    }
    
    /**
     * @return The title of this smart playlist
     */
    public final String getTitle() {
        return title;
    }
    
    /**
     * @return The limit of this smart playlist.
     */
    public final int getLimit() {
        return limit;
    }
    
    /**
     * @return The primary sort field of this smart playlist
     */
    public final SortOrder getPrimarySort() {
        return primarySort;
    }
    
    /**
     * @return The secondary sort field of this smart playlist.
     */
    public final SortOrder getSecondarySort() {
        return secondarySort;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SmartPlaylist)) return false;
        // Equality, like hashCode, uses only the title, so playlists with the same title but
        // different ids or rules are equal.
        return ((SmartPlaylist)obj).title.equals(title);
    }
    
    /**
     * @return The match type used by this smart playlist.
     */
    public final MatchType getMatchType() {
        return matchType;
    }
    
    /**
     * @return The rules in this playlist.
     */
    public final SmartRule[] getRules() {
        // The rules are copied into a new array, so changing that array does not change this
        // playlist's rule list.
        SmartRule[] result = new SmartRule[rules.size()];
        rules.toArray(result);
        return result;
    }
    
    /**
     * @return The ID of this playlist.
     */
    public final int getPlaylistId() {
        return playlistId;
    }
    
    @Override
    public final int hashCode() {
        // Matches equals, which also uses only the title.
        return title.hashCode();
    }
    
    /**
     * @return Serialized version of this playlist, readable by fromString()
     */
    public final String serialize() {
        // Writes the layout fromString reads: id, title, match type, primary sort, secondary sort
        // and limit, each followed by ^, then rules separated by |, all inside SPL{...}. Enum
        // values are written with toString and read back with valueOf, so they must print as their
        // constant names.
        StringBuilder result = new StringBuilder();
        result.append("SPL{")
              .append(playlistId)
              .append("^")
              .append(title)
              .append("^")
              .append(matchType)
              .append("^")
              .append(primarySort)
              .append("^")
              .append(secondarySort)
              .append("^")
              .append(limit)
              .append("^");
        
        SmartRule cRule;
        for (int x = 0; x < rules.size(); x++) {
            cRule = (SmartRule)rules.get(x);
            // Each rule becomes Rule{field^<type digit><operator>^value}; the digit tells
            // SmartRule.parse which operator enum to look up.
            result.append("Rule{")
                  .append(cRule.field.toString())
                  .append("^");
            String opType;
            // 0, 1 and 2 are the digits SmartRule.parse tests; an operator of any other type
            // throws IllegalStateException.
            if (cRule.operator instanceof TextRuleOperator) {
                opType = "0";
            } else if (cRule.operator instanceof ComparisonOperator) {
                opType = "1";
            } else if (cRule.operator instanceof RelativeOperator) {
                opType = "2";
            } else {
                throw new IllegalStateException("Unknown operator");
            }
            result.append(opType)
                  .append(cRule.operator.toString())
                  .append("^")
                  .append(cRule.value)
                  .append("}");
            result.append("|");   
        }
        // With no rules the removed character is the ^ after the limit, giving e.g.
        // "SPL{3^Mix^and^random^random^25}", the rule-free form fromString expects.
        result.deleteCharAt(result.length()-1); // Remove extra separator at end
        result.append("}");
        return result.toString();
    }
}
