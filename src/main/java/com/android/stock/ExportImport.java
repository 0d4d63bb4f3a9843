/*
 * Moves portfolio data in and out of the MY_PORTFOLIO_TITLES shared preferences through export,
 * backup, import and email actions. onCreate wires every button: some build text (a quoted CSV
 * report via reportOf, a plain per-portfolio CSV via buildPortfolioBackup, or trimmed HTML) and
 * write it with writeTextFile, others copy or overwrite the preferences XML file directly.
 * Document-picker results come back through onActivityResult, matched by the three request codes.
 * The handlers share the instance fields set in onCreate (portfolioName, backupDir, reportHtml)
 * and selectedFile set by the pick dialogs. The static importedTitle is set inside importPortfolio
 * and read by the dialog after that call returns.
 */
package com.android.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class ExportImport extends AppCompatActivity {
    /**
     * These three values are the switch case labels in onActivityResult; each picker started in
     * onCreate passes one of them, so they must stay distinct and constant.
     */
    private final int requestExportCsv = 0;     //activityForResult request code: export data for List View
    private final int requestExportData = 1;    //activityForResult request code: export shared_prefs/MY_PORTFOLIO_TITLES.xml
    private final int requestImportData = 2;    //activityForResult request code: import shared_prefs/MY_PORTFOLIO_TITLES.xml
    /**
     * Filled from the "html" extra in onCreate, "" when that extra is absent; the email handler
     * rewrites this field in place, so its edits carry over to later clicks.
     */
    String reportHtml = "";                     //HTML for Portfolio report
    /**
     * Taken from the "title" extra; it prefixes every per-portfolio preference key read by
     * buildPortfolioReport and forms part of the exported file names.
     */
    String portfolioName = "";                  //Portfolio name
    /**
     * Kept so that anonymous listeners, where "this" is the listener, can still reach the activity
     * as a Context.
     */
    Context activityContext = this;             //The activity context
    /**
     * Static because the static importPortfolio assigns it from the file's title row; it keeps its
     * last value between calls, so a file without a title row reuses the previous one.
     */
    static String importedTitle = "";           //The portfolio name by importing
    /**
     * Appended to the failure toast of the portfolio import dialog.
     */
    String importError="";                      //The error message when importing failed
    /**
     * Set to the first entry of the sorted list when a pick dialog opens and to the tapped entry
     * afterwards; the dialog's OK handler reads it.
     */
    String selectedFile="";                     //The selected file name for import data
    /**
     * Set in onCreate to the external cache path plus "/stockquote"; XML backups sit directly in
     * it and per-portfolio CSV files in its "/user" subfolder.
     */
    String backupDir="";                        //Directory for backup XML files

    //Get portfolio report in CSV
    static String reportOf(ExportImport address) {
        // Static bridge so click handlers can build the report of a given activity instance; the
        // output depends on that instance's portfolioName.
        return address.buildPortfolioReport();
    }

    //Back up app data to directory backupDir in format "yyyy-MM-dd.xml"
    public static boolean backupData(Context context, String backupDir) {
        //Return true, if success. Otherwise, false
        boolean isSuccess=true;

        // The name holds only the day, so two backups on the same day share one target name.
        String newFileName=formatDate("yyyy-MM-dd")+".xml";
        // Pruning runs before the copy, so the copy made now is never counted or removed;
        // pruneOldBackups also creates the directory if it is missing.
        try {
            //Remove outdated files
            pruneOldBackups(backupDir);

            //Create directory for backup data
            File backupFile = new File(backupDir);
            // mkdir, not mkdirs, so only the last path element is created.
            if (!backupFile.exists()) {
                backupFile.mkdir();
            }

            // The parent of getFilesDir() is the app's data directory, where Android keeps the
            // preferences named "MY_PORTFOLIO_TITLES" as shared_prefs/MY_PORTFOLIO_TITLES.xml.
            String androidDataDir = context.getFilesDir().getParent();
            File inputFile = new File(androidDataDir + "/shared_prefs/MY_PORTFOLIO_TITLES.xml");
            File outputFile = QuoteUtils.fileInDirectory(backupDir, newFileName);
            QuoteUtils.copyFile(inputFile, outputFile);

            //Clean WebView cache
            File webviewDir = new File(androidDataDir + "/app_webview/");
            // Runs only after the copy succeeded; an IOException from the copy jumps to the catch
            // and skips this cleanup.
            deleteRecursively(webviewDir);

        }catch(IOException e){
            // Any IOException turns the result into false; pruning itself throws none.
            e.printStackTrace();
            isSuccess=false;
        }
        return isSuccess;
    }

    //Remove old backup files in "backupDir"
    public static void pruneOldBackups(String backupDir) {
        // Example: with 12 entries, every entry last modified 7 or more whole days ago is deleted;
        // with 10 or fewer entries nothing is deleted, whatever their age.
        int limitDays=7;            //Delete files older than "limitDays" days
        int minimumKeep=10;         //Prune only when there are more files than this

        File backupFile = new File(backupDir);
        if (!backupFile.exists()) {
            backupFile.mkdir();
        }
        // list() returns null when the path is not a readable directory, in which case nothing is
        // pruned.
        String[] list = backupFile.list();
        // The count is checked once before the loop, so once pruning starts every old entry goes,
        // even if fewer than minimumKeep entries remain.
        if (list!=null && list.length>minimumKeep) {
            Long longNow = new java.util.Date().getTime();
            for (int i = 0; i < list.length; i++) {
                String file = list[i];
                File removeFile = new File(backupFile.getPath() + "/" + file);
                Long longModified = removeFile.lastModified();
                // Integer division truncates: an entry modified 6 days and 23 hours ago gives 6
                // and is kept.
                Long longDays = (longNow - longModified) / 1000L / 60L / 60L / 24L;
                if (longDays >= limitDays){
                    removeFile.delete();
                    //Remove the matching .xml file too
                    if (file.indexOf(".")!=-1) {
                        // Uses the text before the first dot, so an old "notes.txt" also removes
                        // "notes.xml"; for a ".xml" entry this names the file already deleted.
                        String exportFile = file.substring(0, file.indexOf(".")) + ".xml";
                        removeFile = new File(backupFile.getPath() + "/" + exportFile);
                        removeFile.delete();
                    }
                }
            }
        }
    }

    //Append string "string" with double quote to "input" as CSV column
    public static String appendQuotedField(int searchIndex, String input, String string) {
        // searchIndex only acts as an on/off flag: -1 leaves the row unchanged, and any other
        // value, including the 0 used for always-shown columns, appends; it never sets the column
        // position.
        if (searchIndex == -1) {
            return input;
        }

        // Lets callers spell a percent sign as "%25": the header "CHG%25" comes out as CHG%.
        string = string.replace("%25", "%");
        //Ignore double quotes in string
        string = string.replace("\"", "");

        // Only the first field has no leading comma: appending "A" then "B" to "" gives "A","B"
        // with each value in double quotes.
        if ("".equals(input)) {
            return "\"" + string + "\"";
        }

        return input + ",\"" + string + "\"";
    }

    //Append string as CSV column, replacing commas in the string with ';'
    public static String appendCsvCell(String input, String string) {
        // Commas become ';' so each value stays one cell: a note "a, b" is written as "a; b"; the
        // value is not quoted.
        if (string.indexOf(",") != -1) {
            string = string.replace(",", ";");
        }

        // Example: appending "Title" to "" and then "My,Folio" gives Title,My;Folio.
        if ("".equals(input)) {
            return string;
        }

        return input + "," + string;
    }

    //Recursive delete file
    static void deleteRecursively(File file){
        // listFiles() is null for plain or missing files, so recursion stops there; children are
        // deleted first because a directory must be empty before delete() can remove it.
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                deleteRecursively(f);
            }
        }
        file.delete();
    }

    //Copy file to uri
    public static boolean copyFileToUri(Context context, Uri uri, File inputFile) {
        // The result turns true only after the whole file has been written; an IOException while
        // opening, reading or writing leaves it false.
        boolean isSuccess=false;
        int nread;
        byte[] data = new byte[1024];

        // Both streams are closed by try-with-resources, also when the copy fails.
        try (InputStream fis=new FileInputStream(inputFile);
             OutputStream output =context.getContentResolver().openOutputStream(uri)){
            // read returns -1 at end of file, which ends the loop; with a 1024-byte buffer it
            // never returns 0 before then.
            while ((nread = fis.read(data))>0){
                output.write(data, 0, nread);
            }
            isSuccess=true;
        } catch (IOException e){
            e.printStackTrace();
            isSuccess=false;
        }
        return isSuccess;
    }

    //List directory
    public static String[] listDirectory(String directory){
        // Stays null when the path is missing or not a directory, or when listing throws; callers
        // test for null.
        String[] list=null;
        File dir = new File(directory);
        try{
            list=dir.list();
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }

    //Format and return current date in "format" such as "yyyy-MM-dd"
    public static String formatDate(String format){
        // An invalid pattern throws from the SimpleDateFormat constructor, is caught, and "" is
        // returned.
        String formattedDate="";
        try{
            SimpleDateFormat date = new SimpleDateFormat(format);
            formattedDate = date.format(new Date());
        }catch (Exception e){
            e.printStackTrace();
        }
        return formattedDate.trim();
    }

    //Get portfolio backup for symbols, shares, cost basis, fee, note and cash by converting commas in fields to ';'
    public static String buildPortfolioBackup(Context context, String title) {
        // Mode 0 is MODE_PRIVATE; every key read below is the portfolio title plus a suffix, the
        // same keys importPortfolio writes.
        SharedPreferences sharedPref = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

        //Get market
        String market=sharedPref.getString(title+"_MARKET", "US");

        //Get symbols
        String yahooSymbols = sharedPref.getString(title+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");

        //Get shares
        String sharesString = sharedPref.getString(title+"_STOCK_SHARES", "");

        //Get cost basis
        String costString = sharedPref.getString(title+"_STOCK_COST", "");

        //Get fee
        String feeString = sharedPref.getString(title+"_STOCK_FEE", "");

        //Get cash balance
        String cashBalance = sharedPref.getString(title+"_CASH_BALANCE", "");

        //Get number of shares as hash table
        Hashtable<String, String> shares=QuoteUtils.parseSymbolValues(sharesString);

        //Get cost basis as hash table
        Hashtable<String, String> costBasis=QuoteUtils.parseSymbolValues(costString);

        //Get fee as hash table
        Hashtable<String, String> fee=QuoteUtils.parseSymbolValues(feeString);

        sharesString.replaceAll(",", "").replaceAll("0", "").trim();
        costString.replaceAll(",", "").replaceAll("0", "").trim();

        // Output starts with Title, Market and Cash rows, then a header row and one row per
        // symbol; importPortfolio recognises those first three by their leading word and skips the
        // header because it contains "Symbol".
        String portfolio = "";
        String row = appendCsvCell("", "Title");
        row=appendCsvCell(row, title);
        portfolio += row + "\n";

        row=appendCsvCell("", "Market");
        row=appendCsvCell(row, market);
        portfolio += row + "\n";

        row=appendCsvCell("", "Cash");
        // An empty cash balance is written as 0.
        row=appendCsvCell(row, orZero(cashBalance));
        portfolio += row + "\n";

        // Append titles
        row=appendCsvCell("", "Symbol");
        row=appendCsvCell(row, "Shares");
        row=appendCsvCell(row, "Cost/Sh");
        row=appendCsvCell(row, "Fee");
        row=appendCsvCell(row, "Note");
        portfolio += row + "\n";

        // Append all symbols
        String[] symbols = yahooSymbols.split(",");
        for (int i = 0; i < symbols.length; i++) {
            String yahooSymbol = symbols[i];

            // Example: symbol AAPL with no share, cost or fee entry and no note gives
            // "AAPL,0,0,0," because appending an empty note still adds a comma.
            row=appendCsvCell("", orZero(yahooSymbol));
            row=appendCsvCell(row, orZero(shares.get(yahooSymbol)));
            row=appendCsvCell(row, orZero(costBasis.get(yahooSymbol)));
            row=appendCsvCell(row, orZero(fee.get(yahooSymbol)));

            // Same note key format as importPortfolio writes: "dividend-" + title + "-" + symbol +
            // "-note".
            String dividendTag = "dividend-" + title + "-" + yahooSymbol + "-";
            String note = sharedPref.getString(dividendTag+"note", "");
            row=appendCsvCell(row, note);

            portfolio += row + "\n";
        }//end symbols

        return portfolio;
    }

    //Get portfolio in CSV
    private String buildPortfolioReport() {
        // Every value below is read with portfolioName as prefix; when no saved quotes exist the
        // report has only its header, optional cash row and total row.
        SharedPreferences sharedPref = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

        //Get saved quotes
        String savedQuotes = sharedPref.getString(portfolioName+"_SAVED_QUOTES", null);

        //Get market
        String market=sharedPref.getString(portfolioName+"_MARKET", "US");

        //Get symbols
        String yahooSymbols = sharedPref.getString(portfolioName+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");

        //Get function
        String function = sharedPref.getString(portfolioName+"_function", "snl1c1p2");

        //Get shares
        String sharesString = sharedPref.getString(portfolioName+"_STOCK_SHARES", "");

        //Get cost basis
        String costString = sharedPref.getString(portfolioName+"_STOCK_COST", "");

        //Get fee
        String feeString = sharedPref.getString(portfolioName+"_STOCK_FEE", "");

        //Get cash balance
        String cashBalance = sharedPref.getString(portfolioName+"_CASH_BALANCE", "");


        //Get number of shares as hash table
        Hashtable<String, String> shares=QuoteUtils.parseSymbolValues(sharesString);

        //Get cost basis as hash table
        Hashtable<String, String> costBasis=QuoteUtils.parseSymbolValues(costString);

        //Get fee as hash table
        Hashtable<String, String> fee=QuoteUtils.parseSymbolValues(feeString);

        sharesString.replaceAll(",", "").replaceAll("0", "").trim();
        costString.replaceAll(",", "").replaceAll("0", "").trim();

        // Both flags are compared case-insensitively with "YES" to switch column groups on; a
        // non-empty cash balance forces the share group on even when every share count is zero.
        String isShares=QuoteUtils.hasNonZeroValue(yahooSymbols, shares);
        String isCostBasis=QuoteUtils.hasNonZeroValue(yahooSymbols, costBasis);

        //Show portfolio if cash balance is not empty
        if (!"".equals(cashBalance.trim())) isShares="YES";


        // Column titles
        String testPortfolio = "";
        // Header cells use the same searchIndex tests as the data cells below, so header and data
        // columns stay aligned; with the default "snl1c1p2" the leading columns are Name, Symbol,
        // Price, Change and CHG%.
        testPortfolio = appendQuotedField(function.indexOf("n"), testPortfolio, "Name");
        testPortfolio = appendQuotedField(0, testPortfolio, "Symbol");
        testPortfolio = appendQuotedField(function.indexOf("l1"), testPortfolio, "Price");
        testPortfolio = appendQuotedField(function.indexOf("c1"), testPortfolio, "Change");
        testPortfolio = appendQuotedField(function.indexOf("p2"), testPortfolio, "CHG%25");


        // The share group adds four columns, the cost group one, and both together three more;
        // data rows and the total row follow the same conditions.
        if ("YES".equalsIgnoreCase(isShares)) {
            testPortfolio = appendQuotedField(0, testPortfolio, "Shares");
            testPortfolio = appendQuotedField(0, testPortfolio, "Mkt Value");
            testPortfolio = appendQuotedField(0, testPortfolio, "Day CHG");
            testPortfolio = appendQuotedField(0, testPortfolio, "Day CHG%");
        }

        if ("YES".equalsIgnoreCase(isCostBasis)) {
            testPortfolio = appendQuotedField(0, testPortfolio, "Cost/Sh");
        }

        if ("YES".equalsIgnoreCase(isShares) && "YES".equalsIgnoreCase(isCostBasis)) {
            testPortfolio = appendQuotedField(0, testPortfolio, "Orig. Cost");
            testPortfolio = appendQuotedField(0, testPortfolio, "Gain/Loss");
            testPortfolio = appendQuotedField(0, testPortfolio, "Gain/Loss%");
        }

        testPortfolio = appendQuotedField(function.indexOf("v"), testPortfolio, "Volume");
        testPortfolio = appendQuotedField(function.indexOf("o"), testPortfolio, "Open");
        testPortfolio = appendQuotedField(function.indexOf("g"), testPortfolio, "Day Low");
        testPortfolio = appendQuotedField(function.indexOf("h"), testPortfolio, "Day High");
        testPortfolio = appendQuotedField(function.indexOf("w"), testPortfolio, "52 Week Range");
        testPortfolio = appendQuotedField(function.indexOf("j1"), testPortfolio, "Mkt Cap");
        testPortfolio = appendQuotedField(function.indexOf("r"), testPortfolio, "PE");
        testPortfolio = appendQuotedField(QuoteUtils.dividendIndex(function), testPortfolio, "Div");
        testPortfolio = appendQuotedField(function.indexOf("y"), testPortfolio, "Yield%");
        testPortfolio = appendQuotedField(function.indexOf("t1"), testPortfolio, "Time");
        testPortfolio = appendQuotedField(function.indexOf("d1"), testPortfolio, "Date");
        // Only this last header cell ends with a newline, closing the header row.
        testPortfolio = appendQuotedField(function.indexOf("q"), testPortfolio, "Ex-Div Date") + "\n";

        // Summary
        String totalMv = "";
        String totalMc = "";
        String totalGl = "";
        String totalDayCHG = "";

        // ",RTH" becomes " RTH" before parsing, so that text no longer contains that comma; no
        // saved quotes gives an empty list.
        List<String[]> quotes=(savedQuotes==null)? new ArrayList<String[]>(): QuoteUtils.parseCsvQuotes(savedQuotes.replace(",RTH", " RTH"), market);
        String symbols[] = yahooSymbols.split(",");

        // Each quote row is read by fixed index: 0 symbol, 1 name, 2 price, 3 change, 4 percent, 5
        // to 13 volume through yield, 14 and 15 date and time, 24 ex-dividend date.
        for (int i = 0; i < quotes.size(); i++) {
            String headLine = "";
            String stockRow[] = quotes.get(i);

            //If price holds a percentage, use it as percentage and price 1
            String last = stockRow[2];
            String change = stockRow[3];
            String percentage = stockRow[4];
            // A price holding "%" moves into the percent column and the price becomes "1": "2.5%"
            // gives percent "2.5%" and price "1", so market value equals the share count.
            if (last!=null && last.indexOf("%")!=-1){
                percentage = stockRow[2];
                last = "1";
            }

            // These three stay "" for quote rows not matched to a portfolio symbol, which then
            // show empty holding cells.
            String people = "";
            String dollar = "";
            String days = "";

            // A row is added to the report only at its end, so any exception, such as a too-short
            // stockRow, drops just that row.
            try{
                headLine = appendQuotedField(function.indexOf("n"), "", stockRow[1]);
                headLine = appendQuotedField(0, headLine, stockRow[0]);

                headLine = appendQuotedField(function.indexOf("l1"), headLine, last);
                headLine = appendQuotedField(function.indexOf("c1"), headLine, change);
                headLine = appendQuotedField(function.indexOf("p2"), headLine, percentage);

                //Only the last quotes correspond to the portfolio symbols
                if (quotes.size()-symbols.length<=i){
                    people = QuoteUtils.normalizeValue(shares.get(symbols[i-(quotes.size()-symbols.length)]));
                    dollar = QuoteUtils.normalizeValue(costBasis.get(symbols[i-(quotes.size()-symbols.length)]));
                    days = QuoteUtils.normalizeValue(fee.get(symbols[i-(quotes.size()-symbols.length)]));
                }

                //Append shares
                if ("YES".equalsIgnoreCase(isShares)) {
                    headLine = appendQuotedField(0, headLine, people);
                    String mv = QuoteUtils.multiplyRounded(people, last);
                    // A negative share count blanks the market value cell, and the blank then adds
                    // nothing to totalMv.
                    if (people.startsWith("-"))
                        mv="";
                    headLine = appendQuotedField(0, headLine, QuoteUtils.formatDollars(mv));
                    totalMv=QuoteUtils.addNumericStrings(mv, totalMv);


                    String dayCHG = QuoteUtils.multiplyRounded(people, change);
                    // percentage is reused here after the quote's own percent was already appended
                    // above.
                    percentage = QuoteUtils.percentChange(mv, dayCHG);

                    headLine = appendQuotedField(0, headLine, QuoteUtils.formatDollars(dayCHG));
                    headLine = appendQuotedField(0, headLine, percentage);
                    totalDayCHG=QuoteUtils.addNumericStrings(dayCHG, totalDayCHG);
                }

                //Append cost basis
                if ("YES".equalsIgnoreCase(isCostBasis)) {
                    headLine = appendQuotedField(0, headLine, QuoteUtils.normalizeValue(dollar));
                }

                //Append original cost, Gain/Loss and %
                if ("YES".equalsIgnoreCase(isShares) && "YES".equalsIgnoreCase(isCostBasis)) {
                    // Original cost is blanked for negative share counts, the same rule as market
                    // value.
                    String mc = QuoteUtils.computeMarketValue(people, dollar, days);
                    if (people.startsWith("-"))
                        mc="";
                    String gl = QuoteUtils.computeGainLoss(people, dollar, last, days);
                    percentage = QuoteUtils.gainLossPercent(mc, gl);
                    headLine = appendQuotedField(0, headLine, QuoteUtils.formatDollars(mc));
                    headLine = appendQuotedField(0, headLine, QuoteUtils.formatDollars(gl));
                    headLine = appendQuotedField(0, headLine, percentage);


                    totalMc=QuoteUtils.addNumericStrings(mc, totalMc);
                    totalGl=QuoteUtils.addNumericStrings(gl, totalGl);
                }

                // The guard keeps stockRow[5] from being read when the column is off, so short
                // rows only fail for columns that are shown.
                if (function.indexOf("v") != -1) {
                    headLine = appendQuotedField(function.indexOf("v"), headLine, stockRow[5]);
                }
                if (function.indexOf("o") != -1) {
                    headLine = appendQuotedField(function.indexOf("o"), headLine, stockRow[6]);
                }
                if (function.indexOf("g") != -1) {
                    headLine = appendQuotedField(function.indexOf("g"), headLine, stockRow[7]);
                }
                if (function.indexOf("h") != -1) {
                    headLine = appendQuotedField(function.indexOf("h"), headLine, stockRow[8]);
                }
                if (function.indexOf("w") != -1) {
                    headLine = appendQuotedField(function.indexOf("w"), headLine, stockRow[9]);
                }
                if (function.indexOf("j1") != -1) {
                    headLine = appendQuotedField(function.indexOf("j1"), headLine, stockRow[10]);
                }
                if (function.indexOf("r") != -1) {
                    headLine = appendQuotedField(function.indexOf("r"), headLine, stockRow[11]);
                }
                if (QuoteUtils.dividendIndex(function) != -1) {
                    headLine = appendQuotedField(QuoteUtils.dividendIndex(function), headLine, stockRow[12]);
                }
                if (function.indexOf("y") != -1) {
                    headLine = appendQuotedField(function.indexOf("y"), headLine, stockRow[13]);
                }

                //Date column moves by one when time column is present
                int offset = 0;
                if (function.indexOf("t1") != -1) {
                    offset = 1;
                    headLine = appendQuotedField(function.indexOf("t1"), headLine, stockRow[15]);
                }
                if (function.indexOf("d1") != -1) {
                    headLine = appendQuotedField(function.indexOf("d1"), headLine, stockRow[14+offset]);
                }
                if (function.indexOf("q") != -1) {
                    headLine = appendQuotedField(function.indexOf("q"), headLine, stockRow[24]);
                }

                testPortfolio += headLine + "\n";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Cash balance only when this not empty
        if (!"".equals(cashBalance.trim())) {
            totalMv=QuoteUtils.addNumericStrings(cashBalance, totalMv);

            String labelRow = "";
            // Starts from the whole report text, not "", so the first append puts a comma right
            // after the last newline; that empty leading cell plus the four optional ones line up
            // with Name, Symbol, Price, Change and CHG%, putting "Cash" under Shares.
            labelRow = appendQuotedField(function.indexOf("n"), testPortfolio, "");
            labelRow = appendQuotedField(function.indexOf("l1"), labelRow, "");
            labelRow = appendQuotedField(function.indexOf("c1"), labelRow, "");
            labelRow = appendQuotedField(function.indexOf("p2"), labelRow, "");

            // isShares was forced to "YES" when cash is set, so this branch always runs here.
            if ("YES".equalsIgnoreCase(isShares)) {
                //Append cash balance
                labelRow = appendQuotedField(0, labelRow, "Cash");
                labelRow = appendQuotedField(0, labelRow, QuoteUtils.formatDollars(cashBalance));
            }
            // labelRow already holds the previous report text, so this assignment extends the
            // report rather than replacing it.
            testPortfolio = labelRow  + "\n";
        }


        //Add summary
        String bottomLine = "";
        // Uses the same whole-text trick as the cash row; the returned string is the full report,
        // ending without a newline.
        bottomLine = appendQuotedField(function.indexOf("n"), testPortfolio, "");
        bottomLine = appendQuotedField(function.indexOf("l1"), bottomLine, "");
        bottomLine = appendQuotedField(function.indexOf("c1"), bottomLine, "");
        bottomLine = appendQuotedField(function.indexOf("p2"), bottomLine, "");

        if ("YES".equalsIgnoreCase(isShares)) {
            bottomLine = appendQuotedField(0, bottomLine, "Total");
            bottomLine = appendQuotedField(0, bottomLine, QuoteUtils.formatDollars(totalMv));

            // A non-negative day change gets a "+" sign; an empty total becomes "+".
            if (!totalDayCHG.startsWith("-")) totalDayCHG="+"+totalDayCHG;
            bottomLine = appendQuotedField(0, bottomLine, QuoteUtils.formatDollars(totalDayCHG) );
            bottomLine = appendQuotedField(0, bottomLine, QuoteUtils.percentChange(totalMv, totalDayCHG));
        }

        if ("YES".equalsIgnoreCase(isCostBasis)) {
            // An empty cell keeps the Cost/Sh column aligned in the total row.
            bottomLine = appendQuotedField(0, bottomLine, "");
        }

        if ("YES".equalsIgnoreCase(isShares) && "YES".equalsIgnoreCase(isCostBasis)) {
            bottomLine = appendQuotedField(0, bottomLine, QuoteUtils.formatDollars(totalMc));
            bottomLine = appendQuotedField(0, bottomLine, QuoteUtils.formatDollars(totalGl));
            bottomLine = appendQuotedField(0, bottomLine, QuoteUtils.percentGain(totalMc, totalGl));
        }

        return bottomLine;
    }

    //Import symbols, number of shares, cost basis to saved preference
    public static boolean importPortfolio(Context context, String backupDir, String selectedFile) {
        // Reads the format written by buildPortfolioBackup from backupDir/selectedFile and stores
        // it under the title found in the file, replacing any portfolio with that title.
        boolean isImported=false;
        String symbolString="";
        String cashBalance="";
        String costString="";
        String sharesString="";
        String feeString="";
        String marketString="";

        try {
            //Get directory for copying
            File backupFile = new File(backupDir);
            File inputFile = new File(backupFile.getPath() +"/"+ selectedFile);
            //A missing file stores empty values for the imported title
            if (inputFile.exists()) {

                //Read symbols, number of shares and cost basis from file
                try (BufferedReader in = new BufferedReader(new FileReader(inputFile))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are classified by their lowercase start; "Title,Main" sets
                    // importedTitle to Main, while "Title" or "Title," splits to one token (split
                    // drops trailing empties) and aborts the import.
                    if (line.toLowerCase().startsWith("title")){
                        String token[]=line.split(",");
                        if (token.length==1) return false;
                        importedTitle=token[1].trim();
                    } else if (line.toLowerCase().startsWith("market")){
                        String token[]=line.split(",");
                        // "Market," splits to one token and falls back to US; "Cash," likewise
                        // falls back to 0.
                        if (token.length==1) marketString="US";
                        else marketString=token[1].trim();
                    } else if (line.toLowerCase().startsWith("cash")){
                        String token[]=line.split(",");
                        if (token.length==1) cashBalance="0";
                        else cashBalance=token[1].trim();
                    } else if (line.toLowerCase().startsWith("symbol") || line.toLowerCase().indexOf("symbol")!=-1){
                        //Skip title
                    } else {
                        // Trailing empty fields are dropped by split, so a backup row
                        // "AAPL,0,0,0," arrives as four fields.
                        String csvData[]=line.split(",");
                        csvData[0]=csvData[0].trim();
                        // The symbol is listed before the value check, so a row "IBM" alone adds
                        // IBM to the symbols but no share, cost or fee entry.
                        symbolString=("".equals(symbolString))? csvData[0]: symbolString + "," + csvData[0];
                        String numberOfShares="";
                        String costPerShare="";
                        String feePerShare="";
                        String comment="";
                        //Ignore line without values
                        if (csvData.length<=1) continue;
                        // Example: "AAPL,10" gives AAPL:10 shares with cost and fee AAPL:0;
                        // "AAPL,,5" gives AAPL:0 shares and AAPL:5 cost.
                        if (csvData.length==2) numberOfShares=csvData[1].trim();
                        if (csvData.length==3) {
                            numberOfShares=csvData[1].trim();
                            costPerShare=csvData[2].trim();
                        }
                        if (csvData.length==4){
                            numberOfShares=csvData[1].trim();
                            costPerShare=csvData[2].trim();
                            feePerShare=csvData[3].trim();
                        }

                        if (csvData.length>=5){
                            numberOfShares=csvData[1].trim();
                            costPerShare=csvData[2].trim();
                            feePerShare=csvData[3].trim();
                            comment=csvData[4].trim();
                        }

                        // Entries are built as symbol:value and joined with commas, the format the
                        // report reads back through QuoteUtils.parseSymbolValues.
                        if ("".equals(numberOfShares)) numberOfShares="0";
                        String number=csvData[0] + ":" + numberOfShares;
                        sharesString=("".equals(sharesString))? number.trim(): sharesString + "," + number.trim();

                        String costNumber=("".equals(costPerShare))? csvData[0] + ":" + "0":csvData[0] + ":" + costPerShare;
                        costString=("".equals(costString))? costNumber.toString(): costString + "," + costNumber.toString();

                        String feeNumber=("".equals(feePerShare))? csvData[0] + ":" + "0": csvData[0] + ":" + feePerShare;
                        feeString=("".equals(feeString))? feeNumber.toString(): feeString + "," + feeNumber.toString();

                        // Notes are committed row by row using importedTitle as it stands, so the
                        // title row must come before the data rows, as buildPortfolioBackup writes
                        // it.
                        if (comment!=null && !"".equals(comment)){
                            Context dividendContext =context;
                            SharedPreferences sharedPref = dividendContext.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
                            SharedPreferences.Editor sharedEditor = sharedPref.edit();

                            String dividendTag = "dividend-" + importedTitle + "-" + csvData[0] + "-";
                            sharedEditor.putString(dividendTag+"note", comment);

                            //commit changes
                            sharedEditor.commit();
                        }
                    }
                }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Notes already committed for earlier rows stay stored after a read failure.
            return false;
        }

        //Check if imported title exists
        String isImportTitleExist="";

        SharedPreferences sharedPref = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        // Without a stored title list the import returns false and writes none of the portfolio
        // values below.
        isImportTitleExist = sharedPref.getString("MY_PORTFOLIO_TITLES_KEY", null);
        if (isImportTitleExist==null) return false;
        List<String> listTitles=QuoteUtils.splitToList(isImportTitleExist);
        // The title is appended only when not already listed, so re-importing the same title
        // overwrites its values without duplicating it.
        if (!listTitles.contains(importedTitle)) isImportTitleExist +=  "," + importedTitle;
        SharedPreferences.Editor sharedEditor = sharedPref.edit();
        sharedEditor.putString("MY_PORTFOLIO_TITLES_KEY", isImportTitleExist);
        sharedEditor.putString(importedTitle+"_symbols", symbolString);
        sharedEditor.putString(importedTitle+"_STOCK_SHARES", sharesString);
        sharedEditor.putString(importedTitle+"_STOCK_COST", costString);
        sharedEditor.putString(importedTitle+"_STOCK_FEE", feeString);
        sharedEditor.putString(importedTitle+"_CASH_BALANCE", cashBalance);
        sharedEditor.putString(importedTitle+"_MARKET", marketString);

        //commit changes
        sharedEditor.commit();
        isImported=true;
        return isImported;
    }

    //Read text from file
    public static String readFileText(String backupDir, String selectedFile) {
        // Returns "" when the file is missing, which the restore handler treats as failure.
        String fileText="";
        try {
            //Get directory for copying
            File backupFile = new File(backupDir);
            File inputFile = new File(backupFile.getPath() +"/"+ selectedFile);
            if (!inputFile.exists()) return fileText;

            try (BufferedReader in = new BufferedReader(new FileReader(inputFile))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Line breaks are dropped: lines "a" and "b" come back as "ab".
                fileText += line;
            }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileText;
    }

    //Write text to new file specified by "filename" in "saveDirectory"
    public static boolean writeTextFile(String saveDirectory, String filename, String text){
        boolean isSuccess=false;
        try{

            File dirFile=new File(saveDirectory);
            if (!dirFile.exists()){
                // mkdirs creates missing parent directories as well.
                dirFile.mkdirs();
            }

            File f=new File(dirFile.getPath() +"/" +filename);
            if (!f.exists() && dirFile.exists()) f.createNewFile();
            if (f.exists() && f.canWrite()){
                // FileWriter replaces any existing content, so each write fully rewrites the file.
                try (BufferedWriter bwriter = new BufferedWriter(new FileWriter(f))) {
                    bwriter.write(text);
                }
                // Success is reported only when the file exists, is writable and the write
                // finished without an IOException.
                isSuccess=true;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return isSuccess;
    }

    //Return original if not null or empty. Otherwise, "0"
    public static String orZero(String s) {
        // Only null and "" map to "0"; a blank " " is returned unchanged.
        if (s==null || "".equals(s)) return "0";
        return s;
    }

    //Handle results of the document pickers
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Toast toast;
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or one without a URI produces no toast and changes nothing.
        switch(requestCode){
            case requestExportCsv:
                // CSV - file to export for List View
                if (Activity.RESULT_OK == resultCode && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        //Export the CSV file from the external cache directory
                        String exportFile=portfolioName + "_" + ThemeHelper.formatCurrentDate("yyyy-MM-dd") + ".csv";
                        boolean isSuccess=copyFileToUri(activityContext, uri, new File(getExternalCacheDir().getPath(), exportFile));

                        if (isSuccess){
                            toast = Toast.makeText(activityContext, "Exporting the data succeed.", Toast.LENGTH_LONG);
                        } else{
                            toast = Toast.makeText(activityContext, "Exporting the data failed.", Toast.LENGTH_LONG);
                        }
                        toast.show();
                    }
                }
                break;
            // PREFERENCE_XML - file to export for Export Data
            case requestExportData:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String androidDataDir = activityContext.getFilesDir().getParent();
                        File inputFile = new File(androidDataDir + "/shared_prefs/MY_PORTFOLIO_TITLES.xml");

                        // The live preferences file is copied as it is on disk.
                        boolean isSuccess=copyFileToUri(activityContext, uri, inputFile);
                        if (isSuccess){
                            toast = Toast.makeText(activityContext, "Exporting the data succeed.", Toast.LENGTH_LONG);
                        } else{
                            toast = Toast.makeText(activityContext, "Exporting the data failed.", Toast.LENGTH_LONG);
                        }
                        toast.show();
                    }
                }
                break;

            // PREFERENCE_XML - file to import for Import Data
            case requestImportData:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        //Import shared_prefs/MY_PORTFOLIO_TITLES.xml from uri
                        try (InputStream is = getContentResolver().openInputStream(uri)) {
                            // The whole document is read into memory before the preferences file
                            // is opened, so a read failure leaves the existing file untouched.
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            byte[] chunk = new byte[1024];
                            int nread;
                            while ((nread = is.read(chunk)) != -1) {
                                buffer.write(chunk, 0, nread);
                            }
                            byte[] readData = buffer.toByteArray();
                            File output = new File(activityContext.getFilesDir().getParent() + "/shared_prefs", "MY_PORTFOLIO_TITLES.xml");
                            try (FileOutputStream fos = new FileOutputStream(output)) {
                                fos.write(readData);
                            }

                            Toast.makeText(activityContext, "Import the data successfully.", Toast.LENGTH_LONG).show();

                            //Reopen preferences after the file was replaced
                            getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_MULTI_PROCESS);

                            // The StockQuote screen is opened with the current title after a
                            // successful import.
                            Intent sq = new Intent(activityContext, StockQuote.class);
                            Bundle b = new Bundle();
                            b.putString("title", portfolioName);
                            sq.putExtras(b);
                            startActivity(sq);
                        } catch (Exception e) {
                            // Any exception, including a null stream from the resolver, ends in
                            // the failure toast and skips the StockQuote start.
                            e.printStackTrace();
                            toast = Toast.makeText(activityContext, "Cannot import the data.", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
                break;
        }//end switch
    }

    //Initialize Export/Import dialog box
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Export/Import");
        // The theme is applied before setContentView so the layout is inflated with it.
        ThemeHelper.applyWindowTheme(this, true);
        setContentView(R.layout.export_import);

        // Objects.toString turns a missing "html" extra into "", so later replace calls never see
        // null.
        reportHtml=java.util.Objects.toString(getIntent().getStringExtra("html"), "");
        portfolioName = getIntent().getStringExtra("title");

        // The same name serves the emailed report and the per-portfolio export, so exporting a
        // portfolio again overwrites its earlier CSV in backupDir/user.
        String csvName=portfolioName + ".csv";

        backupDir = getExternalCacheDir().getPath() + "/stockquote";

        String exportDocument=((TextView) findViewById(R.id.exportCsvTitle)).getText().toString();

        TextView emailCsvTitle = (TextView) findViewById(R.id.emailCsvTitle);
        // The labels are extended with the actual file names and paths the buttons use.
        emailCsvTitle.setText(emailCsvTitle.getText().toString() + csvName);

        TextView exportPortfolioTitle = (TextView) findViewById(R.id.exportImportPortfolio);
        exportPortfolioTitle.setText(exportPortfolioTitle.getText().toString() + backupDir + "/user");

        TextView backupXmlTitle = (TextView) findViewById(R.id.backupXmlTitle);
        backupXmlTitle.setText(backupXmlTitle.getText().toString() + backupDir + "/MY_PORTFOLIO_TITLES.xml");

        // Export CSV
        Button exportCsv = (Button) findViewById(R.id.exportCsv);
        exportCsv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                String exportFile=portfolioName + "_" + ThemeHelper.formatCurrentDate("yyyy-MM-dd") + ".csv";

                // The report is written to the external cache first; the create-document picker
                // only chooses the target, and onActivityResult copies this file there.
                if (writeTextFile(  activityContext.getExternalCacheDir().getPath(), exportFile, reportOf(ExportImport.this)) ){
                    intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/csv");
                    intent.putExtra(Intent.EXTRA_TITLE, exportFile );
                    startActivityForResult(intent, requestExportCsv);

                }else{
                    Toast.makeText(activityContext, "Cannot export the data." , Toast.LENGTH_LONG).show();

                }

            }
        });

        // Email CSV
        Button emailCsv = (Button) findViewById(R.id.emailCsv);
        emailCsv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String list = reportOf(ExportImport.this);
                // The attachment URI comes from a FileProvider whose authority is the package name
                // plus ".fileprovider"; if that provider does not cover the path, getUriForFile
                // throws IllegalArgumentException, and the email is sent without an attachment.
                if (writeTextFile(getExternalCacheDir().getPath(), csvName, list) ){
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Portfolio:"+portfolioName);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Send the portfolio information as attachment to your email box");
                    // A fresh Builder has no checks enabled, so this replaces the process VM
                    // policy with an empty one.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    try {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activityContext, activityContext.getPackageName()+".fileprovider",new File(getExternalCacheDir().getPath()+"/" +csvName)));
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }
                    startActivity(emailIntent);
                }
            }
        });

        // Export xml
        Button exportXml = (Button) findViewById(R.id.exportXml);
        exportXml.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast;
                // Writes today's dated copy of the preferences XML into backupDir and reports the
                // result.
                if (backupData(activityContext, backupDir)){
                    toast = Toast.makeText(activityContext, "Back up the data successfully.", Toast.LENGTH_LONG);
                }else{
                    toast = Toast.makeText(activityContext, "Cannot back up the data.", Toast.LENGTH_LONG);
                }
                toast.show();
            }
        });

        // Import xml
        Button importXml = (Button) findViewById(R.id.importXml);
        importXml.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //List all files specified by filename extension
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Only backups ending in .xml are offered, so the portfolio CSVs in the
                        // "/user" subfolder are not listed.
                        return name.endsWith(".xml");
                    }
                };

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast toast;

                        // Whatever the outcome, the handler then opens the StockQuote screen.
                        String backupText = readFileText(backupDir, selectedFile);
                        // The backup text, joined without line breaks, overwrites the preferences
                        // file; empty text counts as failure and writes nothing.
                        if (!"".equals(backupText) && writeTextFile(activityContext.getFilesDir().getParent() + "/shared_prefs", "MY_PORTFOLIO_TITLES.xml", backupText)){
                            toast=Toast.makeText(activityContext, "Restore the data successfully.", Toast.LENGTH_LONG);
                            toast.show();
                            //Reopen preferences after the file was replaced
                            getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_MULTI_PROCESS);

                        }else{
                            toast=Toast.makeText(activityContext, "Cannot restore the data.", Toast.LENGTH_LONG);
                            toast.show();
                        }

                        Intent sq = new Intent(activityContext, StockQuote.class);
                        Bundle b = new Bundle();
                        b.putString("title", portfolioName);
                        sq.putExtras(b);
                        startActivity(sq);

                        return;
                    }
                };

                final String[] list = new File(backupDir).list(filter);
                if (list!=null && list.length!=0) {
                    // Backup names are "yyyy-MM-dd.xml", so descending string order puts the most
                    // recent day first, and that entry is preselected.
                    Arrays.sort(list, new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            //Descending
                            return o2.compareTo(o1);
                        }
                    });
                }


                String message="No file found!";
                if (list!=null && list.length!=0) {
                    // When the list is empty or null, selectedFile keeps its previous value and
                    // the dialog shows only "No file found!".
                    selectedFile=list[0];
                    message="Will overwrite existing configuration of the app.";
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setTitle(message);
                builder.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedFile=list[which];
                    }
                });
                builder.setPositiveButton("OK", dialogClickListener);
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });

        // Export Data
        Button exportData =  (Button) findViewById(R.id.exportData);
        exportData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The suggested name carries the current day; the copy happens in onActivityResult
                // under requestExportData.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_TITLE, "StockQuote-" + formatDate("yyyy-MM-dd") + ".xml" );
                startActivityForResult(intent, requestExportData);
            }
        });

        // Import Data
        Button importData = (Button) findViewById(R.id.importData);
        importData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, requestImportData);
            }
        });

        // Export Portfolio
        Button exportPortfolioButton = (Button) findViewById(R.id.exportPortfolio);
        exportPortfolioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast toast;
                // Writes the plain CSV from buildPortfolioBackup to backupDir/user/<title>.csv,
                // the folder the import dialog lists.
                if (writeTextFile(backupDir + "/user", csvName, buildPortfolioBackup(activityContext, portfolioName)) ){
                    toast = Toast.makeText(activityContext, "Export the data successfully.", Toast.LENGTH_LONG);
                }else{
                    toast = Toast.makeText(activityContext, "Cannot export the data.", Toast.LENGTH_LONG);
                }
                toast.show();
            }
        });

        // Import Portfolio
        Button importPortfolioButton = (Button) findViewById(R.id.importPortfolio);
        importPortfolioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast toast;

                        // On success the imported title is returned to the calling activity as the
                        // "title" extra and this screen closes.
                        if (importPortfolio(activityContext, backupDir + "/user", selectedFile)){
                            toast=Toast.makeText(activityContext, "Import the data successfully.", Toast.LENGTH_LONG);
                            toast.show();

                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            bundle.putString("title", importedTitle);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else{
                            toast=Toast.makeText(activityContext, "Cannot import the data: " + importError, Toast.LENGTH_LONG);
                            toast.show();
                        }

                        return;
                    }
                };

                // All entries in the folder are offered, without an extension filter.
                final String[] list = listDirectory(backupDir + "/user");
                if (list!=null && list.length!=0) {
                    // Descending string order, so "b.csv" is listed and preselected before
                    // "a.csv".
                    Arrays.sort(list, new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            //Descending
                            return o2.compareTo(o1);
                        }
                    });
                }


                String message="No file found!";
                if (list!=null && list.length!=0) {
                    selectedFile=list[0];
                    message="Will overwrite existing portfolio if title is same.";
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setTitle(message);
                builder.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedFile=list[which];
                    }
                });
                builder.setPositiveButton("OK", dialogClickListener);
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });

        // Email portfolio
        Button emailButton = (Button) findViewById(R.id.emailReport);
        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The colour replacements are case-sensitive: "WHITE" changes but the lowercase
                // "white" inside the link cells below stays, so those exact strings still match at
                // removal.
                reportHtml= reportHtml.replace("WHITE", "BLACK");
                reportHtml= reportHtml.replace("#393939", "#F0F0F0");
                // This div must go before the DeepSkyBlue replacement, since after it the exact
                // text would no longer match.
                reportHtml= reportHtml.replace("<div style='color:DeepSkyBlue;text-decoration:underline;'>X</div>", "");
                reportHtml= reportHtml.replace("DeepSkyBlue", "Blue");

                String listView="";
                String portfolios="";

                // Large and extra-large screens count as tablets; every other size class counts as
                // mobile.
                boolean isMobile=!(
                    ( (getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ||
                    ( (getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                );

                if (!isMobile){
                    //Tablet layout
                    reportHtml=reportHtml.substring(Math.max(0, reportHtml.indexOf("<table cellspacing=5 cellpadding=5 style=font-size:17px;font-family:sans-serif;>")));
                    // The tablet and phone cell strings differ in width, font size and label, and
                    // each must match the generated report exactly for the replace to remove it.
                    listView=("<td align=center width=110 style='border:solid 1px #868686' bgcolor=#8298ba nowrap>"+
                        "<a onClick=window.quote.listview()><span style='color:white;;font-size:16px;'><b>List View</b></span></a>&nbsp;"+
                        "</td>"
                    );
                    portfolios=("<td align=center width=110 style='border:solid 1px #868686' bgcolor=#8298ba nowrap>"+
                        "<a onClick=window.quote.portfolio()><span style='color:white;font-size:16px;'><b>Portfolios</b></span></a>"+
                        "</td>"
                    );
                }else{
                    reportHtml=reportHtml.substring(Math.max(0, reportHtml.indexOf("<table cellspacing=4 cellpadding=3 style=font-size:14px;font-family:sans-serif;>")));
                    listView=("<td style='border:solid 1px #868686' bgcolor=#8298ba nowrap>"+
                        "<a onClick=window.quote.listview()><span style='color:white;;font-size:15px;'><b>List View</b></span></a>&nbsp;"+
                        "</td>"
                    );
                    portfolios=("<td style='border:solid 1px #868686' bgcolor=#8298ba nowrap>"+
                        "<a onClick=window.quote.portfolio()><span style='color:white;font-size:15px;'><b>Portfolio</b></span></a>"+
                        "</td>"
                    );
                }

                // Remove clickable links from email
                reportHtml=reportHtml.replace(portfolios,"");
                reportHtml=reportHtml.replace(listView,"");

                //Remove highlighted List View and Portfolio links
                reportHtml=reportHtml.replace("<td style='border:solid 1px #868686' bgcolor=#8298ba nowrap><a onClick=window.quote.listview()><span style='color:yellow;;font-size:15px;'><b>List View</b></span></a>&nbsp;</td><td style='border:solid 1px #868686' bgcolor=#424242 nowrap><a onClick=window.quote.portfolio()><span style='color:yellow;font-size:15px;'><b>Portfolio</b></span></a></td>","");

                // The timestamp goes only into the email body text.
                String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // The HTML file is named after the app name and portfolio and lives in the
                // external cache, where the FileProvider URI below points.
                String exportFile=getResources().getString(R.string.app_name)+"-"+portfolioName + ".html";
                if (writeTextFile( getExternalCacheDir().getPath(), exportFile, reportHtml) ){
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+":"+portfolioName);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Portfolio:" +portfolioName + " - " + currentDateandTime);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    try {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activityContext, activityContext.getPackageName()+".fileprovider",  new File(getExternalCacheDir().getPath()+"/" +exportFile)));
                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }

                    startActivity(emailIntent);
                }

            }
        });
    }//end onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like Back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
