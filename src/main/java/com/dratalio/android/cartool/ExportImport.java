/*
 * Holds file helpers for the app: copying the database file to and from a backup, turning a picked
 * Uri into a local File, and exporting one vehicle's data as CSV files zipped together. Every
 * method works through the static context set by the constructor, so an instance must be created
 * before any of them is used. In exportCSV the cache is cleared first, then exportVehicle writes
 * the vehicle file and returns a name prefix. The fuel and service exports write their files under
 * that same prefix, and everything in the external cache is zipped. The database backup, restore
 * and Uri import all go through the copyFile overloads, which close both streams.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExportImport {

    private static final String TAG = "ExportImport___";
    /**
     * The context is static, so it is shared by all instances, and the most recently constructed
     * instance sets it.
     */
    private static Context context;

    private boolean mountedRW = false;

    /**
     * These are suffixes: each CSV file is named with the vehicle-derived prefix followed by one
     * of these names.
     */
    public static final String CSV_VEHICLE_FN = "vehicle.csv";
    public static final String CSV_FUELLOAD_FN = "fuelload.csv";
    public static final String CSV_SERVICE_FN = "service.csv";

    /**
     * The Unicode byte order mark is written as the first character of every CSV file.
     */
    private static final String UTF_FILE_PREFIX = "\uFEFF";

    public ExportImport(Context context) {
        ExportImport.context = context;
        context.getExternalFilesDir("/");
        context.getExternalCacheDir();
        Environment.getExternalStorageState();

    }

    /**
     * Returns the backup file only if it already exists on disk, and null otherwise.
     */
    public File exportFileDBExists() {
        File file = exportFileDB();
        if (file == null) { return null; }
        if (file.exists()) {
            return file;
        }
        return null;
    }
    /**
     * The backup lives in the app's internal files directory under the database name. It is a
     * separate file from the live database at DB_PATH.
     */
    public File exportFileDB() {
        return new File(context.getFilesDir().toString() + "/" + CtDatabase.DATABASE_NAME);
    }

    public String getTmpDir() {
        return context.getExternalCacheDir().toString();
    }


    /**
     * Removes the entries directly inside the external and internal cache directories. File.delete
     * does not remove non-empty subdirectories, so those remain.
     */
    public void clearCacheFolder() {
        File[] fileList = context.getExternalCacheDir().listFiles();
        for (File file: fileList) {
            file.delete();
        }
        fileList = context.getCacheDir().listFiles();
        for (File file: fileList) {
            file.delete();
        }
    }


    //**********************************************   SAVE & RESTORE DATABASE  */
    public void saveDB() throws IOException {
        saveDB(exportFileDB());
    }

    /**
     * The database instance is closed before its file at DB_PATH is copied to the given
     * destination.
     */
    public void saveDB(File restoreFile) throws IOException {

        CtDatabase ctDB = CtDatabase.getInstance(context);
        File dbFile = new File(CtDatabase.DB_PATH);
        ctDB.close();

        copyFile(dbFile, restoreFile);
    }

    /**
     * Overwrites the live database file with the backup from exportFileDB. The database instance
     * is closed first, so the copy replaces a file no open connection is using.
     */
    public void restoreDB() throws IOException {


        CtDatabase ctDB = CtDatabase.getInstance(context);
        File dbFile = new File(CtDatabase.DB_PATH);
        ctDB.close();

        copyFile(exportFileDB(), dbFile);
    }


    /**
     * For a file Uri this returns the full path. For a content Uri it returns only the display
     * name from the content resolver. Any other scheme returns null.
     */
    public static String getFileNameFromURI(Uri uri, Context context) {
        String filePath = null;
        String uriSchema = uri.getScheme();

        if (uriSchema.equals("file")) {
            filePath = uri.getPath();

        } else if (uriSchema.equals("content")) {
            Cursor returnCursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            returnCursor.moveToFirst();
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex >= 0) {
                filePath = returnCursor.getString(nameIndex);
            }
            returnCursor.close();
        }
        return filePath;
    }

    /**
     * A file Uri is returned as a File directly. A content Uri is copied into the internal cache
     * directory under its display name. The result is null when that name is missing or the copy
     * fails.
     */
    public File getImportedFile(Uri uri) {
        File outFile = null;
        String fileName = getFileNameFromURI(uri, context);
        String uriSchema = uri.getScheme();

        if (uriSchema.equals("file")) {
            outFile = new File(uri.getPath());

        } else if (uriSchema.equals("content") && fileName != null) {
            // Content URIs are copied into the cache folder
            File cacheDir = context.getCacheDir();
            // getName keeps only the last path element, so "a/b/data.csv" becomes "data.csv". The
            // canonical parent check then rejects names such as "..", whose resolved parent is not
            // the cache directory.
            outFile = new File(cacheDir, new File(fileName).getName());
            try {
                File parentDir = outFile.getCanonicalFile().getParentFile();
                if (parentDir == null || !parentDir.equals(cacheDir.getCanonicalFile())) {
                    return null;
                }
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                OutputStream outputStream = new FileOutputStream(outFile);
                // This copyFile overload closes both the resolver stream and the file stream.
                copyFile(inputStream, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return outFile;
    }


    /**
     * For example, He said "hi" becomes "He said ""hi""".
     */
    private String quote(String str) {
        return "\"" + str.replace("\"", "\"\"") + "\"";  // Экранирует двойные кавычки
    }

    /**
     * Every field, including the last, is followed by a comma, so each row ends with ",\n".
     */
    private String comma(String str) {
        return str + ",";
    }

    // Returns the path of the zip archive with the exported CSV files.
    public String exportCSV(long vehicleId) throws IOException {
        clearCacheFolder();
        String prefix = exportVehicle(vehicleId);
        if (prefix != null) {
            exportFuelLoad(vehicleId, prefix);
            exportService(vehicleId, prefix);
        }
        String fn = getTmpDir() + "/" + prefix + ".zip";

        
        File tmpDir = context.getExternalCacheDir();
        // The cache is listed before the zip file exists, so the archive does not include itself.
        File [] tmpFiles = tmpDir.listFiles();
        String[] strFiles = new String[tmpFiles.length];
        for (int i = 0; i < tmpFiles.length; i++) {
            strFiles[i] = tmpFiles[i].getAbsolutePath();
        }
        ZipManager.zip(strFiles, fn);

        return fn;
    }

    /**
     * Writes a header row and one data row for the vehicle, and returns the prefix used for the
     * file name. It returns "" when the id has no record.
     */
    public String exportVehicle(long vehicleId) throws IOException {
        CtDatabase db = CtDatabase.getInstance(context);
        Vehicle vehicle = db.readVehicle(vehicleId);
        db.close();

        if (vehicle == null) { return ""; }

        // Missing tires are written as -1 in each of the three columns, so the data row always has
        // the same number of fields as the header.
        if (vehicle.StandardTire == null) {
            vehicle.StandardTire = new Tire(-1, -1, -1);
        }
        if (vehicle.CurrentTire == null) {
            vehicle.CurrentTire = new Tire(-1, -1, -1);
        }

        // Every character other than an ASCII letter, digit, dot or hyphen becomes "_". For
        // example, "VW Golf" gives the prefix "VW_Golf__".
        String prefix = vehicle.Name.replaceAll("[^a-zA-Z0-9.-]", "_") + "__";
        StringBuffer sb = new StringBuffer();
        // Unlike the fuel and service exports, this header row has no leading "#".
        sb.append(comma("name")
                + comma("tire_standard_width") + comma("tire_standard_ratio")  + comma("tire_standard_diameter")
                + comma("tire_current_width") + comma("tire_current_ratio")  + comma("tire_current_diameter")
                + comma("consumpt_id") + comma("type_id") + comma("note") + "\n"
        );
        sb.append(comma(quote(vehicle.Name))
                + comma("" + vehicle.StandardTire.width) + comma("" + vehicle.StandardTire.ratio)  + comma("" + vehicle.StandardTire.diameter)
                + comma("" + vehicle.CurrentTire.width) + comma("" + vehicle.CurrentTire.ratio)  + comma("" + vehicle.CurrentTire.diameter)
                + comma("" + vehicle.ConsumptionID) + comma("" +vehicle.VehicleTypeNdx) + comma(quote(vehicle.Note))  + "\n"
        );

        BufferedWriter bwrt = new BufferedWriter(new FileWriter(getTmpDir() + "/" + prefix + CSV_VEHICLE_FN) );

        bwrt.write(UTF_FILE_PREFIX);
        bwrt.write(sb.toString());

        bwrt.flush();
        bwrt.close();

        return prefix;
    }


    /**
     * Writes one row per fuel load returned by FuelProcessor, under the same prefix as the vehicle
     * file.
     */
    public void exportFuelLoad(long vehicleId, String prefix) throws IOException {
        FuelProcessor processor = new FuelProcessor(context, vehicleId);
        ArrayList<FuelLoad> rowsList = processor.getList();

        StringBuffer sb = new StringBuffer();
        sb.append("#" + comma("date(mS)")
                + comma("date") + comma("volume") + comma("odometer") + comma("tire_correction")
                + comma("full_tank") + comma("price") + comma("new_part") + comma("note") + "\n"
        );
        for (FuelLoad load: rowsList) {
            // Each row carries the date twice, as epoch milliseconds and as formatted text.
            // DFactor uses Locale.ROOT with three decimals, so 1.05 is always written as "1.050"
            // with a dot.
            sb.append(comma("" + load.LoadDate.getTime())
                    + comma(quote(Common.toDateString(load.LoadDate)))
                    + comma(Common.volume2string(load.Volume))
                    + comma(Common.odometer2string(load.Odometer))
                    + comma(String.format(Locale.ROOT, "%.3f", load.DFactor))
                    + comma((load.FullTank ? "1" : "0"))
                    + comma(Common.money2string(load.Money))
                    + comma((load.NewPart ? "1" : "0"))
                    + comma(quote(load.Note)) + "\n"
            );
        }

        BufferedWriter bwr = new BufferedWriter(new FileWriter(getTmpDir() + "/" + prefix + CSV_FUELLOAD_FN));
        // Запись всей строки
        bwr.write(UTF_FILE_PREFIX);
        bwr.write(sb.toString());
        // Закрываем файл
        bwr.flush();
        bwr.close();
    }


    /**
     * Writes one row per service record, using the same layout rules as the fuel export.
     */
    public void exportService(long vehicleId, String prefix) throws IOException {

        CarServiceProcessor processor = new CarServiceProcessor(context, vehicleId);
        List<CarService> rowsList = processor.getList();

        StringBuffer sb = new StringBuffer();
        sb.append("#" + comma("date(mS)")
                + comma("date") + comma("odometer") + comma("expire_distance")
                + comma("price") + comma("service_done") + comma("service_name") + comma("note") + "\n"
        );
        for (CarService service: rowsList) {
            // ExpireDistance is formatted like an odometer reading.
            sb.append(comma("" + service.ServiceDate.getTime())
                    + comma(quote(Common.toDateString(service.ServiceDate)))
                    + comma(Common.odometer2string(service.Odometer))
                    + comma(Common.odometer2string(service.ExpireDistance))
                    + comma(Common.money2string(service.Price))
                    + comma(service.Done ? "1" : "0")
                    + comma(quote(service.Name))
                    + comma(quote(service.Note)) + "\n"
            );
        }

        BufferedWriter bwr = new BufferedWriter(new FileWriter(getTmpDir() + "/" + prefix + CSV_SERVICE_FN));
        // Запись всей строки
        bwr.write(UTF_FILE_PREFIX);
        bwr.write(sb.toString());
        // Закрываем файл
        bwr.flush();
        bwr.close();

    }


    /**
     * Serializes the object with Java serialization. Exceptions are logged and swallowed, so the
     * caller gets no signal that the write failed.
     */
    public void writeObject(File file, Object obj) {
        try {
            FileOutputStream fout = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            fout.close();
        } catch (FileNotFoundException e) {
            Common.LogD(TAG, "FileNotFoundException write");
            e.printStackTrace();
        } catch (IOException e) {
            Common.LogD(TAG, "IOException write");
            e.printStackTrace();
        }
    }

    /**
     * Returns the deserialized object, or a fresh plain Object when opening, reading or resolving
     * the class fails. Callers must check the type of the result before casting.
     */
    public Object readObject(File file) {
        Object obj = new Object();
        try {
            FileInputStream fin = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fin);
            obj = ois.readObject();
            ois.close();
            fin.close();
        } catch (FileNotFoundException e) {
            Common.LogD(TAG, "FileNotFoundException read");
            e.printStackTrace();
        } catch (IOException e) {
            Common.LogD(TAG, "IOException read");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Common.LogD(TAG, "ClassNotFoundException read");
            e.printStackTrace();
        }

        return obj;
    }


    /**
     * The source is opened before the destination is created or truncated, so a missing source
     * leaves the destination as it was. Both streams are closed by the stream overload.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {

        FileInputStream in = new FileInputStream(sourceFile);

        copyFile(in, new FileOutputStream(destFile));
    }


    /**
     * Copy bytes from an InputStream to an OutputStream and close both streams.
     *
     * @param input the InputStream to read from
     * @param output the OutputStream to write to
     * @throws IOException In case of an I/O problem
     */
    public static void copyFile(InputStream input, OutputStream output) throws IOException {
        // The loop copies in 1024-byte chunks until read returns 0 or -1. The nested finally
        // blocks flush and close the output, and the input is closed even if flushing or closing
        // the output throws.
        try {
            final byte[] buf = new byte[1024];
            for (int n; (n = input.read(buf)) > 0; ) {
                output.write(buf, 0, n);
            }
        } finally {
            try {
                if (output != null) {
                    try {
                        output.flush();
                    } finally {
                        output.close();
                    }
                }
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        }
    }

}
