/*
 * Seeds the app's SQLite database with a fixed set of demo vehicles, fuel stations, fuel types,
 * fill-ups and service records, then restarts the task at the ListVehicle screen. createExampleDB
 * starts an AsyncTask whose doInBackground wipes and rebuilds the tables through recreateDB, then
 * runs addVehicles, addFuelTypes, addFuelLoads and addServices in that order. The row ids returned
 * by the first two steps are kept in instance fields and read by the last two, so the steps must
 * not be reordered. Progress text reaches a dialog through publishProgress while the work runs.
 * initialData holds a second, single-method variant of the seeding that skips the table rebuild.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the Context used for resources, the dialog and the final activity launch, plus the
 * database helper that every insert goes through; each run of the task overwrites the same id
 * fields.
 */
public class ExampleData {

    /**
     * Log tag, written with Log.d when initialData starts its inserts.
     */
    private static final String TAG = "ExampleData___";
    private Context context;
    /**
     * The pattern dd-MM-yy parses both two-digit and four-digit years. "16-05-09" becomes 16 May
     * 2009, because a two-digit year is placed within the 80 years before and 20 after the moment
     * this formatter was created. "17-04-2012" has more than two year digits, so it is taken
     * literally as 2012.
     */
    private SimpleDateFormat inDF = new SimpleDateFormat("dd-MM-yy");
    /**
     * Helper obtained from CtDatabase.getInstance; recreateDB takes a writable handle from it, and
     * the vehicle, station and fuel-type inserts return the long ids kept in the fields below.
     */
    private CtDatabase ctdb;

    // Ids of vehicles, fuel stations and fuel types already added to DB. We need them to create bindings between FuelLoad, CarService and Vehicle
    private long ndxPassat, ndxPajero, ndxYourVehicle, ndxLukoil, ndxGulf, ndxRompetrol, ndxFSuper, ndxFNormal;

    /**
     * Only stores the context and fetches the helper; no database work happens until
     * createExampleDB starts the task.
     */
    public ExampleData(Context c) {
        context = c;
        ctdb = CtDatabase.getInstance(context);
    }


    /**
     * Returns as soon as the task is queued; the tables are dropped and refilled later on a worker
     * thread, so callers cannot read the demo data right after this call. AsyncTask.execute must
     * be called on the main thread.
     */
    public void createExampleDB() {
        new ExampleDataAsyncTask().execute();
    }

    /*
        Drop tables if exist and create then again. It's easiest way to drop all existing records.
     */
    private void recreateDB() {
        // The drops and the rebuild below all run on this one writable handle before it is closed.
        SQLiteDatabase db = ctdb.getWritableDatabase();

        // All five tables are dropped, so every existing row is lost, including rows the user
        // entered; IF EXISTS keeps a missing table from raising an error.
        db.execSQL("DROP TABLE IF EXISTS fuelload");
        db.execSQL("DROP TABLE IF EXISTS service");
        db.execSQL("DROP TABLE IF EXISTS vehicle");
        db.execSQL("DROP TABLE IF EXISTS fstation");
        db.execSQL("DROP TABLE IF EXISTS fname");

        // Calling onCreate directly rebuilds the empty tables that the later inserts write into;
        // without it those inserts would have no tables to target.
        ctdb.onCreate(db); // Create all tables in DB if not exist
        // The handle is closed once the schema exists; the later steps reach the database only
        // through ctdb's add methods.
        db.close();

    }


    /**
     * Inserts three vehicles and keeps each returned id; those ids link every fill-up and service
     * to its vehicle, so this must run after recreateDB and before addFuelLoads and addServices.
     * The first vehicle uses the five-argument constructor with two Tire values, the others the
     * name-only constructor with Note set afterwards.
     */
    private void addVehicles() {

        // add first vehicle
        Vehicle vehicle = new Vehicle("Demo. VolksWagen Passat", new Tire(215, 65, 16), new Tire(225, 65, 17), "Car ID: DEMO-255", 3);
        // The id is captured before the local vehicle variable is reused for the next insert.
        ndxPassat = ctdb.addVehicle(vehicle);

        // add second vehicle
        vehicle = new Vehicle("Demo. Pajero IO");
        vehicle.Note = "Bought from DBT Japan. Car ID: DE-512-MO";
        // Note is assigned before addVehicle, so it is among the values passed to the insert.
        ndxPajero = ctdb.addVehicle(vehicle);

        // add third vehicle
        vehicle = new Vehicle("Your vehicle here");
        vehicle.Note = "Start your vehicle. Add fill-ups and services";
        ndxYourVehicle = ctdb.addVehicle(vehicle);
    }

    /**
     * Inserts three fuel stations and two fuel types; the five returned ids fill the station and
     * fuel-type slots of the fill-ups built in addFuelLoads.
     */
    private void addFuelTypes() {
        ndxLukoil = ctdb.addFuelStation("LukOil");
        ndxGulf = ctdb.addFuelStation("Gulf");
        ndxRompetrol = ctdb.addFuelStation("RomPetrol");
        ndxFSuper = ctdb.addFuelType("Super");
        ndxFNormal = ctdb.addFuelType("Normal");
    }

    /**
     * Inserts the demo fill-ups for the first two vehicles, using toDate and the ids saved
     * earlier, so it depends on addVehicles and addFuelTypes having run. Each vehicle's rows are
     * in date order, and the third constructor argument rises with them, e.g. 163217, 163298,
     * 163397 for the first vehicle's first three. Two FuelLoad constructors are used; one takes an
     * extra trailing boolean.
     */
    private void addFuelLoads() {
        // Passat
        FuelLoad storedData = new FuelLoad(toDate("17-04-2012"), 5.390, 163217, 1.0, false, 19.08, ndxPassat, -1L, -1L, "");
        // The single local is reused for every record, and each record is handed to addFuelLoad
        // before the variable is reassigned.
        ctdb.addFuelLoad(storedData);

        // These early rows carry -1L in the two slots that later rows fill with a station id and a
        // fuel-type id.
        storedData = new FuelLoad(toDate("21-04-2012"), 5.549, 163298, 1.0, false, 19.64, ndxPassat, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        // From here a station id is supplied while the fuel-type slot stays -1L. Both ids are
        // filled from the 28-05-2012 row on, except the 13-07-2012 row, which has -1L in both.
        storedData = new FuelLoad(toDate("27-04-2012"), 5.549, 163397, 1.0, false, 19.64, ndxPassat, ndxLukoil, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("02-05-2012"), 5.549, 163492, 1.0, false, 19.64, ndxPassat, ndxLukoil, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("11-05-2012"), 5.549, 163574, 1.0, false, 19.64, ndxPassat, ndxGulf, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("18-05-2012"), 5.549, 163672, 1.0, false, 19.64, ndxPassat, ndxGulf, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("28-05-2012"), 5.668, 163792, 1.0, true, 20.06, ndxPassat, ndxLukoil, ndxFSuper, "Trip to Kazbegi");
        ctdb.addFuelLoad(storedData);

        // Among the first vehicle's rows, only this one uses the overload with a trailing boolean,
        // here true.
        storedData = new FuelLoad(toDate("04-06-2012"), 5.792, 163894, 1.0, true, 20.50, ndxPassat, ndxLukoil, ndxFSuper, "Town walk", true);
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("09-06-2012"), 5.792, 163931, 1.0, false, 20.50, ndxPassat, ndxLukoil, ndxFNormal, "Note 1");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("20-06-2012"), 5.792, 164127, 1.2, true, 20.50, ndxPassat, ndxLukoil, ndxFNormal, "Nonstandard tires");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("26-06-2012"), 5.792, 164214, 1.2, false, 20.50, ndxPassat, ndxGulf, ndxFSuper, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("02-07-2012"), 5.921, 164293, 1.2, false, 20.95, ndxPassat, ndxGulf, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("09-07-2012"), 6.058, 164386, 1.2, true, 21.44, ndxPassat, ndxLukoil, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("13-07-2012"), 6.058, 164471, 1.0, true, 21.44, ndxPassat, -1L, -1L, "Standard tires");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("23-07-2012"), 6.058, 164631, 1.0, true, 21.44, ndxPassat, ndxLukoil, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("25-07-2012"), 6.058, 164689, 1.0, false, 21.44, ndxPassat, ndxLukoil, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        // Pajero
        storedData = new FuelLoad(toDate("08-05-2014"), 38.76, 78786, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        // The second vehicle's rows use their own counter range, starting at 78786, and dates two
        // years later; the first ten carry -1L for both station and fuel type.
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("22-05-2014"), 38.25, 79129, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("10-06-2014"), 33.49, 79504, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("25-06-2014"), 38.65, 79911, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("10-07-2014"), 37.75, 80308, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("24-07-2014"), 35.96, 80684, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("31-07-2014"), 31.64, 81012, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("06-08-2014"), 34.34, 81355, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("21-08-2014"), 31.72, 81692, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("02-09-2014"), 29.60, 81991, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        // This row passes true to the longer overload. The next two use the shorter form, and the
        // last three pass false.
        storedData = new FuelLoad(toDate("25-11-2015"), 37.78, 93682, 1.0, true, 75.18, ndxPajero, ndxLukoil, ndxFSuper, "Start Lukoil", true);
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("09-12-2015"), 35.88, 94018, 1.0, true, 67.81, ndxPajero, ndxLukoil, ndxFSuper, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("23-12-2015"), 35.16, 94318, 1.0, true, 63.99, ndxPajero, ndxLukoil, ndxFSuper, "");
        ctdb.addFuelLoad(storedData);

        // This row passes the third station id, its only use in this method.
        storedData = new FuelLoad(toDate("14-01-2016"), 36.98, 94691, 1.0, true, 83.21, ndxPajero, ndxRompetrol, ndxFSuper, "Start RomPetrol", false);
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("03-02-2016"), 37.55, 95044, 1.0, true, 69.47, ndxPajero,-1L, -1L, "Start LukOil", false);
        ctdb.addFuelLoad(storedData);

        // This final row appears only here; initialData's list for the same vehicle ends at the
        // 03-02-2016 row.
        storedData = new FuelLoad(toDate("22-02-2016"), 32.91, 95360, 1.0, true, 60.89, ndxPajero,-1L, -1L, "", false);
        ctdb.addFuelLoad(storedData);
    }

    /**
     * Inserts service records for the first two vehicles, each tied to its vehicle by the id in
     * the first argument, so addVehicles must have run. The dates use two-digit years, which
     * toDate maps into 2009–2016; for example, "02-07-09" becomes 2 July 2009.
     */
    private void addServices() {
        CarService rec = new CarService(ndxPassat, toDate("16-05-09"), 151615, 0, "Diagnostics", 20, "Diagnostics at VW center");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("02-07-09"), 152049, 25000, "Changed front breaks", 134, "4 breaks per 20GEL");
        ctdb.addCarService(rec);
        // Titles and notes in other scripts are ordinary Java strings and go to addCarService
        // unchanged.
        rec = new CarService(ndxPassat, toDate("14-09-09"), 153168, 0, "Диагностика", 10, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("26-09-09"), 153328, 0, "Диагностика", 10, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("27-10-09"), 153743, 30000, "Changed breaks", 145, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("09-11-09"), 153884, 0, "გავტეხე კარტერი", 82, "შევადუღე ზურასთან. გამოვცვალე ლაშასთან");
        ctdb.addCarService(rec);
        // The note contains \n escapes, so the stored text spans several lines.
        rec = new CarService(ndxPassat, toDate("23-02-11"), 158123, 8000, "Changed oil, filter and air filter", 153, "Thegeta motors. \nOil 6 lit - 89GEL\nFilter 17GEL\nAir filter - 17GEL");
        // Done is set after construction and before addCarService, so it is among the values the
        // record carries into the insert; four records in this method set it.
        rec.Done = true;
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("23-06-11"), 158450, 25000, "New air filter", 180, "at Tegeta");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("15-02-12"), 162373, 8000, "Oil changed", 174, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("12-10-12"), 165884, 8000, "Oil changed", 170, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("14-11-12"), 167363, 0, "Repair", 75, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("12-02-14"), 170691, 0, "Diagnostics", 36, "Thegeta motors");
        ctdb.addCarService(rec);

        // The second vehicle's services start here; the first three, each with a positive fourth
        // argument, are marked Done.
        rec = new CarService(ndxPajero, toDate("16-04-14"), 78205, 5000, "Поменял моторное масло", 120, "Oil JaytecMitsDiaQuSM 5х30, 4л: 100, Filter: 20");
        rec.Done = true;
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("02-09-14"), 82000, 5100, "შევცვალე ზეთი", 92, "Oil: 80, Filter: 12");
        rec.Done = true;
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("12-03-15"), 87200, 5200, "შევცვალე ზეთი", 107, "");
        rec.Done = true;
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("17-08-15"), 90200, 0, "Incident", 150, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("20-08-15"), 90300, 0, "Выправил двери после аварии", 10, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("07-10-15"), 92500, 5000, "Oil change", 150, "Oil: 116.4, Filter: 12.6, Air filter: 21");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("10-10-15"), 92600, 10000, "Air filter change", 0, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("28-01-16"), 94882, 0, "გავბერე საბურავები", 2, "ფასიანი სადგომი. ლევანი");
        ctdb.addCarService(rec);
    }

    /**
     * Performs the same seeding as addVehicles, addFuelTypes, addFuelLoads and addServices in one
     * body, but with its own values (the first vehicle's counter starts at 262673 instead of
     * 163217), and it does not drop or rebuild any table itself. The same order rule holds:
     * vehicle, station and fuel-type ids are stored in the fields before the fill-ups and services
     * that read them.
     */
    private void initialData() {

        // This is the class's only log line; it marks the start of the inserts.
        Log.d(TAG, "Adding vehicles...");
        // add first vehicle
        Vehicle vehicle = new Vehicle("VolksWagen Passat", new Tire(215, 65, 16), new Tire(225, 65, 17), "My first car");
        // The first vehicle here uses a four-argument Vehicle constructor, unlike the
        // five-argument one in addVehicles.
        ndxPassat = ctdb.addVehicle(vehicle);

        // add second vehicle
        vehicle = new Vehicle("Pajero IO");
        ndxPajero = ctdb.addVehicle(vehicle);

        // add third vehicle
        vehicle = new Vehicle("Your vehicle here");
        vehicle.Note = "Start your vehicle. Add fill-ups and service";
        ndxYourVehicle = ctdb.addVehicle(vehicle);

        ndxLukoil = ctdb.addFuelStation("LukOil");
        ndxGulf = ctdb.addFuelStation("Gulf");
        ndxRompetrol = ctdb.addFuelStation("RomPetrol");
        ndxFSuper = ctdb.addFuelType("Super");
        ndxFNormal = ctdb.addFuelType("Normal");

        // Passat
        FuelLoad storedData = new FuelLoad(toDate("17-04-2012"), 20.41, 262673, 1.0, false, 50.03, ndxPassat, -1L, -1L, "");
        // These fill-ups follow addFuelLoads in dates and ids, but this vehicle's figures differ:
        // 20.41 and 262673 here against 5.390 and 163217 there.
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("21-04-2012"), 21.01, 262802, 1.0, false, 50.03, ndxPassat, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("27-04-2012"), 21.01, 262962, 1.0, false, 50.03, ndxPassat, ndxLukoil, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("02-05-2012"), 21.01, 263115, 1.0, false, 50.03, ndxPassat, ndxLukoil, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("11-05-2012"), 21.01, 263247, 1.0, false, 50.03, ndxPassat, ndxGulf, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("18-05-2012"), 21.01, 263404, 1.0, false, 50.03, ndxPassat, ndxGulf, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("28-05-2012"), 21.46, 263597, 1.0, true, 50.03, ndxPassat, ndxLukoil, ndxFSuper, "Trip to Kazbegi");
        ctdb.addFuelLoad(storedData);

        // This row is built with the ten-argument constructor, whereas the same date in
        // addFuelLoads uses the overload with a trailing true.
        storedData = new FuelLoad(toDate("04-06-2012"), 21.93, 263762, 1.0, true, 50.03, ndxPassat, ndxLukoil, ndxFSuper, "Town walk");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("09-06-2012"), 21.93, 263821, 1.0, false, 50.03, ndxPassat, ndxLukoil, ndxFNormal, "Note 1");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("20-06-2012"), 21.93, 264137, 1.2, true, 50.03, ndxPassat, ndxLukoil, ndxFNormal, "Nonstandard tires");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("26-06-2012"), 21.93, 264277, 1.2, false, 50.03, ndxPassat, ndxGulf, ndxFSuper, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("02-07-2012"), 22.42, 264404, 1.2, false, 50.03, ndxPassat, ndxGulf, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("09-07-2012"), 22.94, 264554, 1.2, true, 50.03, ndxPassat, ndxLukoil, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("13-07-2012"), 22.94, 264691, 1.0, true, 50.03, ndxPassat, -1L, -1L, "Standard tires");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("23-07-2012"), 22.94, 264948, 1.0, true, 50.03, ndxPassat, ndxLukoil, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("25-07-2012"), 22.94, 265041, 1.0, false, 50.03, ndxPassat, ndxLukoil, ndxFNormal, "");
        ctdb.addFuelLoad(storedData);

        // Pajero
        storedData = new FuelLoad(toDate("08-05-2014"), 38.76, 78786, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        // The second vehicle's fill-ups repeat addFuelLoads row for row up to 03-02-2016.
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("22-05-2014"), 38.25, 79129, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("10-06-2014"), 33.49, 79504, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("25-06-2014"), 38.65, 79911, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("10-07-2014"), 37.75, 80308, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("24-07-2014"), 35.96, 80684, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("31-07-2014"), 31.64, 81012, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("06-08-2014"), 34.34, 81355, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("21-08-2014"), 31.72, 81692, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("02-09-2014"), 29.60, 81991, 1.0, true, 38.03, ndxPajero, -1L, -1L, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("25-11-2015"), 37.78, 93682, 1.0, true, 75.18, ndxPajero, ndxLukoil, ndxFSuper, "Start Lukoil", true);
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("09-12-2015"), 35.88, 94018, 1.0, true, 67.81, ndxPajero, ndxLukoil, ndxFSuper, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("23-12-2015"), 35.16, 94318, 1.0, true, 63.99, ndxPajero, ndxLukoil, ndxFSuper, "");
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("14-01-2016"), 36.98, 94691, 1.0, true, 83.21, ndxPajero, ndxRompetrol, ndxFSuper, "Start RomPetrol", false);
        ctdb.addFuelLoad(storedData);

        storedData = new FuelLoad(toDate("03-02-2016"), 37.55, 95044, 1.0, true, 69.47, ndxPajero,-1L, -1L, "Start LukOil", false);
        ctdb.addFuelLoad(storedData);

        // Passat

        CarService rec = new CarService(ndxPassat, toDate("16-05-09"), 244000, 0, "Diagnostics", 20, "Diagnostics at VW center");
        // The first vehicle's services use their own list: fourteen rows here against twelve in
        // addServices, higher counters, and no record sets Done.
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("02-07-09"), 244700, 0, "Big trouble. Engine fault", 2139, "Change lot of parts.");
        ctdb.addCarService(rec);
        // The note holds escaped quotes and a \n, so it is stored as two lines with literal quote
        // marks.
        rec = new CarService(ndxPassat, toDate("07-08-09"), 245659, 0, "Сломал картер", 174, "Сварка картера 40\n6 литров масла \"Mobile 10w40\" 104");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("14-09-09"), 246500, 0, "Диагностика", 10, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("26-09-09"), 246758, 0, "Диагностика", 10, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("27-10-09"), 247425, 0, "Changed thermo sensor", 45, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("09-11-09"), 247652, 0, "გავტეხე კარტერი", 82, "შევადუღე ზურასთან. გამოვცვალე ლაშასთან");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("23-02-11"), 254474, 8000, "Changed oil, filter and air filter", 153, "Thegeta motors. \nOil 6 lit - 89GEL\nFilter 17GEL\nAir filter - 17GEL");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("23-06-11"), 255000, 0, "Bought new tires", 180, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("15-02-12"), 261314, 8000, "Oil changed", 174, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("12-10-12"), 266964, 8000, "Oil changed", 170, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("14-11-12"), 269345, 0, "Repair", 75, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("12-02-14"), 276800, 0, "Diagnostics", 36, "Thegeta motors");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPassat, toDate("13-02-14"), 276850, 0, "Repair", 220, "");
        ctdb.addCarService(rec);

        // Pajero
        rec = new CarService(ndxPajero, toDate("16-04-14"), 78205, 5000, "Поменял моторное масло", 120, "Oil JaytecMitsDiaQuSM 5х30, 4л: 100, Filter: 20");
        // The second vehicle's services repeat addServices value for value, except that none of
        // them set Done here.
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("02-09-14"), 82000, 5100, "შევცვალე ზეთი", 92, "Oil: 80, Filter: 12");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("12-03-15"), 87200, 5200, "შევცვალე ზეთი", 107, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("17-08-15"), 90200, 0, "Incident", 150, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("20-08-15"), 90300, 0, "Выправил двери после аварии", 10, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("07-10-15"), 92500, 5000, "Oil change", 150, "Oil: 116.4, Filter: 12.6, Air filter: 21");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("10-10-15"), 92600, 10000, "Air filter change", 0, "");
        ctdb.addCarService(rec);
        rec = new CarService(ndxPajero, toDate("28-01-16"), 94882, 0, "გავბერე საბურავები", 2, "ფასიანი სადგომი. ლევანი");
        ctdb.addCarService(rec);
    }

    /**
     * Parses with inDF. On a ParseException it prints the trace and returns the Date created on
     * entry, which is the current time, so a malformed string becomes "now" instead of stopping
     * the seeding.
     */
    private Date toDate(String dateString) {
        // Starts at the current time so there is a value to return when parsing fails.
        Date d = new Date();
        try {
            // The default is replaced only on success. inDF is lenient by default, so an
            // out-of-range day such as "31-02-12" rolls forward to 2 March 2012 instead of
            // failing.
            d = inDF.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /*
    This class needed to populate DB. Data created in background so if DB has big amount of data
     user can receive some message about progress and wait until all data added to DB
     */
    private class ExampleDataAsyncTask extends AsyncTask<String, String, Void> {
        /**
         * Set in onPreExecute on the main thread and read by doInBackground and onPostExecute;
         * AsyncTask runs onPreExecute first, so the field is set before the worker starts.
         */
        Resources resources;

        @Override
        protected Void doInBackground(String... strings) {
            // The prefix is built once and reused by the last three progress messages, e.g.
            // "<creating text>: <vehicle text>...".
            String progressCreating = resources.getString(R.string.hlp_example_data_progress_creating) + ": ";

            // Must come first: it drops and rebuilds the tables, so anything inserted before it
            // would be lost.
            recreateDB();

            // Each message is published after the step it names has finished; addFuelTypes has no
            // message of its own.
            publishProgress(resources.getString(R.string.hlp_example_data_progress_table) + "...");
            addVehicles();
            publishProgress(progressCreating + resources.getString(R.string.hlp_example_data_progress_vehicle) + "...");
            // Must run after addVehicles and before addFuelLoads, because the fill-ups read the
            // station and fuel-type ids this step stores.
            addFuelTypes();
            addFuelLoads();
            publishProgress(progressCreating + resources.getString(R.string.hlp_example_data_progress_fuelload) + "...");
            addServices();
            publishProgress(progressCreating + resources.getString(R.string.hlp_example_data_progress_service) + "...");
            // Void result; onPostExecute receives this null and does not use it.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Resources are taken here on the main thread before doInBackground runs, which reads
            // them to build its messages.
            resources = context.getResources();
            // Shows the dialog with an empty message; onProgressUpdate replaces its text as steps
            // finish.
            Common.progressDialogShow(context,"");
        }

        @Override
        protected void onPostExecute(Void arg) {
            // Runs on the main thread after doInBackground returns, so every insert call has been
            // made by now.
            Common.showInfo(context, resources.getString(R.string.info_period_created));
            // The message is cleared before the dialog is dismissed.
            Common.progressDialogSetMsg("");
            Common.progressDialogDismiss();
            // CLEAR_TASK only takes effect together with NEW_TASK, so both are set. The new task
            // starts at ListVehicle, and the screens behind it, including the one that started the
            // seeding, are removed.
            Intent intent = new Intent(context, ListVehicle.class);
            // starts activity fresh - clears the whole activity stack and starts fresh
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |      Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows only the first string of each publishProgress call; every call in
            // doInBackground passes exactly one.
            Common.progressDialogSetMsg(values[0]);
        }
        }
}
