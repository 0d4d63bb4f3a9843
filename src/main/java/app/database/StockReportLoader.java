/*
 * Loads stock_report rows that match a raw WHERE clause, oldest date first, and turns each one
 * into a map of strings that it appends to the caller's list. It also builds a comma-joined string
 * of the rows' reference numbers and returns it. The method opens the given StockDatabase itself,
 * looks up each column index once before walking the cursor, and then closes the cursor and the
 * database before it returns. A maintainer who adds a column must update both the lookup block and
 * the per-row copying.
 */
package app.database;

import android.database.Cursor;

import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockReportLoader {
    /**
     * The rows list is appended to and never cleared, so it must be mutable. The method returns ""
     * when no row matches.
     */
    public static String fillReport(StockDatabase database, String selection, List<Map<String, String>> rows) {
        database.open();
        // Sorting by ascending date keeps both the list and the returned references in
        // chronological order.
        Cursor cursor = database.queryReport(selection, "date ASC");
        String refs = "";
        // moveToFirst returns false on an empty result, so the loop is skipped and refs stays "".
        if (cursor != null && cursor.moveToFirst()) {
            // queryReport selects every column named here, so each index is valid and is resolved
            // only once for all rows.
            int rowIdColumn = cursor.getColumnIndex("_id");
            int accountColumn = cursor.getColumnIndex("ACCOUNT");
            int symbolColumn = cursor.getColumnIndex("symbol");
            int quantityColumn = cursor.getColumnIndex("quantity");
            int priceColumn = cursor.getColumnIndex("price");
            int feeColumn = cursor.getColumnIndex("fee");
            int strikePriceColumn = cursor.getColumnIndex("strike_price");
            int noteColumn = cursor.getColumnIndex("note");
            int categoryColumn = cursor.getColumnIndex("category");
            int statusColumn = cursor.getColumnIndex("status");
            int tagColumn = cursor.getColumnIndex("tag");
            int referenceColumn = cursor.getColumnIndex("reference_number");
            int alertColumn = cursor.getColumnIndex("alert");
            int dateColumn = cursor.getColumnIndex("date");
            int expirationColumn = cursor.getColumnIndex("expiration_date");
            int property1Column = cursor.getColumnIndex("property");
            int property2Column = cursor.getColumnIndex("property2");
            int property3Column = cursor.getColumnIndex("property3");
            int property4Column = cursor.getColumnIndex("property4");
            int property5Column = cursor.getColumnIndex("property5");
            refs = "";
            do {
                Map<String, String> row = new HashMap<>();
                // Appending to "" turns the numeric _id into its decimal text.
                String rowId = cursor.getLong(rowIdColumn) + "";
                // Each text column goes through QuoteUtils.normalizeValue, while the two date
                // columns are read as raw longs.
                String account = QuoteUtils.normalizeValue(cursor.getString(accountColumn));
                String symbol = QuoteUtils.normalizeValue(cursor.getString(symbolColumn));
                String price = QuoteUtils.normalizeValue(cursor.getString(priceColumn));
                String quantity = QuoteUtils.normalizeValue(cursor.getString(quantityColumn));
                String fee = QuoteUtils.normalizeValue(cursor.getString(feeColumn));
                String note = QuoteUtils.normalizeValue(cursor.getString(noteColumn));
                String status = QuoteUtils.normalizeValue(cursor.getString(statusColumn));
                String category = QuoteUtils.normalizeValue(cursor.getString(categoryColumn));
                String reference = QuoteUtils.normalizeValue(cursor.getString(referenceColumn));
                String tag = QuoteUtils.normalizeValue(cursor.getString(tagColumn));
                String alert = QuoteUtils.normalizeValue(cursor.getString(alertColumn));
                String strikePrice = QuoteUtils.normalizeValue(cursor.getString(strikePriceColumn));
                long date = cursor.getLong(dateColumn);
                long expiration = cursor.getLong(expirationColumn);
                String property1 = QuoteUtils.normalizeValue(cursor.getString(property1Column));
                String property2 = QuoteUtils.normalizeValue(cursor.getString(property2Column));
                String property3 = QuoteUtils.normalizeValue(cursor.getString(property3Column));
                String property4 = QuoteUtils.normalizeValue(cursor.getString(property4Column));
                String property5 = QuoteUtils.normalizeValue(cursor.getString(property5Column));
                row.put("rowId", rowId);
                row.put("note", note);
                // The displayed date uses the pattern yyyy-MM-dd, and the raw stored number is
                // kept under "dateLong" for callers that need the value itself.
                row.put("date", ThemeHelper.formatEpochDateLogged(date, "yyyy-MM-dd"));
                row.put("dateLong", date + "");
                row.put("account", account);
                row.put("symbol", symbol);
                row.put("quantity", quantity);
                row.put("price", price);
                row.put("fee", fee);
                row.put("note", note);
                // The key is "ref", not the column name reference_number.
                row.put("ref", reference);
                row.put("status", status);
                row.put("category", category);
                row.put("tag", tag);
                row.put("alert", alert);
                row.put("strikePrice", strikePrice);
                // Only the formatted expiration is stored, so the raw number isn't available to
                // callers.
                row.put("expirationDate", ThemeHelper.formatEpochDateLogged(expiration, "yyyy-MM-dd"));
                row.put("property", property1);
                row.put("property2", property2);
                row.put("property3", property3);
                row.put("property4", property4);
                row.put("property5", property5);
                rows.add(row);
                // Joins the references with commas. For example, rows with references R1, R2 and
                // R3 give "R1,R2,R3".
                if ("".equals(refs)) {
                    refs = reference;
                } else {
                    refs = refs + "," + reference;
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database that produced it.
        if (cursor != null) {
            cursor.close();
        }
        // The database is closed before returning, so a later call can use the same StockDatabase,
        // because open() builds a fresh helper.
        database.close();
        return refs;
    }
}
