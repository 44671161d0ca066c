/*
 * Lists what a host must supply to the style panels: its activity and fragment manager, the
 * favourite-styles and all-styles panel views, a readable and writable list state, the favourite
 * item count and a Picasso instance.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

import com.squareup.picasso.Picasso;

/**
 * Panel view interface.
 */
public interface PanelViewHost {

    public Activity getActivity();

    public FragmentManager getFragmentManager();

    public View getFavStylesPanelView();

    public View getAllStylesPanelView();

    public StyleListFragment.STAT getStat();

    public void setStat(StyleListFragment.STAT style);

    public int getFavItemCount();

    public Picasso getPicasso();
}
