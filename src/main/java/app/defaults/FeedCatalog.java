/*
 * Holds the built-in catalog of feed and link entries as 44 public static final String arrays,
 * grouped by source or topic. The class has no methods and no instance state. Callers read an
 * array directly and cut each entry at its only semicolon: the text before it is the display title
 * and the text after it is the address. The arrays are final only as references, so any code can
 * still reassign an element, and every reader then sees the change. Position is the only order an
 * array carries, so inserting or removing an entry shifts the index of every entry after it.
 */
package app.defaults;

// Each entry is "title;url".
public class FeedCatalog {

    /**
     * Seventeen entries, whose titles mostly name a source or a kind of content rather than a
     * section. "Headline" has the same URL string as the only entry of yahooTopStoriesFeeds, and
     * "Tech News" matches the entry at index 2 of techNewsFeeds, so editing one copy leaves the
     * other unchanged. Worked split: in "Top News;…", indexOf(';') is 8, substring(0, 8) is "Top
     * News", and the URL starts at index 9.
     */
    public static final String[] majorBusinessFeeds = {
        "Top News;https://news.google.com/news/rss/headlines/section/topic/BUSINESS?ned=us&hl=en",
        "Headline;https://rss.news.yahoo.com/rss/business",
        "Video;https://www.youtube.com/feeds/videos.xml?channel_id=UCUMZ7gohGI9HcU9VNsr2FJQ",
        "Benzinga;https://www.benzinga.com/markets/feed",
        "bizjournals.com;http://feeds.bizjournals.com/bizj_national",
        "Bloomberg;https://news.google.com/news/rss/search/section/q/Bloomberg%20News/Bloomberg%20News?hl=en&ned=us",
        "BizInsider;https://feeds2.feedburner.com/businessinsider",
        "BBC;https://feeds.bbci.co.uk/news/business/rss.xml?edition=us",
        "CNBC;https://www.cnbc.com/id/19746125/device/rss/rss.xml",
        "Entrepreneur;https://feeds.feedburner.com/entrepreneur/latest",
        "Fox Business;https://moxie.foxbusiness.com/google-publisher/latest.xml",
        "Investor Place;https://feeds.feedburner.com/InvestorPlace",
        "Reuters;https://news.google.com/rss/search?q=when:24h+allinurl:reuters.com&ceid=US:en&hl=en-US&gl=US",
        "Seeking Alpha;https://seekingalpha.com/feed.xml",
        "Tech News;https://www.techmeme.com/feed.xml",
        "Zacks;https://feed.zacks.com/commentary/AllStories/rss",
        "ZeroHedge;https://feeds.feedburner.com/zerohedge/feed"
    };
    
    /**
     * Eight search and section feeds whose query text is already percent-encoded, with each space
     * written as %20. Encoding these strings again would turn %20 into %2520 and change the
     * search. "US Equity Markets" has the same URL as the entry of that title in
     * googleNewsTopicFeeds. "Retirement" has the same URL as the one in
     * googleNewsPersonalFinanceSections.
     */
    public static final String[] googleNewsBusinessSections = {
        "Business News;https://news.google.com/news/rss/headlines/section/topic/BUSINESS?ned=us&hl=en&gl=US",
        "US Equity Markets;https://news.google.com/news/rss/search/section/q/US%20Equity%20markets/US%20Equity%20markets?hl=en&ned=us",
        "Global Trade;https://news.google.com/news/rss/search/section/q/Global%20Trade/Global%20Trade?hl=en&ned=us",
        "US Economics;https://news.google.com/news/rss/search/section/q/US%20Economics/US%20Economics?hl=en&ned=us",
        "Economy - World;https://news.google.com/news/rss/search/section/q/World%20Economics/World%20Economics?hl=en&ned=us",
        "Currency Markets;https://news.google.com/news/rss/search/section/q/Currency%20Markets/Currency%20Markets?hl=en&ned=us",
        "Personal Finance;https://news.google.com/news/rss/search/section/q/personal%20finance/personal%20finance?hl=en&ned=us",
        "Retirement;https://news.google.com/news/rss/search/section/q/Retirement/Retirement?hl=en&ned=us"
    };
    
    /**
     * A one-element array whose URL is identical to the "Headline" entry of majorBusinessFeeds. A
     * loop over both arrays meets that address twice.
     */
    public static final String[] yahooTopStoriesFeeds = {
        "Top Stories;https://rss.news.yahoo.com/rss/business"
    };
    
    /**
     * Twelve plain-http entries that share one host and path prefix and differ only in the final
     * file name. Titles such as "Economy", "Markets" and "Personal Finance" recur in other arrays.
     * A title alone therefore does not identify an entry across the catalog; the array with its
     * index, or the URL, does.
     */
    public static final String[] cnnMoneyFeeds = {
        "All Stories;http://rss.cnn.com/rss/money_latest.rss",
        "Top Stories;http://rss.cnn.com/rss/money_topstories.rss",
        "Most Popular;http://rss.cnn.com/rss/money_mostpopular.rss",
        "Companies;http://rss.cnn.com/rss/money_news_companies.rss",
        "International;http://rss.cnn.com/rss/money_news_international.rss",
        "Economy;http://rss.cnn.com/rss/money_news_economy.rss",
        "Markets;http://rss.cnn.com/rss/money_markets.rss",
        "Personal Finance;http://rss.cnn.com/rss/money_pf.rss",
        "Tax;http://rss.cnn.com/rss/money_pf_taxes.rss",
        "Retirement;http://rss.cnn.com/rss/money_retirement.rss",
        "Real Estate;http://rss.cnn.com/rss/money_realestate.rss",
        "Technology;http://rss.cnn.com/rss/money_technology.rss"
    };
    
    /**
     * Six https entries whose URLs end in an .xml file name. Titles may contain spaces and words
     * such as "and", because only the semicolon separates the two fields.
     */
    public static final String[] nytBusinessFeeds = {
        "Business;https://rss.nytimes.com/services/xml/rss/nyt/Business.xml",
        "Energy and Environment;https://rss.nytimes.com/services/xml/rss/nyt/EnergyEnvironment.xml",
        "Small Business;https://rss.nytimes.com/services/xml/rss/nyt/SmallBusiness.xml",
        "Economy;https://rss.nytimes.com/services/xml/rss/nyt/Economy.xml",
        "Media and Advertising;https://rss.nytimes.com/services/xml/rss/nyt/MediaandAdvertising.xml",
        "Your Money;https://rss.nytimes.com/services/xml/rss/nyt/YourMoney.xml"
    };
    
    /**
     * Five entries, none of which has a query string or a file extension. The end of a URL here
     * says nothing about the feed format.
     */
    public static final String[] marketWatchFeeds = {
        "Real-time headlines;http://feeds.marketwatch.com/marketwatch/realtimeheadlines",
        "Market Pulse;http://feeds.marketwatch.com/marketwatch/marketpulse",
        "Breaking News;http://feeds.marketwatch.com/marketwatch/bulletins",
        "Personal Finance;http://feeds.marketwatch.com/marketwatch/pf",
        "Mutual Funds;http://feeds.marketwatch.com/marketwatch/mutualfunds"
    };
    
    /**
     * Fifteen entries on one host whose file names differ only in a numeric part. Lines mix tab
     * and space indentation, which Java ignores between literals, so layout never changes a value.
     * The "Online Exclusives" URL appears again as "Daily Analysis" in barronsBlogFeeds.
     */
    public static final String[] barronsFeeds = {
        "This Week's Magazine;http://online.barrons.com/xml/rss/3_7510.xml",
		"Online Exclusives;http://online.barrons.com/xml/rss/3_7515.xml",
		"Funds/Q&A;http://online.barrons.com/xml/rss/3_7519.xml",
		"Up and Down Wall Street Daily;http://online.barrons.com/xml/rss/3_7522.xml",
		"The Striking Price Daily;http://online.barrons.com/xml/rss/3_7523.xml",
		"Getting Technical;http://online.barrons.com/xml/rss/3_7524.xml",
		"Hot Research;http://online.barrons.com/xml/rss/3_7526.xml",
		"Hulbert on Markets;http://online.barrons.com/xml/rss/3_7529.xml",
		"Cover Story;http://online.barrons.com/xml/rss/3_7533.xml",
		"Features;http://online.barrons.com/xml/rss/3_7534.xml",
	    "Technology Trader;http://online.barrons.com/xml/rss/3_7538.xml",
		"The Trader;http://online.barrons.com/xml/rss/3_7541.xml",
		"International Trader - Asia;http://online.barrons.com/xml/rss/3_7542.xml",
		"International Trader - Europe;http://online.barrons.com/xml/rss/3_7543.xml",
		"The Striking Price;http://online.barrons.com/xml/rss/3_7544.xml"
    };
    
    /**
     * Two entries. Java does not join adjacent string literals inside an array initializer, so a
     * missing comma between two entries fails to compile rather than silently merging them. A
     * trailing comma after the last entry is allowed.
     */
    public static final String[] foxBusinessFeeds = {
        "Latest News;http://feeds.foxbusiness.com/foxbusiness/latest",
	    "Business Leaders;http://feeds.foxbusiness.com/foxbusiness/leaders"
    };
    
    /**
     * Seven entries on one host with numeric file names. A title such as "U.S. News" contains
     * periods, and splitting at the semicolon keeps them intact.
     */
    public static final String[] wsjFeeds = {
        "U.S. News;http://online.wsj.com/xml/rss/3_8068.xml",
        "World News;http://online.wsj.com/xml/rss/3_7085.xml",
        "U.S. Business;http://online.wsj.com/xml/rss/3_7014.xml",
        "Markets News;http://online.wsj.com/xml/rss/3_7031.xml",
        "Heard on the Street;http://online.wsj.com/xml/rss/3_7431.xml",
        "World Markets;http://online.wsj.com/xml/rss/3_7432.xml",
        "Personal Finance;http://online.wsj.com/xml/rss/3_7104.xml"
    };
    
    /**
     * Eight https entries that pick the feed format through a query parameter rather than a file
     * name. The '?' and '&' characters belong to the second field and must survive the split at
     * the first semicolon unchanged.
     */
    public static final String[] ftFeeds = {
        "UK;https://www.ft.com/?format=rss&edition=uk",
        "International;https://www.ft.com/?format=rss&edition=international",
        "Personal Finance;https://www.ft.com/personal-finance?format=rss",
        "Markets;https://www.ft.com/markets?format=rss",
        "Companies;https://www.ft.com/companies?format=rss",
        "Management;https://www.ft.com/management?format=rss",
        "World;https://www.ft.com/world?format=rss",
        "China;https://www.ft.com/world/asia-pacific/china?format=rss"
    };
    
    /**
     * Fourteen plain-http entries on one host that vary only in the last path segment. The letter
     * case of those segments differs from entry to entry, and URL paths are case-sensitive under
     * the URL standard, so the case must be kept exactly as written.
     */
    public static final String[] reutersFeeds = {
        "Top News;http://feeds.reuters.com/reuters/topNews",
        "US News;http://feeds.reuters.com/reuters/domesticNews",
        "Politics;http://feeds.reuters.com/reuters/politicsNews",
        "International;http://feeds.reuters.com/reuters/worldNews",
        "Business News;http://feeds.reuters.com/reuters/businessNews",
        "Entertainment;http://feeds.reuters.com/reuters/entertainment",
        "Environment;http://feeds.reuters.com/reuters/environment",
        "Science;http://feeds.reuters.com/reuters/scienceNews",
        "Health News;http://feeds.reuters.com/reuters/healthNews",
        "Technology;http://feeds.reuters.com/reuters/technologyNews",
        "Internet;http://feeds.reuters.com/reuters/internetNews",
        "Sports;http://feeds.reuters.com/reuters/sportsNews",
        "Oddly Enough;http://feeds.reuters.com/reuters/oddlyEnoughNews",
        "Lifestyle - Living;http://feeds.reuters.com/reuters/Lifestyle"
    };
    
    /**
     * Seven entries on the same endpoint that differ only in the value of the user query
     * parameter. The "Video" entry of majorBusinessFeeds instead selects by a channel_id
     * parameter.
     */
    public static final String[] youtubeChannelFeeds = {
        "Bloomberg;https://www.youtube.com/feeds/videos.xml?user=Bloomberg",
        "CNBC;https://www.youtube.com/feeds/videos.xml?user=cnbc",
        "The Street;https://www.youtube.com/feeds/videos.xml?user=TheStreetTV",
        "Associated Press;https://www.youtube.com/feeds/videos.xml?user=AssociatedPress",
        "Business Wire;https://www.youtube.com/feeds/videos.xml?user=BusinessWire",
        "Zacks;https://www.youtube.com/feeds/videos.xml?user=ZacksInvestmentNews",
        "CNET TV;https://www.youtube.com/feeds/videos.xml?user=CNETTV"
    };
    
    /**
     * Sixteen entries on one host, each file name ending in an upper-case code followed by .xml.
     * The title "Deals (Mergers & Aquisitions)" shows that parentheses and '&' are fine in a
     * title, since only the semicolon splits the fields.
     */
    public static final String[] reutersUkMobileFeeds = {
        "Top News;http://uk.mobile.reuters.com/reuters/rss/TOPUK.xml",
        "Oddly Enough;http://uk.mobile.reuters.com/reuters/rss/ODDUK.xml",
        "Sports;http://uk.mobile.reuters.com/reuters/rss/SPOUK.xml",
        "Entertainment;http://uk.mobile.reuters.com/reuters/rss/ENTUK.xml",
        "Business;http://uk.mobile.reuters.com/reuters/rss/BUSUK.xml",
        "Stock and Shares;http://uk.mobile.reuters.com/reuters/rss/SASUK.xml",
        "Funds;http://uk.mobile.reuters.com/reuters/rss/FUNUK.xml",
        "World;http://uk.mobile.reuters.com/reuters/rss/WORUK.xml",
        "Technology;http://uk.mobile.reuters.com/reuters/rss/TECHUK.xml",
        "Motoring;http://uk.mobile.reuters.com/reuters/rss/MOTUK.xml",
        "Personal Finance;http://uk.mobile.reuters.com/reuters/rss/PFNUK.xml",
        "Hot Stocks;http://uk.mobile.reuters.com/reuters/rss/HOTUK.xml",
        "Deals (Mergers & Aquisitions);http://uk.mobile.reuters.com/reuters/rss/MAAUK.xml",
        "Internet;http://uk.mobile.reuters.com/reuters/rss/INTUK.xml",
        "Health;http://uk.mobile.reuters.com/reuters/rss/HLTUK.xml",
        "Science;http://uk.mobile.reuters.com/reuters/rss/SCIUK.xml"
    };
    
    /**
     * Thirty-one entries, the second-longest array after bizJournalsCityFeeds. All but the last
     * URL share one prefix and one final segment. "Special Reports" lacks that final segment, so
     * the URLs do not all share one suffix. The title "Media&Marketing" has no spaces around its
     * '&'.
     */
    public static final String[] wsjVideoFeeds = {
        "Most Popular;http://feeds.wsjonline.com/wsj/video/most-popular/feed",
        "Most Popular This Week;http://feeds.wsjonline.com/wsj/video/most-popular-this-week/feed",
        "News;http://feeds.wsjonline.com/wsj/video/news/feed",
        "Politics;http://feeds.wsjonline.com/wsj/video/politics/feed",
        "World;http://feeds.wsjonline.com/wsj/video/world/feed",
        "Business;http://feeds.wsjonline.com/wsj/video/business/feed",
        "Economy;http://feeds.wsjonline.com/wsj/video/economy/feed",
        "Health;http://feeds.wsjonline.com/wsj/video/health/feed",
        "Law;http://feeds.wsjonline.com/wsj/video/law/feed",
        "Media&Marketing;http://feeds.wsjonline.com/wsj/video/media-and-marketing/feed",
        "Management;http://feeds.wsjonline.com/wsj/video/management/feed",
        "Business Insight;http://feeds.wsjonline.com/wsj/video/business-insight/feed",
        "Markets;http://feeds.wsjonline.com/wsj/video/markets/feed",
        "Tech;http://feeds.wsjonline.com/wsj/video/tech/feed",
        "Andy Jordan;http://feeds.wsjonline.com/wsj/video/andy-jordan/feed",
        "Walt Mossberg;http://feeds.wsjonline.com/wsj/video/walt-mossberg/feed",
        "Personal Finance;http://feeds.wsjonline.com/wsj/video/personal-finance/feed",
        "Funds;http://feeds.wsjonline.com/wsj/video/funds/feed",
        "Life & Style;http://feeds.wsjonline.com/wsj/video/life-and-style/feed",
        "Autos;http://feeds.wsjonline.com/wsj/video/autos/feed",
        "Books;http://feeds.wsjonline.com/wsj/video/books/feed",
        "Arts & Entertainment;http://feeds.wsjonline.com/wsj/video/arts-and-entertainment/feed",
        "Fashion;http://feeds.wsjonline.com/wsj/video/fashion/feed",
        "Sports;http://feeds.wsjonline.com/wsj/video/sports/feed",
        "Travel;http://feeds.wsjonline.com/wsj/video/travel/feed",
        "Careers;http://feeds.wsjonline.com/wsj/video/careers/feed",
        "Real Estate;http://feeds.wsjonline.com/wsj/video/real-estate/feed",
        "Small Business;http://feeds.wsjonline.com/wsj/video/small-business/feed",
        "Journal Reports;http://feeds.wsjonline.com/wsj/video/journal-reports/feed",
        "Journal Women;http://feeds.wsjonline.com/wsj/video/journal-women/feed",
        "Special Reports;http://feeds.wsjonline.com/wsj/video/special_reports"
    };
    
    /**
     * Seven plain-http entries whose paths differ only in a numeric id. Every URL ends in the same
     * .html file name even though it is listed as a feed, so the extension does not indicate the
     * content type.
     */
    public static final String[] cnbcSectionFeeds = {
        "United States;http://www.cnbc.com/id/19838222/device/rss/rss.html",
        "Europe;http://www.cnbc.com/id/19815153/device/rss/rss.html",
        "Aisa-Pacific;http://www.cnbc.com/id/19849953/device/rss/rss.html",
        "Energy;http://www.cnbc.com/id/19836961/device/rss/rss.html",
        "Green;http://www.cnbc.com/id/24182183/device/rss/rss.html",
        "Politics;http://www.cnbc.com/id/25590758/device/rss/rss.html",
        "Technology;http://www.cnbc.com/id/19836971/device/rss/rss.html"
    };
    
    /**
     * Eleven https entries that share one endpoint and one partner parameter and differ only in
     * the id parameter. A new entry of this shape keeps the whole query and changes just the id
     * value.
     */
    public static final String[] cnbcVideoFeeds = {
        "Top Video;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=15839263",
        "Latest Video;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=100004038",
        "Squawk Box;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=15838368",
        "Squawk on the Street;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=15838381",
        "Power Lunch;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=15838342",
        "Closing Bell;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=15838421",
        "Fast Money;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=15838499",
        "Mad Money;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=15838459",
        "Options Auction;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=28282083",
        "Analyst Interviews;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=100004033",
        "CEO Interview;https://search.cnbc.com/rs/search/combinedcms/view.xml?partnerId=wrss01&id=100004032"
    };
    
    /**
     * Five entries with the same path shape as cnbcSectionFeeds, differing only in the numeric id.
     * They are plain http like that array, not https like cnbcTopicFeeds.
     */
    public static final String[] cnbcEuropeShowFeeds = {
        "Capital Connection;http://www.cnbc.com/id/23775223/device/rss/rss.html",
        "Squawk Box Europe;http://www.cnbc.com/id/23797911/device/rss/rss.html",
        "Power Lunch Europe;http://www.cnbc.com/id/23801464/device/rss/rss.html",
        "European Closing Bell;http://www.cnbc.com/id/23802734/device/rss/rss.html",
        "Europe Tonight;http://www.cnbc.com/id/23873780/device/rss/rss.html"
    };
    
    /**
     * Four entries of the same path shape. One title contains an apostrophe, which needs no
     * escaping inside a Java string literal.
     */
    public static final String[] cnbcAsiaShowFeeds = {
        "Squawk Australia;http://www.cnbc.com/id/21093248/device/rss/rss.html",
        "Squawk Box (Asia);http://www.cnbc.com/id/23774491/device/rss/rss.html",
        "CNBC's Cash Flow;http://www.cnbc.com/id/23810063/device/rss/rss.html",
        "Trading Matters;http://www.cnbc.com/id/21092618/device/rss/rss.html"
    };
    
    /**
     * A single entry whose URL carries a numeric query value. This class only stores it as text
     * and never parses it.
     */
    public static final String[] theStreetVideoFeeds = {
        "TheStreet.com;http://videos.thestreet.com/rss?s=1606136"
    };
    
    /**
     * A single entry whose URL selects content through two query parameters. The class only stores
     * the string; no fetch or check happens here.
     */
    public static final String[] cbsMoneyWatchVideoFeeds = {
        "CBS Money Watch;http://moneywatch.bnet.com/search/?mode=rss&cf=video"
    };
    
    /**
     * Four entries whose titles ("Markets", "Companies", "World", "Management") match four of the
     * eight titles in ftFeeds but point at different URLs. A title therefore does not identify a
     * feed across arrays.
     */
    public static final String[] ftVideoFeeds = {
        "Markets;http://video.ft.com/services/rss/markets",
        "Companies;http://video.ft.com/services/rss/companies",
        "World;http://video.ft.com/services/rss/world",
        "Management;http://video.ft.com/services/rss/management"
    };
    
    /**
     * Eleven entries on one host whose final path segments all begin with the same prefix. Some
     * lines are indented with tabs or a space before a tab, which has no effect on the strings.
     */
    public static final String[] reutersUsVideoFeeds = {
        "Business Video;http://feeds.reuters.com/reuters/USVideoBusiness",
        "Entertainment Video;http://feeds.reuters.com/reuters/USVideoEntertainment",
        "Environment Video;http://feeds.reuters.com/reuters/USVideoEnvironment",
        "In Depth Video;http://feeds.reuters.com/reuters/USVideoInDepth",
        "Lifestyle Video;http://feeds.reuters.com/reuters/USVideoLifestyle",
        "Most Watched Video;http://feeds.reuters.com/reuters/USVideoMostWatched",
 	    "Most Recent Video;http://feeds.reuters.com/reuters/USVideoLatest",
	    "Oddly Enough Video;http://feeds.reuters.com/reuters/USVideoOddlyEnough",
	    "Politcs Video;http://feeds.reuters.com/reuters/USVideoPolitics",
        "Technology Video;http://feeds.reuters.com/reuters/USVideoTechnology",
        "Top News Video;http://feeds.reuters.com/reuters/USVideoTopNews"
    };
    
    /**
     * A one-element array, so valid indices are only 0, and a loop over it runs its body exactly
     * once.
     */
    public static final String[] cnnMoneyVideoFeeds = {
        "CNN Money Video;http://rss.cnn.com/rss/money_video_business.rss"
    };
    
    /**
     * Four entries whose file names differ by time window. Titles such as "7 Days" start with a
     * digit, which is fine because a title is plain text with no parsing beyond the split.
     */
    public static final String[] diggBusinessFeeds = {
        "Most Recent;http://digg.com/news/business/recent.rss",
        "Top in 24 Hours;http://digg.com/news/business/24hr.rss",
	    "7 Days;http://digg.com/news/business/week.rss",
	    "30 Days;http://digg.com/news/business/month.rss"
    };
    
    /**
     * A single entry whose query encodes spaces as '+' and fixes a count parameter. That count is
     * part of the constant string and cannot be changed from code without editing the literal.
     */
    public static final String[] barronsPodcastFeeds = {
        "This Week in Barron's;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=109&column=This+Week+in+Barrons"
    };
    
    /**
     * Fifteen entries on one endpoint that differ in the doctype value, which takes two distinct
     * values, and in the column value. The column value writes spaces as '+', so the URL must be
     * passed on exactly as written rather than decoded and re-encoded with %20.
     */
    public static final String[] marketWatchColumnPodcasts = {
        "Andy Jordan's Tech Diary;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=Tech+Diary",
        "The Journal Report;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Journal+Report",
        "Wall Street Journal on Small Business;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Wall+Street+Journal+on+Small+Business",
        "Wall Street Journal Tech News Briefing;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Wall+Street+Journal+Tech+Talk",
        "Wall Street Journal This Morning;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Wall+Street+Journal+This+Morning",
        "Wall Street Journal's Your Money Matters;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Wall+Street+Journals+Your+Money+Matters",
        "Wall Street Journal What's News;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Wall+Street+Journal+Whats+News",
        "The Wall Street Journal Car Cast;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Wall+Street+Journal+Car+Cast",
        "The Wall Street Journal Weekend Edition;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=116&column=The+Wall+Street+Journal+Weekend+Edition",
        "MarketWatch Morning Stock Talk;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=109&column=MarketWatch+Morning+Stock+Talk",
        "MarketWatch News Break;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=109&column=MarketWatch+News+Break",
        "MarketWatch Stupid Investment of the Week;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=109&column=MarketWatch+Stupid+Investment+of+the+Week",
        "Marketwatch Take On Tech;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=109&column=Take+on+Tech",
        "Money, Markets & More;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=109&column=Money+Markets+and+More",
        "Your Money with Chuck Jaffe;http://www.marketwatch.com/feeds/podcast/podcast.asp?count=10&doctype=109&column=Your+Money+with+Chuck+Jaffe"
    };
       
    /**
     * Nine entries spread over two hosts, with different path styles per host. The tab before the
     * last entry does not change its value.
     */
    public static final String[] marketWatchPodcastFeeds = {
        "News Break;http://feeds.feedburner.com/marketwatch/podcasts/MarketWatchNewsBreak",
        "Market Update;http://feeds.feedburner.com/marketwatch/podcasts/MarketWatchMarketUpdate",
        "Money, Market & More;http://feeds.marketwatch.com/marketwatch/podcasts/moneymarketsmore",
        "Morning Stock Talk;http://feeds.marketwatch.com/marketwatch/podcasts/marketwatchmorningstocktalk",
        "Take on Tech;http://feeds.marketwatch.com/marketwatch/podcasts/takeontech",
        "Red, White and Blue Chips;http://feeds.marketwatch.com/marketwatch/podcasts/RedWhiteandBlueChips",
        "Hulbert Financial Files;http://feeds.marketwatch.com/marketwatch/podcasts/HulbertFinancialFiles",
        "Your Money with Chuck Jaffe;http://feeds.feedburner.com/marketwatch/podcasts/YourMoneyWithChuckJaffe",
    	"Stupid Investment of the Week;http://feeds.marketwatch.com/marketwatch/podcasts/marketwatchstupidinvestmentoftheweek"
    };
    
    /**
     * Nine entries whose paths end in a number; six end with a trailing slash and three do not. As
     * strings these forms differ, so any comparison of URLs as text must use the exact form stored
     * here.
     */
    public static final String[] ftPodcastFeeds = {
        "Banking Weekly;http://podcast.ft.com/rss/44/",
    	"Energy Weekly;http://podcast.ft.com/rss/42/",
    	"FT Arts;http://podcast.ft.com/rss/47/",
    	"FT News;http://podcast.ft.com/rss/29/",
    	"FT Money Show;http://podcast.ft.com/rss/22",
    	"FT Science;http://podcast.ft.com/rss/43/",
    	"Listen to Lucy;http://podcast.ft.com/rss/18",
    	"Martin Wolf;http://podcast.ft.com/rss/17",
        "World Weekly;http://podcast.ft.com/rss/45/"
    };
    
    /**
     * Eight entries whose paths end in a format segment. Seven use mp4, and the "Oddly Enough"
     * entry uses m4v. That segment is fixed in the literal and is not chosen at run time.
     */
    public static final String[] reutersMp4VideoFeeds = {
        "Breakingviews;http://feeds.reuters.com/reuters/video/breakingviews/rss/mp4/",
    	"Newsmaker;http://feeds.reuters.com/reuters/video/newsmakerus/rss/mp4/",
    	"Business News;http://feeds.reuters.com/reuters/video/companyus/rss/mp4/",
    	"Oddly Enough;http://feeds.reuters.com/reuters/video/andfinally/rss/m4v/",
    	"Personal Finance;http://feeds.reuters.com/reuters/video/personalfinance/rss/mp4/",
    	"Entertainment;http://feeds.reuters.com/reuters/video/entertainment/rss/mp4/",
    	"Technology;http://feeds.reuters.com/reuters/video/technology/rss/mp4/",
        "Top News;http://feeds.reuters.com/reuters/video/quickcut/rss/mp4/"
    };
    
    /**
     * A one-element array. Index 0 returns its entry, and index 1 or higher throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] bbcMoneyPodcastFeeds = {
        "Wake Up To Money;http://downloads.bbc.co.uk/podcasts/fivelive/money/rss.xml"
    };    
    
    /**
     * Seven entries across several hosts with no shared URL pattern. The first ends in a bare
     * slash, two call a php script with an id parameter, and one has neither extension nor query.
     * Each must be kept exactly as written.
     */
    public static final String[] publicRadioPodcastFeeds = {
        "Closing Market Report;http://will.illinois.edu/agriculture/closingmarketreport-podcast/",
        "Business Story of the Day;http://www.npr.org/rss/podcast.php?id=1095",
        "Economy;http://podcasts.scpr.org/economy",
	    "NPR Series: From Scratch;http://www.npr.org/templates/rss/podlayer.php?id=126166186",
	    "Marketplace;http://feeds.americanpublicmedia.org/MarketplacePodcast",
	    "Marketplace Money;http://feeds.americanpublicmedia.org/MarketplaceMoneyPodcast",
	    "Marketplace Morning Report;http://marketplace.publicradio.org/podcast/podcast_mmr_first.php"
    };
    
    /**
     * A single entry whose URL ends in an .rss file name, the same extension used by
     * cnnMoneyFeeds.
     */
    public static final String[] businessWeekPodcastFeeds = {
        "Cover Stories;http://www.businessweek.com/search/podcasts/cover_stories.rss"
    };
    
    /**
     * Six entries. The first five share a path prefix and .xml file names, and the last is a
     * directory path ending in a slash.
     */
    public static final String[] bloombergPodcastFeeds = {
        "Bloomberg News;http://www.bloomberg.com/tvradio/podcast/cat_news.xml",
        "Bloomberg Economics;http://www.bloomberg.com/tvradio/podcast/cat_economics.xml",
        "Bloomberg Markets;http://www.bloomberg.com/tvradio/podcast/cat_markets.xml",
        "Bloomberg Politics;http://www.bloomberg.com/tvradio/podcast/cat_politics.xml",
        "Bloomberg Views;http://www.bloomberg.com/tvradio/podcast/cat_views.xml",
        "Bloomberg Taking Stock;http://www.bloomberg.com/podcasts/taking-stock/"
    };
    
    /**
     * Twenty entries in the same title-and-URL shape, but they point at site root pages rather
     * than feed files, so the same split applies while the content differs. Host names are
     * case-insensitive, so a mixed-case host still matches; the paths after the host stay
     * case-sensitive. A twelve-character title puts the semicolon at index 12 and the URL at index
     * 13.
     */
    public static final String[] financeSiteLinks = {
        "Yahoo Finance;http://finance.yahoo.com/",
        "Google Finance;https://news.google.com/finance/",
        "Bloomberg;http://www.bloomberg.com/",
        "Wall Street Journal;http://www.wsj.com/",
        "CNN Money;http://money.cnn.com/",
        "Fortunes;http://money.cnn.com/magazines/fortune/",
        "Forbes;http://www.forbes.com/",
        "Market Watch;http://www.marketwatch.com/",
        "CNBC;http://www.cnbc.com/",
        "Reuters US;http://www.reuters.com/",
        "Fox Business;http://www.foxbusiness.com/",
        "BusinessWeek;http://www.businessweek.com/",
        "Barrons;http://www.barrons.com/",
        "SmartMoney;http://www.smartmoney.com/",
        "Nasdaq;http://www.nasdaq.com/",
        "Chicago Board Exchange;http://www.cboe.com/",
        "Chicago Mercantile Exchange;http://www.cmegroup.com/",
        "MSN Money;http://money.msn.com/",
        "The Motley Fool;http://www.fool.com",
        "StockTwits;http://www.stockTwits.com"
    };
    
    /**
     * Three entries. "Daily Analysis" uses the same URL as "Online Exclusives" in barronsFeeds, so
     * one feed appears under two titles in two arrays.
     */
    public static final String[] barronsBlogFeeds = {
        "Tech Trader Daily;http://blogs.barrons.com/techtraderdaily/feed/",
	    "Focus on Funds;http://blogs.barrons.com/focusonfunds/feed/",
	    "Daily Analysis;http://online.barrons.com/xml/rss/3_7515.xml"
    };
    
    /**
     * Four entries on two hosts. The first is a percent-encoded search feed like those in
     * googleNewsTopicFeeds, and the other three are tag paths ending in .xml.
     */
    public static final String[] investmentTopicFeeds = {
        "Dividend;https://news.google.com/news/rss/search/section/q/dividend/dividend?hl=en&ned=us",
	    "IPO Analysis;https://seekingalpha.com/tag/ipo-analysis.xml",
  	    "Long Ideas;https://seekingalpha.com/tag/long-ideas.xml",
	    "Transcripts;https://seekingalpha.com/tag/transcripts.xml"
    };
    
    /**
     * Eighteen entries; all but the first sit on one host under one shared path, with the last
     * segment naming the category. The "IPO" segment is upper case, and the path case must be
     * kept.
     */
    public static final String[] yahooFinanceCategoryFeeds = {
        "Stock;http://rss.news.yahoo.com/rss/stocks",
    	"Bonds;http://finance.yahoo.com/rss/bonds",
    	"Commodities;http://finance.yahoo.com/rss/commodities",
    	"Currencies;http://finance.yahoo.com/rss/currencies",
    	"Funds;http://finance.yahoo.com/rss/funds",
    	"Options;http://finance.yahoo.com/rss/options",
    	"Earnings;http://finance.yahoo.com/rss/earnings",
    	"IPO;http://finance.yahoo.com/rss/IPO",
    	"Mergers & Aquisitions;http://finance.yahoo.com/rss/mergersaquisitions",
    	"Upgrades & Downgrades;http://finance.yahoo.com/rss/upgradesdowngrades",
    	"Venture Capital;http://finance.yahoo.com/rss/venturecapital",
    	"Investing Picks;http://finance.yahoo.com/rss/investingpicks",
    	"Investing Strategies;http://finance.yahoo.com/rss/investingstrategies",
    	"Investing Ideas;http://finance.yahoo.com/rss/investingideas",
    	"Banking;http://finance.yahoo.com/rss/banking",
    	"Mortgages;http://finance.yahoo.com/rss/mortgages",
    	"Retirement;http://finance.yahoo.com/rss/retirement",
        "Tax;http://finance.yahoo.com/rss/taxes"
    };
    
    /**
     * Nine entries whose paths follow one sector-name pattern with the same final segment. The
     * path for "Conglomerates" uses the singular form, so titles cannot be turned into URLs by a
     * rule.
     */
    public static final String[] yahooSectorFeeds = {
        "Basic Materials;http://finance.yahoo.com/news/sector-basic-materials/rss",
    	"Conglomerates;http://finance.yahoo.com/news/sector-conglomerate/rss",
    	"Consumer Goods;http://finance.yahoo.com/news/sector-consumer-goods/rss",
        "Financial;http://finance.yahoo.com/news/sector-financial/rss",
    	"Healthcare;http://finance.yahoo.com/news/sector-healthcare/rss",
    	"Industrial Goods;http://finance.yahoo.com/news/sector-industrial-goods/rss",
    	"Services;http://finance.yahoo.com/news/sector-services/rss",
    	"Technology;http://finance.yahoo.com/news/sector-technology/rss",
    	"Utilities;http://finance.yahoo.com/news/sector-utilities/rss"
    };
    
    /**
     * Nine entries in two URL shapes. Topic headline feeds are selected by an upper-case topic
     * name, and search feeds repeat their percent-encoded query twice in the path. "Technology"
     * here has the same URL as "Top Tech News" in techNewsFeeds.
     */
    public static final String[] googleNewsTopicFeeds = {
        "Currency markets;https://news.google.com/news/rss/search/section/q/Currency%20markets/Currency%20markets?hl=en&ned=us",
	    "US Equity Markets;https://news.google.com/news/rss/search/section/q/US%20Equity%20markets/US%20Equity%20markets?hl=en&ned=us",
	    "Healthcare;https://news.google.com/news/rss/headlines/section/topic/HEALTH?ned=us&hl=en",
	    "Oil;https://news.google.com/news/rss/search/section/q/Oil/Oil?hl=en&ned=us",
	    "Private Equity;https://news.google.com/news/rss/search/section/q/Private%20Equity/Private%20Equity?hl=en&ned=us",
	    "Small business;https://news.google.com/news/rss/search/section/q/Small%20business/Small%20business?hl=en&ned=us",
	    "Technology;https://news.google.com/news/rss/headlines/section/topic/TECHNOLOGY?ned=us&hl=en",
	    "Mobile Technology;https://news.google.com/news/rss/search/section/q/mobile%20technology/mobile%20technology?hl=en&ned=us",
	    "Aviation;https://news.google.com/news/rss/search/section/q/aviation/aviation?hl=en&ned=us"
    };
    
    /**
     * Forty-one entries, the longest array in the class, so valid indices run from 0 to 40. Path
     * suffixes do not always follow the title, as with "Mpls./St. Paul" and "Raleigh/Durham", and
     * one suffix starts with an upper-case letter. Each URL must be edited individually rather
     * than derived from its title.
     */
    public static final String[] bizJournalsCityFeeds = {
        "Albany;http://feeds.bizjournals.com/bizj_albany",
    	"Albuquerque;http://feeds.bizjournals.com/bizj_albuquerque",
    	"Atlanta;http://feeds.bizjournals.com/bizj_atlanta",
    	"Austin;http://feeds.bizjournals.com/bizj_austin",
    	"Baltimore;http://feeds.bizjournals.com/bizj_baltimore",
    	"Birmingham;http://feeds.bizjournals.com/bizj_birmingham",
    	"Boston;http://feeds.bizjournals.com/bizj_boston",
    	"Buffalo;http://feeds.bizjournals.com/bizj_buffalo",
    	"Charlotte;http://feeds.bizjournals.com/bizj_charlotte",
    	"Cincinnati;http://feeds.bizjournals.com/bizj_cincinnati",
    	"Columbus;http://feeds.bizjournals.com/bizj_columbus",
    	"Dallas;http://feeds.bizjournals.com/bizj_dallas",
    	"Dayton;http://feeds.bizjournals.com/bizj_dayton",
    	"Denver;http://feeds.bizjournals.com/bizj_denver",
    	"Greensboro;http://feeds.bizjournals.com/bizj_greensboro",
    	"Honolulu;http://feeds.bizjournals.com/bizj_honolulu",
    	"Houston;http://feeds.bizjournals.com/bizj_houston",
    	"Jacksonville;http://feeds.bizjournals.com/bizj_jacksonville",
    	"Kansas City;http://feeds.bizjournals.com/bizj_kansascity",
    	"Los Angeles;http://feeds.bizjournals.com/bizj_losaneles",
    	"Louisville;http://feeds.bizjournals.com/bizj_louisville",
        "Memphis;http://feeds.bizjournals.com/bizj_memphis",
    	"Milwaukee;http://feeds.bizjournals.com/bizj_milwaukee",
    	"Mpls./St. Paul;http://feeds.bizjournals.com/bizj_twincities",
    	"Nashville;http://feeds.bizjournals.com/bizj_nashville",
    	"Orlando;http://feeds.bizjournals.com/bizj_orlando",
    	"Philadelphia;http://feeds.bizjournals.com/bizj_philadelphia",
    	"Phoenix;http://feeds.bizjournals.com/bizj_phoenix",
    	"Pittsburgh;http://feeds.bizjournals.com/bizj_pittsburgh",
    	"Portland;http://feeds.bizjournals.com/bizj_portland",
    	"Raleigh/Durham;http://feeds.bizjournals.com/bizj_triangle",
    	"Sacramento;http://feeds.bizjournals.com/bizj_sacramento",
	    "St. Louis;http://feeds.bizjournals.com/bizj_stlouis",
    	"San Antonio;http://feeds.bizjournals.com/bizj_sanantonio",
    	"San Francisco;http://feeds.bizjournals.com/bizj_sanfrancisco",
    	"San Jose;http://feeds.bizjournals.com/bizj_sanjose",
    	"Seattle;http://feeds.bizjournals.com/bizj_Seattle",
    	"South Florida;http://feeds.bizjournals.com/bizj_southflorida",
    	"Tampa Bay;http://feeds.bizjournals.com/bizj_tampabay",
    	"Washington, DC;http://feeds.bizjournals.com/bizj_washington",
    	"Wichita;http://feeds.bizjournals.com/bizj_wichita"
    };
    
    /**
     * Three entries. "Retirement" has the same URL as the "Retirement" entry of
     * googleNewsBusinessSections. "Personal Finance" differs from that array's entry only in the
     * letter case inside the encoded query.
     */
    public static final String[] googleNewsPersonalFinanceSections = {
        "Personal Finance;https://news.google.com/news/rss/search/section/q/Personal%20Finance/Personal%20Finance?hl=en&ned=us",
	    "Real Estate;https://news.google.com/news/rss/search/section/q/Real%20Estate/Real%20Estate?hl=en&ned=us",
	    "Retirement;https://news.google.com/news/rss/search/section/q/Retirement/Retirement?hl=en&ned=us"
    };
    
    /**
     * Seven https entries. "Top Tech News" has the same URL as "Technology" in
     * googleNewsTopicFeeds, and the entry at index 2 matches "Tech News" in majorBusinessFeeds.
     * Those four titles across three arrays lead to just two URLs.
     */
    public static final String[] techNewsFeeds = {
        "Top Tech News;https://news.google.com/news/rss/headlines/section/topic/TECHNOLOGY?ned=us&hl=en",
	    "Techcrunch;https://feeds.feedburner.com/TechCrunch/",
	    "Techmeme;https://www.techmeme.com/feed.xml",
	    "CNET;https://www.cnet.com/rss/news/",
	    "BusinessInsider;https://www.businessinsider.com/sai/rss",
	    "Wired;https://www.wired.com/feed/",
	    "TheNextWeb;https://thenextweb.com/feed/"
    };
    
    /**
     * Five search entries, each repeating its percent-encoded query twice in the path. The letter
     * case of the query varies between entries, and the strings keep it as given.
     */
    public static final String[] googleNewsEconomicsSections = {
        "US Economics;https://news.google.com/news/rss/search/section/q/us%20economics/us%20economics?hl=en&ned=us",
	    "World Economics;https://news.google.com/news/rss/search/section/q/World%20economics/World%20economics?hl=en&ned=us",
	    "Europe Economics;https://news.google.com/news/rss/search/section/q/Europe%20economics/Europe%20economics?hl=en&ned=us",
	    "Asia Economics;https://news.google.com/news/rss/search/section/q/Asia%20economics/Asia%20economics?hl=en&ned=us",
	    "China Economics;https://news.google.com/news/rss/search/section/q/China%20economics/China%20economics?hl=en&ned=us"
    };
    
    /**
     * Twenty https entries on one host that differ only in a numeric id. cnbcSectionFeeds uses the
     * same path shape over plain http, so the catalog mixes both schemes and any reader of these
     * arrays must accept http and https alike.
     */
    public static final String[] cnbcTopicFeeds = {
        "Top News;https://www.cnbc.com/id/100003114/device/rss/rss.html",
	    "World News;https://www.cnbc.com/id/100727362/device/rss/rss.html",
	    "US News;https://www.cnbc.com/id/15837362/device/rss/rss.html",
	    "Asia News;https://www.cnbc.com/id/19832390/device/rss/rss.html",
	    "Europe News;https://www.cnbc.com/id/19794221/device/rss/rss.html",
	    "Business;https://www.cnbc.com/id/10001147/device/rss/rss.html",
	    "Earnings;https://www.cnbc.com/id/15839135/device/rss/rss.html",
	    "Commentary;https://www.cnbc.com/id/100370673/device/rss/rss.html",
	    "Economy;https://www.cnbc.com/id/20910258/device/rss/rss.html",
	    "Finance;https://www.cnbc.com/id/10000664/device/rss/rss.html",
	    "Technology;https://www.cnbc.com/id/19854910/device/rss/rss.html",
	    "Politics;https://www.cnbc.com/id/10000113/device/rss/rss.html",
	    "Health Care;https://www.cnbc.com/id/10000108/device/rss/rss.html",
	    "Real Estate;https://www.cnbc.com/id/10000115/device/rss/rss.html",
	    "Wealth;https://www.cnbc.com/id/10001054/device/rss/rss.html",
	    "Autos;https://www.cnbc.com/id/10000101/device/rss/rss.html",
	    "Energy;https://www.cnbc.com/id/19836768/device/rss/rss.html",
	    "Media;https://www.cnbc.com/id/10000110/device/rss/rss.html",
	    "Retail;https://www.cnbc.com/id/10000116/device/rss/rss.html",
        "Travel;https://www.cnbc.com/id/10000739/device/rss/rss.html"
    };
    
}
