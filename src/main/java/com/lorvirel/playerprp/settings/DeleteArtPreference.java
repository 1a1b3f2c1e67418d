/*
 * Reads one integer option from the DeleteArtPreference styleable once, at construction, and
 * exposes it through getDeleteMode. Every constructor calls readAttributes, so the field is set
 * whichever constructor is used. Nothing is persisted or changed afterwards.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.lorvirel.playerprp.AttrStyleables;

public class DeleteArtPreference extends DialogPreference {
    private int deleteMode;

    public DeleteArtPreference(Context context) {
        super(context);
        // A null attribute set with no style leaves only theme values, and otherwise 0.
        readAttributes(context, null, 0, 0);
    }

    public DeleteArtPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public DeleteArtPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public DeleteArtPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                AttrStyleables.DeleteArtPreference, defStyleAttr, defStyleRes);
        // Falls back to 0 when the attribute is unset in XML, the style and the theme.
        deleteMode = array.getInt(0, 0);
        array.recycle();
    }

    public final int getDeleteMode() {
        return deleteMode;
    }
}
