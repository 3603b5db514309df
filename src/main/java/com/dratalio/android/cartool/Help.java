/*
 * Runs the help screen. It sets the shared header icon and title, then wires three image buttons
 * to open the vehicle list, show the app menu, or confirm creating example data. The preferences
 * read in onCreate are kept in a field and handed back to Common.refreshPreferences in onResume.
 */
package com.dratalio.android.cartool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Help extends AppCompatActivity {

    /**
     * Set by Common.refreshPreferences in onCreate and passed back to its three-argument form in
     * onResume.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // apply theme if necessary
        sharedPreferences=Common.refreshPreferences(this);

        // set top icon and title
        ImageView icon = findViewById(R.id.top_activity_icon_iv);
        icon.setImageResource(R.drawable.ic_help);
        TextView title = findViewById(R.id.top_activity_title_tv);
        title.setText(R.string.title_help);

        // set onclick listeners
        ImageButton abt_vehicle = findViewById(R.id.abt_vehicle_ib);
        // The listeners are instance fields, so their initializers run during construction, before
        // onCreate, and are already non-null when assigned here.
        abt_vehicle.setOnClickListener(onVehicleClicked);
        ImageButton abt_navigation = findViewById(R.id.abt_navigation_ib);
        abt_navigation.setOnClickListener(onNavigationClicked);
        ImageButton example_data = findViewById(R.id.example_data_ib);
        example_data.setOnClickListener(onExampleDataClicked);

    }

    // About Vehicle click
    private View.OnClickListener onVehicleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Help is not finished, so Back from the vehicle list returns here.
            Intent intent = new Intent(Help.this, ListVehicle.class);
            startActivity(intent);
        }
    };

    // About Unit Converter click
    private View.OnClickListener onCalculatorClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Help.this, UConverter.class);
            startActivity(intent);

        }
    };

    private View.OnClickListener onNavigationClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the app menu at the top right; the options-menu path below shows it at the
            // bottom centre.
            Common.applicationMenuShow(Help.this, Common.APPMENU_TOPRIGHT);
        }
    };

    // Create Example Data click
    private View.OnClickListener onExampleDataClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog message is the explanation text and the creation question joined by a
            // newline. Only "yes" creates the data; "no" has a null listener and only closes the
            // dialog.
            new AlertDialog.Builder(Help.this)
                    .setTitle(getString(R.string.hlp_example_data))
                    .setMessage(getString(R.string.hlp_example_data_txt)+"\n"
                                    +getString(R.string.hlp_example_data_dlg_create))
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // ExampleData gets this activity as its context and fills the database
                            // with sample records.
                            new ExampleData(Help.this).createExampleDB();
                        }})
                    .setNegativeButton(R.string.txt_no, null).show();
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // show menu with NAV=>HELP selected
        Common.applicationMenuShow(Help.this, Common.APPMENU_BOTTOMCENTER);
        // Returning false stops the system options menu from showing, so the menu key shows only
        // the Common app menu opened on the line above.
        return false;
    }

    @Override
    public void onResume() {
        // The preferences saved in onCreate are passed back so Common can compare them and reapply
        // the theme when needed.
        super.onResume();

        // apply theme if need
        Common.refreshPreferences(this,sharedPreferences,true);
    }

}
