/*
 * Static string arrays that hold the app's reference data: source and feed names, menu labels and
 * targets, country, exchange and currency mappings, index symbols, quote link templates, yearly
 * monthly values and blog feeds. Most entries pack several fields into one string; lists whose
 * fields contain URLs (quoteLinks, blogFeeds) use ";" as the separator, because a URL itself
 * contains ":", and the rest use ":". exchangeSuffixes, countryCurrencies and exchangeCodes list
 * the same twenty countries in the same order, and countryNames holds the nine European ones in
 * that order. A "US" entry with no colon, or "US:" with nothing after it, gives one field when
 * split on ":", since Java's String.split drops trailing empty strings. topSources is the only
 * array not declared final, so its reference can be replaced at run time.
 */
package app.defaults;

/**
 * Hard-coded reference lists: news sources, menu entries, feed names,
 * country, exchange and currency mappings, market indices and quote links.
 */
public class MarketLists {

    /**
     * Top news sources.
     */
    public static String[] topSources = new String[] {
            "Google", "Yahoo", "Financial Times", "CNBC"
    };

    /**
     * Video news sources.
     */
    public static final String[] videoSources = new String[] {
            "YouTube", "Wall Street Journal Video", "CNBC TV Programs", "BBC Podcasts"
    };

    /**
     * News sources.
     */
    public static final String[] newsSources = new String[] {
            "YouTube", "Wall Street Journal", "Financial Times", "CNBC TV Programs", "CNBC TV Programs - Europe", "CNBC TV Programs - Asia", "CNBC Video Topics",
            "Reuters", "The Street", "CBS Money Watch", "CNN Money Video"
    };

    /**
     * Social news sources.
     */
    public static final String[] socialSources = new String[] {
            "Twitter", "Facebook", "FT@Twitter", "StockTwits", "Investment Ideas", "Barron's Blogs", "News by Sectors", "News by Subjects", "US Local Business News", "Business News by Country"
    };

    /**
     * Blog category labels; four of them ("Investment Ideas", "News by Sectors", "US Local
     * Business News", "Business News by Country") also appear in socialSources.
     */
    public static final String[] blogCategories = new String[] {
            "Tech News", "Economics News", "Financial Blogs", "Personal Finance", "Investment Ideas", "News by Sectors", "US Local Business News", "Business News by Country"
    };

    /**
     * Main navigation menu labels.
     */
    public static final String[] menuItems = new String[] {
            "Markets", "Company News", "Currencies", "Videos", "Podcasts", "News Search", "Read Offline", "Settings", "Submit News Link", "About"
    };

    /**
     * Target activities for each menu item (format: "DisplayTitle:ActivityShortName").
     */
    public static final String[] menuTargets = new String[] {
            "Markets:MarketIndex", "Company News:QuoteDetails", "Currencies:CurrencyTab", "Videos:SortedNewsItems", "Podcasts:SortedNewsItems", "News Search:LoadSiteUrl", "Offline:ReadingList", "Settings:Settings", "Submit News Link:SubmitNews", "About:About"
    };

    /**
     * Podcast sources.
     */
    public static final String[] podcastSources = new String[] {
            "Bloomberg Podcasts", "Wall Street Journal Podcasts", "Market Watch", "Financial Times Podcasts", "Reuters Podcasts", "NPR Business Podcasts", "Barrons Podcasts", "Business Week Podcasts", "BBC Podcasts"
    };

    /**
     * Twitter accounts for social news.
     */
    public static final String[] twitterAccounts = new String[] {
            "Bloombergnews", "WSJ", "MarketWatch", "CNBC", "YahooFinance", "MSNMoney", "CNNMoney", "FortuneMagazine", "Forbes", "Reuters", "FinancialTimes", "StockTwits", "TheMotleyFool", "BusinessWire", "BusinessInsider"
    };

    /**
     * Seeking Alpha feed names.
     */
    public static final String[] seekingAlphaFeeds = new String[] {
            "SeekingAlpha", "MarketCurrents", "SA_Transcripts", "SA_Popular", "SA_EditorPicks", "SA_WallStreetBr", "SA_MacroView", "SA_IncomeInvest", "SA_ETFs", "SA_Forex", "SA_Gold", "SA_Energy", "SA_Oil", "SA_AAPL", "SA_GOOG", "SA_SPY", "SA_QQQQ", "SA_MSFT"
    };

    /**
     * Financial Times feed names.
     */
    public static final String[] ftFeeds = new String[] {
            "FTFinanceNews", "FTComment", "FTCompanies", "FTMediaNews", "FTTechNews", "FTUSEconomy", "FTConferences", "FT_HouseAndHome", "FTReports", "FTWeekendMag", "FTChris", "TheLexColumn", "FinancialTimes", "FTFirehose", "beyondbrics", "FTBrusselsBlog", "FTBusinessBlog", "CrookBlog", "EconomistsForum", "FTEnergySource", "FTAlphaville", "FTTechHub", "GavynDavies", "GideonRachman", "FTManagement", "FTMaterialWorld", "MoneySupply", "FTWestminster", "FTWomenAtTheTop", "ListenToLucy", "FTPodcasts", "FTVideo", "FTAsiaPacific", "FTBusEducation", "FTChina", "ConnectedBiz"
    };

    /**
     * European country names.
     */
    public static final String[] countryNames = new String[] {
            "UK", "Germany", "France", "Belgium", "Netherlands", "Spain", "Italy", "Switzerland", "Sweden"
    };

    /**
     * Exchange-specific stock symbol suffixes for different countries
     * (first entry has no suffix for the main US market).
     */
    public static final String[] exchangeSuffixes = new String[] {
            "US", "Canada:.TO", "UK:.L", "Germany:.DE", "France:.PA", "Belgium:.BR", "Netherlands:.AS", "Spain:.MC", "Italy:.MI", "Switzerland:.VX", "Sweden:.ST", "Australia:.AX", "New Zealand:.NZ", "Hong Kong:.HK", "China:.SS", "India:.BO", "Singapore:.SI", "South Korea:.KS", "Brazil:.SA", "Israel:.TA"
    };

    /**
     * Mapping of country names to their currencies (format: "Country:CurrencyCode").
     */
    public static final String[] countryCurrencies = new String[] {
            "US:USD", "Canada:CAD", "UK:GBP", "Germany:EUR", "France:EUR", "Belgium:EUR", "Netherlands:EUR", "Spain:EUR", "Italy:EUR", "Switzerland:CHF", "Sweden:SEK", "Australia:AUD", "New Zealand:NZD", "Hong Kong:HKD", "China:CNY", "India:INR", "Singapore:SGD", "South Korea:KRW", "Brazil:BRL", "Israel:ILS"
    };

    /**
     * Market indices (format: "Name:Symbol").
     */
    public static final String[] marketIndices = new String[] {
            "DOW:^DJI", "NASDAQ:^IXIC", "S&P 500:^GSPC", "NYSE:^NYA", "Russell 2000:^RUT", "Wilshire 5000:^DWC", "Toronto S&P/TSX:^GSPTSE", "Brazil IBOVESPA:^BVSP", "UK FTSE 100:^FTSE", "Germany DAX 30:^GDAXI", "France CAC 40:^FCHI", "Netherlands AEX:^AEX", "Italy S&P Mib:ftsemib.mi", "OSE All Share:^OSEAX", "Swiss Market:^SSMI", "Stockholm General:^OMXSPI", "Japan NIKKEI 225:^N225", "HongKong HANG SENG:^HSI", "China Shanghai SSE:^SSEC", "Singapore Straits Times:^STI", "Seoul Composite:^KS11", "Taiwan Weighted:^TWII", "India BSE SENSEX:^BSESN", "Australia All Ordinaries:^AORD", "Australia ASX 200:^AXJO"
    };

    /**
     * Currency names and codes (format: "Name:Code"), USD and EUR first.
     */
    public static final String[] currencyCodes = new String[] {
            "U.S. Dollar:USD", "Euro:EUR", "UAE Dirham:AED", "Albanian Lek:ALL", "Neth Antilles Guilder:ANG", "Argentine Peso:ARS", "Australian Dollar:AUD", "Aruba Florin:AWG", "Barbados Dollar:BBD", "Bangladesh Taka:BDT", "Bulgarian Lev:BGN", "Bahreini Dinar:BHD", "Burundi Franc:BIF", "Bermuda Dollar:BMD", "Brunei Dollar:BND", "Bolivian Boliviano:BOB", "Brazilian Real:BRL", "Bahamian Dollar:BSD", "Bhutan Ngultrum:BTN", "Botswana Pula:BWP", "Belarus Rouble:BYR", "Belize Dollar:BZD", "Canadian Dollar:CAD", "Swiss Franc:CHF", "Chilean Peso:CLP", "Chinese Yuan:CNY", "Colombian Peso:COP", "Costa Rica Colon:CRC", "Cuban Peso:CUP", "Czech Koruna:CZK", "Dijibouti Franc:DJF", "Danish Krone:DKK", "Dominican Peso:DOP", "Algerian Dinar:DZD", "Equador Sucre:ECS", "Estonian Kroon:EEK", "Egyptian Pound:EGP", "Eritrea Nakfa:ERN", "Ethopian Birr:ETB", "Fiji Dollar:FJD", "Falkland Island Pound:FKP", "British Pound:GBP", "Ghanian Cedi:GHS", "Gibraltar Pound:GIP", "Gambian Dalasi:GMD", "Guinea Franc:GNF", "Guatemala Quetzal:GTQ", "Guyana Dollar:GYD", "Honduras Lempira:HNL", "Hong Kong Dollar:HKD", "Croatian Kuna:HRK", "Haiti Gourde:HTG", "Hungarian Forint:HUF", "Indonesian Rpiah:IDR", "Israeli Shekel:ILS", "Indian Rupee:INR", "Iraqui Dinar:IQD", "Iran Rial:IRR", "Iceland Krona:ISK", "Jamaican Dollar:JMD", "Jordania Dinar:JOD", "Japanese Yen:JPY", "Kenyan Shilling:KES", "Cambodia Riel:KHR", "Comoros Franc:KMF", "Korean Won:KRW", "Kuwaiti Dinar:KWD", "Cayman Islands Dollar:KYD", "Kazakhstan Tenge:KZT", "Lao Kip:LAK", "Lebanese Pound:LBP", "Sri Lanka Rupee:LKR", "Liberian Dollar:LRD", "Lesoto Loti:LSL", "Lithuanian Lita:LTL", "Latvian Lat:LVL", "Libyan Dinar:LYD", "Moroccan Dirham:MAD", "Moldovan Leu:MDL", "Macedonian Denar:MKD", "Myanmar Kyat:MMK", "Mongolian Tukrik:MNT", "Macau Pataca:MOP", "Mauritania Ougulya:MRO", "Maltese Lira:MTL", "Mauritius Rupee:MUR", "Maledives Rufiyaa:MVR", "Malawi Kwacha:MWK", "Mexican Peso:MXN", "Malaysian Ringgit:MYR", "Namibian Dollar:NAD", "Nigerian Naira:NGN", "Nicaragua Cordoba:NIO", "Norwegian Krone:NOK", "Nepalese Rupee:NPR", "North Korean Won:NPW", "New Zealand Dollar:NZD", "Omani Rial:OMR", "Panama Balboa:PAB", "Peruvian Nuevo Sol:PEN", "Papua New Guinea Kina:PGK", "Philipine Peso:PHP", "Pakistani Rupee:PKR", "Polish Zloty:PLN", "Paraquayan Guarani:PYG", "Qatar Rial:QAR", "Romanian New Leu:RON", "Russian Roubel:RUB", "Rwanda Franc:RWF", "Saudi Arabian Riyal:SAR", "Solomon Islands Dollar:SBD", "Seychelles Rupee:SCR", "Sudanese Pound:SDG", "Swedish Krona:SEK", "Singapore Dollar:SGD", "St Helena Pound:SHP", "Slovenian Tolar:SIT", "Slovak Koruna:SKK", "Sierra Leone Leone:SLL", "Somali Shilling:SOS", "Sao Tome Dobra:STD", "El Salvador Colon:SVC", "Syrian Pound:SYP", "Swaziland Lilageni:SZL", "Thai Baht:THB", "Tunisian Dinar:TND", "Tonga Pa'ang:TOP", "Turkish Lira:TRY", "Trinidad & Tobago Dollar:TTD", "Taiwan Dollar:TWD", "Tanzanian Shilling:TZS", "Ukraine Hryvnia:UAH", "Ugandan Shilling:UGX", "Uruguayan New Peso:UYU", "Venezuelan Bolivar:VEB", "Vietnam Dong:VND", "Vanuatu Vatu:VUV", "Samoa Tala:WST", "CFA Franc (BEAC):XAF", "Silver Ounces:XAG", "Aluminium Ounces:XAL", "Gold Ounces:XAU", "East Caribbean Dollar:XCD", "CFA Franc (BCEAO):XOF", "Paladium Ounces:XPD", "Pacific Franc:XPF", "Platinum Ounces:XPT", "Yemen Riyal:YER", "South African Rand:ZAR", "Zambian Kwacha:ZMK", "Zimbabwe Dollar:ZWD"
    };

    /**
     * Quote detail link templates (menu title and URL pattern for stock lookups).
     */
    public static final String[] quoteLinks = new String[] {
            "Order Book;http://finance.yahoo.com/q/ecn?s=",
            "Options;http://finance.yahoo.com/q/op?s=",
            "Historical Prices;http://finance.yahoo.com/q/hp?s=",
            "Chart;http://finance.yahoo.com/echarts?s=",
            "Message Boards;http://finance.yahoo.com/q/mb?s=",
            "Profile;http://finance.yahoo.com/q/pr?s=",
            "Key Statistics;http://finance.yahoo.com/q/ks?s=",
            "SEC Filings;http://finance.yahoo.com/q/sec?s=",
            "Competitors;http://finance.yahoo.com/q/co?s=",
            "Industry;http://finance.yahoo.com/q/in?s=",
            "Components;http://finance.yahoo.com/q/ct?s=",
            "Analyst Opinion;http://finance.yahoo.com/q/ao?s=",
            "Analyst Estimates;http://finance.yahoo.com/q/ae?s=",
            "Research Reports;http://finance.yahoo.com/q/rr?s=",
            "Star Analysts;http://finance.yahoo.com/q/sa?s=",
            "Major Holders;http://finance.yahoo.com/q/mh?s=",
            "Insider Transactions;http://finance.yahoo.com/q/it?s=",
            "Insider Roster;http://finance.yahoo.com/q/ir?s=",
            "Income Statement;http://finance.yahoo.com/q/is?s=",
            "Balance Sheet;http://finance.yahoo.com/q/bs?s=",
            "Cash Flow;http://finance.yahoo.com/q/cf?s="
    };

    /**
     * Twelve monthly values per year (format: "YYYY:v1,v2,...,v12").
     */
    public static final String[] tradingDays = new String[] {
            "2010:16,20,20,17,22,19,17,21,18,16,20,18",
            "2011:22,19,19,16,21,18,16,20,17,22,19,17"
    };

    /**
     * Exchange codes per country.
     * Format: "CountryName:ExchangeCode" (empty for some countries).
     */
    public static final String[] exchangeCodes = new String[] {
            "US:", "Canada:TSE", "UK:LON", "Germany:ETR", "France:EPA", "Belgium:EBR", "Netherlands:AMS", "Spain:MCE", "Italy:BIT", "Switzerland:VTX", "Sweden:STO", "Australia:ASX", "New Zealand:NZE", "Hong Kong:HKG", "China:", "India:", "Singapore:SIN", "South Korea:SEO", "Brazil:SAO", "Israel:TLV"
    };

    /**
     * Feed URLs for blogs.
     * Each entry: "Name;Category;SiteUrl;FeedUrl".
     */
    public static final String[] blogFeeds = new String[] {
            "The Chicago Financial Planner;Investing;http://thechicagofinancialplanner.com/;http://feeds.feedburner.com/ChicagoFinancialPlanner", "Mr. Money Mustache;Smart Spending;http://www.mrmoneymustache.com/;http://feeds.feedburner.com/mrmoneymustache", "Wise Bread;Smart Spending;http://www.wisebread.com/;http://feeds.killeraces.com/wisebread", "PTMoney.com;Save Money;http://ptmoney.com/;http://feeds.feedburner.com/PrimeTimeMoney"
    };

}
