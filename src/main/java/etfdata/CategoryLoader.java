package etfdata;

import java.util.List;
import java.util.Map;

/**
 * Fund lists for the ETF table screens. Each list is text with one fund per line:
 * "SYMBOL,Category,Expense,Issuer", where Expense is the expense ratio in percent without the sign.
 */
public class CategoryLoader {

    /**
     * Broad-market funds by issuer (the tabs of ETFCategories) and by style (the tabs of
     * ETFCategoryComparisons).
     */
    public static String source =
            "VTI,Total Market,0.03,Vanguard\n" +
            "VOO,S&P 500,0.03,Vanguard\n" +
            "VUG,Growth,0.04,Vanguard\n" +
            "VIG,Dividend,0.05,Vanguard\n" +
            "VYM,Dividend,0.06,Vanguard\n" +
            "VTV,Value,0.04,Vanguard\n" +
            "VB,Small-Cap,0.05,Vanguard\n" +
            "VO,Mid-Cap,0.04,Vanguard\n" +
            "VXUS,Non-US,0.05,Vanguard\n" +
            "ITOT,Total Market,0.03,iShares\n" +
            "IVV,S&P 500,0.03,iShares\n" +
            "IUSG,Growth,0.04,iShares\n" +
            "IVW,Growth,0.18,iShares\n" +
            "DVY,Dividend,0.38,iShares\n" +
            "HDV,Dividend,0.08,iShares\n" +
            "IUSV,Value,0.04,iShares\n" +
            "IVE,Value,0.18,iShares\n" +
            "IJR,Small-Cap,0.06,iShares\n" +
            "IWM,Small-Cap,0.19,iShares\n" +
            "IJH,Mid-Cap,0.05,iShares\n" +
            "IXUS,Non-US,0.07,iShares\n" +
            "SPTM,Total Market,0.03,State Street\n" +
            "SPY,S&P 500,0.0945,State Street\n" +
            "SPLG,S&P 500,0.02,State Street\n" +
            "SPYG,Growth,0.04,State Street\n" +
            "SDY,Dividend,0.35,State Street\n" +
            "SPYD,Dividend,0.07,State Street\n" +
            "SPYV,Value,0.04,State Street\n" +
            "SPSM,Small-Cap,0.03,State Street\n" +
            "SPMD,Mid-Cap,0.03,State Street\n" +
            "SPDW,Non-US,0.03,State Street\n" +
            "SCHB,Total Market,0.03,Schwab\n" +
            "SCHG,Growth,0.04,Schwab\n" +
            "SCHD,Dividend,0.06,Schwab\n" +
            "SCHV,Value,0.04,Schwab\n" +
            "SCHA,Small-Cap,0.04,Schwab\n" +
            "SCHM,Mid-Cap,0.04,Schwab\n" +
            "SCHF,Non-US,0.06,Schwab\n";

    /**
     * Sector funds by issuer (the tabs of ETFSectors) and by sector (the tabs of
     * ETFSectorComparisons).
     */
    public static String sectorFunds =
            "VCR,Discretionary,0.09,Vanguard\n" +
            "VDC,Staples,0.09,Vanguard\n" +
            "VDE,Energy,0.09,Vanguard\n" +
            "VFH,Financials,0.09,Vanguard\n" +
            "VHT,Health Care,0.09,Vanguard\n" +
            "VIS,Industrials,0.09,Vanguard\n" +
            "VAW,Materials,0.09,Vanguard\n" +
            "VNQ,REIT,0.13,Vanguard\n" +
            "VGT,Technology,0.09,Vanguard\n" +
            "VPU,Utilities,0.09,Vanguard\n" +
            "IYC,Discretionary,0.39,iShares\n" +
            "IYK,Staples,0.39,iShares\n" +
            "IYE,Energy,0.39,iShares\n" +
            "IYF,Financials,0.39,iShares\n" +
            "IYH,Health Care,0.39,iShares\n" +
            "IYJ,Industrials,0.39,iShares\n" +
            "IYM,Materials,0.39,iShares\n" +
            "IYR,REIT,0.39,iShares\n" +
            "IYW,Technology,0.39,iShares\n" +
            "IDU,Utilities,0.39,iShares\n" +
            "XLY,Discretionary,0.09,State Street\n" +
            "XLP,Staples,0.09,State Street\n" +
            "XLE,Energy,0.09,State Street\n" +
            "XLF,Financials,0.09,State Street\n" +
            "XLV,Health Care,0.09,State Street\n" +
            "XLI,Industrials,0.09,State Street\n" +
            "XLB,Materials,0.09,State Street\n" +
            "XLRE,REIT,0.09,State Street\n" +
            "XLK,Technology,0.09,State Street\n" +
            "XLU,Utilities,0.09,State Street\n" +
            "FDIS,Discretionary,0.084,Fidelity\n" +
            "FSTA,Staples,0.084,Fidelity\n" +
            "FENY,Energy,0.084,Fidelity\n" +
            "FNCL,Financials,0.084,Fidelity\n" +
            "FHLC,Health Care,0.084,Fidelity\n" +
            "FIDU,Industrials,0.084,Fidelity\n" +
            "FMAT,Materials,0.084,Fidelity\n" +
            "FREL,REIT,0.084,Fidelity\n" +
            "FTEC,Technology,0.084,Fidelity\n" +
            "FUTY,Utilities,0.084,Fidelity\n";

    /**
     * Adds, in list order, every fund of funds whose category or issuer equals key (ignoring
     * case): its symbol to symbols, and its category, expense ratio and issuer to the three maps,
     * keyed by symbol.
     */
    public static void load(String funds, String key, List<String> symbols, Map<String, String> categoryMap, Map<String, String> expenseMap, Map<String, String> issuerMap) {
        for (String line : funds.split("\n")) {
            String[] fields = line.split(",");
            if (fields[1].equalsIgnoreCase(key) || fields[3].equalsIgnoreCase(key)) {
                symbols.add(fields[0]);
                categoryMap.put(fields[0], fields[1]);
                expenseMap.put(fields[0], fields[2]);
                issuerMap.put(fields[0], fields[3]);
            }
        }
    }
}
