/*
 * Start screen whose buttons open the app's editors and lists, mostly with sample or first-found
 * data. Each handler gets the database singleton when it needs data, builds an intent with the
 * extras the target activity reads, and starts it. Returned results are only logged. Screens that
 * take a vehicle are given the first stored vehicle.
 */
package com.dratalio.android.cartool;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        // The floating button only shows a placeholder snackbar.
        FloatingActionButton fab = findViewById( R.id.fab );
        fab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Snackbar.make( view, "Replace with your own action", Snackbar.LENGTH_LONG )
                        .setAction( "Action", null ).show();
            }
        } );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_main, menu );
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        // The settings item is consumed without any action; every other item goes to the default
        // handling.
        if ( id == R.id.action_settings ) {
            return true;
        }

        return super.onOptionsItemSelected( item );
    }
    
    /**
     * Public, void and taking one View, the form Android requires for a handler named in a
     * layout's onClick attribute; the handlers below share this form.
     */
    public void onButtonClick( View view ) {

        CtDatabase ctdb = CtDatabase.getInstance( this );
        ctdb.listVehicle();
        Intent i = new Intent( MainActivity.this, EditFuelLoad.class );
        startActivityForResult( i, EditFuelLoad.REQUEST_EDIT_FUELLOAD );
    }


    public void onButton2Click( View view ) {
        CtDatabase ctdb = CtDatabase.getInstance( this );
        ctdb.listVehicle();

        Intent i = new Intent( MainActivity.this, EditVehicle.class );
        
        startActivityForResult( i, EditVehicle.REQUEST_EDIT_VEHICLE );
    }

    /**
     * Passes two fixed Tire values as the standard and current tire, along with a title; the
     * editor's result only reaches the log in onActivityResult.
     */
    public void onTireClick( View view ) {
        Tire reference = new Tire( 215, 70, 16 );
        Tire current = new Tire( 235, 75, 17 );
        
        Intent i = new Intent( MainActivity.this, EditTire.class );
        i.putExtra( EditTire.EXTRA_TIRE_TITLE, "Enter tire parameters" );
        i.putExtra( EditTire.EXTRA_TIRE_STANDARD, reference );
        i.putExtra( EditTire.EXTRA_TIRE_CURRENT, current );
        startActivityForResult( i, EditTire.REQUEST_EDIT_TIRE );
        
    }
    
    public void onCarServiceClick( View view ) {
        
        CtDatabase ctdb = CtDatabase.getInstance( this );
        List<CarService> services = ctdb.listCarService();
        // With no stored service record the editor opens a new one.
        CarService firstService =  services.isEmpty() ? null : services.get( 0 );        
        // Logs the chosen record, or null when there is none.
        Common.LogD( "CarService__", "" + firstService );

        Intent i = new Intent( MainActivity.this, EditCarService.class );
        i.putExtra( EditCarService.EXTRA_SERVICE, firstService );
        startActivityForResult( i, EditCarService.REQUEST_EDIT_SERVICE );
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        Common.LogD( "___", "onActivityResult: " + requestCode + "  " + resultCode );
        // Only the tire request code is recognised, and it is only logged.
        if ( requestCode == EditTire.REQUEST_EDIT_TIRE ) {
            Common.LogD( "___", "EditTire.REQUEST_EDIT_TIRE" );
        }

    }


    public void onListVehicleClick( View view ) {
        Intent i = new Intent(MainActivity.this, ListVehicle.class);
        startActivity(i);
    }

    public void onListFillUpClicked( View view ) {
        CtDatabase ctdb = CtDatabase.getInstance( this );
        List<Vehicle> vehicles = ctdb.listVehicle();

        Intent i = new Intent(MainActivity.this, ListFuelLoad.class);
        // Needs at least one stored vehicle, because get(0) on an empty list throws before the
        // screen starts.
        i.putExtra( EditVehicle.EXTRA_VEHICLE, vehicles.get( 0 ) );
        startActivity(i);
    }

    public void onPreferenceClicked( View view ) {
        Intent i = new Intent(MainActivity.this, Preferences.class);
        startActivity(i);
    }

    public void onServiceClicked( View view ) {
        CtDatabase ctdb = CtDatabase.getInstance( this );
        List<Vehicle> vehicles = ctdb.listVehicle();

        Intent i = new Intent(MainActivity.this, ListCarService.class);
        // Same first-vehicle rule as the fuel list; ListCarService reads this extra as the vehicle
        // it shows.
        i.putExtra( EditVehicle.EXTRA_VEHICLE, vehicles.get( 0 ) );
        startActivity(i);
    }

    public void onRecreateDbClicked( View view ) {
        ExampleData exampleData = new ExampleData( this );
        exampleData.createExampleDB();
    }

    public void onUConverterClicked( View view ) {
        Intent i = new Intent( MainActivity.this, UConverter.class );
        startActivity( i );
    }
}
