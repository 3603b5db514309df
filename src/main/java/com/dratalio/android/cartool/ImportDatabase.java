/*
 * Takes a database file received through a VIEW or SEND intent and checks it in stages: the name
 * must contain ".ctdb", the URI must not come from this app, the SQLite version must equal
 * CtDatabase.DATABASE_VERSION, and it must hold at least one vehicle. A valid file's vehicles are
 * listed next to the current database's, matched by Uid. The user can then import only the missing
 * vehicles (through ImportDatabaseTask), overwrite the current database file, or cancel. When a
 * SEND comes from this same activity class, the screen instead offers to save the current database
 * through ExportImport. importDatabase fills the fields that the buttons and the list adapter
 * read, so Import and Overwrite stay disabled until it succeeds.
 */
package com.dratalio.android.cartool;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportDatabase extends AppCompatActivity {
	private List<Vehicle> vehicles;						// all vehicle in import DB
	private List<Vehicle> currentVehicles;				// all vehicle in current DB
	/**
	 * Stays -1 until importDatabase reads the imported file's SQLite user version.
	 */
	private int databaseVersion=-1;	 					// database version	
	/**
	 * Compared with vehicles.size() to decide whether Import has anything to add. For example, 5
	 * imported vehicles with 5 matches means nothing is missing.
	 */
	private int vehiclesInMyDb=0;						// amount vehicles in current DB, which are included in the imported database
	private Date importLastEditedDate=null;			// last edited date in imported DB
	private Date currentLastEditedDate=null;			// last edited date in CURRENT DB
	/**
	 * Taken from the intent data for VIEW or from EXTRA_STREAM for SEND. It is assigned in the
	 * same expression that passes it to checkIfCanImport.
	 */
	private Uri importUri = null;
	/**
	 * Local file produced by ExportImport.getImportedFile. It is opened read-only for the version
	 * check, opened as a CtDatabase to list vehicles, used as the source for overwrite, and its
	 * path is given to ImportDatabaseTask.
	 */
	private File importedFile=null;			 			// path to imported DB
	
	private static final String TAG = "ImportDatabase___";
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
	/**
	 * Request code matched in onRequestPermissionsResult, which resumes processing through
	 * actionViewSend.
	 */
	private static final int REQUEST_READ_EXTERNAL_STORAGE = 3;
	private ListView vehicle_lv;
	private TextView last_edited_date_tv;			
	private TextView last_edited_date_current_tv;	
	private TextView vehinmydb_tv;	
	private LinearLayout import_btn_ll;
	private LinearLayout overwrite_btn_ll;
	private LinearLayout cancel_btn_ll;
    SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_database);

		// apply theme if necessary
        sharedPreferences=Common.refreshPreferences(this);

		// ImportDatabaseTask starts this activity with EXIT set and CLEAR_TOP once it has finished
		// importing. The instance created for that intent finishes at once, before any UI setup.
		Intent i=getIntent();
		boolean exit = i.getBooleanExtra("EXIT", false);
		if (exit) { finish(); return; }

		ImageView icon = findViewById(R.id.ebt_icon_iv);
		icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_data_import));
		import_btn_ll = findViewById(R.id.import_btn_ll);
		import_btn_ll.setOnClickListener(onImportClicked);
        // Import and Overwrite stay disabled until importDatabase has accepted the file; only its
        // success branch enables them.
        Common.enableView(import_btn_ll,false);
		overwrite_btn_ll = findViewById(R.id.overwrite_btn_ll);
		overwrite_btn_ll.setOnClickListener(onOverwriteClicked);
        Common.enableView(overwrite_btn_ll,false);
		cancel_btn_ll = findViewById(R.id.cancel_btn_ll);
		cancel_btn_ll.setOnClickListener(onCancelClicked);
		vehicle_lv = findViewById(R.id.vehicle_lv);	

		last_edited_date_tv = findViewById(R.id.last_edited_date_tv);
		// The "?" placeholders remain until importDatabase fills in real dates and counts, so they
		// stay visible if the import is rejected.
		last_edited_date_tv.setText("?");
		last_edited_date_current_tv = findViewById(R.id.last_edited_date_current_tv);
		last_edited_date_current_tv.setText("?");
		vehinmydb_tv = findViewById(R.id.vehinmydb_tv);
		vehinmydb_tv.setText("?");
		TextView tmptv = findViewById(R.id.lastedit_current_txt_tv);
		tmptv.setText(getString(R.string.ei_db_current)+ " - "+getString(R.string.ei_last_edited));
		tmptv = findViewById(R.id.lastedit_import_txt_tv);
		tmptv.setText(getString(R.string.ei_db_import)+ " - "+getString(R.string.ei_last_edited));

		// check for VIEW-intent
		String scheme = getIntent().getScheme();
		// VIEW intents carry the URI as data, so the intent itself has a scheme. SEND intents
		// carry it in EXTRA_STREAM, so its scheme is read from there.
		if(scheme == null && getIntent().getExtras() != null) 
			scheme=((Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM)).getScheme();

		// A content URI goes straight to processing without the storage permission request. Other
		// schemes, such as file paths, need READ_EXTERNAL_STORAGE first.
		if(scheme.equals("content")) {
			// intent VIEW processing
			actionViewSend();
			return;
		}


		// check permission
		if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			// Processing stops here and resumes in onRequestPermissionsResult only if the user
			// grants the permission.
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_READ_EXTERNAL_STORAGE);
			return;
		}

		actionViewSend();
	}

	/*
	 * VIEW/SEND intent processing if file over app started
	 */
	private void actionViewSend(){
		TextView title_tv = findViewById(R.id.ebt_title_tv);
		title_tv.setText(R.string.title_import);

		// check if application started over Intent
		Intent intent = getIntent();
		String action = intent.getAction();

		// For VIEW, the file URI is the intent data, and importing starts only if checkIfCanImport
		// accepts it.
		if (Intent.ACTION_VIEW.equals(action)) {
			// check imported file type
			if (checkIfCanImport(importUri = intent.getData()))
				importDatabase(importUri);
		}

		else if (Intent.ACTION_SEND.equals(action)) {
			// list all vehicles and save as new db with file dialog but check if not sending from itself
			title_tv.setText(R.string.ei_db_import);
			// The comparison panel is hidden for SEND, since a SEND may end in saving the current
			// database rather than comparing two.
			LinearLayout tmpll = findViewById(R.id.import_info_ll);
			tmpll.setVisibility(View.GONE);

			// getLocalClassName gives this class name relative to the package. When the sender
			// extra contains it, the share came from this activity itself, so the current database
			// is offered for saving instead of being imported.
			String className = intent.getStringExtra(ExportImportActivity.SENDER_CLASS_NAME_KEY);
			if (className!=null && className.contains(getLocalClassName())) {
				//check if can be DB exported to SD
				saveDBtoSDconfirm();
				return;
			}
			// sending other database to import it
			if (getIntent().getExtras()!= null) {
				// For another app's SEND, the file URI is in EXTRA_STREAM.
				if (checkIfCanImport(importUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM)))
					importDatabase(importUri);
			}
		}

	}

	/**
	 * Returns true only when the file name contains ".ctdb" and the URI does not point back at
	 * this app. Because the test is a substring check, a name like "a.ctdb.bak" also passes. Each
	 * failure shows a dialog whose button finishes the activity.
	 */
	private boolean checkIfCanImport(Uri importUri){
		// check by extension
		String fileName=ExportImport.getFileNameFromURI(importUri, this);
		if (!fileName.contains(".ctdb")) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.ei_import_error))
					.setMessage(getString(R.string.ei_import_nocattooldb))
					.setIcon(R.drawable.ic_warning)
					.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}})
					.show();
			return false;
		}

		// check if DB sent from itself
		String authority = importUri.getAuthority();
		// A scheme other than "file" or "content" leaves dbcame_externally true, so such URIs
		// count as external.
		String scheme = importUri.getScheme();

		// file URI: external unless the path belongs to this app
		boolean dbcame_externally=true;
		if (scheme.equals("file")) dbcame_externally=!importUri.toString().contains("com.dratalio.android.cartool");

		// content URI: external unless it comes from this app's file provider
		if (scheme.equals("content")) dbcame_externally=!authority.contains("com.dratalio.android.cartool.file.provider");

		boolean import_ok=true;

		if(!dbcame_externally){
			// Origin - this APP, DON`T MAKE NO SENSE !!!
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.ei_import_error))
					.setMessage(getString(R.string.ei_import_itself))
					.setIcon(R.drawable.ic_warning)
					.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}})
					.show();
			import_ok=false;
		}
		return import_ok;
	}


	/**
	 * Works in three stages: a read-only version check, listing the vehicles, then either an error
	 * dialog or filling the screen. Each failure puts its reason in front of the generic suffix in
	 * errormsg. For example, a version-5 file with DATABASE_VERSION 6 shows the formatted version
	 * message followed by a newline and the generic text.
	 */
	private void importDatabase(Uri importUri) {		
		Common.LogD(TAG, "importUri: "+importUri+"  scheme: "+importUri.getScheme());
		ExportImport ei=new ExportImport(this);
		// If this returns null, dbok stays false and the dialog shows only the generic message.
		importedFile=ei.getImportedFile(importUri);
		boolean dbok=false;
		CtDatabase nDb = null;
		String errormsg="\n"+getString(R.string.ei_import_error_msg);

		// check imported db version
		if (importedFile!=null)
			try{
				// Opened read-only with a handler whose onCorruption does nothing, instead of the
				// platform default, which deletes a corrupt database file. A corrupt file surfaces
				// as SQLiteDatabaseCorruptException below.
				SQLiteDatabase importDB=SQLiteDatabase.openDatabase(importedFile.toString(), null, SQLiteDatabase.OPEN_READONLY, new MyDbErrorHandler());
				databaseVersion=importDB.getVersion();
				importDB.close();

				// An exact match is required, so older and newer files are both rejected.
				if (databaseVersion!=CtDatabase.DATABASE_VERSION){
					errormsg = String.format(getString(R.string.ei_import_error_version), databaseVersion, CtDatabase.DATABASE_VERSION) + errormsg;					
				} else
					dbok=true;

			} catch (SQLiteDatabaseCorruptException sce) {
				errormsg = getString(R.string.ei_import_error_notdatabase)+  errormsg;
			} catch (Exception e) {
				errormsg = getString(R.string.ei_import_error_file) + errormsg;
				e.printStackTrace();
			}

		// get all vehicles from DB
		if (dbok) try {
			// A file with the right version but no vehicles is rejected as empty.
			nDb=new CtDatabase(this, importedFile.toString());
			vehicles = nDb.listVehicle();			
			if (vehicles.size()>0) {
				dbok=true;
			} else {
				errormsg = getString(R.string.ei_import_error_empty) +  errormsg;
				dbok=false;
			}

		} catch (Exception e) {
			errormsg = getString(R.string.ei_import_error_gen) +  errormsg;
			dbok=false;
			e.printStackTrace();
		}


		// error
		if (!dbok){	
			// nDb is non-null only if the second stage got as far as opening it.
			if (nDb!=null)
				nDb.close();

			new AlertDialog.Builder(ImportDatabase.this)
					.setTitle(getString(R.string.ei_import_error))
					.setMessage(errormsg)
					.setIcon(R.drawable.ic_warning)
					.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}})
					.show();

		} else {
			// Current-database values are collected first so that each imported vehicle can be
			// checked against currentVehicles.
			CtDatabase db=CtDatabase.getInstance(this);

			// load current DB all vehicles
			currentLastEditedDate = db.getLastEditedDateAll();
			last_edited_date_current_tv.setText(Common.toDateString(currentLastEditedDate)+" "+Common.toTimeString(currentLastEditedDate));
			currentVehicles = db.listVehicle();
            db.close();

            // Each current vehicle's fuel statistics come from the application context's database,
            // and its services are read through this activity.
            for (Vehicle vehicle : currentVehicles) {
			    // fuel
			    FuelProcessorParts fuelProcessorParts =new FuelProcessorParts(getApplicationContext(),vehicle.id);
				fuelProcessorParts.calculate();
				vehicle.fuelProcessorParts =fuelProcessorParts;
				// services
				vehicle.carServiceProcessor = new CarServiceProcessor(this,vehicle.id);

				// last edited
                vehicle.LastEditDate = db.getLastEditedDateAllVehicle(vehicle.id);

			}
						
			// load imported DB all vehicles
            importLastEditedDate = nDb.getLastEditedDateAll();
			last_edited_date_tv.setText(Common.toDateString(importLastEditedDate)+" "+Common.toTimeString(importLastEditedDate));
			// Each imported vehicle's processors are bound to nDb, so the list shows statistics
			// from the imported file rather than the current database.
			for (Vehicle vehicle : vehicles) {
			    // fuel
				FuelProcessorParts fuelProcessorParts=new FuelProcessorParts(nDb,vehicle.id);
				fuelProcessorParts.calculate();
				vehicle.fuelProcessorParts =fuelProcessorParts;
				// services
				vehicle.carServiceProcessor = new CarServiceProcessor(this,nDb,vehicle.id);

                // last edited
                vehicle.LastEditDate = nDb.getLastEditedDateAllVehicle(vehicle.id);


                // check if vehicle already in DB
                if (findCurrentVehicle(vehicle)!=null)
				    vehiclesInMyDb+=1;

            }			
			// Closed only after every read from the imported file above.
			nDb.close();	
			// Shows the matched count and the total, for example 2 of 5.
			vehinmydb_tv.setText(String.format(getString(R.string.ei_import_yourvehicles), vehiclesInMyDb ,vehicles.size()));
			
			// enable buttons
            Common.enableView(import_btn_ll,vehiclesInMyDb<vehicles.size());
            Common.enableView(overwrite_btn_ll,true);

			// load vehicles into list
			VehicleListAdapter vehicleListAdapter=new VehicleListAdapter(this, new ArrayList<Vehicle>(vehicles));
		    vehicle_lv.setAdapter(vehicleListAdapter);            

		}
	}

	/**
	 * Linear search comparing Uid with ==. The first match is returned, or null if there is none;
	 * both the counter above and the row dimming depend on it.
	 */
	private Vehicle findCurrentVehicle(Vehicle vhcl){
		for (Vehicle curVhcl : currentVehicles) {
			if (curVhcl.Uid==vhcl.Uid) return curVhcl;			
		}
		return null;

	}
	
	// try to replace current DB with new one
	private void processOverwrite(Uri importUri){

        try {
            Common.progressDialogShow(ImportDatabase.this, getString(R.string.txt_processing));
            ExportImport ei = new ExportImport(ImportDatabase.this);

            // close Database
            CtDatabase.getInstance(this).close();

            File inFile = importedFile;
            File outFile = new File(CtDatabase.DB_PATH);
            ExportImport.copyFile(inFile, outFile);

            Common.progressDialogDismiss();

            Intent intent = new Intent(ImportDatabase.this, ListVehicle.class);
            // The activity finishes before the vehicle list is started. The info message still
            // uses this activity as its context.
            finish();
            startActivity(intent);
            // show message about saving
            Common.showInfo(ImportDatabase.this, getString(R.string.ei_restore_done));

        } catch (IOException e) {
            // On a copy failure the progress dialog is dismissed and the activity stays open, so
            // the user can retry or cancel.
            Common.progressDialogDismiss();
            Common.showInfo(ImportDatabase.this, getString(R.string.ei_save_err));

        }
	}
	
	/*
	 * Dialog to import selected vehicles to current DB
	 */
	private View.OnClickListener onImportClicked = new View.OnClickListener() {
		// The dialog is kept in a field so the positive button's listener can cancel it before the
		// import starts.
		AlertDialog alert;

		public void onClick(View v) {
			alert = new AlertDialog.Builder(ImportDatabase.this)
					.setTitle(getResources().getString(R.string.title_import))
					.setMessage(R.string.ei_import_selected_quest)
					.setIcon(R.drawable.ic_warning)
					.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							alert.cancel();
							processImport(); 
						}})
					.setNegativeButton(R.string.txt_no, null)	
					.create();

			alert.show();

		}
	};

    /*
	 * Import database in background. Import only vehicle which not exist in current DB
	 */
	private void processImport(){
		// The task receives only the imported file's path and runs in the background. When it
		// finishes, it closes this activity through the EXIT intent.
		ImportDatabaseTask idbt = new ImportDatabaseTask(this, importedFile.toString());
		idbt.importDatabase();	
	}
	
	/*
	 * Dialog to overwrite current DB
	 */
	private View.OnClickListener onOverwriteClicked = new View.OnClickListener() {

		public void onClick(View v) {
			// Asks for confirmation before processOverwrite replaces the whole current database.
			new AlertDialog.Builder(ImportDatabase.this)
			.setTitle(getResources().getString(R.string.ei_overwrite))
			.setMessage(R.string.ei_delete_overwrite)
			.setIcon(R.drawable.ic_warning)
			.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					processOverwrite(importUri); 

				}})
			.setNegativeButton(R.string.txt_no, null).show();

		}
	};	


	/*
	 * Cancel
	 */
	private View.OnClickListener onCancelClicked = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

    /**
     * Its empty onCorruption keeps a corrupt imported file from being deleted while it is opened
     * for the version check.
     */
    private class MyDbErrorHandler implements DatabaseErrorHandler{
        @Override
        public void onCorruption(SQLiteDatabase sqLiteDatabase) {
        }
    }

	/*
	 * Dialog if <Save Database to SD> required (database sent from this application to itself)
	 */
	private void saveDBtoSDconfirm(){
		// "Yes" saves the current database; "no" simply closes the activity.
		String dbfname=getResources().getString(R.string.ei_save_db);

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.ei_save))
				.setMessage(dbfname)
				.setIcon(R.drawable.ic_warning)
				.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						saveDBtoSD();
					}})
				.setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }})
				.show();

	}

	/**
	 * The progress dialog is dismissed and the activity finished on both paths, whether saving
	 * succeeded or threw IOException.
	 */
	private void saveDBtoSD(){
		ExportImport ei;
		ei=new ExportImport(this);		

		try {

			Common.progressDialogShow(this, getString(R.string.txt_processing));
			ei.saveDB();
			Common.showInfo(this, String.format(getString(R.string.ei_save_done),ei.exportFileDB()));
		} catch (IOException e) {
			Common.showInfo(this, getString(R.string.ei_save_err));
		}

		Common.progressDialogDismiss();
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the read-permission request is handled. An empty result array, as when the request
		// is cancelled, counts as a denial and leaves both action buttons disabled.
		switch (requestCode) {
			case REQUEST_READ_EXTERNAL_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					// run action
					actionViewSend();
				else {
					// not granted , disable IMPORT button
					Common.showInfoLong(this, getString(R.string.ei_external_storage_disabled));
					Common.enableView(import_btn_ll,false);
					Common.enableView(overwrite_btn_ll,false);
				}
				break;

		}
	}

	// ArrayAdapter

	public class VehicleListAdapter extends ArrayAdapter<Vehicle> {

		/**
		 * The resource id 0 is passed because getView inflates its own row layout.
		 */
		public VehicleListAdapter(Context context, ArrayList<Vehicle> vehicles ) {
			super(context, 0, vehicles);
		}

		/**
		 * Imported vehicles whose Uid already exists in the current database are drawn at 30%
		 * opacity; missing ones are drawn fully opaque.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// Get the data item for this position
			Vehicle itm = getItem(position);
			Vehicle curvh=findCurrentVehicle(itm);
			GroupHolder grp_holder;

			// New rows are inflated once and tagged with a GroupHolder; recycled rows reuse the
			// holder from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_import_vehicle, parent, false);
				grp_holder = new GroupHolder(convertView);
				convertView.setTag(grp_holder);
			} else {
				grp_holder = (GroupHolder)convertView.getTag();
			}

			grp_holder.listitem_vehicle_ll.setAlpha(curvh==null?1:0.3f);

			grp_holder.name_tv.setText(itm.Name);
			grp_holder.note_tv.setText(itm.Note);
			grp_holder.last_edited_date_tv.setText(Common.toDateString(itm.LastEditDate)+" "+Common.toTimeString(itm.LastEditDate));

			// fuel
			if (itm.fuelProcessorParts!=null && itm.fuelProcessorParts.size()>0) {
				grp_holder.fullup_data_ll.setVisibility(View.VISIBLE);
				DatePeriod datePeriod = itm.fuelProcessorParts.totalPeriod();
				grp_holder.period_fu_date_tv.setText(Common.toDateString(datePeriod.getStartDate()) + " - " + Common.toDateString(datePeriod.getEndDate()));
				grp_holder.total_filups_tv.setText(""+itm.fuelProcessorParts.totalFillUps());
			} else {
				grp_holder.fullup_data_ll.setVisibility(View.GONE);
			}

			// services
			if (itm.carServiceProcessor!=null && itm.carServiceProcessor.getTotalServices()>0) {
				grp_holder.service_data_ll.setVisibility(View.VISIBLE);
				DatePeriod datePeriod = itm.carServiceProcessor.totalPeriod();
				grp_holder.period_service_tv.setText(Common.toDateString(datePeriod.getStartDate()) + " - " + Common.toDateString(datePeriod.getEndDate()));
				grp_holder.total_service_tv.setText(""+itm.carServiceProcessor.getTotalServices());
			} else {
				grp_holder.service_data_ll.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's view lookups so that recycled rows skip the findViewById calls.
	 */
	private static class GroupHolder {
		public final TextView name_tv;
		public final TextView note_tv;
		public final TextView last_edited_date_tv;
		public final LinearLayout fullup_data_ll;
		public final TextView period_fu_date_tv;
		public final TextView total_filups_tv;
		public final LinearLayout service_data_ll;
		public final TextView period_service_tv;
		public final TextView total_service_tv;
		public final LinearLayout listitem_vehicle_ll;

		GroupHolder(View view) {
			name_tv= view.findViewById(R.id.name_tv);
			note_tv= view.findViewById(R.id.note_tv);
			last_edited_date_tv= view.findViewById(R.id.last_edited_date_tv);
			fullup_data_ll= view.findViewById(R.id.fullup_data_ll);
			period_fu_date_tv= view.findViewById(R.id.period_fu_date_tv);
			total_filups_tv= view.findViewById(R.id.total_filups_tv);
			service_data_ll= view.findViewById(R.id.service_data_ll);
			period_service_tv= view.findViewById(R.id.period_service_tv);
			total_service_tv= view.findViewById(R.id.total_service_tv);
			listitem_vehicle_ll= view.findViewById(R.id.listitem_vehicle_ll);

		}

	}

}
