package com.evbelix.trafficlightlasermeter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;

/**
 * Main screen, opened by Framework's start button: a spinner of the traffic-light colours.
 */
public class MainActivity extends AppCompatActivity {

    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Valid only after setContentView; before the layout is inflated, findViewById finds
        // nothing and the next line throws.
        spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
    }
}
