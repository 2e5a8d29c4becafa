/*
 * Fills a list with the country_list string array and, on a tap, splits the chosen entry into name
 * and calling code, hands both back to the caller as the activity result and closes.
 */
package com.braralor.smartmesh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braralor.smartmesh.R;

/**
 * The country or area list of the login and register pages: a tap returns its name and calling
 * code (extras countryName and countryNumber) with result code 10.
 */
public class CountryActivity extends BaseActivity {

    public static final int RESULT_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        // Final so the click listener can index the same array the adapter shows.
        final String[] countries = getResources().getStringArray(R.array.country_list);
        ListView list = (ListView) findViewById(R.id.country_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each entry must hold " +" between name and code, else country[1] is out of
                // range; for example "Canada +1" gives "Canada" and "1", with the plus sign
                // dropped.
                String[] country = countries[position].split(" \\+");
                Intent data = new Intent();
                data.putExtra("countryName", country[0]);
                data.putExtra("countryNumber", country[1]);
                setResult(RESULT_CODE, data);
                finish();
            }
        });
    }
}
