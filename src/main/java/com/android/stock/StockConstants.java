/*
 * Holds fixed lookup data as public static fields: an external-storage path, a mutable int table,
 * two colour values read from StockQuote, and many string arrays that pack a label and a value
 * into each entry with a separator, most often a colon followed by a comma-separated symbol list.
 * Callers read these arrays directly and split the entries themselves, since nothing in this class
 * parses them. Two static methods translate a symbol through a map that is rebuilt on each call,
 * and fall back to a given value when the symbol has no key. All static fields are set in textual
 * order the first time any member of the class is used, so that first use also calls Environment
 * and reads StockQuote's fields.
 */
package com.android.stock;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state and everything is static. The final modifier on an array field fixes only
 * the reference, so any class can still overwrite an entry, and every reader sees that change.
 */
public class StockConstants {
    /**
     * Built once, at class initialization, by appending a fixed folder name to the external
     * storage root that Environment reports at that moment. If the storage root changes later,
     * this string keeps the old path.
     */
    public static final String readingListPath = Environment.getExternalStorageDirectory().getPath()
            + "/stockquote_readinglist";
    /**
     * Not final, so both the array reference and its 18 entries can be replaced at run time by any
     * code in the process. The entries are plain ints with no separator format, unlike the string
     * tables below.
     */
    public static int[] chartColors = new int[] { -7357297, -16737844, -24576, -65536, -16744320, -8355712, -6281184,
            -65281, -16744448, -8388608, -8355840, -8388480, -4144960, -1015568, -3407872, -7462109, -16711681, -26624 };
    /**
     * Nine regions, in the same order as entries 2 through 10 of currencyByRegion and
     * exchangeCodes (UK to Sweden). An index here is therefore offset from those tables: UK is 0
     * here but 2 there.
     */
    public static final String[] countryNames = { "UK", "Germany", "France", "Belgium", "Netherlands", "Spain", "Italy",
            "Switzerland", "Sweden" };
    /**
     * The value is copied into this int when the class is initialized. A later assignment to
     * StockQuote.accentColor does not reach this field, and assigning this field does not change
     * StockQuote.
     */
    public static int upColor = StockQuote.accentColor;
    /**
     * Read once from StockQuote.alertColor at the same time as upColor. Both fields are non-final,
     * so any class may reassign them.
     */
    public static int downColor = StockQuote.alertColor;
    /**
     * Each entry is a region name, optionally followed by a colon and a ticker suffix such as
     * ".TO". The first entry has no colon, so splitting it on ':' yields one piece, and a caller
     * must treat a missing suffix as none. Positions match currencyByRegion only for the first
     * five entries. From index 5 they diverge (Netherlands here, Belgium there), so matching must
     * go by region name.
     */
    public static final String[] exchangeSuffixes = { "US", "Canada:.TO", "UK:.L", "Germany:.DE", "France:.PA",
            "Netherlands:.AS", "Spain:.MC", "Italy:.MI", "Switzerland:.VX", "Sweden:.ST", "Australia:.AX",
            "Hong Kong:.HK", "Singapore:.SI", "Israel:.TA" };
    /**
     * Region name, colon, currency code. The 20 regions appear in the same order as in
     * exchangeCodes, so index i names the same region in both. For example, index 13 is Hong Kong,
     * with HKD here and HKG there. Several regions share EUR, so a currency does not lead back to
     * a single region.
     */
    public static final String[] currencyByRegion = { "US:USD", "Canada:CAD", "UK:GBP", "Germany:EUR", "France:EUR",
            "Belgium:EUR", "Netherlands:EUR", "Spain:EUR", "Italy:EUR", "Switzerland:CHF", "Sweden:SEK", "Australia:AUD",
            "New Zealand:NZD", "Hong Kong:HKD", "China:CNY", "India:INR", "Singapore:SGD", "South Korea:KRW",
            "Brazil:BRL", "Israel:ILS" };
    /**
     * Display name, colon, symbol, for 30 entries. Names contain spaces, '/' and '&' but no colon,
     * so splitting at the first colon separates them cleanly. Not every symbol starts with '^'
     * (000001.SS does not), and some, such as ^TA125.TA, have no key in convertIndexSymbol and
     * come back from it unchanged.
     */
    public static final String[] indexSymbols = { "DOW:^DJI", "NASDAQ:^IXIC", "S&P 500:^GSPC", "NYSE:^NYA", "Russell 2000:^RUT",
            "Wilshire 5000:^W5000", "VOLATILITY S&P 500:^VIX", "Toronto S&P/TSX:^GSPTSE", "Brazil IBOVESPA:^BVSP",
            "UK FTSE 100:^FTSE", "Germany DAX 30:^GDAXI", "France CAC 40:^FCHI", "Netherlands AEX:^AEX",
            "Spanish IBEX 35:^IBEX", "Italy S&P Mib:FTSEMIB.MI", "OSE All Share:^OMXO20PI", "Swiss Market:^SSMI",
            "Stockholm General:^OMXSPI", "Japan NIKKEI 225:^N225", "HongKong HANG SENG:^HSI",
            "China Shanghai SSE:000001.SS", "Singapore Straits Times:^STI", "Seoul Composite:^KS11",
            "Taiwan Weighted:^TWII", "India BSE SENSEX:^BSESN", "Australia All Ordinaries:^AORD",
            "Australia ASX 200:^AXJO", "TEL AVIV TA125 IND:^TA125.TA",
            "10 Year Treasury Note:^TNX", "30 Year Treasury Yield:^TYX" };

    /**
     * Group name, colon, then comma-separated symbols with no spaces. The "Dow 30" list is
     * repeated word for word in stockGroups and in the "Dow" entry of presetPortfolios, so editing
     * one copy leaves the others as they were.
     */
    public static final String[] symbolGroups = {
            "Index:^DJI,^IXIC,^GSPC,^NYA,^RUT,^XAX,^GSPTSE,^BVSP,^FTSE,^GDAXI,^FCHI,^AEX,^OMXSPI,^N225,^HSI,^SSEC,^STI,^KS11,^TWII,^BSESN,^AORD",
            "Wide Held:T,ALU,AAPL,BAC,CSCO,C,DIS,XOM,GE,HPQ,INTC,IBM,JPM,JNJ,MSFT,ORCL,PFE,PG,VZ,WMT",
            "Dow 30:AAPL,AMGN,AXP,BA,CAT,CRM,CVX,CSCO,DIS,DOW,GS,HD,HON,INTC,IBM,JNJ,JPM,MCD,MMM,MRK,MSFT,NKE,KO,PG,TRV,UNH,V,VZ,WBA,WMT",
            "Mutual Fund:CAIBX,AGTHX,CWGIX,FCNTX,AMECX,AIVSX,VTSMX,VFINX,AWSHX,DODGX,PTTRX,VBMFX,ABNDX,VFIIX,DODIX",
            "Bond:^IRX,^FVX,^TNX,^TYX", "ETF:IYR,IWM,IWB,AGG,KLD,VWO,EFG,IWC,DBC",
            "Others:SPY,QQQ,XLF,UYG,FAS,EEM,SSO,IWM,SDS,IYR,FXI,XLE,QLD,DIA,SKF" };
    /**
     * Currency name, colon, three-letter code. Names may contain spaces, '&' and an apostrophe but
     * never a colon, so splitting at the first colon gives the name and the code. The entries
     * start with USD and EUR, and the remaining codes follow.
     */
    public static final String[] currencyNames = { "U.S. Dollar:USD", "Euro:EUR", "UAE Dirham:AED",
            "Albanian Lek:ALL", "Neth Antilles Guilder:ANG", "Argentine Peso:ARS", "Australian Dollar:AUD",
            "Aruba Florin:AWG", "Barbados Dollar:BBD", "Bangladesh Taka:BDT", "Bulgarian Lev:BGN", "Bahreini Dinar:BHD",
            "Burundi Franc:BIF", "Bermuda Dollar:BMD", "Brunei Dollar:BND", "Bolivian Boliviano:BOB",
            "Brazilian Real:BRL", "Bahamian Dollar:BSD", "Bhutan Ngultrum:BTN", "Botswana Pula:BWP",
            "Belarus Rouble:BYR", "Belize Dollar:BZD", "Canadian Dollar:CAD", "Swiss Franc:CHF", "Chilean Peso:CLP",
            "Chinese Yuan:CNY", "Colombian Peso:COP", "Costa Rica Colon:CRC", "Cuban Peso:CUP", "Czech Koruna:CZK",
            "Dijibouti Franc:DJF", "Danish Krone:DKK", "Dominican Peso:DOP", "Algerian Dinar:DZD", "Equador Sucre:ECS",
            "Estonian Kroon:EEK", "Egyptian Pound:EGP", "Eritrea Nakfa:ERN", "Ethopian Birr:ETB", "Fiji Dollar:FJD",
            "Falkland Island Pound:FKP", "British Pound:GBP", "Ghanian Cedi:GHS", "Gibraltar Pound:GIP",
            "Gambian Dalasi:GMD", "Guinea Franc:GNF", "Guatemala Quetzal:GTQ", "Guyana Dollar:GYD",
            "Honduras Lempira:HNL", "Hong Kong Dollar:HKD", "Croatian Kuna:HRK", "Haiti Gourde:HTG",
            "Hungarian Forint:HUF", "Indonesian Rupiah:IDR", "Israeli Shekel:ILS", "Indian Rupee:INR",
            "Iraqui Dinar:IQD", "Iran Rial:IRR", "Iceland Krona:ISK", "Jamaican Dollar:JMD", "Jordanian Dinar:JOD",
            "Japanese Yen:JPY", "Kenyan Shilling:KES", "Cambodia Riel:KHR", "Comoros Franc:KMF", "Korean Won:KRW",
            "Kuwaiti Dinar:KWD", "Cayman Islands Dollar:KYD", "Kazakhstan Tenge:KZT", "Lao Kip:LAK",
            "Lebanese Pound:LBP", "Sri Lanka Rupee:LKR", "Liberian Dollar:LRD", "Lesoto Loti:LSL",
            "Lithuanian Lita:LTL", "Latvian Lat:LVL", "Libyan Dinar:LYD", "Moroccan Dirham:MAD", "Moldovan Leu:MDL",
            "Macedonian Denar:MKD", "Myanmar Kyat:MMK", "Mongolian Tukrik:MNT", "Macau Pataca:MOP",
            "Mauritania Ougulya:MRO", "Maltese Lira:MTL", "Mauritius Rupee:MUR", "Maledives Rufiyaa:MVR",
            "Malawi Kwacha:MWK", "Mexican Peso:MXN", "Malaysian Ringgit:MYR", "Namibian Dollar:NAD",
            "Nigerian Naira:NGN", "Nicaragua Cordoba:NIO", "Norwegian Krone:NOK", "Nepalese Rupee:NPR",
            "North Korean Won:NPW", "New Zealand Dollar:NZD", "Omani Rial:OMR", "Panama Balboa:PAB",
            "Peruvian Nuevo Sol:PEN", "Papua New Guinea Kina:PGK", "Philippine Peso:PHP", "Pakistani Rupee:PKR",
            "Polish Zloty:PLN", "Paraquayan Guarani:PYG", "Qatar Rial:QAR", "Romanian New Leu:RON",
            "Russian Roubel:RUB", "Rwanda Franc:RWF", "Saudi Arabian Riyal:SAR", "Solomon Islands Dollar:SBD",
            "Seychelles Rupee:SCR", "Sudanese Pound:SDG", "Swedish Krona:SEK", "Singapore Dollar:SGD",
            "St Helena Pound:SHP", "Slovenian Tolar:SIT", "Slovak Koruna:SKK", "Sierra Leone Leone:SLL",
            "Somali Shilling:SOS", "Sao Tome Dobra:STD", "El Salvador Colon:SVC", "Syrian Pound:SYP",
            "Swaziland Lilageni:SZL", "Thai Baht:THB", "Tunisian Dinar:TND", "Tonga Pa'ang:TOP", "Turkish Lira:TRY",
            "Trinidad & Tobago Dollar:TTD", "Taiwan Dollar:TWD", "Tanzanian Shilling:TZS", "Ukraine Hryvnia:UAH",
            "Ugandan Shilling:UGX", "Uruguayan New Peso:UYU", "Venezuelan Bolivar:VEB", "Vietnam Dong:VND",
            "Vanuatu Vatu:VUV", "Samoa Tala:WST", "CFA Franc BEAC:XAF", "Silver Ounces:XAG", "Aluminium Ounces:XAL",
            "Gold Ounces:XAU", "East Caribbean Dollar:XCD", "CFA Franc BCEAO:XOF", "Paladium Ounces:XPD",
            "Pacific Franc:XPF", "Platinum Ounces:XPT", "Yemen Riyal:YER", "South African Rand:ZAR",
            "Zambian Kwacha:ZMK", "Zimbabwe Dollar:ZWD", "Bitcoin:BTC" };
    /**
     * Label and address are joined by ';' because every address itself contains "://". A split at
     * ':' would cut the address apart. Each of the 21 addresses embeds one fixed ticker in its
     * path, and most also put it in the query. Every link therefore points at pages for that one
     * ticker unless the caller rewrites it.
     */
    public static final String[] quoteLinks = {
            "Options;https://finance.yahoo.com/quote/IBM/options?p=IBM",
            "Analysis;https://finance.yahoo.com/quote/IBM/analysts?p=IBM",
            "Conversations;https://finance.yahoo.com/quote/IBM/community?p=IBM",
            "Profile;https://finance.yahoo.com/quote/IBM/profile?p=IBM",
            "Key Statistics;https://finance.yahoo.com/quote/IBM/key-statistics?p=IBM",
            "Major Holders;https://finance.yahoo.com/quote/IBM/holders?p=IBM",
            "Insider Transactions;https://finance.yahoo.com/quote/IBM/insider-transactions?p=IBM",
            "Insider Roster;https://finance.yahoo.com/quote/IBM/insider-roster?p=IBM",
            "Financials;https://finance.yahoo.com/quote/IBM/financials?p=IBM",
            "Balance Sheet;https://finance.yahoo.com/quote/IBM/balance-sheet?p=IBM",
            "Cash Flow;https://finance.yahoo.com/quote/IBM/cash-flow?p=IBM",
            "Performance (ETF+Fund);https://finance.yahoo.com/quote/IBM/performance?p=IBM",
            "Risk (ETF+Fund);https://finance.yahoo.com/quote/IBM/risk?p=IBM",
            "Holdings (ETF+Fund);https://finance.yahoo.com/quote/IBM/holdings?p=IBM",
            "Earning Announcement;https://www.zacks.com/stock/research/IBM/earnings-announcements",
            "Sustainability;https://finance.yahoo.com/quote/IBM/sustainability?p=IBM",
            "Competitors;https://www.nasdaq.com/symbol/IBM/competitors",
            "Stock Consultant;http://www.nasdaq.com/symbol/IBM/stock-consultant",
            "Stock Report;https://www.nasdaq.com/symbol/IBM/stock-report",
            "Guru Analysts;https://www.nasdaq.com/symbol/IBM/guru-analysis",
            "SEC Filings;https://www.nasdaq.com/symbol/IBM/sec-filings" };
    /**
     * Year, colon, then twelve comma-separated integers. Only two years are present, so there is
     * no entry at all for any other year.
     */
    public static final String[] yearlyMonthValues = { "2010:16,20,20,17,22,19,17,21,18,16,20,18",
            "2011:22,19,19,16,21,18,16,20,17,22,19,17" };

    // Maps a Yahoo-style index symbol to its alternative form; unmapped symbols are returned unchanged.
    public static final String convertIndexSymbol(String symbol) {
        // Builds a fresh HashMap of 58 fixed pairs on every call, then does one exact,
        // case-sensitive lookup. For example, "^GSPC" gives ".INX", while "AAPL" has no key and
        // comes back as "AAPL". Some keys share a value: "^AORD" and "^AXJO" both give
        // "INDEXASX:XAT". A result therefore cannot always be mapped back to a single input
        // symbol.
        Map<String, String> indexSymbolMap = new HashMap<>();
        indexSymbolMap.put("^DJI", ".DJI");
        indexSymbolMap.put("^IXIC", ".IXIC");
        indexSymbolMap.put("^GSPC", ".INX");
        indexSymbolMap.put("^NYA", "INDEXDJX:NYA");
        indexSymbolMap.put("^RUT", "INDEXRUSSELL:RUT");
        indexSymbolMap.put("^W5000", "INDEXNASDAQ:W5000");
        indexSymbolMap.put("^W4500", "INDEXNASDAQ:W4500");
        indexSymbolMap.put("^VIX", "INDEXCBOE:VIX");
        indexSymbolMap.put("^GSPTSE", "OSPTX");
        indexSymbolMap.put("^BVSP", "SPBRQBT");
        indexSymbolMap.put("^FTSE", "INDEXFTSE:UKX");
        indexSymbolMap.put("^GDAXI", "INDEXDB:DAX");
        indexSymbolMap.put("^FCHI", "INDEXEURO:PX1");
        indexSymbolMap.put("^AEX", "INDEXEURO:AEX");
        indexSymbolMap.put("^IBEX", "INDEXBME:IB");
        // Because the lookup is exact and case-sensitive, the lowercase and uppercase spellings
        // need separate keys. Any other mixed-case spelling matches neither.
        indexSymbolMap.put("^ftsemib.mi", "INDEXBIT:FTSEMIB");
        indexSymbolMap.put("^FTSEMIB.MI", "INDEXBIT:FTSEMIB");
        indexSymbolMap.put("^OMXO20PI", "INDEXNASDAQ:OMXO20PI");
        indexSymbolMap.put("^SSMI", "INDEXSWX:SSIP");
        indexSymbolMap.put("^OMXSPI", "INDEXNASDAQ:OMXS30");
        indexSymbolMap.put("^N225", "INDEXNIKKEI:NI225");
        indexSymbolMap.put("^HSI", "INDEXHANGSENG:HSI");
        indexSymbolMap.put("^STI", "EWS");
        indexSymbolMap.put("^KS11", "KRX:KOSPI");
        indexSymbolMap.put("^TWII", "TPE:TAIEX");
        indexSymbolMap.put("^BSESN", "INDEXBOM:SENSEX");
        indexSymbolMap.put("^AORD", "INDEXASX:XAT");
        indexSymbolMap.put("^AXJO", "INDEXASX:XAT");
        indexSymbolMap.put("^TA100", "INDEXNASDAQ:NQIL");
        indexSymbolMap.put("^XAX", "INDEXNYSEGIS:XAX");
        indexSymbolMap.put("^ATX", "INDEXVIE:ATX");
        indexSymbolMap.put("^BFX", "INDEXEURO:BEL20");
        // This key has no leading '^', so it only matches input that is also given without one.
        indexSymbolMap.put("OMXC20.CO", "INDEXNASDAQ:OMXC20");
        indexSymbolMap.put("^NIN", "INDEXDJX:NIN");
        indexSymbolMap.put("^NTM", "INDEXDJX:NTM");
        indexSymbolMap.put("^NUS", "INDEXDJX:NUS");
        indexSymbolMap.put("^NWL", "INDEXDJX:NWL");
        indexSymbolMap.put("^NYE", "INDEXDJX:NYE");
        indexSymbolMap.put("^NYK", "INDEXDJX:NYK");
        indexSymbolMap.put("^NYP", "INDEXDJX:NYP");
        indexSymbolMap.put("^IXBK", "INDEXNASDAQ:BANK");
        indexSymbolMap.put("^NBI", "INDEXNASDAQ:NBI");
        indexSymbolMap.put("^IXK", "INDEXNASDAQ:IXK");
        indexSymbolMap.put("^IXF", "INDEXNASDAQ:IXF");
        indexSymbolMap.put("^IXIS", "INDEXNASDAQ:IXIS");
        indexSymbolMap.put("^IXFN", "INDEXNASDAQ:IXFN");
        indexSymbolMap.put("^IXTR", "INDEXNASDAQ:IXTR");
        indexSymbolMap.put("^NDX", "INDEXNASDAQ:NDX");
        indexSymbolMap.put("^OEX", "INDEXSP:SP100");
        indexSymbolMap.put("^MID", "INDEXNYSEGIS:MID");
        indexSymbolMap.put("^SPSUPX", "INDEXSP:SP1500");
        indexSymbolMap.put("^SML", "INDEXSP:SP600");
        indexSymbolMap.put("^IIX", "INDEXNYSEGIS:IIX");
        indexSymbolMap.put("^PSE", "INDEXDJX:PSE");
        indexSymbolMap.put("^NWX", "INDEXNYSEGIS:NWX");
        indexSymbolMap.put("^XMI", "INDEXNYSEGIS:XMI");
        indexSymbolMap.put("^RUI", "INDEXRUSSELL:RUI");
        indexSymbolMap.put("^RUA", "INDEXRUSSELL:RUA");
        // HashMap accepts a null key, so a null symbol just misses here instead of throwing. The
        // next line then returns that null input.
        String newSymbol = indexSymbolMap.get(symbol);
        // A missing key and an empty mapped value both fall back to the input itself. As a result,
        // unknown symbols pass through untouched and the method never returns an empty mapping.
        if ((newSymbol == null) || "".equals(newSymbol)) newSymbol = symbol;

        return newSymbol;
    }

    /**
     * Region name, colon, exchange code, in the same order as currencyByRegion. US, China and
     * India have nothing after the colon. String.split(":") on "US:" returns only ["US"], because
     * trailing empty strings are dropped, so code that reads index 1 must check the array length
     * first.
     */
    public static final String[] exchangeCodes = { "US:", "Canada:TSE", "UK:LON", "Germany:ETR", "France:EPA",
            "Belgium:EBR", "Netherlands:AMS", "Spain:MCE", "Italy:BIT", "Switzerland:VTX", "Sweden:STO", "Australia:ASX",
            "New Zealand:NZE", "Hong Kong:HKG", "China:", "India:", "Singapore:SGX", "South Korea:KRX", "Brazil:SAO",
            "Israel:TLV" };

    /**
     * Same label, colon and comma-list form. Symbols such as ^IETP, ^NZ50 and 000001.SS have no
     * key in convertIndexSymbol, so passing them through it returns them unchanged.
     */
    public static final String[] indexGroups = {
            "Major World Indices:^DJI,000001.SS,^GSPC,^NYA,^XAX,^RUT,^W5000,^VIX,^GSPTSE,^FTSE,^GDAXI,^FCHI,^N225,^HSI,^STI,^KS11,^TWII,^AORD",
            "Europe Indices:^AEX,^ATX,^BFX,^FCHI,^GDAXI,^FTSE,FTSEMIB.MI,^IETP,^OMXSPI,^OMXO20PI,^SSMI",
            "Asia/Pacific:^HSI,^N225,^STI,^KS11,^TWII,^AORD,^NZ50,^JKSE,^KLSE,000001.SS" };

    /**
     * Same label, colon and comma-list form, with suffixes such as ".TO", ".L", ".PA", ".DE",
     * ".AS", ".HK" and ".SI" on non-US tickers. Share classes are written with '-' (BRK-B,
     * RCI-B.TO, BT-A.L). Within these lists a dot appears only before an exchange suffix.
     */
    public static final String[] stockGroups = {
            "Dow 30:AAPL,AMGN,AXP,BA,CAT,CRM,CVX,CSCO,DIS,DOW,GS,HD,HON,INTC,IBM,JNJ,JPM,MCD,MMM,MRK,MSFT,NKE,KO,PG,TRV,UNH,V,VZ,WBA,WMT",
            "Most Widely Held:T,AAPL,BAC,CSCO,C,DIS,XOM,GE,HPQ,INTC,IBM,JPM,JNJ,MSFT,ORCL,PFE,PG,VZ,WMT",
            "S&P 100 Company A-H:AAPL,ABBV,ABT,ACN,AIG,ALL,AMGN,AMZN,APA,APC,AXP,BA,BAC,BAX,BIIB,BK,BLK,BMY,BRK-B,C,CAT,CL,CMCSA,COF,COP,COST,CSCO,CVS,CVX,DIS,DWDP,DVN,EBAY,EMR,EXC,F,FB,FCX,FDX,FOXA,GD,GE,GILD,GM,GOOGL,GS,HAL,HD,HON",
            "S&P 100 Company I-Z:IBM,INTC,JNJ,JPM,KO,LLY,LMT,LOW,MA,MCD,MDLZ,MDT,MET,MMM,MO,MON,MRK,MS,MSFT,NKE,NOV,NSC,ORCL,OXY,PEP,PFE,PG,PM,QCOM,RTN,SBUX,SLB,SO,SPG,T,TGT,TWX,TXN,UNH,UNP,UPS,USB,UTX,V,VZ,WBA,WFC,WMT,XOM",
            "Canada Top 50:AEM.TO,AGU.TO,ATD-B.TO,ARX.TO,BMO.TO,BNS.TO,ABX.TO,BCE.TO,BB.TO,BBD-B.TO,BAM-A.TO,CCO.TO,CM.TO,CNR.TO,CNQ.TO,CP.TO,CTC-A.TO,CVE.TO,GIB-A.TO,CSU.TO,CPG.TO,DOL.TO,ELD.TO,ENB.TO,ECA.TO,FM.TO,FTS.TO,FNV.TO,WN.TO,GIL.TO,G.TO,HSE.TO,IMO.TO,IPL.TO,K.TO,L.TO,MG.TO,MFC.TO,MRU.TO,NA.TO,PPL.TO,POT.TO,POW.TO,QSR.TO,RCI-B.TO,RY.TO,SAP.TO,SJR-B.TO,SLW.TO,SNC.TO,SLF.TO,SU.TO,TCK-B.TO,T.TO,TRI.TO,TD.TO,TRP.TO,VRX.TO,YRI.TO",
            "UK FTSE 100 A-J:AAL.L,ABF.L,ADM.L,ADN.L,AHT.L,ANTO.L,ARM.L,AV.L,AZN.L,BA.L,BAB.L,BARC.L,BATS.L,BDEV.L,BKG.L,BLND.L,BLT.L,BNZL.L,BP.L,BRBY.L,BT-A.L,CCH.L,CCL.L,CNA.L,CPG.L,CPI.L,CRH.L,DC.L,DCC.L,DGE.L,DLG.L,EXPN.L,EZJ.L,FRES.L,GKN.L,GLEN.L,GSK.L,HIK.L,HL.L,HMSO.L,HSBA.L,IAG.L,IHG.L,III.L,IMT.L,INTU.L,ISAT.L,ITRK.L,ITV.L",
            "UK FTSE 100 K-M:KGF.L,LAND.L,LGEN.L,LLOY.L,LSE.L,MERL.L,MKS.L,MNDI.L,NG.L,NXT.L,OML.L,PFG.L,PRU.L,PSN.L,PSON.L,RB.L,RBS.L,RDSA.L,RDSB.L,REL.L,RIO.L,RMG.L,RR.L,RRS.L,RSA.L,SBRY.L,SDR.L,SGE.L,SHP.L,SKY.L,SL.L,SMIN.L,SN.L,SPD.L,SSE.L,STAN.L,STJ.L,SVT.L,TPK.L,TSCO.L,TUI.L,TW.L,ULVR.L,UU.L,VOD.L,WOS.L,WPG.L,WPP.L",
            "France CAC 40:AC.PA,ACA.PA,AI.PA,AIR.PA,ALO.PA,BN.PA,BNP.PA,CA.PA,CAP.PA,CS.PA,DG.PA,EI.PA,EN.PA,ENGI.PA,FP.PA,FR.PA,GLE.PA,KER.PA,LHN.PA,LI.PA,LR.PA,MC.PA,ML.PA,NOKIA.PA,OR.PA,ORA.PA,PUB.PA,RI.PA,RNO.PA,SAF.PA,SAN.PA,SGO.PA,SU.PA,TEC.PA,UG.PA,VIE.PA,VIV.PA",
            "Germany DAX 30:ADS.DE,ALV.DE,BAS.DE,BAYN.DE,BEI.DE,BMW.DE,CBK.DE,CON.DE,DAI.DE,DB1.DE,DBK.DE,DPW.DE,DTE.DE,EOAN.DE,FME.DE,FRE.DE,HEI.DE,HEN3.DE,IFX.DE,LHA.DE,LIN.DE,MRK.DE,MUV2.DE,RWE.DE,SAP.DE,SDF.DE,SIE.DE,TKA.DE,VNA.DE,VOW3.DE",
            "Netherlands AEX 25:AALB.AS,AGN.AS,AH.AS,AKZA.AS,ASML.AS,ATC.AS,BOKA.AS,DL.AS,DSM.AS,GTO.AS,HEIA.AS,INGA.AS,KPN.AS,MT.AS,NN.AS,OCI.AS,PHIA.AS,RAND.AS,RDSA.AS,REN.AS,TNTE.AS,UL.AS,UNA.AS,VPK.AS,WKL.AS",
            "Hong Kong HANG SENG:0001.HK,0002.HK,0003.HK,0004.HK,0005.HK,0006.HK,0011.HK,0012.HK,0016.HK,0017.HK,0019.HK,0023.HK,0027.HK,0066.HK,0083.HK,0101.HK,0135.HK,0144.HK,0151.HK,0267.HK,0291.HK,0293.HK,0322.HK,0386.HK,0388.HK,0494.HK,0688.HK,0700.HK,0762.HK,0823.HK,0836.HK,0857.HK,0883.HK,0939.HK,0941.HK,0992.HK,1044.HK,1088.HK,1109.HK,1113.HK,1299.HK,1398.HK,1880.HK,1928.HK,2318.HK,2319.HK,2388.HK,2628.HK,3328.HK,3988.HK",
            "Singapore STRAITS TIMES:A17U.SI,BN4.SI,BS6.SI,C07.SI,C09.SI,C31.SI,C38U.SI,C52.SI,C6L.SI,CC3.SI,D05.SI,E5H.SI,F34.SI,G13.SI,H78.SI,MC0.SI,N21.SI,NS8U.SI,O39.SI,S51.SI,S58.SI,S59.SI,S63.SI,S68.SI,T39.SI,U11.SI,U14.SI,U96.SI,Y92.SI,Z74.SI" };

    /**
     * Same label, colon and comma-list form. A symbol can sit in more than one group: GLD is in
     * both Largest ETF and Commodity, and UNG is in both Energy and Commodity. Anything that
     * merges groups into one collection should expect duplicates.
     */
    public static final String[] etfGroups = {
            "Largest ETF:SPY,EFA,EEM,GLD,IVV,QQQ,TIP,AGG,LQD,IWF,VTI,IWM,SHY,DIA,IWD,FXI,VWO,MDY,IVW,EWZ",
            "Consumer Staples:XLP,VDC,IYK,KXI,PBJ,RTH,XLY,XRT,IYC,VCR",
            "Energy:XLE,OIH,IGE,UNG,IYE",
            "Financial Services:XLF,KRE,PGF,KBE,IYF",
            "Healthcare:XLV,IBB,IYH,PPH,VHT",
            "Industrial:XLI,IYJ,VIS,ITA,PPA",
            "Real Estate:IYR,VNQ,ICF,RWR,RWX",
            "Technology:XLK,BBH,IYW,SMH,IXN",
            "Utilities:XLU,PHO,IDU,VPU,JXI",
            "Commodity:GLD,USO,SLV,IAU,DBC,DBA,UNG,GSG,DGP,USL,DBP,DBO,DGL,DBS,DBB,DBE,UGA,DAG",
            "Currency:FXE,FXY,FXF,UUP,FXA,FXC,DBV,UDN,FXB,CYB,BZF,FXS,CNY,ICN,EU,INR",
            "Dividend:DVY,VIG,SDY,DWM,DLN,VYM,PID,DOO,DTN,FVD,DHS,DIM,PFM,DTD,DOL,DES,PEY,DFJ,DON",
            "Leveraged:SSO,TBT,SDS,UYG,SRS,QLD,SKF,DIG,DDM,SH,QID,FAS,UCO,DXD,TWM,PST,UYM,UWM,DOG" };

    /**
     * Same form. The "Financial" list ends with a comma, which String.split(",") drops along with
     * any other trailing empty piece. A split that keeps empty pieces would instead yield one
     * empty symbol there.
     */
    public static final String[] fundGroups = {
            "Largest Fund:ABALX,ABNDX,CAIBX,CWGIX,AEPGX,ANCFX,AGTHX,AMECX,AIVSX,ANWPX,AWSHX,DODFX,DODGX,FCNTX,FDIVX,FDGRX,FKINX,PTRAX,PTTRX,VFIAX",
            "International Fund:CWIAX,CWGIX,CWGBX,CWGCX,CWGFX,RWICX,RWIEX,RWIFX,ANWPX,RNPFX,NEWFX,SMCWX,SNEMX,DFCEX,DFEMX,DFEVX,FEMKX,FIEUX,FLATX,FSEAX",
            "Bond Fund:ANAGX,BGNMX,BEGBX,TWTIX,AHITX,ABNDX,BFABX,BFACX,BFAFX,CWBFX,WBFFX,AMHIX,AIBAX,LTEBX,ASBAX,AFTEX,AMUSX,MPBFX,MPNIX,SNDPX",
            "Large:VSTIX,CHTRX,BEQGX,ANCFX,AFICX,AFIFX,RFNFX,MPLCX,CGMFX,NINDX,DFEOX,DFLCX,BTIIX,SCDGX,NYVTX,NYVCX,DNVYX,DGAGX,PEOPX,FMIHX",
            "Mid-Cap:VMIDX,CRIMX,CRMMX,NMPAX,DFQTX,PESPX,FLVCX,FLPSX,FLPKX,FSEMX,GABAX,QVSCX,RSVAX,RYPRX,VEXMX,VEXAX,VIEIX,VEMSX,VIMSX,VIMAX",
            "Small-Cap:DFSCX,DFSTX,FSLCX,KSCVX,LRSCX,NBGIX,NBGNX,NBGEX,OPMSX,RYLPX,PENNX,OTCFX,PRSVX,NAESX,VSMAX,VSCIX,VSISX,VTMSX,SSMVX",
            "Financial:FSVLX,FSRBX,FSPCX,FIDSX,FRBAX,PGFFX,PRISX,TFSIX,",
            "Health:VCHSX,GGHCX,GTHBX,GTHCX,GTHIX,GGHYX,GMSCX,GLSIX,AHSAX,AHSBX,AHSCX,RAGHX,RBGHX,RCGHX,DGHCX",
            "Natural Resources:IENAX,IENBX,IEFCX,IENIX,FSTEX,IENYX,GENBX,GGNCX,GGNIX,GGNSX",
            "Precious Metals:IGDAX,IGDBX,IGDCX,FGLDX,IGDYX,ACGGX,AGYCX,AGGNX,BGEIX,AGGWX,SGDAX,SGDBX,SGDCX,SGDIX,SCGDX,EKWAX,EKWBX,EKWCX,EKWYX",
            "Real Estate:VGREX,IARAX,AARBX,IARCX,IARIX,REINX,IARRX,IARYX,ASRAX,SARBX,ASRCX,ASRIX,ASRYX,AEMEX,AIFRX,AIGYX,EUEYX,AREEX",
            "Technology:VCSTX,ITYAX,ITYBX,ITHCX,FTPIX,FTCHX,ITYYX,RAGTX,DGTAX",
            "Utilities:IAUTX,IBUTX,IUTCX,FSIUX,FSTUX,IAUYX,AUIAX,AUIYX,AUIBX,AUICX,AUIIX,AUIKX,AUIRX,BULIX" };

    /**
     * Portfolio name, colon, symbols. "MyStock:" has nothing after its colon, so String.split(":")
     * gives only ["MyStock"] and its symbol list is empty. The last four entries are identical to
     * the four entries of vanguardGroups, and "Dow" repeats the Dow 30 list, so each copy must be
     * edited separately.
     */
    public static final String[] presetPortfolios = {
            "MyStock:",
            "Dow:AAPL,AMGN,AXP,BA,CAT,CRM,CVX,CSCO,DIS,DOW,GS,HD,HON,INTC,IBM,JNJ,JPM,MCD,MMM,MRK,MSFT,NKE,KO,PG,TRV,UNH,V,VZ,WBA,WMT",
            "Index:^GSPC,^NYA,^XAX,^RUT,^W5000,^GSPTSE,^BVSP,^FTSE,^GDAXI,^FCHI,^N225,^HSI,^STI,^KS11,^TWII,^AORD",
            "US Stock:VIG,VXF,VUG,VYM,VV,MGC,MGK,MGV,VO,VOT,VOE,VOO,VB,VBK,VBR,VTI,VTV",
            "Bond:EDV,BIV,VCIT,VGIT,BLV,VCLT,VGLT,VMBS,BSV,VCSH,VGSH,VTIP,BND",
            "Sector:VCR,VDC,VDE,VFH,VHT,VIS,VGT,VAW,VNQ,VOX,VPU",
            "International:VWOB,VEU,VSS,VEA,VWO,VGK,VPL,VNQI,BNDX,VXUS,VT" };

    /**
     * Each of these four lists appears unchanged in presetPortfolios. Every symbol here, 52 in
     * all, has a key in lookupFundName.
     */
    public static final String[] vanguardGroups = {
            "US Stock:VIG,VXF,VUG,VYM,VV,MGC,MGK,MGV,VO,VOT,VOE,VOO,VB,VBK,VBR,VTI,VTV",
            "Bond:EDV,BIV,VCIT,VGIT,BLV,VCLT,VGLT,VMBS,BSV,VCSH,VGSH,VTIP,BND",
            "Sector:VCR,VDC,VDE,VFH,VHT,VIS,VGT,VAW,VNQ,VOX,VPU",
            "International:VWOB,VEU,VSS,VEA,VWO,VGK,VPL,VNQI,BNDX,VXUS,VT" };

    /**
     * Site name and address are joined by '@' because the addresses contain ':'. No address
     * contains '@', so splitting at the first '@' gives the two parts.
     */
    public static final String[] newsSources = { "Bloomberg@https://www.bloomberg.com/",
            "CNBC@https://www.cnbc.com/markets/", "Investing@https://www.investing.com/",
            "Market Watch@https://www.marketwatch.com/", "Nasdaq@http://www.nasdaq.com/",
            "TheStreet@https://www.thestreet.com/", "Yahoo@https://finance.yahoo.com/" };

    /**
     * Same label, colon and comma-list form. Several symbols here, for example SPY, SCHD and GLD,
     * have no key in lookupFundName and would get its default name.
     */
    public static final String[] etfCategories = { "Widely-Held:SPY,DIA,QQQ,IWM,EEM,GDX,XLF,IVV,VTI,VIG",
            "Sector:VCR,VDC,VDE,VFH,VHT,VIS,VGT,VAW,VNQ,VOX,VPU",
            "Large Cap:VIG,VUG,VYM,VV,MGC,MGK,MGV,VOO,VTI,VTV",
            "Mid+Small Cap:VXF,VO,VOT,VOE,VB,VBK,VBR",
            "International:VWOB,VEU,VSS,VEA,VWO,VGK,VPL,VNQI,VXUS,VT",
            "Dividend:VIG,VYM,DVY,SDY,SCHD,HDV,IDV",
            "Emerging Markets:VWO,IEMG,EEM,EMB,EWZ,INDA,EEMV,FXI,EWT,MCHI", "Commodity:GLD,IAU,SLV,DBC,USO,GSG" };

    // Returns the fund name for a known symbol, or defaultName otherwise.
    public static final String lookupFundName(String symbol, String defaultName) {
        // Builds a new map of 52 entries on each call. Its keys are exactly the symbols of
        // vanguardGroups, and the lookup below is exact and case-sensitive.
        Map<String, String> fundNameMap = new HashMap<>();
        fundNameMap.put("VIG", "Vanguard Dividend Appreciation");
        fundNameMap.put("VXF", "Vanguard Extended Market");
        fundNameMap.put("VUG", "Vanguard Growth");
        fundNameMap.put("VYM", "Vanguard High Dividend Yield");
        fundNameMap.put("VV", "Vanguard Large-Cap");
        fundNameMap.put("MGC", "Vanguard Mega Cap");
        fundNameMap.put("MGK", "Vanguard Mega Cap Growth");
        fundNameMap.put("MGV", "Vanguard Mega Value");
        fundNameMap.put("VO", "Vanguard Mid-Cap");
        fundNameMap.put("VOT", "Vanguard Mid-Cap Growth");
        fundNameMap.put("VOE", "Vanguard Mid-Cap Value");
        fundNameMap.put("VOO", "Vanguard S&P 500");
        fundNameMap.put("VB", "Vanguard Small-Cap");
        fundNameMap.put("VBK", "Vanguard Small-Cap Growth");
        fundNameMap.put("VBR", "Vanguard Small-Cap Value");
        fundNameMap.put("VTI", "Vanguard Total Market");
        fundNameMap.put("VTV", "Vanguard Value");
        fundNameMap.put("EDV", "Vanguard Extended Duration Treasury");
        fundNameMap.put("BIV", "Vanguard Intermediate-Term");
        fundNameMap.put("VCIT", "Vanguard Intermediate-Term Corporate");
        fundNameMap.put("VGIT", "Vanguard Intermediate-Term Government");
        fundNameMap.put("BLV", "Vanguard Long-Term");
        fundNameMap.put("VCLT", "Vanguard Long-Term Corporate");
        fundNameMap.put("VGLT", "Vanguard Long-Term Government");
        fundNameMap.put("VMBS", "Vanguard Mortgage-Backed Securities");
        fundNameMap.put("BSV", "Vanguard Short-Term");
        fundNameMap.put("VGSH", "Vanguard Short-Term Government");
        fundNameMap.put("VCSH", "Vanguard Short-Term Corporate");
        fundNameMap.put("VTIP", "Vanguard Inflation-Protected Securities");
        fundNameMap.put("BND", "Vanguard Total Bond Market");
        fundNameMap.put("VCR", "Vanguard Consumer Discretionary");
        fundNameMap.put("VDC", "Vanguard Consumer Staples");
        fundNameMap.put("VDE", "Vanguard Energy");
        fundNameMap.put("VFH", "Vanguard Financials");
        fundNameMap.put("VHT", "Vanguard Health Care");
        fundNameMap.put("VIS", "Vanguard Industrials");
        fundNameMap.put("VGT", "Vanguard Information Technology");
        fundNameMap.put("VAW", "Vanguard Materials");
        fundNameMap.put("VNQ", "Vanguard REIT");
        fundNameMap.put("VOX", "Vanguard Telecommunication");
        fundNameMap.put("VPU", "Vanguard Utilities");
        fundNameMap.put("VWOB", "Vanguard Emerging Markets Gov Bond");
        fundNameMap.put("VEU", "Vanguard FTSE All-World ex-US");
        fundNameMap.put("VSS", "Vanguard FTSE All-World ex-US Small-Cap");
        fundNameMap.put("VEA", "Vanguard FTSE Developed Markets");
        fundNameMap.put("VWO", "Vanguard Emerging Markets");
        fundNameMap.put("VGK", "Vanguard FTSE Europe");
        fundNameMap.put("VPL", "Vanguard FTSE Pacific");
        fundNameMap.put("VNQI", "Vanguard Global ex-US Real Estate");
        fundNameMap.put("BNDX", "Vanguard Total International Bond");
        fundNameMap.put("VXUS", "Vanguard Total International Stock");
        fundNameMap.put("VT", "Vanguard Total World Stock");

        // HashMap accepts a null key, so a null symbol misses here and falls through to
        // defaultName instead of throwing.
        String name = fundNameMap.get(symbol);
        // Example: ("VOO", "?") returns the stored name for VOO, while ("voo", "?") and ("SPY",
        // "?") both return "?", because keys are uppercase and case must match. defaultName is
        // returned as given, so a null default yields null.
        return (name != null) && !"".equals(name) ? name : defaultName;
    }
}
