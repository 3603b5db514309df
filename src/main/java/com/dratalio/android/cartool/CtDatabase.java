/*
 * Stores vehicles, fuel loads, fuel stations, fuel types and car services in one SQLite file
 * managed through SQLiteOpenHelper, which builds the five tables in onCreate the first time the
 * file is opened. Callers normally share the lazily created instance from getInstance. Each entity
 * has a readX(Cursor) that maps one row of its matching query constant by column position, list
 * and read methods that run those queries, and add/update methods that all funnel into a private
 * editX. That editX inserts when the id is negative and otherwise updates by _id. importVehicle
 * copies a vehicle and its fuel loads and services from another CtDatabase into this one, pointing
 * the copied rows at the new vehicle id.
 */
package com.dratalio.android.cartool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CtDatabase extends SQLiteOpenHelper {

	private static final String TAG = "DB___";
	
	// Vehicle table
	public static final String VTABLE_NAME = "vehicle";
	public static final String VCOL_ID = "_id";
	public static final String VCOL_UID = "uid";
	public static final String VCOL_NAME = "name";
	public static final String VCOL_SWIDTH = "swidth";
	public static final String VCOL_SRATIO = "sratio";
	public static final String VCOL_SDIAMETER = "sdiameter";
	public static final String VCOL_CWIDTH = "cwidth";
	public static final String VCOL_CRATIO = "cratio";
	public static final String VCOL_CDIAMETER = "cdiameter";
	public static final String VCOL_NOTE = "note";
	public static final String VCOL_CONSUMPID = "consumpid";
	public static final String VCOL_VTYPE = "vtype";
	public static final String VCOL_LASTDATE = "lastdate";
	/**
	 * Column order is a contract with readVehicle, which reads by index: 0 _id, 1 name, 2-4
	 * standard tire, 5-7 current tire, 8 note, 9 consumpid, 10 vtype, 11 uid, 12 lastdate;
	 * reordering here silently shifts every field.
	 */
	public static final String queryVehicle = "SELECT _id,name,swidth,sratio,sdiameter,cwidth,cratio,cdiameter,note,consumpid,vtype,uid,lastdate FROM vehicle";
	/**
	 * Appends an _id filter, e.g. id 5 gives "... FROM vehicle WHERE _id=5".
	 */
	public static String queryVehicleID(long id) { return queryVehicle +" WHERE "+VCOL_ID+"="+id; }
	
	// FuelType table
	public static final String FNTABLE_NAME = "fname";
	public static final String FNCOL_ID = "_id";
	public static final String FNCOL_NAME = "name";
	/**
	 * readFuelType reads this by position: 0 _id, 1 name.
	 */
	public static final String queryFuelType = "SELECT _id,name FROM fname";
	
	// FuelStation table
	public static final String FSTABLE_NAME = "fstation";
	public static final String FSCOL_ID = "_id";
	public static final String FSCOL_NAME = "name";
	public static final String FSCOL_LATITUDE = "latitude";
	public static final String FSCOL_LONGITUDE = "longitude";
	/**
	 * readFuelStation reads this by position: 0 _id, 1 name, 2 latitude, 3 longitude.
	 */
	public static final String queryFuelStation = "SELECT _id,name,latitude,longitude FROM fstation";
	
	// FuelLoad table
	public static final String FTABLE_NAME = "fuelload";
	public static final String FCOL_ID = "_id";
	public static final String FCOL_VEHICLEID = "vehicle_id";
	public static final String FCOL_FTYPEID = "ftype_id";
	public static final String FCOL_STATIONID = "station_id";
	public static final String FCOL_LOADDATE = "loaddate";
	public static final String FCOL_DFACTOR = "dfactor";
	public static final String FCOL_VOLUME = "volume";
	public static final String FCOL_MONEY = "money";
	public static final String FCOL_ODOMETER = "odometer";
	public static final String FCOL_NOTE = "note";
	public static final String FCOL_FULLTANK = "fulltank";
	public static final String FCOL_NEWPART = "newpart";
	public static final String FCOL_LATITUDE = "latitude";
	public static final String FCOL_LONGITUDE = "longitude";
	public static final String FCOL_LASTDATE = "lastdate";
	/**
	 * The LEFT OUTER joins keep a load even when its station_id or ftype_id matches no row, such
	 * as the -1 written by deleteFuelStation or deleteFuelType; the joined names then come back
	 * null. Both joined tables have a "name" column, so readFuelLoad reads them by position (10
	 * station, 11 fuel type), never by name.
	 */
	public static final String queryFuelLoad = "SELECT fl._id, fl.vehicle_id, " +
			"fl.station_id, fl.ftype_id, fl.loaddate, fl.volume, fl.odometer, fl.money, fl.dfactor, fl.fulltank, " +
			"fs.name, fn.name, fl.note, fl.newpart, fl.latitude, fl.longitude, fl.lastdate " +
			"FROM fuelload fl " +
			"LEFT OUTER JOIN fstation fs ON fl.station_id=fs._id " +
			"LEFT OUTER JOIN fname fn ON fl.ftype_id=fn._id";
	/**
	 * The unqualified vehicle_id and odometer resolve without ambiguity because neither joined
	 * table has such a column; rows come back in ascending odometer order.
	 */
	public static String queryFuelLoadVehicleID(long vid) { return queryFuelLoad +" WHERE "+FCOL_VEHICLEID+"="+vid+" ORDER BY "+FCOL_ODOMETER; }
	
	// CarService table
	public static final String CSTABLE_NAME = "service";
	public static final String CSCOL_ID = "_id";
	public static final String CSCOL_VEHICLEID = "vehicle_id";
	public static final String CSCOL_SDATE = "sdate";
	public static final String CSCOL_ODOMETER = "odometer";
	public static final String CSCOL_PRICE = "price";
	public static final String CSCOL_EXPIREDIST = "expiredist";
	public static final String CSCOL_NAME = "name";
	public static final String CSCOL_NOTE = "note";
	public static final String CSCOL_DONE = "done";
	public static final String CSCOL_LATITUDE = "latitude";
	public static final String CSCOL_LONGITUDE = "longitude";
	public static final String CSCOL_LASTDATE = "lastdate";
	/**
	 * Note that longitude comes before latitude here (positions 9 and 10); readCarService relies
	 * on exactly this order.
	 */
	public static final String queryCarService = "SELECT _id, vehicle_id, sdate, odometer, expiredist, name, price, note, done, longitude, latitude, lastdate "+
			"FROM service";	
	/**
	 * Rows come back in ascending service-date order; importVehicle walks this result.
	 */
	public static String queryCarServiceVehicleID(long vid) { return queryCarService +" WHERE "+CSCOL_VEHICLEID+"="+vid+" ORDER BY "+CSCOL_SDATE; }
	
	public static final String DATABASE_NAME = "cartool.ctdb";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file and calls
	 * onUpgrade when the stored one is lower.
	 */
	public static final int DATABASE_VERSION = 2;
	/**
	 * Process-wide instance handed out by getInstance; the second public constructor creates
	 * instances outside it.
	 */
	private static CtDatabase mInstance;
	Context context;	
	
	/**
	 * Static, so it holds whatever the most recently constructed instance wrote; each constructor
	 * sets it to the absolute path of the DATABASE_NAME file in the app's database directory.
	 */
	public static String DB_PATH;
	
	/**
	 * The first call creates the instance from the application context, so no Activity is kept
	 * alive by it; later calls return that same instance and ignore ctx.
	 */
	public static CtDatabase getInstance(Context ctx) {
        if (mInstance == null) mInstance = new CtDatabase(ctx.getApplicationContext());
        return mInstance;
    }    
		
	private CtDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		this.context = context;
	}

	/**
	 * Lets callers open another file with the same schema, for example a source database passed to
	 * importVehicle.
	 */
	public CtDatabase(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		this.context = context;
	}

	/**
	 * Runs only when the database file has no tables yet. Integer columns default to -1 for unset
	 * tire sizes, uid and lastdate. Tables are linked only by plain integer ids, with no foreign
	 * keys, so deleteVehicle, deleteFuelStation and deleteFuelType keep references consistent by
	 * hand.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format(
				"create table %s ( %s );",
				VTABLE_NAME,
				VCOL_ID+" integer primary key autoincrement, "+
				VCOL_UID+" integer not null default -1, "+		
				VCOL_LASTDATE+" integer not null default -1, "+		
				VCOL_NAME+" text, "+
				VCOL_SWIDTH+" integer not null default -1, "+
				VCOL_SRATIO+" integer not null default -1, "+
				VCOL_SDIAMETER+" integer not null default -1, "+
				VCOL_CWIDTH+" integer not null default -1, "+
				VCOL_CRATIO+" integer not null default -1, "+
				VCOL_CDIAMETER+" integer not null default -1, "+
				VCOL_CONSUMPID+" integer not null default 0, "+
				VCOL_NOTE+" text, "+
				VCOL_VTYPE+" integer not null default 0 "));
		
		// station_id and ftype_id may be null; dfactor defaults to 1 and money to 0 when not
		// supplied.
		db.execSQL(String.format(
				"create table %s ( %s );",
				FTABLE_NAME,
				FCOL_ID+" integer primary key autoincrement,"+
				FCOL_VEHICLEID+" integer not null, "+
				FCOL_STATIONID+" integer, "+
				FCOL_FTYPEID+" integer, "+
				FCOL_LOADDATE+" integer not null, "+
				FCOL_VOLUME+" real not null, "+
				FCOL_ODOMETER+" integer not null, "+
				FCOL_MONEY+" real default 0, "+
				FCOL_DFACTOR+" real default 1, "+
				FCOL_FULLTANK+" integer default 0, "+
				FCOL_NOTE+" text, "+
				FCOL_NEWPART+" integer not null default 0, "+
				FCOL_LATITUDE+" real, "+
				FCOL_LONGITUDE+" real, "+
				FCOL_LASTDATE+" integer not null default -1 "));
		
		db.execSQL(String.format( 
				"create table %s ( %s );",
				FSTABLE_NAME,
				FSCOL_ID+" integer primary key autoincrement,"+
				FSCOL_NAME+" varchar not null, "+
				FSCOL_LATITUDE+" real, "+
				FSCOL_LONGITUDE+" real "));

		db.execSQL(String.format( 
				"create table %s ( %s );",
				FNTABLE_NAME,
				FNCOL_ID+" integer primary key autoincrement,"+
				FNCOL_NAME+" varchar not null "));

		db.execSQL(String.format(
				"create table %s ( %s );",
				CSTABLE_NAME,
				CSCOL_ID+" integer primary key autoincrement,"+
				CSCOL_VEHICLEID+" integer not null, "+
				CSCOL_SDATE+" integer not null, "+
				CSCOL_ODOMETER+" integer not null, "+
				CSCOL_EXPIREDIST+" integer not null, "+
				CSCOL_NAME+" varchar not null, "+
				CSCOL_PRICE+" real, "+
				CSCOL_NOTE+" varchar, "+		
				CSCOL_DONE+" integer not null default 0,"+
				CSCOL_LATITUDE+" real, "+
				CSCOL_LONGITUDE+" real, "+
				CSCOL_LASTDATE+" integer not null default -1 "));
		
	}

	/**
	 * Only logs the version change; the existing tables are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Common.LogD(TAG,"onUpgrade "+oldVersion+" to "+newVersion);
	}
		
	/**
	 * Drops all five tables when present but does not call onCreate, so the tables must be created
	 * again before any other method here is used.
	 */
	public void recreateTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+FTABLE_NAME);	
		db.execSQL("DROP TABLE IF EXISTS "+CSTABLE_NAME);	
		db.execSQL("DROP TABLE IF EXISTS "+VTABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+FSTABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+FNTABLE_NAME);
	}
	
	// Vehicle
	public long addVehicle(Vehicle vehicle) { return editVehicle(vehicle, -1); }
	public long updateVehicle(Vehicle vehicle, long id) { return editVehicle(vehicle, id); }
	/**
	 * Uses the object's own id, so a vehicle whose id is still negative is inserted rather than
	 * updated.
	 */
	public long updateVehicle(Vehicle vehicle) {return editVehicle(vehicle, vehicle.id); }
	/**
	 * Rows come back sorted by name; the cursor is closed but the readable database stays open.
	 */
	public List<Vehicle> listVehicle() {
		List<Vehicle> list = new ArrayList<Vehicle>();
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor c = db.rawQuery(queryVehicle + " ORDER BY name", null); 
		while (c.moveToNext()) {
			Vehicle v = readVehicle(c);
			list.add(v);
		}
		c.close();
		return list;
	}
	/**
	 * Expects a cursor positioned on a row of queryVehicle and returns null when it is past the
	 * end. Each tire triple becomes a Tire, kept only when its valid() check passes, else null.
	 * lastdate is read as milliseconds since the epoch.
	 */
	public Vehicle readVehicle(Cursor c) {
		if(c.isAfterLast()) return null;
		
		Tire sTire = new Tire(c.getInt(2),c.getInt(3),c.getInt(4));
		Tire cTire = new Tire(c.getInt(5),c.getInt(6),c.getInt(7));
		
		Vehicle v = new Vehicle(c.getString(1), 
				sTire.valid()? sTire	: null,
				cTire.valid()? cTire	: null,
				c.getString(8), c.getInt(9), c.getInt(10), c.getLong(11), new Date(c.getLong(12)));
		v.id = c.getLong(0);
		return v;
	}
	/**
	 * Returns null when no vehicle has that _id, because moveToNext fails on an empty result.
	 */
	public Vehicle readVehicle(long id) {		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(queryVehicleID(id), null);
		Vehicle v = null;
		if(c.moveToNext()) v = readVehicle(c);
		c.close();
		return v;
	}
	/**
	 * Tire columns are written only for non-null tires, so an update leaves the stored sizes
	 * untouched and an insert keeps the -1 defaults. The result is the new row id for an insert
	 * (SQLiteDatabase.insert gives -1 on failure) or the number of rows changed for an update.
	 */
	private long editVehicle(Vehicle vehicle, long id) {
		ContentValues cv = new ContentValues();
		cv.put(VCOL_NAME, vehicle.Name);
		if(vehicle.StandardTire!=null) {
			cv.put(VCOL_SWIDTH, vehicle.StandardTire.width);
			cv.put(VCOL_SRATIO, vehicle.StandardTire.ratio);
			cv.put(VCOL_SDIAMETER, vehicle.StandardTire.diameter);
		}
		if(vehicle.CurrentTire!=null) {
			cv.put(VCOL_CWIDTH, vehicle.CurrentTire.width);
			cv.put(VCOL_CRATIO, vehicle.CurrentTire.ratio);
			cv.put(VCOL_CDIAMETER, vehicle.CurrentTire.diameter);
		}
		cv.put(VCOL_NOTE, vehicle.Note);
		cv.put(VCOL_CONSUMPID, vehicle.ConsumptionID);
		cv.put(VCOL_VTYPE, vehicle.VehicleTypeNdx);
		// Stamps the current time unless updateLastEdit is false; importVehicle clears the flag so
		// copied rows keep their source timestamps.
		if(vehicle.updateLastEdit) vehicle.LastEditDate = new Date();
		cv.put(VCOL_LASTDATE, vehicle.LastEditDate.getTime());
		SQLiteDatabase db = this.getWritableDatabase();
		long r;
		if(id<0) {
			// uid is assigned only on insert, set to the current time in milliseconds when still
			// negative; updates never write uid, so it stays fixed for the life of the row.
			if(vehicle.Uid<0) vehicle.Uid = (new Date()).getTime();
			cv.put(VCOL_UID, vehicle.Uid);
			r = db.insert(VTABLE_NAME, null, cv);
		}
		else
			r = db.update(VTABLE_NAME, cv, VCOL_ID+"="+id, null);
		db.close();
		return r;	
	}
	/**
	 * Fuel loads and services for the vehicle are deleted before the vehicle row itself, because
	 * nothing in the schema removes them automatically.
	 */
	public void deleteVehicle(long vid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(FTABLE_NAME, CtDatabase.FCOL_VEHICLEID+" = "+vid, null);
		db.delete(CSTABLE_NAME, CtDatabase.CSCOL_VEHICLEID+" = "+vid, null);
		db.delete(VTABLE_NAME, CtDatabase.VCOL_ID+" = "+vid, null);
		db.close();
	}	
	
	// FuelLoad
	public FuelLoad readFuelLoad(Cursor c) {
		if(c.isAfterLast()) return null;
		// i walks positions 0-3, which hold _id, vehicle_id, station_id and ftype_id in the order
		// queryFuelLoad selects them.
		int i = 0;
		FuelLoad f = new FuelLoad(new Date(c.getLong(4)), c.getDouble(5), c.getInt(6), c.getDouble(8), c.getInt(9)==1, c.getDouble(7));
		f.id = c.getLong(i++);
		f.VehicleID = c.getInt(i++);
		f.StationID = c.getInt(i++);
		f.FuelTypeID = c.getInt(i++);
		f.StationName = c.getString(10);
		f.FuelTypeName = c.getString(11);
		f.Note = c.getString(12);
		f.NewPart = c.getInt(13)==1;
		f.Latitude = c.getDouble(14);
		f.Longitude = c.getDouble(15);
		f.LastEditDate = new Date(c.getLong(16));
		return f;
	}
	public FuelLoad readFuelLoad(long id) {
		FuelLoad f = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// The _id filter is qualified as fl._id because the joined fstation and fname tables also
		// have an _id column.
		Cursor c = db.rawQuery(queryFuelLoad+" WHERE fl."+FCOL_ID+"="+id, null);
		// On an empty result moveToFirst leaves the cursor past the end, so readFuelLoad returns
		// null.
		c.moveToFirst();
		f = readFuelLoad(c);
		c.close();
		return f;
	}
	/**
	 * A null vid drops the WHERE clause and returns the newest load across all vehicles. For vid
	 * "3" the query ends "WHERE fl.vehicle_id=3 ORDER BY fl.loaddate DESC", so the first row is
	 * the load with the latest date, not necessarily the highest odometer.
	 */
	private FuelLoad readLastFuelLoad(String vid) {
		FuelLoad f = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String cond=(vid==null)? "" : "WHERE fl."+FCOL_VEHICLEID+"="+vid;
		Cursor c = db.rawQuery(String.format(queryFuelLoad+" %s ORDER BY fl."+FCOL_LOADDATE+" DESC", cond),null);
		c.moveToFirst();
		f = readFuelLoad(c);
		c.close();
		return f;
	}
	public FuelLoad readLastFuelLoad() {
		return readLastFuelLoad(null);
	}
	public FuelLoad readLastFuelLoad(long vehicleId) {
		return readLastFuelLoad(Long.toString(vehicleId));
	}
	public long addFuelLoad(FuelLoad fuelLoad) { return editFuelLoad(fuelLoad, -1); }
	public long updateFuelLoad(FuelLoad fuelLoad, long id) { return editFuelLoad(fuelLoad, id); }
	public long updateFuelLoad(FuelLoad fuelLoad) { return editFuelLoad(fuelLoad, fuelLoad.id); }
	/**
	 * Same insert-or-update rule as editVehicle: a negative id inserts, any other id updates that
	 * row; booleans are stored as 1/0.
	 */
	private long editFuelLoad(FuelLoad fuelLoad, long id) {
		ContentValues cv = new ContentValues();
		cv.put(FCOL_VEHICLEID, fuelLoad.VehicleID);		
		cv.put(FCOL_STATIONID, fuelLoad.StationID);
		cv.put(FCOL_FTYPEID, fuelLoad.FuelTypeID);
		cv.put(FCOL_LOADDATE, fuelLoad.LoadDate.getTime());
		cv.put(FCOL_VOLUME, fuelLoad.Volume);
		cv.put(FCOL_ODOMETER, fuelLoad.Odometer);
		cv.put(FCOL_MONEY, fuelLoad.Money);
		cv.put(FCOL_DFACTOR, fuelLoad.DFactor);
		cv.put(FCOL_FULLTANK, fuelLoad.FullTank? 1 : 0);
		cv.put(FCOL_NOTE, fuelLoad.Note);
		cv.put(FCOL_NEWPART, fuelLoad.NewPart? 1 : 0);
		cv.put(FCOL_LATITUDE, fuelLoad.Latitude);
		cv.put(FCOL_LONGITUDE, fuelLoad.Longitude);
		if(fuelLoad.updateLastEdit) fuelLoad.LastEditDate = new Date();
		cv.put(FCOL_LASTDATE, fuelLoad.LastEditDate.getTime());
		SQLiteDatabase db = this.getWritableDatabase();
		long r;
		if(id<0) r = db.insert(FTABLE_NAME, null, cv);
		else r = db.update(FTABLE_NAME, cv, FCOL_ID+"="+id, null);
		db.close();
		return r;
	}
	public void deleteFuelLoad(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(FTABLE_NAME, FCOL_ID+" = "+id, null);
		db.close();
	}
	
	// FuelStation
	public FuelStation readFuelStation(Cursor c) {
		if(c.isAfterLast()) return null;
		FuelStation f = new FuelStation(c.getString(1), c.getDouble(2), c.getDouble(3));
		f.id = c.getLong(0);		
		return f;
	}
	public List<FuelStation> listFuelStation() { 
		List<FuelStation> list = new ArrayList<FuelStation>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(queryFuelStation + " ORDER BY name", null); 
		while (c.moveToNext()) {
			FuelStation o = readFuelStation(c);
			list.add(o);
		}
		c.close();
		return list;
	}
	/**
	 * Creates a station with only a name, storing 0 for both coordinates.
	 */
	public long addFuelStation(String name) { return editFuelStation(new FuelStation(name, 0, 0), -1); }	
	public long addFuelStation(FuelStation fuelStation) { return editFuelStation(fuelStation, -1); }
	public long updateFuelStation(FuelStation fuelStation, long id) { return editFuelStation(fuelStation, id); }
	public long updateFuelStation(FuelStation fuelStation) { return editFuelStation(fuelStation, fuelStation.id); }
	private long editFuelStation(FuelStation fuelStation, long id) {
		ContentValues cv = new ContentValues();
		cv.put(FSCOL_NAME, fuelStation.Name);
		cv.put(FSCOL_LATITUDE, fuelStation.Latitude);
		cv.put(FSCOL_LONGITUDE, fuelStation.Longitude);
		SQLiteDatabase db = this.getWritableDatabase();
		long r;
		if(id<0) r = db.insert(FSTABLE_NAME, null, cv);
		else r = db.update(FSTABLE_NAME, cv, FSCOL_ID+"="+id, null);
		db.close();
		return r;
	}	
	/**
	 * Loads that pointed at this station get station_id -1 before the station is removed, so they
	 * stay listed and the join simply yields a null station name.
	 */
	public void deleteFuelStation(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FCOL_STATIONID, -1);
		db.update(FTABLE_NAME, cv, FCOL_STATIONID+"="+id, null);		
		db.delete(FSTABLE_NAME, FSCOL_ID+" = "+id, null);
		db.close();
	}
	
	// FuelType
	public FuelType readFuelType(Cursor c) {
		if(c.isAfterLast()) return null;
		FuelType f = new FuelType(c.getString(1));
		f.id = c.getLong(0);
		return f;
	}
	public List<FuelType> listFuelType() {
		List<FuelType> list = new ArrayList<FuelType>(); 
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(queryFuelType + " ORDER BY name", null); 
		while (c.moveToNext()) {
			FuelType o = readFuelType(c);
			list.add(o);
		}		
		c.close();
		return list;
	}

	public long addFuelType(String name) { return editFuelType(name, -1); }
	public long updateFuelType(String name, long id) { return editFuelType(name, id); }
	private long editFuelType(String name, long id) {
		ContentValues cv = new ContentValues();
		cv.put(FNCOL_NAME, name);
		SQLiteDatabase db = this.getWritableDatabase();
		long r;
		if(id<0) r = db.insert(FNTABLE_NAME, null, cv);
		else r = db.update(FNTABLE_NAME, cv, FNCOL_ID+"="+id, null);
		db.close();
		return r;
	}
	/**
	 * Same pattern as deleteFuelStation: referencing loads are reset to ftype_id -1 first, then
	 * the type row is deleted.
	 */
	public void deleteFuelType(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FCOL_FTYPEID, -1);
		db.update(FTABLE_NAME, cv, FCOL_FTYPEID+"="+id, null);		
		db.delete(FNTABLE_NAME, FNCOL_ID+" = "+id, null);
		db.close();
	}
	
	// CarService
	public CarService readCarService(Cursor c) {
		if(c.isAfterLast()) return null;
		CarService cs = new CarService(c.getInt(1), new Date(c.getLong(2)),
				c.getInt(3), c.getInt(4), c.getString(5), c.getDouble(6), c.getString(7));
		cs.id = c.getLong(0);
		cs.Done = c.getInt(8)==1;
		cs.Longitude = c.getDouble(9);
		cs.Latitude = c.getDouble(10);
		cs.LastEditDate = new Date(c.getLong(11));
		return cs;
	}
	/**
	 * -1 means no vehicle filter: every service is listed in ascending date order.
	 */
	public List<CarService> listCarService() { return listCarService(-1); }
	/**
	 * Any vehicleId of 0 or more filters by that vehicle, including 0; only negative values list
	 * everything.
	 */
	public List<CarService> listCarService(long vehicleId) {
		List<CarService> list = new ArrayList<CarService>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(  
			vehicleId>=0 ? queryCarServiceVehicleID(vehicleId) : queryCarService + " ORDER BY sdate", 
			null); 
		while (c.moveToNext()) {
			list.add(readCarService(c));
		}		
		c.close();
		return list;
	}
	/**
	 * Same shape as readLastFuelLoad: a null vid searches all vehicles, the result is the service
	 * with the latest sdate, and it is null when there are none.
	 */
	private CarService readLastCarService(String vid) {
		CarService cs = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String cond=(vid==null)? "" : "WHERE "+CSCOL_VEHICLEID+"="+vid;
		Cursor c = db.rawQuery(String.format(queryCarService+" %s ORDER BY "+CSCOL_SDATE+" DESC", cond),null);
		c.moveToFirst();
		cs = readCarService(c);
		c.close();
		return cs;
	}
	public CarService readLastCarService() { return readLastCarService(null); }
	public CarService readLastCarService(long vehicleId) { return readLastCarService(Long.toString(vehicleId)); }
	
	public long addCarService(CarService carService) { return editCarService(carService, -1); }
	public long updateCarService(CarService carService) { return editCarService(carService, carService.id); }
	/**
	 * Insert or update by the usual negative-id rule; done is stored as 1/0 and lastdate as
	 * milliseconds.
	 */
	private long editCarService(CarService carService, long id) {
		ContentValues cv = new ContentValues();
		cv.put(CSCOL_VEHICLEID, carService.VehicleID);
		cv.put(CSCOL_SDATE, carService.ServiceDate.getTime());
		cv.put(CSCOL_ODOMETER, carService.Odometer);
		cv.put(CSCOL_EXPIREDIST, carService.ExpireDistance);
		cv.put(CSCOL_NAME, carService.Name);
		cv.put(CSCOL_PRICE, carService.Price);		
		cv.put(CSCOL_NOTE, carService.Note);
		cv.put(CSCOL_DONE, carService.Done? 1 : 0);
		cv.put(CSCOL_LATITUDE, carService.Latitude);
		cv.put(CSCOL_LONGITUDE, carService.Longitude);
		if(carService.updateLastEdit) carService.LastEditDate = new Date();
		cv.put(CSCOL_LASTDATE, carService.LastEditDate.getTime());
		SQLiteDatabase db = this.getWritableDatabase();
		long r;
		if(id<0) r= db.insert(CSTABLE_NAME, null, cv);
		else r = db.update(CSTABLE_NAME, cv, CSCOL_ID+"="+id, null);
		db.close();
		return r;
	}
	/**
	 * Changes only the done flag; lastdate is not touched, so the getLastEditedDate methods do not
	 * see this change.
	 */
	public void doneCarService(long id, boolean isDone) {
		ContentValues cv = new ContentValues();
		cv.put(CSCOL_DONE, isDone? 1 : 0);
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(CSTABLE_NAME, cv, CSCOL_ID+"="+id, null);
		db.close();
	}
	public void deleteCarService(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CSTABLE_NAME, CSCOL_ID+" = "+id, null);
		db.close();
		
	}
	
	// Helper
	public long getLastOdometer(long vehicleId) {
		FuelLoad f = readLastFuelLoad(vehicleId);
		long v1 = f!=null ? f.Odometer : -1;
			
		CarService s = readLastCarService(vehicleId);
		long v2 = s!=null ? s.Odometer : -1;
		
		return v1>v2? v1 : v2;
	}
	
	/**
	 * Gathers lastdate from the vehicle row, its fuel loads and its services into one column. The
	 * ORDER BY names the first SELECT's column, so it sorts the whole union, newest first. Returns
	 * null only when all three sources are empty; rows never stamped hold -1, which becomes a Date
	 * one millisecond before the epoch.
	 */
	public Date getLastEditedDateAllVehicle(long vid) {
		String q = "SELECT v."+VCOL_LASTDATE+" FROM "+VTABLE_NAME+" v " +
				" WHERE v."+VCOL_ID+" = "+vid+"" +
				"       UNION SELECT f."+FCOL_LASTDATE+" FROM "+FTABLE_NAME+" f "+
				             " WHERE f."+FCOL_VEHICLEID+" = "+vid+" "+
				  "UNION SELECT s."+CSCOL_LASTDATE+" FROM "+CSTABLE_NAME+" s " +
					" WHERE s."+CSCOL_VEHICLEID+" = "+vid+" " +
	     " ORDER BY "+VCOL_LASTDATE+" desc";
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor c = db.rawQuery(q, null); 
		c.moveToFirst();
		Date d = c.isAfterLast()? null : new Date(c.getLong(0));
		c.close();
		return d;
	}
	
	/**
	 * Same as getLastEditedDateAllVehicle without the vehicle filter, giving the newest lastdate
	 * in the whole database, or null when all three tables are empty.
	 */
	public Date getLastEditedDateAll() {
		String q = "SELECT v."+VCOL_LASTDATE+" FROM "+VTABLE_NAME+" v " +
				"       UNION SELECT f."+FCOL_LASTDATE+" FROM "+FTABLE_NAME+" f "+
				  "UNION SELECT s."+CSCOL_LASTDATE+" FROM "+CSTABLE_NAME+" s " +
	     " ORDER BY "+VCOL_LASTDATE+" desc";
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor c = db.rawQuery(q, null); 
		c.moveToFirst();
		Date d = c.isAfterLast()? null : new Date(c.getLong(0));
		c.close();
		return d;
	}
	
	
	
	/**
	 * Returns -1 when the source has no such vehicle, otherwise the new vehicle's id in this
	 * database. A uid that is already non-negative is kept by editVehicle, so the copy shares the
	 * source's uid.
	 */
	public long importVehicle(CtDatabase fromDb, long vehicleId) {		
		Vehicle veh = fromDb.readVehicle(vehicleId); if(veh==null) return -1;
		// Keeps the source's edit timestamps instead of stamping the copies with the current time.
		veh.updateLastEdit = false;
		long id = addVehicle(veh); 
		
		SQLiteDatabase db = fromDb.getReadableDatabase();
		// Reads the source rows through fromDb's own connection, while each addFuelLoad and
		// addCarService call below writes to this database.
		Cursor c = db.rawQuery(CtDatabase.queryFuelLoadVehicleID(vehicleId), null);
		while (c.moveToNext()) {
			FuelLoad o = fromDb.readFuelLoad(c);
			// Each copied load is inserted as a new row with a fresh _id, linked to the new
			// vehicle id; station and fuel type ids are carried over unchanged.
			o.VehicleID = id;
			o.updateLastEdit = false;
			addFuelLoad(o);
		}		
		c.close();		
		
		c = db.rawQuery(CtDatabase.queryCarServiceVehicleID(vehicleId), null);
		while (c.moveToNext()) {
			CarService o = fromDb.readCarService(c);
			o.VehicleID = id;
			o.updateLastEdit = false;
			addCarService(o);
		}		
		c.close();
		return id;
	}
	
}
