/*
 * Lets the user edit a pair of tires, standard and current, that the caller passes as Parcelable
 * extras along with a title. onCreate reads the extras, replaces any missing tire with a new Tire,
 * and hands both to the TireFragment declared in the layout. The OK button reads the possibly
 * edited tires back from the fragment and returns them with RESULT_OK. Cancel finishes without
 * setting a result.
 */
package com.dratalio.android.cartool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class EditTire extends AppCompatActivity {
    private static final String TAG = "EditTire___";

    /**
     * Callers pass this code to startActivityForResult, and EditVehicle matches it in
     * onActivityResult to recognise the tire result.
     */
    public static final int REQUEST_EDIT_TIRE = 200;  // The request code
    /**
     * These keys are used both for the incoming intent and for the result intent, so the caller
     * reads the tires back under the same names.
     */
    public static final String EXTRA_TIRE_STANDARD = "tirestandard";
    public static final String EXTRA_TIRE_CURRENT = "tirecurrent";
    public static final String EXTRA_TIRE_TITLE = "tiretitle";

    private TireFragment tireFragment;
    private Tire standardTire = null;
    private Tire currentTire = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_tire);
        Common.refreshPreferences(EditTire.this);

        // The soft input window should be hidden or closed
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The fragment comes from the layout, so it exists only after setContentView has run.
        tireFragment = (TireFragment) getSupportFragmentManager().findFragmentById(R.id.tire_fragment);

        Intent intent = getIntent();
        standardTire = intent.getParcelableExtra(EXTRA_TIRE_STANDARD);
        currentTire = intent.getParcelableExtra(EXTRA_TIRE_CURRENT);
        String title = intent.getStringExtra(EXTRA_TIRE_TITLE);


        // EditVehicle passes a null CurrentTire whenever standard tires are in use, so these
        // defaults guarantee the fragment always receives two non-null tires.
        if (standardTire == null) { standardTire = new Tire(); }
        if (currentTire == null) { currentTire = new Tire(); }

        tireFragment.setTires(standardTire, currentTire);


        ImageView icon = findViewById(R.id.ebt_icon_iv);
        icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_tire));
        TextView titleTV = findViewById(R.id.ebt_title_tv);
        titleTV.setText(title);


        LinearLayout okBut = findViewById(R.id.ebb_ok_button);
        okBut.setOnClickListener(onOkClicked);
        LinearLayout cancelBut = findViewById(R.id.ebb_cancel_button);
        cancelBut.setOnClickListener(onCancelClicked);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private View.OnClickListener onOkClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment's values replace the objects received in the intent, so any edits made
            // in the fragment are what gets returned.
            standardTire = tireFragment.getStandardTire();
            currentTire = tireFragment.getCurrentTire();

            Intent returnIntent = new Intent();
            returnIntent.putExtra(EXTRA_TIRE_STANDARD, standardTire);
            returnIntent.putExtra(EXTRA_TIRE_CURRENT, currentTire);
            setResult(RESULT_OK, returnIntent);

            finish();
        }
    };

    private View.OnClickListener onCancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No result is set here, so the caller gets RESULT_CANCELED and ignores the returned
            // data.
            finish();
        }
    };

}
