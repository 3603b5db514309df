/*
 * Screen for backing up the app database to the helper's export file, restoring it from that file,
 * and sharing either a database copy or a per-vehicle CSV export through the system chooser.
 * onCreate binds the buttons and creates a single ExportImport helper. refreshRestoreInfo runs
 * from onCreate, from onResume and after every save or restore. It re-reads the backup file's
 * timestamp and the vehicle list, then enables or disables the restore, save and CSV panels. Save
 * and restore first ask for confirmation in a dialog, and sharing builds a Uri for the written
 * file and launches an ACTION_SEND chooser.
 */
package com.dratalio.android.cartool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ExportImportActivity extends AppCompatActivity {
  private static final String TAG = "ExportImportA___";
  SharedPreferences sharedPreferences;

  private ExportImport exportImport;
  private ImageButton save_ib;
  private ImageButton restore_ib;
  private TextView restore_date_tv;

  private ImageButton db_export_all_ib;
  private ImageButton csv_export_all_ib;
  //Vehicles
  private Spinner vehicle_spin;
  /**
   * Vehicles backing the CSV spinner; when the database has none it holds one dash-named
   * placeholder, so the spinner always has an item to show.
   */
  private List<Vehicle> vehicleL;

  /**
   * Request code matched in onRequestPermissionsResult to pick out the storage permission answer.
   */
  private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_export_import);
    sharedPreferences = Common.refreshPreferences(this); //Always reload user preferences

    ImageView top_activity_icon_iv = findViewById(R.id.top_activity_icon_iv);
    top_activity_icon_iv.setImageResource(R.drawable.ic_exportimport);
    TextView titleTV = findViewById(R.id.top_activity_title_tv);
    titleTV.setText(R.string.title_exportimport);

    //Actionbar buttons
    findViewById(R.id.abt_vehicle_ib).setOnClickListener(onVehicleClicked);
    findViewById(R.id.abt_navigation_ib).setOnClickListener(onNavigationClicked);

    //Save, Restore
    save_ib = findViewById(R.id.save_ib);
    save_ib.setOnClickListener(onSaveClicked);
    restore_ib = findViewById(R.id.restore_ib);
    restore_ib.setOnClickListener(onRestoreClicked);
    db_export_all_ib = findViewById(R.id.db_export_all_ib);
    // The whole-database export button shares its handler with share_to_ib, so both write and
    // share a fresh database copy.
    db_export_all_ib.setOnClickListener(onShareToClicked);
    //CSV export
    vehicle_spin = findViewById(R.id.vehicle_spin);
    csv_export_all_ib = findViewById(R.id.csv_export_all_ib);
    csv_export_all_ib.setOnClickListener(onCsvExportAllClicked);
    ((TextView)findViewById(R.id.csv_export_info_tv)).setText(""); //Clear
    //Restore info
    restore_date_tv = findViewById(R.id.restore_date_tv);
    restore_date_tv.setText(""); //Clear
    //SaveTo - share
    findViewById(R.id.share_to_ib).setOnClickListener(onShareToClicked);

    // Created after the views are bound because refreshRestoreInfo immediately queries it and
    // writes into restore_date_tv.
    exportImport = new ExportImport(this);
    refreshRestoreInfo();
  }

  /**
   * Reloads vehicles from the database on every call and binds a new adapter, so vehicles added
   * elsewhere appear after onResume.
   */
  private void setCsvVehicleSpinner() {
    vehicleL = CtDatabase.getInstance(this).listVehicle();
    // For example, 0 vehicles gives enabled=false and the placeholder is added; 3 vehicles gives
    // enabled=true and the list is left as loaded.
    boolean enabled = !(vehicleL.size() <= 0);
    if(!enabled) {
      Vehicle vehicle = new Vehicle();
      vehicle.Name = "------------";
      vehicleL.add(vehicle);
    }
    Common.enableView(findViewById(R.id.csv_export_r), enabled);

    //Setup spinner
    SpinnerSimpleAdapter spinnerSimpleAdapter = new SpinnerSimpleAdapter(this,  R.layout.spin_common_view, vehicleL);
    spinnerSimpleAdapter.setDropDownViewResource(R.layout.spin_common_dropdown_view);
    vehicle_spin.setAdapter(spinnerSimpleAdapter);
    vehicle_spin.setOnItemSelectedListener(vehicleOnItemSelectedListener);
  }

  private View.OnClickListener onVehicleClicked = new View.OnClickListener() {
    public void onClick(View v) {
      Intent i = new Intent(ExportImportActivity.this, ListVehicle.class);
      // NEW_TASK together with CLEAR_TASK discards the current task, so the vehicle list becomes
      // the new root and Back does not return here.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
    }
  };

  private View.OnClickListener onCsvExportAllClicked = new View.OnClickListener() {
    public void onClick(View v) {
      Vehicle vehicle = (Vehicle) vehicle_spin.getSelectedItem();
      int errorId = 0;
      String fileName = null;

      try {
        // exportCSV returns the path of the written file; on IOException fileName stays null and
        // the CSV error text is shown instead.
        fileName = exportImport.exportCSV(vehicle.id);
      } catch (IOException e) {
        e.printStackTrace();
        errorId = R.string.ei_csv_error;
      }

      //Display result message
      ((TextView)findViewById(R.id.csv_export_info_tv)).setText(errorId != 0 ? getString(errorId) : "");

      //Nothing to share when the export failed
      if (fileName == null) {
        return;
      }

      File file = new File(fileName);

      // The Uri form depends on the API level, see getExportUri.
      Uri uri = getExportUri(file);
      grantUriPermission("com.dratalio.android.cartool", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("application/octet-stream");
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      // Lets whichever app the user picks read the file behind EXTRA_STREAM.
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      Intent intentShareFile = Intent.createChooser(shareIntent, getString(R.string.ei_share_to));
      startActivity(intentShareFile);
    }
  };

  private View.OnClickListener onNavigationClicked = new View.OnClickListener() {
    public void onClick(View v) {
      Common.applicationMenuShow(ExportImportActivity.this, Common.APPMENU_TOPRIGHT);
    }
  };

  private View.OnClickListener onSaveClicked = new View.OnClickListener() {
    public void onClick(View v) {
      String warningString = getResources().getString(R.string.ei_save_db);

      // Only the Yes button triggers the save; the null listener on No just dismisses the dialog.
      new AlertDialog.Builder(ExportImportActivity.this)
        .setTitle(getResources().getString(R.string.ei_save))
        .setMessage(warningString)
        .setIcon(R.drawable.ic_warning)
        .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            saveDB();
          }
        }).setNegativeButton(R.string.txt_no, null).show();
    }
  };

  private View.OnClickListener onRestoreClicked = new View.OnClickListener() {
    public void onClick(View v) {
      // The question quotes the backup's date and time as currently shown in restore_date_tv,
      // which refreshRestoreInfo keeps up to date.
      String warningString = getResources().getString(R.string.ei_restore) + " " + restore_date_tv.getText() + "?";
      new AlertDialog.Builder(ExportImportActivity.this)
        .setTitle(getResources().getString(R.string.ei_restore))
        .setMessage(warningString)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            restoreDB();
          }
        }).setNegativeButton(R.string.txt_no, null).show();
    }
  };

  /**
   * Selection changes are ignored; the chosen vehicle is read only when CSV export is clicked.
   */
  private AdapterView.OnItemSelectedListener vehicleOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
  };

  /**
   * Shows a progress dialog, writes the backup and refreshes the panels so the new timestamp
   * shows, then reports where the file went. The dismiss sits after the try/catch so it runs both
   * on success and after an IOException.
   */
  private void saveDB() {
    try {
      Common.progressDialogShow(this, getString(R.string.txt_processing));
      exportImport.saveDB();
      refreshRestoreInfo();
      Common.showInfo(this, String.format(getString(R.string.ei_save_done), exportImport.exportFileDB()));
    } catch (IOException e) {
      Common.showInfo(this, getString(R.string.ei_save_err));
    }
    Common.progressDialogDismiss();
  }

  /**
   * The refresh runs after the restore because restored data can change the vehicle list, and with
   * it which panels are enabled.
   */
  private void restoreDB() {
    try {
      Common.progressDialogShow(this, getString(R.string.txt_processing));
      exportImport.restoreDB();
      Common.showInfo(this, getString(R.string.ei_restore_done));
    } catch (IOException e) {
      Common.showInfo(this, getString(R.string.ei_save_err));
    }
    Common.progressDialogDismiss();
    refreshRestoreInfo();
  }

  //Refresh file system info for restore...
  private void refreshRestoreInfo() {
    // exportFileDBExists yields the backup File or null; null leaves the date text empty and
    // disables the restore panel.
    LinearLayout restoreLL = findViewById(R.id.ei_restore_panel_ll);
    File restoreFile = exportImport.exportFileDBExists();
    String timeAsString = "";
    if(restoreFile != null) {
      Date restoreDate = new Date(restoreFile.lastModified());
      timeAsString = Common.toDateString(restoreDate) + " " + Common.toTimeString(restoreDate);
    }
    restore_date_tv.setText(timeAsString);
    Common.enableView(restoreLL, (restoreFile != null));

    List<Vehicle> vehicles = CtDatabase.getInstance(this).listVehicle();
    LinearLayout saveLL = findViewById(R.id.ei_save_panel_ll);
    // Saving is offered only when at least one vehicle exists.
    Common.enableView(saveLL, !(vehicles.size() <= 0));

    //Refresh Vehicles for csv ..
    setCsvVehicleSpinner();

  }

  private Uri getExportUri(File file) {
    if (Build.VERSION.SDK_INT > 23) {
      return FileProvider.getUriForFile(this,"com.dratalio.android.cartool.file.provider", file);
    }
    else
      return Uri.fromFile(file);
  }

  private View.OnClickListener onShareToClicked = new View.OnClickListener() {
    public void onClick(View v) {
      shareTo();
    }
  };

  /**
   * Clears the helper's cache folder, writes a fresh copy of the database there under the
   * database's own file name, then shares it. If writing fails, the error is shown and nothing is
   * shared.
   */
  private void shareTo() {
    ExportImport ei = new ExportImport(this);
    ei.clearCacheFolder();
    File tmpDB = new File(ei.getTmpDir(), CtDatabase.DATABASE_NAME);

    Uri uri = getExportUri(tmpDB);

    try {
      ei.saveDB(tmpDB);
    } catch (IOException e) {
      e.printStackTrace();
      Common.showInfo(this, getString(R.string.ei_save_err));
      return;
    }

    Common.LogD(TAG, "share uri: " + uri);
    grantUriPermission("com.dratalio.android.cartool", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setType("application/octet-stream");
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent intentShareFile = Intent.createChooser(shareIntent, getString(R.string.ei_share_to));
    startActivity(intentShareFile);
  }

  /**
   * Extra added to this app's own chooser entries, carrying the target activity's class name.
   */
  public static final String SENDER_CLASS_NAME_KEY = "SENDER_CLASS_NAME";
  /**
   * Lists every activity that handles the intent and makes a clone pinned to each package and
   * class. Entries whose package contains ".cartool" are kept only when saveSDCard is true,
   * relabelled with the save-to-SD-card text and tagged with SENDER_CLASS_NAME_KEY.
   */
  private Intent getCustomChooser(Intent intent, String title, boolean saveSDCard) {
    List<LabeledIntent> cIntentL=new ArrayList<LabeledIntent>();
    List<ResolveInfo> resInfoL =new ArrayList<ResolveInfo>();

    Intent dummy = new Intent(intent.getAction());
    dummy.setType(intent.getType());
    PackageManager pm = getPackageManager();

    // MATCH_ALL asks for every matching activity rather than only the default-filtered set.
    resInfoL = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);

    for (ResolveInfo resInfo : resInfoL) {
      String pmPackageName = resInfo.activityInfo.packageName;
      String activityName = resInfo.activityInfo.name;
      String activityLabel = resInfo.loadLabel(pm).toString();

      Intent cIntent = (Intent)intent.clone();
      cIntent.setPackage(pmPackageName);
      cIntent.setClassName(pmPackageName, activityName);

      if(pmPackageName.contains(".cartool")) {
        if(saveSDCard) {
          activityLabel = getResources().getString(R.string.ei_save_sd_card);
          cIntent.putExtra(SENDER_CLASS_NAME_KEY, activityName);
          cIntentL.add(new LabeledIntent(cIntent, pmPackageName, activityLabel, resInfo.icon));
        }
      }
      else
      cIntentL.add(new LabeledIntent(cIntent, pmPackageName, activityLabel, resInfo.icon));
    }

    // Sorts by the label given to each LabeledIntent using case-sensitive String.compareTo, so
    // uppercase labels come before lowercase ones.
    Collections.sort(cIntentL, new Comparator<LabeledIntent>() {
      @Override
      public int compare(LabeledIntent p1, LabeledIntent p2) {
        return p1.getNonLocalizedLabel().toString()
          .compareTo(p2.getNonLocalizedLabel().toString());
      }
    });
    // The last entry after sorting becomes the chooser's main target and the rest become initial
    // intents; with labels A, B, C, C is the target and A and B are extras.
    Intent chooser = Intent.createChooser(cIntentL.remove(cIntentL.size() - 1), title);
    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
      cIntentL.toArray(new Parcelable[0]));

    return chooser;
  }

  private Intent getCustomChooser(Intent intent, String title) {
    return getCustomChooser(intent, title, true);
  }


  //Application menu
  @Override
  public boolean onPrepareOptionsMenu (Menu menu){
    // Returning false keeps the standard options menu hidden; the app's own menu is shown instead.
    Common.applicationMenuShow(this, Common.APPMENU_BOTTOMCENTER); //Dynamic menu
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-applies preferences and refreshes the panels, picking up vehicles or backups changed
    // while this screen was in the background.
    Common.refreshPreferences(this, sharedPreferences, true);
    refreshRestoreInfo();
  }

  //Request WRITE_EXTERNAL_STORAGE
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case REQUEST_WRITE_EXTERNAL_STORAGE: {
        // An empty result array means the request was cancelled, and that case is treated like a
        // denial.
        if (grantResults.length <= 0
          || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          Common.showInfo(this, getString(R.string.ei_external_storage_disabled));
        }
        return;
      }
    }
  }


}
