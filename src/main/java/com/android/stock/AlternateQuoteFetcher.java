/*
 * Fetches stock quotes for a comma-separated symbol list by downloading one HTML quote page per
 * call with Jsoup and scraping its tables. fetchQuoteTable reads a compact table into one
 * String[7] per row. fetchQuotes reads a view where label cells and value cells alternate, groups
 * the values per symbol, then builds StockQuote2 objects in input order. It also merges saved
 * holdings from customMap and writes a comma-joined text line per symbol into touch. Both methods
 * standardize symbols through QuoteUtils, join them with '+' into the query, and print network or
 * parse errors rather than throwing. fetchQuotes updates the caller's customMap and touch maps in
 * place; nothing else persists between calls.
 */
package com.android.stock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlternateQuoteFetcher {
    /**
     * Returns one String[7] per quote row: [0] the caller's symbol, [1] the symbol as the page
     * shows it, [2] last price, [3] change, [4] percent change, [5] today's date and [6] the quote
     * time in GMT. Slots whose column is absent stay null. A null or empty input gives an empty
     * list without any request.
     */
    public static List<String[]> fetchQuoteTable(String symbols) {
        List<String[]> result = new ArrayList<String[]>();
        if (symbols == null || "".equals(symbols)) {
            return result;
        }
        // Maps each standardized symbol back to the caller's spelling, so page rows can be
        // reported under the symbol the caller passed.
        Map<String, String> map = new HashMap<String, String>();
        
        String[] symbolArray = symbols.split(",");
        String symbol = "";
        for(int i = 0; i < symbolArray.length; i++){
            String newSymbol = QuoteUtils.toStandardSymbol(symbolArray[i]);
            int len = symbolArray[i].length();
            // Inputs longer than 15 characters are built by OptionUtils.buildOptionCode instead of
            // the standard conversion, but still map back to the raw input.
            if(len > 15){
                newSymbol = OptionUtils.buildOptionCode(symbolArray[i]);
            }
            map.put(newSymbol, symbolArray[i]);
            // A literal '#' would end the query string, so it is sent as %23; the map keeps the
            // unencoded form. For example, "ABC,DEF" becomes "ABC+DEF" if both standardize
            // unchanged.
            newSymbol = newSymbol.replace("#", "%23");
            if("".equals(symbol)){
                symbol = newSymbol;
            } else{
                symbol = symbol + "+" + newSymbol;
            }
            
        }
        
        String url = "http://bigcharts.marketwatch.com/quotes/multi.asp?refresh=on&view=Q&msymb=" + symbol;
        try{
            // Any exception from the request or the parsing lands in the outer catch, which
            // returns whatever rows were already added.
            Document doc = Jsoup.connect(url)
             .userAgent("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0").get();
            Map<String, String> dataMap = new HashMap<String, String>();
            Elements tables = doc.getElementsByTag("table");
            for(Element tab: tables){
                // Only tables whose class is exactly "multiquote quick", ignoring case, hold quote
                // rows.
                if(tab==null || !"multiquote quick".equalsIgnoreCase(tab.attr("class"))){
                    continue;
                } else {
                   Elements trs = tab.getElementsByTag("tr");
                   for(Element tr: trs){
                       // Rows for symbols the page could not find, and the header row containing
                       // "Symbol", give no entry.
                       if("not-found".equalsIgnoreCase(tr.attr("class"))){
                           continue;
                       }
                       if(tr.text().contains("Symbol")){
                           continue;
                       }
                       Map<String, String> map1 = new HashMap<String, String>();
                       Elements tds = tr.getElementsByTag("td");
                       if(tds.size()==0){
                           continue;
                       }
                       // Cells are matched by their class attribute, so column order on the page
                       // does not matter. Empty cells are skipped before any matching.
                       String[] arr = new String[7];
                       for(Element td: tds){
                           if("".equals(td.text())){
                               continue;
                           }
                           String symb = td.text().trim();
                           if("symb-col".equalsIgnoreCase(td.attr("class"))){
                               // A page symbol that matches a standardized key is replaced by the
                               // caller's original input; an unknown one is kept as shown.
                               symb = map.get(symb) == null ? symb : map.get(symb);
                               map1.put("symbol", symb);
                               arr[0] = symb;
                               arr[1] = td.text().trim();
                           }
                           if("last-col".equalsIgnoreCase(td.attr("class"))){
                               // A five-character symbol ending in "XX" always reports a last
                               // price of "1.00", whatever the cell says. This relies on the
                               // symbol cell coming before the last-price cell in the row.
                               symb = arr[0] != null && arr[0].endsWith("XX") && arr[0].length() == 5 ? "1.00" : symb;
                               map1.put("lastPrice", symb);
                               arr[2] = symb;
                           }
                           if(td.attr("class").indexOf("change-col") != -1){
                               // Keeps the text from the first sign onward when the sign is not
                               // the first character. For example, "Up +1.25" becomes "+1.25",
                               // while "-0.40" is left as it is.
                               if(symb.indexOf("+") > 0){
                                   symb = symb.substring(symb.indexOf("+"));
                               }
                               if(symb.indexOf("-") > 0){
                                   symb = symb.substring(symb.indexOf("-"));
                               }
                               map1.put("change", symb.trim());
                               arr[3] = symb;
                           }
                           if("percent-col".equalsIgnoreCase(td.attr("class"))){
                               // Drops the percent sign, so "1.23%" is stored as "1.23".
                               symb = symb.replace("%", "").replace("%25", "");
                               map1.put("changePer", symb);
                               arr[4] = symb;
                           }
                           if("high-col".equalsIgnoreCase(td.attr("class"))){
                               map1.put("dayHigh", symb);
                           }
                           if("low-col".equalsIgnoreCase(td.attr("class"))){
                               map1.put("dayLow", symb);
                           }
                           if("volume-col".equalsIgnoreCase(td.attr("class"))){
                               map1.put("volume", symb);
                           }
                           if("time-col".equalsIgnoreCase(td.attr("class"))){
                               map1.put("time", symb);
                               // The date is the device's current date, not the page's. Every time
                               // is read as New York time. Example: "04:00 PM" in summer becomes
                               // "20:00 GMT". A parse failure leaves arr[6] null.
                               arr[5] = QuoteUtils.formatNow("yyyy-MM-dd");
                               String dateTime = arr[5] + " " +symb;
                               try{
                                   SimpleDateFormat time0 = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                                   time0.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                                   Date d = time0.parse(dateTime);
                                   SimpleDateFormat sdf = new SimpleDateFormat("HH:mm z", Locale.US);
                                   sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                                   String gmt = sdf.format(d);
                                   
                                   arr[6] = gmt; 
                               }catch(Exception e){
                                   e.printStackTrace();
                               }
                           }
                       }
                       // Every row with at least one cell is added, even if no cell class matched,
                       // which leaves an array of nulls.
                       result.add(arr);
                   }   
                }   
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns a StockQuote2 for each input symbol that was requested and found on the page, in
     * input order. It also fills touch with a comma-joined summary line per symbol and replaces
     * that symbol's entry in customMap when the map is given. A null or empty input gives an empty
     * list without any request.
     */
    public static List<StockQuote2> fetchQuotes(String symbols, Map<String, StockQuote2> customMap, Map<String, String> touch) {
        List<StockQuote2> result = new ArrayList<StockQuote2>();
        if (symbols == null || "".equals(symbols)) {
            return result;
        }
        // Unlike fetchQuoteTable, this map goes from the caller's symbol to the standardized one,
        // and it is used again at the end to look up results.
        Map<String, String> map = new HashMap<String, String>();
        String[] symbolArray = symbols.split(",");
        String symbol = "";
        for(int i = 0; i < symbolArray.length; i++){
            String newSymbol = QuoteUtils.toStandardSymbol(symbolArray[i]);
            int len = newSymbol.length();
            // Standardized symbols longer than five characters are neither requested nor put in
            // the map, so they get no quote.
            if(len > 5){
                continue;
            }
            
            map.put(symbolArray[i], newSymbol);
            newSymbol = newSymbol.replace("#", "%23");
            if("".equals(symbol)){
                symbol = newSymbol;
            } else {
                symbol = symbol + "+" + newSymbol;
            }
        }
        
        String url = "http://bigcharts.marketwatch.com/quotes/multi.asp?refresh=on&view=QC&msymb=" + symbol;
        try{
            Document doc = Jsoup.connect(url)
            .userAgent("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0").get();
            Map<String,Map<String, String>> resultMap = new HashMap<String, Map<String, String>>();
            Elements tables = doc.getElementsByTag("table");
            for(Element tab: tables){
                if(tab==null){
                    continue;
                } else if("multiquote quickchart".equalsIgnoreCase(tab.attr("class"))){
                   Elements trs = tab.getElementsByTag("tr");
                   Map<String, String> maptmp = new HashMap<String, String>();
                   for(Element tr: trs){
                       String clazz = tr.attr("class");
                       if("bottom-row".equalsIgnoreCase(clazz)){
                           // The finished block is stored under its parsed symbol, and a fresh map
                           // starts. Data after the last bottom-row row is never stored, and a
                           // block without a symbol is dropped.
                           if(!maptmp.isEmpty() && maptmp.get("symbol") != null){
                               resultMap.put(maptmp.get("symbol"), maptmp);
                           }
                           maptmp = new HashMap<String, String>();
                       }
                       Elements tds = tr.getElementsByTag("td");
                       if(tds.size() == 0){
                           continue;
                       }
                       // each value cell follows the cell holding its label
                       String key = "";
                       for(Element td: tds){
                           if("".equals(td.text())){
                               continue;
                           }
                           String value = td.text().trim();
                           // key holds the text of the previous non-empty cell in the same row, so
                           // a value is taken only when it directly follows its label. key starts
                           // empty again on each row.
                           if("Last:".equalsIgnoreCase(key)){
                               maptmp.put("lastPrice", value);
                           }
                           if("High:".equalsIgnoreCase(key)){
                               maptmp.put("dayHigh", value.toUpperCase());
                           }
                           if("Change:".equalsIgnoreCase(key)){
                               String change = value;
                               if(change.indexOf("+") > 0){
                                   change = change.substring(change.indexOf("+"));
                               }
                               if(change.indexOf("-") > 0){
                                   change = change.substring(change.indexOf("-"));
                               }
                               maptmp.put("change", change.trim());
                               
                               // The previous close is worked out from the last price rather than
                               // read from the page. With last 101.25 and change 1.25, prevClose
                               // is 100.00 and changePer is 1.25*100/100 = 1.25. This depends on
                               // "Last:" coming before "Change:" within the block; a zero
                               // prevClose gives changePer 0.
                               double prevClose = QuoteUtils.parseDoubleOrZero(maptmp.get("lastPrice")) - QuoteUtils.parseDoubleOrZero(change.trim());
                               maptmp.put("prevClose", QuoteUtils.formatCurrencyValue(prevClose));
                               
                               double changePer = prevClose != 0 ? QuoteUtils.parseDoubleOrZero(change.trim()) * 100 / prevClose : 0;
                               maptmp.put("changePer", QuoteUtils.formatCurrencyValue(changePer));
                           }
                           if("Low:".equalsIgnoreCase(key)){
                               maptmp.put("dayLow", value.toUpperCase());
                           }
                           if("Open:".equalsIgnoreCase(key)){
                               maptmp.put("open", value.toUpperCase());
                           }
                           if("Volume:".equalsIgnoreCase(key)){
                               maptmp.put("volume", value.toUpperCase());
                           }
                           key = value.trim();
                           
                           // The wide left-aligned cell holds the name followed by a bracketed
                           // "exchange: symbol" part. It is split at the last '(', so "Example Co
                           // (EXCH: ABC)" gives companyName "Example Co " and symbol "ABC".
                           if("aleft".equalsIgnoreCase(td.attr("class")) && "3".equals(td.attr("colspan"))){
                               int i = value.lastIndexOf("(");
                               String[] arr = new String[2];
                               arr[0] = value.substring(0, i);
                               arr[1] = value.substring(i);
                               maptmp.put("companyName", arr[0]);
                               String str = arr[1];
                               str = str.replace(")", "");
                               String[] arr0 = str.split(":");
                               if(arr0.length > 0){
                                   maptmp.put("exchange", arr0[0].trim());
                               }
                               if(arr0.length > 1){
                                   maptmp.put("symbol", arr0[1].trim());
                               }
                               
                           }
                           if("acenter".equalsIgnoreCase(td.attr("class"))){
                               // A centered cell ending in AM or PM is split at its first space:
                               // the text before it is the date and the rest is the time. The full
                               // text is also kept as dateTime.
                               if(value.endsWith("AM") || value.endsWith("PM")){
                                   int i0 = value.indexOf(" ");
                                   String date = value.substring(0, i0);
                                   String time = value.substring(i0+1);
                                   if(date == null || "".equals(date)){
                                       date = QuoteUtils.formatNow("yyyy-MM-dd");
                                   }
                                   if(time == null || "".equals(time)){
                                       time = QuoteUtils.formatNowInZone("HH:mm:ss z", "America/New_York");
                                   }
                                   maptmp.put("date", date);
                                   maptmp.put("time", time);
                                   maptmp.put("dateTime", value);
                                   
                                   // For a five-character symbol ending in "X", the date is shown
                                   // in place of the time.
                                   if(maptmp.get("symbol") != null && ((String)maptmp.get("symbol")).endsWith("X") && ((String)maptmp.get("symbol")).length() == 5){
                                       maptmp.put("time", (String)maptmp.get("date"));
                                   }
                               }
                           }
                       }
                       
                       // Checked after every row of the block. A five-character symbol ending in
                       // "XX" is pinned to last "1.00", change "0.00", and the date in place of
                       // the time, overriding what the page gave.
                       if(maptmp.get("symbol") != null && ((String)maptmp.get("symbol")).endsWith("XX") && ((String)maptmp.get("symbol")).length() == 5){
                           maptmp.put("lastPrice", "1.00");
                           maptmp.put("change", "0.00");
                           maptmp.put("time", (String)maptmp.get("date"));
                       }
                   }
                }
            }
            
            for(int i = 0; i < symbolArray.length; i++){
                StockQuote2 sp = new StockQuote2();
                String key = (String) map.get(symbolArray[i]);
                if(key == null){
                    // symbols left out of the request have no quote
                    continue;
                }
                // A symbol with a prefix before ':' is looked up by the part after the colon,
                // because the page's symbol cell holds only that part.
                if(key.indexOf(":") > 0){
                    key = key.substring(key.indexOf(":") + 1);
                }
                Map<String, String> values = resultMap.get(key);
                if(values != null){
                    try{
                        sp.setName(values.get("companyName"));
                        sp.setSymbol(symbolArray[i]);
                        // These values are parsed again from the stored strings, so change and
                        // percent come from the page's last and change rather than from the
                        // derived changePer.
                        double last = QuoteUtils.parseDoubleSafe(values.get("lastPrice"));
                        
                        sp.setLastPrice(last);
                        double change = QuoteUtils.parseDoubleSafe(values.get("change"));
                        // The reformatted change is written back, so the touch line below uses
                        // this formatted value.
                        values.put("change", QuoteUtils.formatCurrencyValue(change));
                        
                        sp.setChange(change);
                        double prevClose = last - change;
                        sp.setChangePercentage((double)change*100/(prevClose));
                        int volume = QuoteUtils.toInt(values.get("volume"), 0);
                        sp.setVolume(volume + "");
                        // From here several StockQuote2 fields carry other quote values:
                        // targetPrice holds volume, earningsGrowth the open, enterpriseValue the
                        // day low, priceToSales the day high and priceToBook the previous close.
                        sp.setTargetPrice(volume);
                        sp.setEarningsGrowth(QuoteUtils.parseDoubleSafe(values.get("open")));
                        sp.setEnterpriseValue(QuoteUtils.parseDoubleSafe(values.get("dayLow")));
                        sp.setPriceToSales(QuoteUtils.parseDoubleSafe(values.get("dayHigh")));
                        // The state is always set to the constant "EDT", whatever the season.
                        sp.setState("EDT");
                        sp.setLastTime((String) values.get("time"));
                        sp.setStatus((String) values.get("dateTime"));
                        sp.setExchange((String) values.get("exchange"));
                        sp.setPriceToBook(prevClose);
                        if(customMap != null){
                            String keycustom = sp.getSymbol();
                            StockQuote2 savesp = customMap.get(keycustom);
                            // A saved entry supplies quantity, cost in dayLow, and dateString.
                            // From these, dayHigh becomes market value, close the gain, open the
                            // day's gain and previousClose the gain percentage. For example, last
                            // 10, quantity 5, cost 40 and change 0.5 give dayHigh 50, close 10,
                            // open 2.5 and previousClose 25.
                            if(savesp != null){
                                sp.setQuantity(savesp.getQuantity());
                                sp.setDayLow(savesp.getDayLow());
                                sp.setDateString(savesp.getDateString());
                                
                                sp.setDayHigh(sp.getLastPrice() * sp.getQuantity());
                                sp.setClose(sp.getDayHigh() - sp.getDayLow());
                                
                                sp.setOpen(sp.getChange() * sp.getQuantity());
                                // A zero cost leaves previousClose unset instead of dividing by
                                // zero.
                                if(sp.getDayLow() != 0){
                                    sp.setPreviousClose(sp.getClose()*100/sp.getDayLow());
                                }
                                sp.setBid(sp.getDayHigh() - sp.getDayLow());
                            }
                            // The new quote replaces the saved entry, or is added if none existed,
                            // so later calls start from these holdings.
                            if(keycustom != null){
                                customMap.put(keycustom, sp);
                            }
                        }
                        
                        result.add(sp); 
                        // Builds a comma-joined line: symbol, name, last, change, percent, volume,
                        // open, low, high, five N/A, time, date, exchange, previous close, a "low
                        // - high" range, then six N/A. Thousands separators are removed so they do
                        // not split fields.
                        StringBuilder sb = new StringBuilder();
                        sb.append(symbolArray[i]);
                        sb.append(",").append((String) values.get("companyName"));
                        sb.append(",").append(((String) values.get("lastPrice")).replaceAll(",", ""));
                        sb.append(",").append(((String) values.get("change")).replaceAll(",", ""));
                        sb.append(",").append(((String) values.get("changePer")).replaceAll(",", ""));
                        sb.append(",").append(((String) values.get("volume")).replaceAll(",", ""));
                        sb.append(",").append(((String) values.get("open")).replaceAll(",", ""));
                        sb.append(",").append(((String) values.get("dayLow")).replaceAll(",", ""));
                        sb.append(",").append(((String) values.get("dayHigh")).replaceAll(",", ""));
                        sb.append(",N/A,N/A,N/A,N/A,N/A,");
                        sb.append((String) values.get("time"));
                        sb.append(",").append((String) values.get("date"));
                        sb.append(",").append((String) values.get("exchange"));
                        
                        sb.append(",").append((String) values.get("prevClose")).append(",")
                        .append((String) values.get("dayLow")).append(" - ").append((String) values.get("dayHigh"));
                        
                        sb.append(",N/A,N/A,N/A,N/A,N/A,N/A,");
                        // Keyed by the caller's symbol. A missing value throws here; the catch
                        // prints it and moves on to the next symbol, with this quote already added
                        // to result.
                        touch.put(symbolArray[i], sb.toString());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
    
}
