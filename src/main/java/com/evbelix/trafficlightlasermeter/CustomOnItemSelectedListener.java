/*
 * Supplies an AdapterView listener whose two callbacks are empty, so attaching it changes nothing
 * when items are selected or the selection clears.
 */
package com.evbelix.trafficlightlasermeter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item selection listener that ignores all selection events.
 */
public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
