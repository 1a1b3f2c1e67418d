/*
 * Declares two view-returning methods taking a position, one with a convert view and parent.
 */
package com.nhaarman.listviewanimations.itemmanipulation.c.a;

import android.view.View;
import android.view.ViewGroup;

public interface i {

    View a(int position, View convertView, ViewGroup parent);

    View a(int position, View view);
}
