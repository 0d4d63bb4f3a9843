/*
 * Downloads current prices for a list of coin symbols against one fiat currency and fills a list
 * with one string map per coin. The first pass reads the RAW section and derives the adapter keys
 * t, l, lt, c_up/c_down and cp_up/cp_down. The second pass copies every DISPLAY field under a
 * "_DISPLAY" suffix into the row at the same index. The static coins table supplies both the
 * requested symbols and the symbol-to-name lookup.
 */
package currency;

import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CryptoPriceFetcher {

    /**
     * Each entry is "SYMBOL,Name". The part before the comma is requested and used for row clicks;
     * the pair feeds the name lookup.
     */
    public static String[] coins ={
            "BTC,Bitcoin"
            ,"ETH,Ethereum"
            ,"XRP,Ripple"
            ,"BCH,Bitcoin Cash / BCC"
            ,"LTC,Litecoin"
            ,"ADA,Cardano"
            ,"NEO,NEO"
            ,"XLM,Stellar"
            ,"EOS,EOS"
            ,"DASH,DigitalCash"
            ,"XMR,Monero"
            ,"TRX,Tronix"
            ,"XEM,NEM"
            ,"ETC,Ethereum Classic"
            ,"QTUM,QTUM"
            ,"OMG,OmiseGo"
            ,"LSK,Lisk"
            ,"USDT,Tether"
            ,"BTG,Bitcoin Gold"
            ,"BNB,Binance Coin"
            ,"ICX,ICON Project"
            ,"ZEC,ZCash"
    };

    public static void fetchPrices(String coins, String fiat, List<Map<String,String>> prices) {

        // The caller's list is emptied first, so on any later failure it holds only the rows added
        // before that point.
        prices.clear();
        List<Map<String,String>> result = new ArrayList<Map<String,String>>();

        String res = QuoteUtils.downloadUrl("https://min-api.cryptocompare.com/data/pricemultifull?fsyms=" + coins + "&tsyms=" + fiat);
        // symbol -> name lookup built from the static coin list
        Map<String,String> mp = QuoteUtils.splitToMap(CryptoPriceFetcher.coins,",");
        try {
            JSONObject jRes = new JSONObject(res);

            // Rows are built in the order of the coins argument, not in the order of keys in the
            // response.
            JSONObject rawObject = jRes.getJSONObject("RAW");
            String[] symbols = coins.split(",");
            for(int i=0;i<symbols.length;i++) {
                // A symbol missing from RAW throws here. The outer catch then ends the whole
                // fetch, keeping earlier rows only.
                JSONObject symbolObject = (JSONObject) rawObject.get(symbols[i]);
                JSONObject fiatObject = (JSONObject) symbolObject.get(fiat);

                Iterator<?> fiatKeys = fiatObject.keys();
                Map<String, String> map = new HashMap<String, String>();

                // The name is null for a symbol that is absent from the static coins table.
                map.put("name", mp.get(symbols[i]));
                while (fiatKeys.hasNext()) {
                    try {
                        String key = (String) fiatKeys.next();
                        String val = QuoteUtils.cleanString(fiatObject.getString(key));
                        map.put(key, val);
                        if ("FROMSYMBOL".equalsIgnoreCase(key)) {
                            // For example, FROMSYMBOL "BTC" with fiat "USD" gives "BTC/USD".
                            map.put("t",val+"/"+fiat);
                        }
                        if ("PRICE".equalsIgnoreCase(key)) {
                            map.put("l", ThemeHelper.formatCurrencyString(val, 5));
                        }
                        if ("LASTUPDATE".equalsIgnoreCase(key)) {
                            // LASTUPDATE is in seconds and is multiplied by 1000 for milliseconds,
                            // so "60" becomes 60000. An unparsable value falls back to 0, the
                            // epoch start, formatted in UTC.
                            String dt = ThemeHelper.formatEpochDate(ThemeHelper.parseLongOrDefault(val,0L)*1000L, "yyyy-MM-dd, HH:mm z", "UTC");
                            map.put("LASTUPDATE_TIMESTAMP", dt);
                            map.put("lt", dt);
                        }
                        if ("CHANGEDAY".equalsIgnoreCase(key)) {
                            map.put("CHANGEDAY_DISPLAY", QuoteUtils.toCurrencyPlain(val));
                            // Only the leading "-" decides the side. "-12.5" goes to c_down, while
                            // "0" and "3.1" go to c_up, so each row gets exactly one of the two
                            // keys.
                            if(val.startsWith("-")) {
                                map.put("c_down", ThemeHelper.formatCurrencyString(val, 5));
                            } else {
                                map.put("c_up", ThemeHelper.formatCurrencyString(val, 5));
                            }
                        }
                        if ("CHANGEPCTDAY".equalsIgnoreCase(key)) {
                            map.put("CHANGEPCTDAY_DISPLAY", QuoteUtils.toCurrencyPlain(val));
                            if(val.startsWith("-")) {
                                // Same sign split as the daily change, with "%" appended. For
                                // example, "-2.4" is formatted to cp_down with "%" at the end.
                                map.put("cp_down", ThemeHelper.formatCurrencyString(val, 5) + "%");
                            } else {
                                map.put("cp_up", ThemeHelper.formatCurrencyString(val, 5) + "%");
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } // end-while
                // The row is added even when some keys failed, so later rows keep their index.
                prices.add(map);
            }
            JSONObject jObject = jRes.getJSONObject("DISPLAY");
            for(int i=0;i<symbols.length;i++) {
                JSONObject sObject = (JSONObject)jObject.get(symbols[i]);
                JSONObject fObject = (JSONObject)sObject.get(fiat);

                Iterator<?> fKeys = fObject.keys();
                // DISPLAY rows are matched to RAW rows by index, which relies on both passes
                // walking the same symbols array.
                Map<String,String> map = prices.get(i);
                while (fKeys.hasNext()) {
                    String key  = (String) fKeys.next();
                    if(!fObject.has(key)) continue;
                    try {
                        String val = QuoteUtils.cleanString(fObject.getString(key));
                        // A DISPLAY key named CHANGEDAY or CHANGEPCTDAY overwrites the plain value
                        // set for that key in the RAW pass.
                        map.put(key + "_DISPLAY", val);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
