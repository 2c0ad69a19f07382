/*
 * Supplies a list view with the selectable language names, one row per entry in NAMES, reusing a
 * recycled row when one is passed in.
 */
package com.hg.panzerpanic.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hg.panzerpanic.Main;
import com.drateno.panzerpanic.R;

/**
 * The selectable languages, in the order of Main.setLanguage's index.
 */
public class LanguageListAdapter extends BaseAdapter {
    /**
     * A row's position is its language index, so new languages belong at the end to keep existing
     * positions meaning the same language.
     */
    private static final int[] NAMES = {
        R.string.T_LANGUAGE_EN, R.string.T_LANGUAGE_RU, R.string.T_LANGUAGE_DE, R.string.T_LANGUAGE_FR,
        R.string.T_LANGUAGE_ES, R.string.T_LANGUAGE_ZH, R.string.T_LANGUAGE_ZH_TW, R.string.T_LANGUAGE_IT
    };

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name as a string in the app's current language.
        return Main.mInstance.getString(NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the row layout parameters without
        // adding it to the list twice.
        View row = convertView != null ? convertView
                : Main.mInstance.getLayoutInflater().inflate(R.layout.language_list_item, parent, false);
        ((TextView) row.findViewById(R.id.lng_list_txt)).setText(NAMES[position]);
        return row;
    }
}
