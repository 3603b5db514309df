/*
 * Robolectric tests of backup, sharing, CSV export and import of the database file. Each test
 * starts on the example data, keeping the vehicle list in vehicles and its CtDatabase in db.
 * exampleFile saves a copy of that data to a temporary folder and then changes the live database,
 * so an import has both known and new vehicles to show. The import tests open that copy through a
 * file URI or through the SharedFiles content provider and check the preview, a merge and a full
 * overwrite.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest extends ScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListVehicle vehicles;
    private CtDatabase db;

    @Before
    public void startWithExampleData() {
        vehicles = (ListVehicle) startNext(startIdle(ListVehicle.class));
        db = CtDatabase.getInstance(vehicles);
    }

    /**
     * Returns null when no vehicle has that name; tests use this to check that a vehicle is gone.
     */
    private Vehicle named(String name) {
        for (Vehicle v : db.listVehicle()) if (v.Name.equals(name)) return v;
        return null;
    }

    /** The SEND inside the chooser that the screen started last. */
    private static Intent sharedSend(Activity screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
        // next share.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Restore stays disabled until a backup exists. After saving, the file is cartool.ctdb in the
     * app's files directory and the restore date is filled in.
     */
    @Test
    public void backupIsSavedAndRestored() {
        ExportImportActivity screen = startIdle(ExportImportActivity.class);
        assertFalse(screen.findViewById(R.id.ei_restore_panel_ll).isEnabled());
        assertFalse(screen.findViewById(R.id.restore_ib).isEnabled());
        screen.findViewById(R.id.save_ib).performClick();
        confirm();
        idle();
        File backup = new File(screen.getFilesDir(), "cartool.ctdb");
        assertTrue(backup.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(backup.getPath()));
        assertTrue(screen.findViewById(R.id.ei_restore_panel_ll).isEnabled());
        assertFalse(text(screen, R.id.restore_date_tv).isEmpty());

        // The vehicle added after the backup must vanish when the backup is restored.
        db.addVehicle(new Vehicle("Added later"));
        screen.findViewById(R.id.restore_ib).performClick();
        confirm();
        idle();
        assertEquals(3, db.listVehicle().size());
        assertEquals(null, named("Added later"));

        // With the backup gone, a restore shows the error toast and leaves the 3 vehicles in
        // place.
        backup.delete();
        screen.findViewById(R.id.restore_ib).performClick();
        confirm();
        idle();
        assertEquals(screen.getString(R.string.ei_save_err), ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.listVehicle().size());
    }

    @Test
    public void databaseIsSharedThroughFileProvider() {
        ExportImportActivity screen = startIdle(ExportImportActivity.class);
        // Both buttons share a content URI under the app's FileProvider authority and leave a
        // non-empty copy in the external cache.
        for (int button : new int[]{R.id.share_to_ib, R.id.db_export_all_ib}) {
            screen.findViewById(button).performClick();
            Uri stream = sharedSend(screen).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            assertEquals("com.dratalio.android.cartool.file.provider", stream.getAuthority());
            assertTrue(new File(screen.getExternalCacheDir(), "cartool.ctdb").length() > 0);
        }
    }

    @Test
    public void failedCopyIsNotShared() throws Exception {
        ExportImportActivity screen = startIdle(ExportImportActivity.class);
        // A directory with a file in it takes the copy's path. File.delete() cannot remove a
        // non-empty directory, so the copy fails, no chooser starts and an error toast shows.
        File inTheWay = new File(screen.getExternalCacheDir(), "cartool.ctdb");
        inTheWay.mkdirs();
        new File(inTheWay, "kept").createNewFile();
        screen.findViewById(R.id.share_to_ib).performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.ei_save_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void csvExportOfPickedVehicleIsZippedAndShared() throws Exception {
        // A note with a comma checks that CSV fields holding commas are quoted.
        db.getWritableDatabase().execSQL("UPDATE vehicle SET note = 'Blue, diesel'");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ru"));
        try {
            csvExport();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void csvExport() throws Exception {
        ExportImportActivity screen = startIdle(ExportImportActivity.class);
        ((Spinner) screen.findViewById(R.id.vehicle_spin)).setSelection(1);
        screen.findViewById(R.id.csv_export_all_ib).performClick();
        Uri stream = sharedSend(screen).getParcelableExtra(Intent.EXTRA_STREAM);
        // The names of the zip and of its entries come from the vehicle name; the test pins their
        // exact form.
        assertTrue(stream.getPath().endsWith("Demo._VolksWagen_Passat__.zip"));

        File cache = screen.getExternalCacheDir();
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(cache, "Demo._VolksWagen_Passat__.zip"))) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // Sorted, so the check does not depend on the order of entries in the zip.
        java.util.Collections.sort(entries);
        assertEquals("[Demo._VolksWagen_Passat__fuelload.csv, Demo._VolksWagen_Passat__service.csv, "
                + "Demo._VolksWagen_Passat__vehicle.csv]", entries.toString());
        List<String> fuel = Files.readAllLines(new File(cache, "Demo._VolksWagen_Passat__fuelload.csv").toPath());
        // 17 lines: a header plus the Passat's 16 fill-ups.
        assertEquals(17, fuel.size());
        assertTrue(fuel.get(1).contains("163217"));
        // The header and the first data row must split into the same number of columns.
        assertEquals(fuel.get(0).split(",").length, fuel.get(1).split(",").length);
        assertTrue(new String(Files.readAllBytes(new File(cache, "Demo._VolksWagen_Passat__vehicle.csv").toPath()), "UTF-8")
                .contains(",\"Blue, diesel\","));
        String service = new String(Files.readAllBytes(new File(cache, "Demo._VolksWagen_Passat__service.csv").toPath()), "UTF-8");
        assertTrue(service.contains(",\"Oil changed\","));
        assertTrue(service.contains(",\"Changed oil, filter and air filter\","));
    }

    /** A copy of the example database in another folder; then the app's own database drifts from it. */
    private File exampleFile(String name) throws Exception {
        // Uids are creation times in ms; vehicles made within one ms would share one.
        db.getWritableDatabase().execSQL("UPDATE vehicle SET uid = uid + _id");
        // The file is written before the changes below, so it keeps all 3 vehicles and every
        // fill-up.
        ExportImport ei = new ExportImport(vehicles);
        File file = new File(folder.getRoot(), name);
        ei.saveDB(file);
        Vehicle passat = named("Demo. VolksWagen Passat");
        // Removes the Passat's fill-ups past 163500 and the whole Pajero. The live database then
        // has 2 of the file's 3 vehicles, and the Passat with fewer fill-ups.
        for (FuelLoad fl : new FuelProcessor(vehicles, passat.id).getList())
            if (fl.Odometer > 163500) db.deleteFuelLoad(fl.id);
        db.deleteVehicle(named("Demo. Pajero IO").id);
        return file;
    }

    private ImportDatabase openFile(File file) {
        shadowOf(vehicles.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(vehicles, ImportDatabase.class);
        return (ImportDatabase) launchIdle(view);
    }

    @Test
    public void importPreviewShowsTheFilesVehiclesWithTheirOwnFigures() throws Exception {
        ImportDatabase screen = openFile(exampleFile("backup.ctdb"));
        assertEquals("2 of 3 vehicles are already in your database", text(screen, R.id.vehinmydb_tv));
        assertFalse(text(screen, R.id.last_edited_date_tv).equals("?"));
        assertFalse(text(screen, R.id.last_edited_date_current_tv).equals("?"));
        ListView rows = screen.findViewById(R.id.vehicle_lv);
        android.view.View pajero = rows.getAdapter().getView(0, null, rows);
        android.view.View passat = rows.getAdapter().getView(1, null, rows);
        assertEquals(1f, pajero.findViewById(R.id.listitem_vehicle_ll).getAlpha(), 0);
        assertEquals(0.3f, passat.findViewById(R.id.listitem_vehicle_ll).getAlpha(), 0);
        assertEquals("16", text(pajero, R.id.total_filups_tv));
        assertEquals("16", text(passat, R.id.total_filups_tv));
        assertEquals("12", text(passat, R.id.total_service_tv));
        assertTrue(screen.findViewById(R.id.import_btn_ll).isEnabled());
    }

    @Test
    public void filesThatCannotBeImportedAreRefused() throws Exception {
        File notes = folder.newFile("notes.txt");
        ImportDatabase screen = openFile(notes);
        assertEquals(screen.getString(R.string.ei_import_nocattooldb), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(screen.findViewById(R.id.overwrite_btn_ll).isEnabled());

        File other = new File(folder.getRoot(), "other.ctdb");
        // An SQLite file with user_version 3 is refused with the version message built from 3 and
        // 2, and import stays disabled.
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(other, null);
        sql.setVersion(3);
        sql.close();
        screen = openFile(other);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(String.format(screen.getString(R.string.ei_import_error_version), 3, 2)));
        assertFalse(screen.findViewById(R.id.import_btn_ll).isEnabled());
    }

    /** Names one file under a content URI, as a file manager or mail app does; the resolver streams it. */
    public static class SharedFiles extends ContentProvider {
        /**
         * Set by the test before the provider is queried.
         */
        static File file;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{file.getName()});
            return c;
        }

        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sentFileIsMergedAndListShowsTheImportedVehicles() throws Exception {
        // Set before exampleFile, so the saved file carries vtype 2 and the merged Pajero must
        // bring it back.
        db.getWritableDatabase().execSQL("UPDATE vehicle SET vtype = 2");
        SharedFiles.file = exampleFile("shared.ctdb");
        Robolectric.setupContentProvider(SharedFiles.class, "org.example.files");
        Uri uri = Uri.parse("content://org.example.files/shared.ctdb");
        shadowOf(vehicles.getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(SharedFiles.file));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setClass(vehicles, ImportDatabase.class);
        ImportDatabase screen = (ImportDatabase) launchIdle(send);
        screen.findViewById(R.id.import_btn_ll).performClick();
        confirm();
        idle();
        // The Pajero was deleted from the live database; after the merge it has its 16 fill-ups
        // and 8 services again.
        Vehicle pajero = named("Demo. Pajero IO");
        assertEquals(16, new FuelProcessor(screen, pajero.id).getSize());
        assertEquals(8, db.listCarService(pajero.id).size());
        assertEquals(2, pajero.VehicleTypeNdx);
        assertEquals(3, db.listVehicle().size());

        Intent list = shadowOf(screen).getNextStartedActivity();
        Intent exit = shadowOf(screen).getNextStartedActivity();
        // The order of the two started intents is not fixed, so the one for ListVehicle is found
        // by its class.
        if (exit.getComponent().getClassName().equals(ListVehicle.class.getName())) {
            Intent first = exit;
            exit = list;
            list = first;
        }
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(launchIdle(exit).isFinishing());
        ListVehicle shown = (ListVehicle) launchIdle(list);
        assertEquals(3, ((android.widget.ExpandableListView) shown.findViewById(R.id.vehicles_elv)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void overwriteReplacesWholeDatabaseAfterAsking() throws Exception {
        ImportDatabase screen = openFile(exampleFile("replace.ctdb"));
        screen.findViewById(R.id.overwrite_btn_ll).performClick();
        confirm();
        idle();
        assertEquals(16, new FuelProcessor(screen, named("Demo. VolksWagen Passat").id).getSize());
        assertEquals(3, db.listVehicle().size());
        assertEquals(ListVehicle.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
