/*
 * Rewrites comma-separated ticker lists written in suffix style, such as SHOP.TO, into another
 * quoting scheme. appendExchangePrefix first rewrites each symbol according to its exchange
 * suffix, mostly into a prefix tag plus the bare ticker. convertSymbols then replaces whole
 * symbols found in a fixed index table and rejoins them with commas. Both methods are static and
 * keep the input order.
 */
package com.android.stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SymbolConverter {
	public static String[] tickers = {
			"TKMR",
			"XNPTX",
			"TGXSF",
			"NSRGX",
			"PNRA",
			"MEMP",
			"PWE",
			"VA",
			"MONIF",
			"HECC",
			"EMC",
			"OKSB",
			"XLFS",
			"TASER",
			"VNR",
			"NWBD.L"
	};

	/**
	 * A null or empty input yields "", because the prefix step returns "" and splitting that gives
	 * a single empty element. Symbols not found in the table pass through unchanged.
	 */
	public static String convertSymbols(String symbolsInput) {
		String yahooSymbols = appendExchangePrefix(symbolsInput);
		Map<String, String> symbolMap = new HashMap<>();
		symbolMap.put("^DJI", "DJIA");
		symbolMap.put("^IXIC", "@CCO");
		symbolMap.put("^GSPC", "SPX");
		symbolMap.put("^NYA", "NYA");
		symbolMap.put("^VIX", "VIX");
		symbolMap.put("^GSPTSE", "0000");
		symbolMap.put("^FTSE", "151.10.UKX");
		symbolMap.put("^GDAXI", "213.10.DAX");
		symbolMap.put("^FCHI", "PX1");
		symbolMap.put("^AEX", "AEX");
		symbolMap.put("^IBEX", "!IBEX");
		symbolMap.put("IT:FTSEMIB", "!FTSEMIB");
		symbolMap.put("^OMXO20PI", "OMXO20PI");
		symbolMap.put("^SSMI", "CH:SMI");
		symbolMap.put("^OMXSPI", ".OMXS30");
		symbolMap.put("^N225", "100000018");
		symbolMap.put("^HSI", "HK:HSI");
		symbolMap.put("^STI", "FTSTI");
		symbolMap.put("^KS11", "D4_035");
		symbolMap.put("^TWII", "!WTIND");
		symbolMap.put("^BSESN", "1");
		symbolMap.put("^AXJO", "XAT");
		symbolMap.put("^TA125.TA", "TLV:TA100");
		symbolMap.put("000001.SS", "000001");
		symbolMap.put("^XAX", "XAX");
		symbolMap.put("^AORD", "146.10.XAO");
		// This second put for ^AXJO replaces the earlier one, so ^AXJO maps to 146.10.XJO.
		symbolMap.put("^AXJO", "146.10.XJO");
		symbolMap.put("YHOO", "AABA");
		symbolMap.put("ELC", "126.1.ELC.NYS");
		String[] yahooSymbolsArray = yahooSymbols.split(",");
		String googleSymbols = "";
		for (int i = 0; i < yahooSymbolsArray.length; i++) {
			String symbol = yahooSymbolsArray[i];
			if (symbolMap.get(symbol) != null) {
				symbol = symbolMap.get(yahooSymbolsArray[i]);
			}
			if ("".equals(googleSymbols)) {
				googleSymbols = symbol;
			} else {
				googleSymbols += "," + symbol;
			}
		}
		return googleSymbols;
	}

	public static String appendExchangePrefix(String s) {
		if (s == null || "".equals(s)) return "";
		ArrayList<String> items = QuoteUtils.toArrayList(s.split(","));
		for (int i = 0; i < items.size(); i++) {
			String symbol = items.get(i);
			// Dashes become dots except in index symbols, which start with ^, and in forms
			// containing -P; for example, BRK-B becomes BRK.B.
			if (!symbol.startsWith("^") && symbol.indexOf("-P") == -1) {
				symbol = symbol.replace("-", ".");
			}
			// A -P after the first character collapses to a single dash, so ABC-PA becomes ABC-A.
			if (symbol.indexOf("-P") > 0) {
				symbol = symbol.replace("-P", "-");
			}
			String exchangeTag = "";
			// Canadian suffixes: SHOP.TO becomes CA:SHOP, and any dashes left over turn into dots.
			if (symbol.endsWith(".TO") || symbol.endsWith(".V")) {
				exchangeTag = "CA:";
				symbol = symbol.replace(".TO", "").replace(".V", "");
				symbol = symbol.replace("-", ".");
			}
			else if (symbol.endsWith(".L")) {
				exchangeTag = "";
				String ticker = symbol.replace(".L", "");
				String converted;
				// A plain ticker gets the 151.1.<ticker>.LON form, so VOD.L becomes 151.1.VOD.LON;
				// a ticker that already contains a dash or a dot keeps a dotted form without the
				// suffix.
				if (ticker.indexOf("-") > 0 || ticker.indexOf(".") > 0) {
					converted = ticker.replace("-", ".");
				} else {
					converted = "151.1." + ticker + ".LON";
				}
				if (symbol.equalsIgnoreCase("NG.L")) {
					converted = "NG.";
				}
				if (symbol.equalsIgnoreCase("AV.L")) {
					converted = "AV.";
				}
				// Any symbol exactly four characters long, such as BP.L, becomes the ticker plus a
				// trailing dot, which overrides the earlier choice.
				if (symbol.length() == 4) {
					converted = symbol.replace(".L", ".");
				}
				symbol = converted;
			}
			else if (symbol.endsWith(".DE")) {
				exchangeTag = "DE:";
				symbol = symbol.replace(".DE", "");
			}
			else if (symbol.endsWith(".PA")) {
				// Both a tag and a suffix are added, so AIR.PA becomes 160.1.AIR.PAR.
				exchangeTag = "160.1.";
				symbol = symbol.replace(".PA", "") + ".PAR";
			}
			else if (symbol.endsWith(".BR")) {
				exchangeTag = "BE:";
				symbol = symbol.replace(".BR", "");
			}
			else if (symbol.endsWith(".AS")) {
				exchangeTag = "NL:";
				symbol = symbol.replace(".AS", "");
			}
			else if (symbol.endsWith(".MC")) {
				exchangeTag = "ES:";
				symbol = symbol.replace(".MC", "");
			}
			else if (symbol.endsWith(".MI")) {
				exchangeTag = "IT:";
				symbol = symbol.replace(".MI", "");
			}
			else if (symbol.endsWith(".VX")) {
				exchangeTag = "CH:";
				symbol = symbol.replace(".VX", "");
			}
			else if (symbol.endsWith(".ST")) {
				exchangeTag = "SE:";
				symbol = symbol.replace(".ST", "");
			}
			else if (symbol.endsWith(".AX")) {
				exchangeTag = "AU:";
				symbol = symbol.replace(".AX", "");
			}
			else if (symbol.endsWith(".NZ")) {
				exchangeTag = "NZ:";
				symbol = symbol.replace(".NZ", "");
			}
			else if (symbol.endsWith(".HK")) {
				// A 0 is put in front of the bare number, and that string is passed to
				// ThemeHelper.parseIntOrDefault with 0 as the fallback. The tag
				// 134.1.<number>.HKG. is then placed before the zero-padded string.
				symbol = "0" + symbol.replace(".HK", "");
				exchangeTag = "134.1." + ThemeHelper.parseIntOrDefault(symbol, 0) + ".HKG.";
			}
			else if (symbol.endsWith(".KL")) {
				exchangeTag = "135.1.";
				// The tag and the .KLS suffix wrap the ticker, so 1234.KL becomes 135.1.1234.KLS.
				symbol = symbol.replace(".KL", "") + ".KLS";
			}
			else if (symbol.endsWith(".SI")) {
				exchangeTag = "SG:";
				symbol = symbol.replace(".SI", "");
			}
			else if (symbol.endsWith(".KS")) {
				exchangeTag = "KR:";
				symbol = symbol.replace(".KS", "");
			}
			else if (symbol.endsWith(".SA")) {
				exchangeTag = "BR:";
				symbol = symbol.replace(".SA", "");
			}
			else if (symbol.endsWith(".SW")) {
				exchangeTag = "CH:";
				symbol = symbol.replace(".SW", "");
			}
			else if (symbol.endsWith(".NS")) {
				exchangeTag = "IN:";
				symbol = symbol.replace(".NS", "");
			}
			else if (symbol.endsWith(".TA")) {
				// No tag is used here; the ticker gets an IS- prefix, so ^TA125.TA becomes
				// IS-^TA125 and then IS-TA100.
				symbol = symbol.replace(".TA", "");
				symbol = "IS-" + symbol;
				symbol = symbol.replace("^TA125", "TA100");
			}
			// The tag is empty for suffixes not matched above and for .L and .TA, so those items
			// are just the rewritten symbol.
			items.set(i, exchangeTag + symbol);
		}
		s = QuoteUtils.joinList(items, ",");
		return s;
	}
}
