/*
 * Wraps one SQLite database file, "stock_quote.db", which holds a stock_report table, a preference
 * table and an account table. open() must run before any other method, because it creates the
 * helper and the writable connection that execute, queryReport, insertRow, updateRow and close all
 * use. buildValues turns one report's fields into a ContentValues keyed by stock_report column
 * names, ready for insertRow or updateRow. Callers pass table names and WHERE clauses as raw
 * strings, and this class adds no checking of its own.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StockDatabase {
    private final Context context;
    /**
     * Both helper and db stay null until open() runs, and each call to open() replaces both with
     * new instances.
     */
    private StockDbHelper helper;
    private SQLiteDatabase db;

    /**
     * Passes a null cursor factory so SQLite uses its default cursors, and pins the schema version
     * at 1.
     */
    private static class StockDbHelper extends SQLiteOpenHelper {
        StockDbHelper(Context context) {
            super(context, "stock_quote.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // SQLiteOpenHelper calls onCreate only when it first creates the database file, so
            // changes to these statements never reach a file that already exists. Amounts such as
            // quantity, price and fee are stored as TEXT, while dates and modified are INTEGER.
            database.execSQL("CREATE TABLE stock_report (_id INTEGER PRIMARY KEY,ACCOUNT TEXT,symbol TEXT,category TEXT,strike_price TEXT,expiration_date INTEGER,note TEXT,status TEXT,alert TEXT,date INTEGER,quantity TEXT,price TEXT,fee TEXT,property TEXT,property2 TEXT,property3 TEXT,property4 TEXT,property5 TEXT,reference_number TEXT,modified INTEGER,tag TEXT,sync_id TEXT);");
            database.execSQL("CREATE TABLE preference (_id INTEGER PRIMARY KEY,name TEXT,value TEXT,modified INTEGER);");
            // The column name order is in double quotes because ORDER is an SQL keyword.
            database.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY,ACCOUNT TEXT,account_owner TEXT,account_currency TEXT,account_type TEXT,account_cash TEXT,account_number TEXT,description TEXT,status TEXT,\"order\" TEXT,property TEXT,property2 TEXT,property3 TEXT,property4 TEXT,property5 TEXT,modified INTEGER,sync_id TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }

    public StockDatabase(Context context) {
        this.context = context;
    }

    /**
     * Closing the helper also closes the connection it opened, and this throws a
     * NullPointerException if open() was never called.
     */
    public void close() {
        helper.close();
    }

    /**
     * Runs SQL that returns no rows, and the SQLite layer throws SQLException on invalid SQL.
     */
    public void execute(String sql) {
        db.execSQL(sql);
    }

    /**
     * The first argument, true, asks for DISTINCT rows. The selection is a raw WHERE clause with
     * no bind arguments, so null returns every row, and orderBy is a raw ORDER BY such as "date
     * ASC". Loaders look columns up by name, so the order of this list doesn't matter.
     */
    public Cursor queryReport(String selection, String orderBy) {
        return db.query(true, "stock_report", new String[]{"_id",
                "ACCOUNT",
                "symbol",
                "category",
                "strike_price",
                "expiration_date",
                "note",
                "status",
                "alert",
                "date",
                "quantity",
                "price",
                "fee",
                "reference_number",
                "property",
                "property2",
                "property3",
                "property4",
                "property5",
                "tag",
                "sync_id",
                "modified"}, selection, null, null, null, orderBy, null);
    }

    /**
     * Returns the new row's _id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insertRow(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /**
     * Reads the field only once, so the null check and the isOpen call look at the same object.
     */
    public boolean isDatabaseOpen() {
        SQLiteDatabase database = db;
        return database != null && database.isOpen();
    }

    /**
     * Returns this so a caller can chain calls, as in new
     * StockDatabase(ctx).open().queryReport(...). Calling getWritableDatabase may create the file
     * and run onCreate.
     */
    public StockDatabase open() {
        helper = new StockDbHelper(this.context);
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * The map has no _id, so an insert gets a new id assigned. Status and alert come in as
     * parameters in the opposite order from their columns, but each is stored under its own name.
     * The long values are boxed so that they land in INTEGER columns.
     */
    public ContentValues buildValues(String account, String symbol, String category, String strikePrice, long expirationDate, String note, String alert, String status, String reference, long date, String quantity, String price, String fee, String property, String property2, String property3, String property4, String property5, String tag, long modified, String syncId) {
        ContentValues values = new ContentValues();
        values.put("ACCOUNT", account);
        values.put("symbol", symbol);
        values.put("category", category);
        values.put("strike_price", strikePrice);
        values.put("expiration_date", Long.valueOf(expirationDate));
        values.put("note", note);
        values.put("status", status);
        values.put("alert", alert);
        values.put("date", Long.valueOf(date));
        values.put("quantity", quantity);
        values.put("price", price);
        values.put("fee", fee);
        values.put("reference_number", reference);
        values.put("property", property);
        values.put("property2", property2);
        values.put("property3", property3);
        values.put("property4", property4);
        values.put("property5", property5);
        values.put("tag", tag);
        values.put("sync_id", syncId);
        values.put("modified", Long.valueOf(modified));
        return values;
    }

    public boolean updateRow(String table, long rowId, ContentValues values) {
        // Matches the row by its numeric _id and returns true when at least one row changed.
        return db.update(table, values, "_id=" + rowId, null) > 0;
    }
}
