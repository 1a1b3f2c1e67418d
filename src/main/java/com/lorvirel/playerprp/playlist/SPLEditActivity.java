/*
 * Edits a smart playlist as a form of name, match type, sort, limit and rule rows, and saves it to
 * PlaylistStore under its name. Each row's views sit in a SplEditorViews at the same index in
 * rules as the row's view in rulesView, and every add, remove and renumber keeps the two aligned.
 * Any input change calls validate, which posts refresh 300 ms later. refreshCount turns each row
 * into a SmartRule through buildRule, enables save only when all rows are complete, and counts the
 * matching songs. Saving checks the name against existing playlists before doSave stores the
 * playlist and finishes with RESULT_OK.
 */
package com.lorvirel.playerprp.playlist;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.utils.LocaleHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The smart playlist editor: a name, whether all or any rules must match, the rules (a field, an
 * operator and a value each), the order and the most songs. Extra "playlistname" edits that
 * PlaylistStore playlist; without it a new one is made, with the user's id (-20). The number of
 * songs that match is shown as the rules change. Result OK once saved.
 */
public class SPLEditActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        TextWatcher, RatingBar.OnRatingBarChangeListener {
    /**
     * The field spinner's rows (array spleditor_fieldsarray) in order; OperatorSelectedListener
     * knows them by position: 0-3 and 12 text, 4 rating, 5 year, 6, 7 and 11 dates, 8 duration,
     * 13 yes/no.
     */
    static final SongField[] FIELDS = {SongField.title, SongField.album, SongField.artist, SongField.genre,
            SongField.rating, SongField.year, SongField.dateadded, SongField.datemodified, SongField.duration,
            SongField.playcount, SongField.skipcount, SongField.lastplayed, SongField.data_store,
            SongField.ispodcast};
    /** The date operators' rows (spleditor_dateoperatorsarray). */
    private static final RuleOperator[] DATE_OPERATORS = {ComparisonOperator.isgreater,
            ComparisonOperator.isless, RelativeOperator.isinthelast};
    /** Seconds in a day, a week and a month (spleditor_unitsarray). */
    private static final long[] UNITS = {86400, 604800, 2592000};
    /** A rating star is worth 51 of the 255 a rating holds. */
    private static final int STAR = 51;

    /**
     * One entry per visible rule row, in the same order as the children of rulesView, so an index
     * means the same row in both.
     */
    private final List<SplEditorViews> rules = new ArrayList<SplEditorViews>();
    private final Handler handler = new Handler();
    /**
     * The one runnable validate posts and cancels, so pending refreshes never pile up.
     */
    private final Runnable refresh = new RefreshRunnable(this);
    private PlaylistStore store;
    /**
     * The name the editor opened with, or null for a new playlist; save uses it to allow keeping
     * the same name and to drop the old entry after a rename.
     */
    private String originalName;
    /**
     * Kept for a new playlist and replaced by the loaded playlist's id when editing, so a built-in
     * playlist keeps its id.
     */
    private int playlistId = PlaylistFragment.USER_SMART_PLAYLIST;
    private EditText nameEdit;
    private Spinner matchSpinner;
    private Spinner sortSpinner;
    private EditText limitEdit;
    private TextView countView;
    private ViewGroup rulesView;
    private Button saveButton;
    /** The rule whose date the picker sets, and that date (month from 0). */
    int currentRule;
    int year;
    int month;
    int day;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language the app is set to.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.spl_editor);
        store = PlaylistStore.getInstance(this);
        nameEdit = (EditText) findViewById(R.id.spl_name);
        matchSpinner = (Spinner) findViewById(R.id.spl_match);
        sortSpinner = (Spinner) findViewById(R.id.spl_sort);
        limitEdit = (EditText) findViewById(R.id.spl_limit);
        countView = (TextView) findViewById(R.id.spl_count);
        rulesView = (ViewGroup) findViewById(R.id.spl_rules);
        saveButton = (Button) findViewById(R.id.spl_save);
        // saveButton must be found before any addRule call, because every row copies it into its
        // SplEditorViews.
        saveButton.setOnClickListener(new SaveClickListener(this));
        findViewById(R.id.spl_cancel).setOnClickListener(new CancelClickListener(this));

        originalName = getIntent().getStringExtra("playlistname");
        // An unknown name falls through to the new-playlist branch.
        SmartPlaylist playlist = originalName != null ? store.getPlaylist(originalName) : null;
        if (playlist != null) {
            setTitle(R.string.edit_smart_playlist);
            playlistId = playlist.getPlaylistId();
            nameEdit.setText(playlist.getTitle());
            // Spinner positions equal enum ordinals here, and buildPlaylist reads them back with
            // values()[position].
            matchSpinner.setSelection(playlist.getMatchType().ordinal());
            sortSpinner.setSelection(playlist.getPrimarySort().ordinal());
            limitEdit.setText(String.valueOf(playlist.getLimit()));
            for (SmartRule rule : playlist.getRules()) {
                // Appending at rules.size() keeps the saved rule order.
                addRule(rules.size(), rule);
            }
        } else {
            setTitle(R.string.new_smart_playlist);
            // Cleared so a name that was not found is saved as a new playlist and nothing is
            // removed on save.
            originalName = null;
            limitEdit.setText("100");
            // A new playlist starts with one empty rule, and the form never has fewer than one
            // row.
            addRule(0, null);
        }
        // Listeners are attached only after the form is filled, so loading does not trigger a
        // validate per field; the explicit validate below covers it.
        nameEdit.addTextChangedListener(this);
        limitEdit.addTextChangedListener(this);
        matchSpinner.setOnItemSelectedListener(this);
        sortSpinner.setOnItemSelectedListener(this);
        // Stays off until the first refresh finds a complete form.
        saveButton.setEnabled(false);
        validate();
    }

    /** A rule row at index, showing the rule when there is one. */
    private void addRule(int index, SmartRule rule) {
        // Not attached here; addView below inserts the row at the wanted index.
        View row = getLayoutInflater().inflate(R.layout.spl_editor_rule, rulesView, false);
        SplEditorViews views = new SplEditorViews();
        views.rule = new RuleItem();
        views.saveButton = saveButton;
        views.typeSpinner = (Spinner) row.findViewById(R.id.rule_field);
        views.operatorSpinner = (Spinner) row.findViewById(R.id.rule_operator);
        views.valueEdit = (EditText) row.findViewById(R.id.rule_value);
        // For text fields the value row is just the edit box itself.
        views.valueRow = views.valueEdit;
        views.dateRow = row.findViewById(R.id.rule_date_row);
        views.dateButton = (Button) row.findViewById(R.id.rule_date);
        views.value2Edit = (EditText) row.findViewById(R.id.rule_value2);
        views.value3Edit = (EditText) row.findViewById(R.id.rule_value3);
        views.unitSpinner = (Spinner) row.findViewById(R.id.rule_unit);
        views.ratingBar = (RatingBar) row.findViewById(R.id.rule_rating);
        Calendar now = Calendar.getInstance();
        // A new row's date defaults to today.
        setDate(views, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (rule != null) {
            // Filled before the row's listeners are set, so restoring values does not fire
            // validate.
            showRule(views, rule);
        }
        // The field spinner gets a listener bound to this row's RuleItem and operator spinner;
        // every other input shares the activity's listeners, which only call validate.
        views.typeSpinner.setOnItemSelectedListener(
                new OperatorSelectedListener(this, views.rule, views.valueEdit, views.operatorSpinner));
        views.operatorSpinner.setOnItemSelectedListener(this);
        views.unitSpinner.setOnItemSelectedListener(this);
        views.valueEdit.addTextChangedListener(this);
        views.value2Edit.addTextChangedListener(this);
        views.value3Edit.addTextChangedListener(this);
        views.ratingBar.setOnRatingBarChangeListener(this);
        views.dateButton.setOnClickListener(new DatePickerClickListener(this, views.rule));
        // A fresh RuleItem has all kind flags false, so at this point only the text value is
        // shown; refreshCount redraws once the kind is known.
        showInputs(views);
        rules.add(index, views);
        rulesView.addView(row, index);
        // Inserting shifts the rows after index, so all listeners need their new positions.
        renumber();
    }

    /** Puts a saved rule into its row: the field, the operator to restore, and the value. */
    private void showRule(SplEditorViews views, SmartRule rule) {
        int field = 0;
        // Linear search; a field not in FIELDS would run past the array and throw
        // ArrayIndexOutOfBoundsException.
        while (FIELDS[field] != rule.field) {
            field++;
        }
        views.typeSpinner.setSelection(field);
        RuleOperator op = rule.operator;
        String value = rule.value;
        if (rule.field.dataType == ConditionMode.DATE) {
            int pos = 0;
            // The date operator spinner's position is the operator's index in DATE_OPERATORS.
            while (DATE_OPERATORS[pos] != op) {
                pos++;
            }
            views.rule.operatorPosition = pos;
            long seconds = Long.parseLong(value);
            if (op instanceof RelativeOperator) {
                // Picks the largest unit that divides the span evenly, falling back to days:
                // 1209600 is not a multiple of 2592000 but is 2 × 604800, so it shows as 2 weeks;
                // 90000 shows as 1 day, truncated.
                int unit = UNITS.length - 1;
                while (unit > 0 && seconds % UNITS[unit] != 0) {
                    unit--;
                }
                views.value2Edit.setText(String.valueOf(seconds / UNITS[unit]));
                views.unitSpinner.setSelection(unit);
            } else {
                Calendar date = Calendar.getInstance();
                // Statistics dates are stored in milliseconds and media store dates in seconds,
                // matching buildRule.
                date.setTimeInMillis(rule.field.fieldType == ColumnGroup.STATS ? seconds : seconds * 1000);
                setDate(views, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            // For non-date fields the spinner rows follow the enum order, so the ordinal is the
            // position.
            views.rule.operatorPosition = op.ordinal();
            if (rule.field == SongField.rating) {
                // Ratings are stored as multiples of 51: 153 / 51 gives 3 stars.
                views.ratingBar.setRating(Integer.parseInt(value) / STAR);
            } else if (rule.field == SongField.duration) {
                // Durations are milliseconds: 215000 gives 215 s, shown as 3 min 35 s.
                long seconds = Long.parseLong(value) / 1000;
                views.value2Edit.setText(String.valueOf(seconds / 60));
                views.value3Edit.setText(String.valueOf(seconds % 60));
            } else if (rule.field != SongField.ispodcast) {
                views.valueEdit.setText(value);
            }
        }
    }

    /** The listeners of each row learn its index anew after a row came or went. */
    private void renumber() {
        for (int i = 0; i < rules.size(); i++) {
            SplEditorViews views = rules.get(i);
            views.rule.index = i;
            View row = rulesView.getChildAt(i);
            // Listeners capture the index when they are made, so they are replaced after every
            // change in the row list.
            row.findViewById(R.id.rule_add).setOnClickListener(new ConditionalClickListener(this, views, i));
            row.findViewById(R.id.rule_remove).setOnClickListener(new IndexClickListener(this, i));
        }
    }

    private void setDate(SplEditorViews views, int y, int m, int d) {
        views.rule.year = y;
        views.rule.month = m;
        views.rule.day = d;
        Calendar date = Calendar.getInstance();
        // clear() drops the current time fields, so the date is midnight of that day and not the
        // moment of the call.
        date.clear();
        date.set(y, m, d);
        // The label uses the default locale's date format.
        views.dateButton.setText(DateFormat.getDateInstance().format(date.getTime()));
    }

    /** Shows the inputs that the row's field and operator take. */
    private void showInputs(SplEditorViews views) {
        RuleItem rule = views.rule;
        // Position 2 of the date operators is the relative "in the last" rule, which takes an
        // amount and unit instead of a calendar date.
        boolean relative = rule.isDate && views.operatorSpinner.getSelectedItemPosition() >= 2;
        // A row shows the free text value only when none of the kind flags is set.
        boolean text = !rule.isDate && !rule.isBoolean && !rule.isRating && !rule.isDuration;
        views.valueRow.setVisibility(text ? View.VISIBLE : View.GONE);
        views.dateRow.setVisibility(rule.isDate && !relative ? View.VISIBLE : View.GONE);
        views.value2Edit.setVisibility(relative || rule.isDuration ? View.VISIBLE : View.GONE);
        views.value3Edit.setVisibility(rule.isDuration ? View.VISIBLE : View.GONE);
        views.unitSpinner.setVisibility(relative ? View.VISIBLE : View.GONE);
        views.ratingBar.setVisibility(rule.isRating ? View.VISIBLE : View.GONE);
    }

    /**
     * The rule a row stands for, or null while its value is missing. Dates are in seconds in the
     * media store and in milliseconds in the statistics; durations in milliseconds.
     */
    private SmartRule buildRule(SplEditorViews views) {
        SongField field = FIELDS[views.typeSpinner.getSelectedItemPosition()];
        int op = views.operatorSpinner.getSelectedItemPosition();
        // A spinner with nothing selected reports -1, so the row counts as incomplete.
        if (op < 0) {
            return null;
        }
        RuleItem rule = views.rule;
        if (rule.isBoolean) {
            // Yes/no rules always compare with "1"; only the operator varies.
            return new SmartRule(field, ComparisonOperator.values()[op], "1");
        }
        if (rule.isDate) {
            if (op >= 2) {
                String amount = views.value2Edit.getText().toString().trim();
                if (amount.length() == 0) {
                    return null;
                }
                // The amount times the unit's seconds: 2 with unit week gives 2 × 604800 =
                // 1209600.
                long seconds = Long.parseLong(amount) * UNITS[views.unitSpinner.getSelectedItemPosition()];
                return new SmartRule(field, DATE_OPERATORS[op], String.valueOf(seconds));
            }
            Calendar date = Calendar.getInstance();
            date.clear();
            // The picked day at local midnight.
            date.set(rule.year, rule.month, rule.day);
            long millis = date.getTimeInMillis();
            return new SmartRule(field, DATE_OPERATORS[op],
                    String.valueOf(field.fieldType == ColumnGroup.STATS ? millis : millis / 1000));
        }
        if (rule.isRating) {
            return new SmartRule(field, ComparisonOperator.values()[op],
                    String.valueOf((int) views.ratingBar.getRating() * STAR));
        }
        if (rule.isDuration) {
            String minutes = views.value2Edit.getText().toString().trim();
            String seconds = views.value3Edit.getText().toString().trim();
            // Either part alone is enough; only both empty leaves the row incomplete.
            if (minutes.length() == 0 && seconds.length() == 0) {
                return null;
            }
            // A missing part counts as 0: minutes "3" with seconds empty gives 180 s, stored as
            // 180000.
            long total = (minutes.length() > 0 ? Long.parseLong(minutes) * 60 : 0)
                    + (seconds.length() > 0 ? Long.parseLong(seconds) : 0);
            return new SmartRule(field, ComparisonOperator.values()[op], String.valueOf(total * 1000));
        }
        String value = views.valueEdit.getText().toString().trim();
        if (value.length() == 0) {
            return null;
        }
        // Text fields take their operator from TextRuleOperator; every other field takes it from
        // ComparisonOperator at the same position.
        if (field.dataType == ConditionMode.TEXT) {
            return new SmartRule(field, TextRuleOperator.values()[op], value);
        }
        return new SmartRule(field, ComparisonOperator.values()[op], value);
    }

    /** The limit typed, or 0 when it is not a number that fits an int. */
    private static int parseLimit(String limit) {
        try {
            // Text such as "abc", or a number past the int range such as "3000000000", yields 0,
            // which buildPlaylist treats as missing.
            return Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The playlist the form describes, or null while a field is missing. */
    private SmartPlaylist buildPlaylist() {
        String name = nameEdit.getText().toString().trim();
        String limit = limitEdit.getText().toString().trim();
        // A limit of 0 counts as missing, but a negative one passes.
        if (name.length() == 0 || limit.length() == 0 || parseLimit(limit) == 0) {
            return null;
        }
        SortOrder sort = SortOrder.values()[sortSpinner.getSelectedItemPosition()];
        SmartPlaylist playlist = new SmartPlaylist(name, playlistId,
                MatchType.values()[matchSpinner.getSelectedItemPosition()], sort, sort, Integer.parseInt(limit));
        for (SplEditorViews views : rules) {
            SmartRule rule = buildRule(views);
            // A single incomplete row makes the whole form incomplete.
            if (rule == null) {
                return null;
            }
            playlist.addRule(rule);
        }
        return playlist;
    }

    /**
     * The form is looked at again shortly after each change, once the field listener has set the
     * row's kind.
     */
    private void validate() {
        // Removing before posting means a burst of changes leads to one refresh, 300 ms after the
        // last one.
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, 300);
    }

    /**
     * Each row shows the inputs its field and operator take; save is offered only for a complete
     * form, which shows how many songs the playlist would hold now.
     */
    void refreshCount() {
        for (SplEditorViews views : rules) {
            // Visibility is redrawn here, after the row's kind flags are known, rather than when
            // the row is made.
            showInputs(views);
        }
        SmartPlaylist playlist = buildPlaylist();
        saveButton.setEnabled(playlist != null);
        if (playlist == null) {
            countView.setText(null);
            return;
        }
        PlayerProSettings settings = PlayerProSettings.forContext(this);
        Cursor cursor = playlist.query(this, settings,
                settings.isMusicFolderActivation() ? settings.getMusicFolder() : null, null);
        // A null cursor counts as no songs, and any cursor is closed once counted.
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        countView.setText(getResources().getQuantityString(R.plurals.Nsongs, count, count));
    }

    void setUpDate(int y, int m, int d) {
        // currentRule must already name the row whose date button opened the picker.
        setDate(rules.get(currentRule), y, m, d);
        validate();
    }

    void showErrorDialog() {
        ErrorDialogFragment.newInstance().show(getSupportFragmentManager(), "ErrorDialogFragment");
    }

    public void splEditorCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A new name that another playlist has: the user's smart playlists may be overwritten once
     * confirmed, the built-in ones not.
     */
    public void splEditorSave(View view) {
        SmartPlaylist playlist = buildPlaylist();
        if (playlist == null) {
            showErrorDialog();
            return;
        }
        String name = playlist.getTitle();
        SmartPlaylist existing = store.getPlaylist(name);
        // Keeping the playlist's own name is a plain save, not an overwrite.
        if (existing != null && !name.equals(originalName)) {
            // Any id other than the user's smart playlist id marks a built-in playlist, which
            // cannot be replaced.
            if (existing.getPlaylistId() != PlaylistFragment.USER_SMART_PLAYLIST) {
                CannotOverwriteDialogFragment.newInstance(name).show(getSupportFragmentManager(),
                        "CannotOverwriteDialogFragment");
            } else {
                OverwriteConfirmDialogFragment.newInstance(name).show(getSupportFragmentManager(),
                        "OverwriteConfirmDialogFragment");
            }
            return;
        }
        doSave();
    }

    void doSave() {
        // The playlist is built again from the form as it is when saving.
        SmartPlaylist playlist = buildPlaylist();
        // After a rename, the entry under the old name is removed so the playlist is not kept
        // twice.
        if (originalName != null && !originalName.equals(playlist.getTitle())) {
            store.removePlaylist(originalName);
        }
        store.addPlaylist(playlist);
        setResult(RESULT_OK);
        finish();
    }

    void splEditorRemoveRule(int index) {
        // The list entry and the view are removed at the same index to keep them aligned.
        rules.remove(index);
        rulesView.removeViewAt(index);
        if (rules.isEmpty()) {
            // Removing the last row replaces it with an empty one; addRule renumbers it.
            addRule(0, null);
        } else {
            renumber();
        }
        validate();
    }

    /** Adds an empty rule after this one. */
    void splEditorToggleConditional(int index) {
        // The new row goes right after the clicked one, and addRule renumbers the rows behind it.
        addRule(index + 1, null);
        validate();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change, including an operator or unit, may change which inputs show and
        // whether the form is complete.
        validate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validate();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        validate();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending refresh so it cannot run after the activity is gone.
        handler.removeCallbacks(refresh);
        super.onDestroy();
    }
}
