/*
 * Copies into the current database, on a background thread, every vehicle of an imported database
 * file whose Uid is not already present there. A caller builds the task with a context and the
 * file path, then calls importDatabase. onPreExecute shows a progress dialog and stores the
 * resources that doInBackground uses for progress text naming each vehicle. onPostExecute reports
 * completion, reopens ImportDatabase with EXIT so it closes, and starts ListVehicle in a cleared
 * task.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.List;

/*
 * Imports the vehicles of an imported database that are not yet present in the current database.
 */

public class ImportDatabaseTask  {
	private static final String TAG= "ImportDatabaseTask___";
	private final Context context;
	/**
	 * Path of the imported file, opened as a separate CtDatabase alongside the shared current one.
	 */
	private final String importedDbFilePath;
	
	public ImportDatabaseTask(Context context, String importedDbFilePath) {
		super();
		this.context = context;
		this.importedDbFilePath=importedDbFilePath;
	}
	
	public void importDatabase() {
		// Each call creates and starts a new AsyncTask with no parameters.
		new ImportDataAsyncTask().execute();		
	}
	
	private class ImportDataAsyncTask extends AsyncTask<String, String, Void> {
		/**
		 * Set in onPreExecute, which runs on the UI thread before doInBackground, so it is already
		 * non-null when the background work reads it.
		 */
		private Resources resources;
        private List<Vehicle> vehicles;
        private List<Vehicle> currentVehicles;


        @Override
		protected Void doInBackground(String... params) {
			String prg_txt=resources.getString(R.string.txt_processing)+": ";			
			publishProgress(prg_txt);
			
			CtDatabase currentDb = CtDatabase.getInstance(context);
			CtDatabase importedDb=new CtDatabase(context,importedDbFilePath);

            vehicles = importedDb.listVehicle();
            currentVehicles = currentDb.listVehicle();

			// import vehicles missing in current DB
			for (Vehicle vehicle : vehicles) {
                // Vehicles whose Uid already exists are skipped. For example, 5 imported vehicles
                // with 3 already present means 2 importVehicle calls.
                if (findCurrentVehicle(vehicle)==null) {
					publishProgress(prg_txt+" "+vehicle.Name);
					currentDb.importVehicle(importedDb, vehicle.id);
                }
			}

			// close DB
			currentDb.close();
			importedDb.close();
			
			
			return null;
		} 

		/**
		 * Linear search comparing Uid with ==. It returns the first match, or null if there is
		 * none.
		 */
		private Vehicle findCurrentVehicle(Vehicle vhcl){
			for (Vehicle curVhcl : currentVehicles) {
				if (curVhcl.Uid==vhcl.Uid) return curVhcl;
			}
			return null;

		}

		@Override
		protected void onPreExecute() {
			resources = context.getResources();			
			// The dialog starts with an empty message; doInBackground's first progress update
			// fills it in.
			Common.progressDialogShow(context, "");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Common.showInfo(context,resources.getString(R.string.info_period_created));
			Common.progressDialogSetMsg("");
			Common.progressDialogDismiss();
			Intent intent = new Intent(context, ImportDatabase.class);
			// With CLEAR_TOP, the activities above ImportDatabase are cleared and the instance
			// that receives EXIT finishes at once in its onCreate.
			intent.putExtra("EXIT", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			intent = new Intent(context, ListVehicle.class);
			// CLEAR_TASK works only together with NEW_TASK. Together they empty the task, so
			// ListVehicle becomes its only activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		
		@Override
		  protected void onProgressUpdate(String... values) {
			// Only the first value is shown, since each publishProgress call passes a single
			// message.
			Common.progressDialogSetMsg(values[0]);
		}
		
	}

	
}
