/*
 * Keeps a fixed catalogue of futures products and their dated contracts, plus string helpers that
 * take those entries apart. PROD_LIST gives each product a code, a display name and a unit, and
 * ALL_CONTRACTS holds one contract array per product at the same index. productIndex turns a
 * display name into that index, and getProductList supplies the names in the same order.
 * todaysFutureContracts trims one contract array to the entries dated after the current moment.
 * getPrefix and formatContractMonth turn a bare symbol such as "CLZ23.NYM" into "CL" and, given a
 * month-letter map, into "Dec 2023"; the methods here only read the arrays.
 */
package com.android.stock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Futures contracts 
 * 
 * Futures contracts for all products
 * 
 * Each contract entry has the form "SYMBOL.EXCHANGE,MM-DD-YYYY", e.g. "BZQ19.NYM",
 *   where the symbol is the product prefix, a single month code letter and a two digit year.
 *   
 * The contract expiration dates are given in US dates  MM-DD-YYYY
 *   
 * The month code list (CT_N) maps each month code letter to a three letter month name:
 *   Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec
 * 
 */
public class FuturesContracts {

    /**
     * Each entry has two fields: a month letter and a three-letter month name, in calendar order
     * from F to Z. formatContractMonth needs a map from these letters to the text that replaces
     * the letter, so with "Z" mapped to "Dec" the slice "Z23" becomes "Dec 2023".
     */
    public static final String[] CT_N = {
            "F,Jan", "G,Feb", "H,Mar", "J,Apr", "K,May", "M,Jun", "N,Jul", "Q,Aug", "U,Sep", "V,Oct", "X,Nov", "Z,Dec"
    };

/**
 *  BEGIN PRODUCT LIST
 */
    public static final String[] PROD_LIST = {
            "CL,Crude Oil,USD/barrel",
            "HO,Heating Oil,USD/gal.",
            "NG,Natural Gas,USD/mmBtu",
            "RB,RBOB Gasoline,USD/gal.",
            "EH,Ethanol,.1 cent/gal.",
            "BZ,Brent Crude,USD/bbl.",
            "HG,Copper,USD/lb.",
            "GC,Gold,USD/troy oz.",
            "PA,Palladium,USD/troy oz.",
            "PL,Platinum,USD/troy oz.",
            "SI,Silver,USD/troy oz.",
            "ZC,Corn,US cents/bushel",
            "ZO,Oats,US cents/bushel",
            "ZR,Rough Rice,cents/hundredweight",
            "ZS,Soybeans,US cents/bushel",
            "ZM,Soybean Meal,USD/short ton",
            "ZL,Soybean Oil,US cents/lb.",
            "ZW,Wheat,US cents/bushel",
            "GF,Feeder Cattle,US cents/lb.",
            "HE,Lean Hogs,US cents/lb.",
            "LE,Live Cattle,US cents/lb.",
            "DC,Milk III,USD/hundredweight ",
            "CC,Cocoa,USD/ton",
            "KC,Coffee,US cents/lb",
            "CT,Cotton,US cents/lb",
            "LBR,Lumber,USD/mbf",
            "OJ,Orange Juice,US cents/lb.",
            "SB,Sugar,US cents/lb",
            "ES,E-mini S&P 500,NA",
            "YM,E-mini Dow ($5),NA",
            "NQ,E-mini Nasdaq100,NA",
            "RTY,E-mini Russell 2000,NA",
            "ZB,30 yr US Treasury,NA",
            "ZF,5 yr US Treasury,NA",
            "ZN,10 yr US Treasury,NA",
            "BTC,Bitcoin,NA"

    };
/**
 *  END PRODUCT LIST
 */

/**
 * BEGIN FUTURES CONTRACT DATA   ---  MUST BE KEPT UP TO DATE TO PROVIDE UPCOMING CONTRACTS
 */

    public static final String[] CL_CONTRACTS = {
            "CLZ23.NYM,11-20-2023", "CLF24.NYM,12-19-2023", "CLG24.NYM,1-22-2024", "CLH24.NYM,2-20-2024", "CLJ24.NYM,3-20-2024",
            "CLK24.NYM,4-22-2024", "CLM24.NYM,5-21-2024", "CLN24.NYM,6-20-2024", "CLQ24.NYM,7-22-2024", "CLU24.NYM,8-20-2024",
            "CLV24.NYM,9-20-2024", "CLX24.NYM,10-22-2024", "CLZ24.NYM,11-20-2024", "CLF25.NYM,12-19-2024", "CLG25.NYM,1-21-2025",
            "CLH25.NYM,2-20-2025", "CLJ25.NYM,3-20-2025", "CLK25.NYM,4-22-2025", "CLM25.NYM,5-20-2025", "CLN25.NYM,6-20-2025",
            "CLQ25.NYM,7-22-2025", "CLU25.NYM,8-20-2025", "CLV25.NYM,9-22-2025", "CLX25.NYM,10-21-2025", "CLZ25.NYM,11-20-2025",
            "CLF26.NYM,12-19-2025", "CLG26.NYM,1-20-2026", "CLH26.NYM,2-20-2026", "CLJ26.NYM,3-20-2026", "CLK26.NYM,4-21-2026",
            "CLM26.NYM,5-19-2026", "CLN26.NYM,6-22-2026", "CLQ26.NYM,7-21-2026", "CLU26.NYM,8-20-2026", "CLV26.NYM,9-22-2026",
            "CLX26.NYM,10-20-2026", "CLZ26.NYM,11-20-2026", "CLF27.NYM,12-21-2026", "CLG27.NYM,1-20-2027", "CLH27.NYM,2-22-2027",
            "CLJ27.NYM,3-22-2027", "CLK27.NYM,4-20-2027", "CLM27.NYM,5-20-2027", "CLN27.NYM,6-22-2027", "CLQ27.NYM,7-20-2027",
            "CLU27.NYM,8-20-2027", "CLV27.NYM,9-21-2027", "CLX27.NYM,10-20-2027", "CLZ27.NYM,11-19-2027", "CLF28.NYM,12-20-2027",
            "CLG28.NYM,1-20-2028", "CLH28.NYM,2-22-2028", "CLJ28.NYM,3-21-2028", "CLK28.NYM,4-20-2028", "CLM28.NYM,5-22-2028",
            "CLN28.NYM,6-20-2028", "CLQ28.NYM,7-20-2028", "CLU28.NYM,8-22-2028", "CLV28.NYM,9-20-2028", "CLX28.NYM,10-20-2028",
            "CLZ28.NYM,11-20-2028", "CLF29.NYM,12-19-2028", "CLG29.NYM,1-22-2029", "CLH29.NYM,2-20-2029", "CLJ29.NYM,3-20-2029",
            "CLK29.NYM,4-20-2029", "CLM29.NYM,5-22-2029", "CLN29.NYM,6-20-2029", "CLQ29.NYM,7-20-2029", "CLU29.NYM,8-21-2029",
            "CLV29.NYM,9-20-2029", "CLX29.NYM,10-22-2029", "CLZ29.NYM,11-19-2029", "CLF30.NYM,12-19-2029", "CLG30.NYM,1-22-2030",
            "CLH30.NYM,2-20-2030", "CLJ30.NYM,3-20-2030", "CLK30.NYM,4-22-2030", "CLM30.NYM,5-21-2030", "CLN30.NYM,6-20-2030",
            "CLQ30.NYM,7-22-2030", "CLU30.NYM,8-20-2030", "CLV30.NYM,9-20-2030", "CLX30.NYM,10-22-2030", "CLZ30.NYM,11-20-2030",
            "CLF31.NYM,12-19-2030", "CLG31.NYM,1-21-2031", "CLH31.NYM,2-20-2031", "CLJ31.NYM,3-20-2031", "CLK31.NYM,4-22-2031",
            "CLM31.NYM,5-20-2031", "CLN31.NYM,6-20-2031", "CLQ31.NYM,7-22-2031", "CLU31.NYM,8-20-2031", "CLV31.NYM,9-22-2031",
            "CLX31.NYM,10-21-2031", "CLZ31.NYM,11-20-2031", "CLF32.NYM,12-19-2031", "CLG32.NYM,1-20-2032", "CLH32.NYM,2-20-2032",
            "CLJ32.NYM,3-22-2032", "CLK32.NYM,4-20-2032", "CLM32.NYM,5-20-2032", "CLN32.NYM,6-22-2032", "CLQ32.NYM,7-20-2032",
            "CLU32.NYM,8-20-2032", "CLV32.NYM,9-21-2032", "CLX32.NYM,10-20-2032", "CLZ32.NYM,11-19-2032", "CLF33.NYM,12-20-2032",
            "CLG33.NYM,1-20-2033", "CLH33.NYM,2-22-2033", "CLJ33.NYM,3-22-2033", "CLK33.NYM,4-20-2033", "CLM33.NYM,5-20-2033",
            "CLN33.NYM,6-21-2033", "CLQ33.NYM,7-20-2033", "CLU33.NYM,8-22-2033", "CLV33.NYM,9-20-2033", "CLX33.NYM,10-20-2033",
            "CLZ33.NYM,11-21-2033"
        };

    /**
     * Row 1 of ALL_CONTRACTS, with every month code from X23 through Z26 (38 entries). Each date
     * falls in the month before the contract month; for example, HOX23 is dated 10-31-2023. The
     * 9-character symbols give getPrefix the result "HO".
     */
    public static final String[] HO_CONTRACTS = {
            "HOX23.NYM,10-31-2023", "HOZ23.NYM,11-30-2023", "HOF24.NYM,12-29-2023", "HOG24.NYM,1-31-2024", "HOH24.NYM,2-29-2024",
            "HOJ24.NYM,3-28-2024", "HOK24.NYM,4-30-2024", "HOM24.NYM,5-31-2024", "HON24.NYM,6-28-2024", "HOQ24.NYM,7-31-2024",
            "HOU24.NYM,8-30-2024", "HOV24.NYM,9-30-2024", "HOX24.NYM,10-31-2024", "HOZ24.NYM,11-29-2024", "HOF25.NYM,12-29-2024",
            "HOG25.NYM,1-31-2025", "HOH25.NYM,2-28-2025", "HOJ25.NYM,3-31-2025", "HOK25.NYM,4-30-2025", "HOM25.NYM,5-30-2025",
            "HON25.NYM,6-30-2025", "HOQ25.NYM,7-31-2025", "HOU25.NYM,8-29-2025", "HOV25.NYM,9-30-2025", "HOX25.NYM,10-31-2025",
            "HOZ25.NYM,11-28-2025", "HOF26.NYM,12-31-2025", "HOG26.NYM,1-30-2026", "HOH26.NYM,2-27-2026", "HOJ26.NYM,3-31-2026",
            "HOK26.NYM,4-30-2026", "HOM26.NYM,5-29-2026", "HON26.NYM,6-30-2026", "HOQ26.NYM,7-31-2026", "HOU26.NYM,8-31-2026",
            "HOV26.NYM,9-30-2026", "HOX26.NYM,10-30-2026", "HOZ26.NYM,11-30-2026"
        };

    /**
     * Row 2 of ALL_CONTRACTS, monthly from X23 through Z35. This is the longest-dated array, so
     * todaysFutureContracts keeps returning a non-empty tail up to 11-28-2035. Dates sit in the
     * month before the contract month, as with NGX23 on 10-27-2023.
     */
    public static final String[] NG_CONTRACTS = {        
            "NGX23.NYM,10-27-2023", "NGZ23.NYM,11-28-2023", "NGF24.NYM,12-27-2023", "NGG24.NYM,1-29-2024", "NGH24.NYM,2-27-2024",
            "NGJ24.NYM,3-26-2024", "NGK24.NYM,4-26-2024", "NGM24.NYM,5-29-2024", "NGN24.NYM,6-26-2024", "NGQ24.NYM,7-29-2024",
            "NGU24.NYM,8-28-2024", "NGV24.NYM,9-26-2024", "NGX24.NYM,10-29-2024", "NGZ24.NYM,11-28-2024", "NGF25.NYM,12-27-2024",
            "NGG25.NYM,1-29-2025", "NGH25.NYM,2-26-2025", "NGJ25.NYM,3-27-2025", "NGK25.NYM,4-28-2025", "NGM25.NYM,5-28-2025",
            "NGN25.NYM,6-26-2025", "NGQ25.NYM,7-29-2025", "NGU25.NYM,8-27-2025", "NGV25.NYM,9-26-2025", "NGX25.NYM,10-29-2025",
            "NGZ25.NYM,11-25-2025", "NGF26.NYM,12-29-2025", "NGG26.NYM,1-28-2026", "NGH26.NYM,2-25-2026", "NGJ26.NYM,3-27-2026",
            "NGK26.NYM,4-28-2026", "NGM26.NYM,5-27-2026", "NGN26.NYM,6-26-2026", "NGQ26.NYM,7-29-2026", "NGU26.NYM,8-27-2026",
            "NGV26.NYM,9-28-2026", "NGX26.NYM,10-28-2026", "NGZ26.NYM,11-25-2026", "NGF27.NYM,12-29-2026", "NGG27.NYM,1-27-2027",
            "NGH27.NYM,2-24-2027", "NGJ27.NYM,3-29-2027", "NGK27.NYM,4-28-2027", "NGM27.NYM,5-26-2027", "NGN27.NYM,6-28-2027",
            "NGQ27.NYM,7-28-2027", "NGU27.NYM,8-27-2027", "NGV27.NYM,9-28-2027", "NGX27.NYM,10-27-2027", "NGZ27.NYM,11-26-2027",
            "NGF28.NYM,12-29-2027", "NGG28.NYM,1-27-2028", "NGH28.NYM,2-25-2028", "NGJ28.NYM,3-29-2028", "NGK28.NYM,4-26-2028",
            "NGM28.NYM,5-26-2028", "NGN28.NYM,6-28-2028", "NGQ28.NYM,7-27-2028", "NGU28.NYM,8-29-2028", "NGV28.NYM,9-27-2028",
            "NGX28.NYM,10-27-2028", "NGZ28.NYM,11-28-2028", "NGF29.NYM,12-27-2028", "NGG29.NYM,1-29-2029", "NGH29.NYM,2-26-2029",
            "NGJ29.NYM,3-27-2029", "NGK29.NYM,4-26-2029", "NGM29.NYM,5-29-2029", "NGN29.NYM,6-27-2029", "NGQ29.NYM,7-27-2029",
            "NGU29.NYM,8-29-2029", "NGV29.NYM,9-26-2029", "NGX29.NYM,10-29-2029", "NGZ29.NYM,11-28-2029", "NGF30.NYM,12-27-2029",
            "NGG30.NYM,1-29-2030", "NGH30.NYM,2-26-2030", "NGJ30.NYM,3-27-2030", "NGK30.NYM,4-26-2030", "NGM30.NYM,5-29-2030",
            "NGN30.NYM,6-26-2030", "NGQ30.NYM,7-29-2030", "NGU30.NYM,8-28-2030", "NGV30.NYM,9-26-2030", "NGX30.NYM,10-29-2030",
            "NGZ30.NYM,11-26-2030", "NGF31.NYM,12-27-2030", "NGG31.NYM,1-29-2031", "NGH31.NYM,2-26-2031", "NGJ31.NYM,3-27-2031",
            "NGK31.NYM,4-28-2031", "NGM31.NYM,5-28-2031", "NGN31.NYM,6-26-2031", "NGQ31.NYM,7-29-2031", "NGU31.NYM,8-27-2031",
            "NGV31.NYM,9-26-2031", "NGX31.NYM,10-29-2031", "NGZ31.NYM,11-25-2031", "NGF32.NYM,12-29-2031", "NGG32.NYM,1-28-2032",
            "NGH32.NYM,2-25-2032", "NGJ32.NYM,3-29-2032", "NGK32.NYM,4-28-2032", "NGM32.NYM,5-26-2032", "NGN32.NYM,6-28-2032",
            "NGQ32.NYM,7-28-2032", "NGU32.NYM,8-27-2032", "NGV32.NYM,9-28-2032", "NGX32.NYM,10-27-2032", "NGZ32.NYM,11-26-2032",
            "NGF33.NYM,12-29-2032", "NGG33.NYM,1-27-2033", "NGH33.NYM,2-24-2033", "NGJ33.NYM,3-29-2033", "NGK33.NYM,4-27-2033",
            "NGM33.NYM,5-26-2033", "NGN33.NYM,6-28-2033", "NGQ33.NYM,7-27-2033", "NGU33.NYM,8-29-2033", "NGV33.NYM,9-28-2033",
            "NGX33.NYM,10-27-2033", "NGZ33.NYM,11-28-2033", "NGF34.NYM,12-28-2033", "NGG34.NYM,1-27-2034", "NGH34.NYM,2-24-2034",
            "NGJ34.NYM,3-29-2034", "NGK34.NYM,4-26-2034", "NGM34.NYM,5-26-2034", "NGN34.NYM,6-28-2034", "NGQ34.NYM,7-27-2034",
            "NGU34.NYM,8-29-2034", "NGV34.NYM,9-27-2034", "NGX34.NYM,10-27-2034", "NGZ34.NYM,11-28-2034", "NGF35.NYM,12-27-2034",
            "NGG35.NYM,1-29-2035", "NGH35.NYM,2-26-2035", "NGJ35.NYM,3-28-2035", "NGK35.NYM,4-26-2035", "NGM35.NYM,5-29-2035",
            "NGN35.NYM,6-27-2035", "NGQ35.NYM,7-27-2035", "NGU35.NYM,8-29-2035", "NGV35.NYM,9-26-2035", "NGX35.NYM,10-29-2035",
            "NGZ35.NYM,11-28-2035"
        };

    /**
     * Row 3 of ALL_CONTRACTS, with the same month codes as HO_CONTRACTS (X23 through Z26). The
     * dates mostly match HO's, but not every one: RBF25 is dated 12-31-2024, while HOF25 is dated
     * 12-29-2024.
     */
    public static final String[] RB_CONTRACTS = {
            "RBX23.NYM,10-31-2023", "RBZ23.NYM,11-30-2023", "RBF24.NYM,12-29-2023", "RBG24.NYM,1-31-2024", "RBH24.NYM,2-29-2024",
            "RBJ24.NYM,3-28-2024", "RBK24.NYM,4-30-2024", "RBM24.NYM,5-31-2024", "RBN24.NYM,6-28-2024", "RBQ24.NYM,7-31-2024",
            "RBU24.NYM,8-30-2024", "RBV24.NYM,9-30-2024", "RBX24.NYM,10-31-2024", "RBZ24.NYM,11-29-2024", "RBF25.NYM,12-31-2024",
            "RBG25.NYM,1-31-2025", "RBH25.NYM,2-28-2025", "RBJ25.NYM,3-31-2025", "RBK25.NYM,4-30-2025", "RBM25.NYM,5-30-2025",
            "RBN25.NYM,6-30-2025", "RBQ25.NYM,7-31-2025", "RBU25.NYM,8-29-2025", "RBV25.NYM,9-30-2025", "RBX25.NYM,10-31-2025",
            "RBZ25.NYM,11-28-2025", "RBF26.NYM,12-31-2025", "RBG26.NYM,1-30-2026", "RBH26.NYM,2-27-2026", "RBJ26.NYM,3-31-2026",
            "RBK26.NYM,4-30-2026", "RBM26.NYM,5-29-2026", "RBN26.NYM,6-30-2026", "RBQ26.NYM,7-31-2026", "RBU26.NYM,8-31-2026",
            "RBV26.NYM,9-30-2026", "RBX26.NYM,10-30-2026", "RBZ26.NYM,11-30-2026"
        };
        
    /**
     * Row 4 of ALL_CONTRACTS, with the ".CBT" suffix and months X23 through Z26. Unlike the energy
     * rows before it, the dates fall early in the contract month itself; for example, EHX23 is
     * dated 11-3-2023.
     */
    public static final String[] EH_CONTRACTS = {        
            "EHX23.CBT,11-3-2023", "EHZ23.CBT,12-3-2023", "EHF24.CBT,1-6-2024", "EHG24.CBT,2-3-2024", "EHH24.CBT,3-3-2024",
            "EHJ24.CBT,4-5-2024", "EHK24.CBT,5-5-2024", "EHM24.CBT,6-3-2024", "EHN24.CBT,7-6-2024", "EHQ24.CBT,8-4-2024",
            "EHU24.CBT,9-3-2024", "EHV24.CBT,10-5-2024", "EHX24.CBT,11-3-2024", "EHZ24.CBT,12-3-2024", "EHF25.CBT,1-6-2025",
            "EHG25.CBT,2-5-2025", "EHH25.CBT,3-5-2025", "EHJ25.CBT,4-3-2025", "EHK25.CBT,5-5-2025", "EHM25.CBT,6-4-2025",
            "EHN25.CBT,7-3-2025", "EHQ25.CBT,8-5-2025", "EHU25.CBT,9-4-2025", "EHV25.CBT,10-3-2025", "EHX25.CBT,11-5-2025",
            "EHZ25.CBT,12-3-2025", "EHF26.CBT,1-6-2026", "EHG26.CBT,2-4-2026", "EHH26.CBT,3-4-2026", "EHJ26.CBT,4-6-2026",
            "EHK26.CBT,5-5-2026", "EHM26.CBT,6-3-2026", "EHN26.CBT,7-6-2026", "EHQ26.CBT,8-5-2026", "EHU26.CBT,9-3-2026",
            "EHV26.CBT,10-5-2026", "EHX26.CBT,11-4-2026", "EHZ26.CBT,12-3-2026"                
        };

    /**
     * Row 5 of ALL_CONTRACTS. The first entry is dated two months ahead of its contract month
     * (BZZ23 on 10-31-2023). BZF25 carries a zero-padded day, "12-02-2024", which the date parser
     * reads the same as a single digit.
     */
    public static final String[] BZ_CONTRACTS = {
            "BZZ23.NYM,10-31-2023", "BZF24.NYM,11-30-2023", "BZG24.NYM,12-28-2023", "BZH24.NYM,1-31-2024", "BZJ24.NYM,2-29-2024",
            "BZK24.NYM,3-28-2024", "BZM24.NYM,4-30-2024", "BZN24.NYM,5-31-2024", "BZQ24.NYM,6-28-2024", "BZU24.NYM,7-31-2024",
            "BZV24.NYM,8-30-2024", "BZX24.NYM,9-30-2024", "BZZ24.NYM,10-31-2024", "BZF25.NYM,12-02-2024", "BZG25.NYM,12-31-2024",
            "BZH25.NYM,2-3-2025", "BZJ25.NYM,3-3-2025", "BZK25.NYM,4-1-2025", "BZM25.NYM,5-1-2025", "BZN25.NYM,6-2-2025",
            "BZQ25.NYM,7-1-2025", "BZU25.NYM,8-1-2025", "BZV25.NYM,9-2-2025", "BZX25.NYM,10-1-2025", "BZZ25.NYM,11-3-2025",
            "BZF26.NYM,12-1-2025", "BZG26.NYM,12-31-2025", "BZH26.NYM,2-2-2026", "BZJ26.NYM,3-2-2026", "BZK26.NYM,4-1-2026",
            "BZM26.NYM,5-1-2026", "BZN26.NYM,6-1-2026", "BZQ26.NYM,7-1-2026", "BZU26.NYM,8-3-2026", "BZV26.NYM,8-31-2026",
            "BZX26.NYM,10-1-2026", "BZZ26.NYM,11-2-2026", "BZF27.NYM,12-1-2026", "BZG27.NYM,12-31-2026", "BZH27.NYM,2-1-2027",
            "BZJ27.NYM,3-1-2027", "BZK27.NYM,4-1-2027", "BZM27.NYM,5-3-2027", "BZN27.NYM,6-1-2027", "BZQ27.NYM,7-1-2027",
            "BZU27.NYM,8-2-2027", "BZV27.NYM,9-1-2027", "BZX27.NYM,10-1-2027", "BZZ27.NYM,11-1-2027", "BZF28.NYM,12-1-2027",
            "BZG28.NYM,12-31-2027", "BZH28.NYM,2-1-2028", "BZJ28.NYM,3-1-2028", "BZK28.NYM,4-3-2028", "BZM28.NYM,5-1-2028",
            "BZN28.NYM,6-1-2028", "BZQ28.NYM,7-3-2028", "BZU28.NYM,8-1-2028", "BZV28.NYM,9-1-2028", "BZX28.NYM,10-2-2028",
            "BZZ28.NYM,11-1-2028", "BZF29.NYM,12-1-2028", "BZG29.NYM,12-31-2028", "BZH29.NYM,2-1-2029", "BZJ29.NYM,3-1-2029",
            "BZK29.NYM,4-2-2029", "BZM29.NYM,5-1-2029", "BZN29.NYM,6-1-2029", "BZQ29.NYM,7-2-2029", "BZU29.NYM,8-1-2029",
            "BZV29.NYM,9-4-2029", "BZX29.NYM,10-1-2029", "BZZ29.NYM,11-1-2029", "BZF30.NYM,12-3-2029", "BZG30.NYM,12-31-2029",
            "BZH30.NYM,2-1-2030", "BZJ30.NYM,3-1-2030", "BZK30.NYM,4-1-2030", "BZM30.NYM,5-1-2030", "BZN30.NYM,6-3-2030",
            "BZQ30.NYM,7-1-2030", "BZU30.NYM,8-1-2030", "BZV30.NYM,9-3-2030", "BZX30.NYM,10-1-2030", "BZZ30.NYM,11-1-2030",
            "BZF31.NYM,12-2-2030", "BZG31.NYM,12-31-2030", "BZH31.NYM,2-3-2031", "BZJ31.NYM,3-3-2031", "BZK31.NYM,4-1-2031",
            "BZM31.NYM,5-1-2031", "BZN31.NYM,6-2-2031", "BZQ31.NYM,7-1-2031", "BZU31.NYM,8-1-2031", "BZV31.NYM,9-2-2031",
            "BZX31.NYM,10-1-2031", "BZZ31.NYM,11-3-2031"
    };

    /**
     * Row 6 of ALL_CONTRACTS, with the ".CMX" suffix. It has near-monthly entries through Z25,
     * then only H, K, N, U and Z months for 2026 to 2028. Dates fall late in the contract month
     * itself, as with HGF24 on 1-29-2024.
     */
    public static final String[] HG_CONTRACTS = {    
            "HGF24.CMX,1-29-2024", "HGG24.CMX,2-27-2024", "HGH24.CMX,3-26-2024", "HGJ24.CMX,4-26-2024", "HGK24.CMX,5-29-2024",
            "HGN24.CMX,7-29-2024", "HGQ24.CMX,8-28-2024", "HGU24.CMX,9-26-2024", "HGV24.CMX,10-29-2024", "HGX24.CMX,11-26-2024",
            "HGZ24.CMX,12-27-2024", "HGF25.CMX,1-29-2025", "HGG25.CMX,2-26-2025", "HGH25.CMX,3-27-2025", "HGJ25.CMX,4-28-2025",
            "HGK25.CMX,5-28-2025", "HGM25.CMX,6-26-2025", "HGN25.CMX,7-29-2025", "HGQ25.CMX,8-27-2025", "HGU25.CMX,9-26-2025",
            "HGV25.CMX,10-29-2025", "HGX25.CMX,11-25-2025", "HGZ25.CMX,12-29-2025", "HGH26.CMX,3-27-2026", "HGK26.CMX,5-27-2026",
            "HGN26.CMX,7-29-2026", "HGU26.CMX,9-28-2026", "HGZ26.CMX,12-29-2026", "HGH27.CMX,3-29-2027", "HGK27.CMX,5-26-2027",
            "HGN27.CMX,7-28-2027", "HGU27.CMX,9-28-2027", "HGZ27.CMX,12-29-2027", "HGH28.CMX,3-29-2028", "HGK28.CMX,5-26-2028",
            "HGN28.CMX,7-27-2028", "HGU28.CMX,9-27-2028", "HGZ28.CMX,12-27-2028"
        };
        
    /**
     * Row 7 of ALL_CONTRACTS, even though it is declared before the SI, PL and PA arrays; the row
     * position comes from the ALL_CONTRACTS listing, not from declaration order. From 2026 on,
     * only M and Z months are listed.
     */
    public static final String[] GC_CONTRACTS = {
            "GCF24.CMX,1-29-2024", "GCG24.CMX,2-27-2024", "GCH24.CMX,3-26-2024", "GCJ24.CMX,4-26-2024", "GCM24.CMX,6-26-2024",
            "GCQ24.CMX,8-28-2024", "GCV24.CMX,10-29-2024", "GCZ24.CMX,12-27-2024", "GCG25.CMX,2-26-2025", "GCJ25.CMX,4-28-2025",
            "GCM25.CMX,6-26-2025", "GCQ25.CMX,8-27-2025", "GCV25.CMX,10-29-2025", "GCZ25.CMX,12-29-2025", "GCM26.CMX,6-26-2026",
            "GCZ26.CMX,12-29-2026", "GCM27.CMX,6-28-2027", "GCZ27.CMX,12-29-2027", "GCM28.CMX,6-26-2028", "GCZ28.CMX,12-27-2028"
        };

    /**
     * Row 10 of ALL_CONTRACTS, which puts it after PA and PL in PROD_LIST order. From 2026 on,
     * only N and Z months are listed, ending with SIZ28 on 12-27-2028.
     */
    public static final String[] SI_CONTRACTS = {    
            "SIF24.CMX,1-29-2024", "SIG24.CMX,2-27-2024", "SIH24.CMX,3-26-2024", "SIK24.CMX,5-29-2024", "SIN24.CMX,7-29-2024",
            "SIU24.CMX,9-26-2024", "SIZ24.CMX,12-27-2024", "SIF25.CMX,1-29-2025", "SIH25.CMX,3-27-2025", "SIK25.CMX,5-28-2025",
            "SIN25.CMX,7-29-2025", "SIU25.CMX,9-26-2025", "SIZ25.CMX,12-29-2025", "SIN26.CMX,7-29-2026", "SIZ26.CMX,12-29-2026",
            "SIN27.CMX,7-28-2027", "SIZ27.CMX,12-29-2027", "SIN28.CMX,7-27-2028", "SIZ28.CMX,12-27-2028"
        };

    /**
     * Row 9 of ALL_CONTRACTS, with the ".NYM" suffix. It starts at X23, then lists F, J, N, V, X
     * and Z months each year through 2026.
     */
    public static final String[] PL_CONTRACTS = {
            "PLX23.NYM,11-28-2023", "PLZ23.NYM,12-27-2023", "PLF24.NYM,1-29-2024", "PLJ24.NYM,4-26-2024", "PLN24.NYM,7-29-2024",
            "PLV24.NYM,10-29-2024", "PLX24.NYM,11-28-2024", "PLZ24.NYM,12-27-2024", "PLF25.NYM,1-29-2025", "PLJ25.NYM,4-28-2025",
            "PLN25.NYM,7-29-2025", "PLV25.NYM,10-29-2025", "PLX25.NYM,11-28-2025", "PLZ25.NYM,12-27-2025", "PLF26.NYM,1-28-2026",
            "PLJ26.NYM,4-28-2026", "PLN26.NYM,7-29-2026", "PLV26.NYM,10-28-2026", "PLX26.NYM,11-28-2026", "PLZ26.NYM,12-27-2026"        
        };
        
    /**
     * Row 8 of ALL_CONTRACTS, with 16 entries. It starts at Z23, then lists F, H, M, U and Z
     * months each year from 2024 through 2026.
     */
    public static final String[] PA_CONTRACTS = {
            "PAZ23.NYM,12-28-2023", "PAF24.NYM,1-29-2024", "PAH24.NYM,3-26-2024", "PAM24.NYM,6-26-2024", "PAU24.NYM,9-26-2024",
            "PAZ24.NYM,12-27-2024", "PAF25.NYM,1-29-2025", "PAH25.NYM,3-27-2025", "PAM25.NYM,6-26-2025", "PAU25.NYM,9-26-2025",
            "PAZ25.NYM,12-29-2025", "PAF26.NYM,1-29-2026", "PAH26.NYM,3-27-2026", "PAM26.NYM,6-26-2026", "PAU26.NYM,9-28-2026",
            "PAZ26.NYM,12-29-2026"        
        };
        
    /**
     * Row 11 of ALL_CONTRACTS, with the ".CBT" suffix. It has H, K, N, U and Z months from Z23 to
     * Z26, with dates in the middle of the contract month, such as ZCH24 on 3-14-2024.
     */
    public static final String[] ZC_CONTRACTS = {        
            "ZCZ23.CBT,12-14-2023", "ZCH24.CBT,3-14-2024", "ZCK24.CBT,5-14-2024", "ZCN24.CBT,7-12-2024", "ZCU24.CBT,9-13-2024",
            "ZCZ24.CBT,12-13-2024", "ZCH25.CBT,3-14-2025", "ZCK25.CBT,5-14-2025", "ZCN25.CBT,7-14-2025", "ZCU25.CBT,9-12-2025",
            "ZCZ25.CBT,12-12-2025", "ZCH26.CBT,3-14-2026", "ZCK26.CBT,5-14-2026", "ZCN26.CBT,7-14-2026", "ZCU26.CBT,9-12-2026",
            "ZCZ26.CBT,12-14-2026"
        };
    
    /**
     * Row 12 of ALL_CONTRACTS, with the same month letters as ZC_CONTRACTS. Some dates differ from
     * corn's, for example ZOK25 on 5-12-2025 against ZCK25 on 5-14-2025.
     */
    public static final String[] ZO_CONTRACTS = {    
            "ZOZ23.CBT,12-14-2023", "ZOH24.CBT,3-14-2024", "ZOK24.CBT,5-14-2024", "ZON24.CBT,7-12-2024", "ZOU24.CBT,9-13-2024",
            "ZOZ24.CBT,12-13-2024", "ZOH25.CBT,3-14-2025", "ZOK25.CBT,5-12-2025", "ZON25.CBT,7-14-2025", "ZOU25.CBT,9-14-2025",
            "ZOZ25.CBT,12-12-2025", "ZOH26.CBT,3-14-2026", "ZOK26.CBT,5-12-2026", "ZON26.CBT,7-15-2026", "ZOU26.CBT,9-14-2026",
            "ZOZ26.CBT,12-12-2026"
        };
        
    /**
     * Row 17 of ALL_CONTRACTS, not row 13, even though it is declared right after ZO. Its month
     * letters are H, K, N, U and Z from Z23 through Z26.
     */
    public static final String[] ZW_CONTRACTS = {
            "ZWZ23.CBT,12-14-2023", "ZWH24.CBT,3-14-2024", "ZWK24.CBT,5-14-2024", "ZWN24.CBT,7-12-2024", "ZWU24.CBT,9-13-2024",
            "ZWZ24.CBT,12-13-2024", "ZWH25.CBT,3-14-2025", "ZWK25.CBT,5-12-2025", "ZWN25.CBT,7-14-2025", "ZWU25.CBT,9-14-2025",
            "ZWZ25.CBT,12-12-2025", "ZWH26.CBT,3-13-2026", "ZWK26.CBT,5-14-2026", "ZWN26.CBT,7-14-2026", "ZWU26.CBT,9-14-2026",
            "ZWZ26.CBT,12-12-2026"
        };
    
    /**
     * Row 13 of ALL_CONTRACTS, with F, H, K, N, U and X months for 2023 to 2025 (18 entries). Once
     * 11-14-2025 has passed, todaysFutureContracts finds no later date and falls back to returning
     * all 18.
     */
    public static final String[] ZR_CONTRACTS = {    
            "ZRF23.CBT,1-14-2023", "ZRH23.CBT,3-14-2023", "ZRK23.CBT,5-14-2023", "ZRN23.CBT,7-14-2023", "ZRU23.CBT,9-14-2023",
            "ZRX23.CBT,11-14-2023", "ZRF24.CBT,1-12-2024", "ZRH24.CBT,3-14-2024", "ZRK24.CBT,5-14-2024", "ZRN24.CBT,7-12-2024",
            "ZRU24.CBT,9-13-2024", "ZRX24.CBT,11-14-2024", "ZRF25.CBT,1-14-2025", "ZRH25.CBT,3-14-2025", "ZRK25.CBT,5-14-2025",
            "ZRN25.CBT,7-12-2025", "ZRU25.CBT,9-13-2025", "ZRX25.CBT,11-14-2025"
        };
        
    /**
     * Row 14 of ALL_CONTRACTS, with 35 entries from F23 to X27. It uses the F, H, K, N, Q, U and X
     * months, with dates in the middle of the contract month.
     */
    public static final String[] ZS_CONTRACTS = {
            "ZSF23.CBT,1-13-2023", "ZSH23.CBT,3-14-2023", "ZSK23.CBT,5-12-2023", "ZSN23.CBT,7-14-2023", "ZSQ23.CBT,8-14-2023",
            "ZSU23.CBT,9-14-2023", "ZSX23.CBT,11-14-2023", "ZSF24.CBT,1-12-2024", "ZSH24.CBT,3-14-2024", "ZSK24.CBT,5-14-2024",
            "ZSN24.CBT,7-12-2024", "ZSQ24.CBT,8-14-2024", "ZSU24.CBT,9-13-2024", "ZSX24.CBT,11-14-2024", "ZSF25.CBT,1-14-2025",
            "ZSH25.CBT,3-14-2025", "ZSK25.CBT,5-14-2025", "ZSN25.CBT,7-14-2025", "ZSQ25.CBT,8-14-2025", "ZSU25.CBT,9-14-2025",
            "ZSX25.CBT,11-14-2025", "ZSF26.CBT,1-14-2026", "ZSH26.CBT,3-13-2026", "ZSK26.CBT,5-14-2026", "ZSN26.CBT,7-14-2026",
            "ZSQ26.CBT,8-14-2026", "ZSU26.CBT,9-14-2026", "ZSX26.CBT,11-13-2026", "ZSF27.CBT,1-14-2027", "ZSH27.CBT,3-13-2027",
            "ZSK27.CBT,5-14-2027", "ZSN27.CBT,7-14-2027", "ZSQ27.CBT,8-14-2027", "ZSU27.CBT,9-14-2027", "ZSX27.CBT,11-12-2027"
        };

    /**
     * Row 15 of ALL_CONTRACTS, starting at N23. It adds the V month to the soybean set, giving F,
     * H, K, N, Q, U, V and Z.
     */
    public static final String[] ZM_CONTRACTS = {
            "ZMN23.CBT,7-14-2023", "ZMV23.CBT,10-13-2023", "ZMZ23.CBT,12-14-2023", "ZMF24.CBT,1-12-2024", "ZMH24.CBT,3-14-2024",
            "ZMK24.CBT,5-14-2024", "ZMN24.CBT,7-12-2024", "ZMQ24.CBT,8-14-2024", "ZMU24.CBT,9-13-2024", "ZMV24.CBT,10-14-2024",
            "ZMZ24.CBT,12-13-2024", "ZMF25.CBT,1-14-2025", "ZMH25.CBT,3-14-2025", "ZMK25.CBT,5-14-2025", "ZMN25.CBT,7-14-2025",
            "ZMQ25.CBT,8-14-2025", "ZMU25.CBT,9-12-2025", "ZMV25.CBT,10-14-2025", "ZMZ25.CBT,12-12-2025", "ZMF26.CBT,1-14-2026",
            "ZMH26.CBT,3-14-2026", "ZMK26.CBT,5-14-2026", "ZMN26.CBT,7-14-2026", "ZMQ26.CBT,8-14-2026", "ZMU26.CBT,9-12-2026",
            "ZMV26.CBT,10-14-2026", "ZMZ26.CBT,12-14-2026"
        };
        
    /**
     * Row 16 of ALL_CONTRACTS, running from Z23 through Z26 with the F, H, K, N, Q, U, V and Z
     * months.
     */
    public static final String[] ZL_CONTRACTS = {
            "ZLZ23.CBT,12-14-2023", "ZLF24.CBT,1-12-2024", "ZLH24.CBT,3-14-2024", "ZLK24.CBT,5-14-2024", "ZLN24.CBT,7-12-2024",
            "ZLQ24.CBT,8-14-2024", "ZLU24.CBT,9-13-2024", "ZLV24.CBT,10-14-2024", "ZLZ24.CBT,12-13-2024", "ZLF25.CBT,1-14-2025",
            "ZLH25.CBT,3-14-2025", "ZLK25.CBT,5-14-2025", "ZLN25.CBT,7-14-2025", "ZLQ25.CBT,8-14-2025", "ZLU25.CBT,9-14-2025",
            "ZLV25.CBT,10-14-2025", "ZLZ25.CBT,12-14-2025", "ZLF26.CBT,1-14-2026", "ZLH26.CBT,3-14-2026", "ZLK26.CBT,5-14-2026",
            "ZLN26.CBT,7-14-2026", "ZLQ26.CBT,8-14-2026", "ZLU26.CBT,9-14-2026", "ZLV26.CBT,10-14-2026", "ZLZ26.CBT,12-14-2026"
        };

    /**
     * Row 20 of ALL_CONTRACTS, with the ".CME" suffix and 12 entries from Q24 to X25; the last one
     * is dated 11-19-2025.
     */
    public static final String[] LE_CONTRACTS = {    
            "LEQ24.CME,8-30-2024", "LEU24.CME,9-27-2024", "LEV24.CME,12-1-2024", "LEX24.CME,11-19-2024", "LEF25.CME,1-29-2025",
            "LEH25.CME,3-26-2025", "LEJ25.CME,4-30-2025", "LEK25.CME,5-28-2025", "LEQ25.CME,8-27-2025", "LEU25.CME,9-30-2025",
            "LEV25.CME,10-29-2025", "LEX25.CME,11-19-2025"        
        };
        
    /**
     * Row 18 of ALL_CONTRACTS, with 24 entries from F23 through X25 using the F, H, J, K, Q, U, V
     * and X months.
     */
    public static final String[] GF_CONTRACTS = {
            "GFF23.CME,1-29-2023", "GFH23.CME,3-26-2023", "GFJ23.CME,4-30-2023", "GFK23.CME,5-28-2023", "GFQ23.CME,8-27-2023",
            "GFU23.CME,9-30-2023", "GFV23.CME,10-29-2023", "GFX23.CME,11-19-2023", "GFF24.CME,1-26-2024", "GFH24.CME,4-1-2024",
            "GFJ24.CME,4-26-2024", "GFK24.CME,5-24-2024", "GFQ24.CME,8-30-2024", "GFU24.CME,9-27-2024", "GFV24.CME,12-1-2024",
            "GFX24.CME,11-19-2024", "GFF25.CME,1-29-2025", "GFH25.CME,3-26-2025", "GFJ25.CME,4-30-2025", "GFK25.CME,5-28-2025",
            "GFQ25.CME,8-27-2025", "GFU25.CME,9-30-2025", "GFV25.CME,10-29-2025", "GFX25.CME,11-19-2025"
        };

    /**
     * Three entries, all dated in 2012. With a current clock after 5-25-2012,
     * todaysFutureContracts finds no future date and returns all three entries.
     */
    public static final String[] PB_CONTRACTS = {
            "PBG12.CME,2-24-2012", "PBH12.CME,3-27-2012", "PBK12.CME,5-25-2012"
        };

    /**
     * Row 19 of ALL_CONTRACTS, with 24 entries from G23 to Z25 using the G, J, K, M, N, Q, V and Z
     * months.
     */
    public static final String[] HE_CONTRACTS = {    
            "HEG23.CME,2-16-2023", "HEJ23.CME,4-19-2023", "HEK23.CME,5-16-2023", "HEM23.CME,6-16-2023", "HEN23.CME,7-19-2023",
            "HEQ23.CME,8-16-2023", "HEV23.CME,10-18-2023", "HEZ23.CME,12-16-2023", "HEG24.CME,2-16-2024", "HEJ24.CME,4-16-2024",
            "HEK24.CME,5-16-2024", "HEM24.CME,6-18-2024", "HEN24.CME,7-17-2024", "HEQ24.CME,8-16-2024", "HEV24.CME,10-16-2024",
            "HEZ24.CME,12-17-2024", "HEG25.CME,2-19-2025", "HEJ25.CME,4-16-2025", "HEK25.CME,5-16-2025", "HEM25.CME,6-18-2025",
            "HEN25.CME,7-17-2025", "HEQ25.CME,8-16-2025", "HEV25.CME,10-16-2025", "HEZ25.CME,12-17-2025"
        };
        
    /**
     * Row 22 of ALL_CONTRACTS, with the ".NYB" suffix and H, K, N, U and Z months. Dates fall in
     * the month before the contract month, as with CCH24 on 2-11-2024.
     */
    public static final String[] CC_CONTRACTS = {
            "CCZ23.NYB,11-15-2023", "CCH24.NYB,2-11-2024", "CCK24.NYB,4-16-2024", "CCN24.NYB,6-16-2024", "CCU24.NYB,8-17-2024",
            "CCZ24.NYB,11-15-2024", "CCH25.NYB,2-11-2025", "CCK25.NYB,4-16-2025", "CCN25.NYB,6-16-2025", "CCU25.NYB,8-17-2025",
            "CCZ25.NYB,11-15-2025", "CCH26.NYB,2-11-2026", "CCK26.NYB,4-16-2026", "CCN26.NYB,6-16-2026", "CCU26.NYB,8-17-2026",
            "CCZ26.NYB,11-15-2026"
        };

    /**
     * Row 23 of ALL_CONTRACTS, with the same H, K, N, U and Z months as cocoa, from Z23 to Z26.
     * KCZ23 is dated 11-20-2023.
     */
    public static final String[] KC_CONTRACTS = {    
            "KCZ23.NYB,11-20-2023", "KCH24.NYB,2-20-2024", "KCK24.NYB,4-19-2024", "KCN24.NYB,6-18-2024", "KCU24.NYB,8-21-2024",
            "KCZ24.NYB,11-19-2024", "KCH25.NYB,2-19-2025", "KCK25.NYB,4-21-2025", "KCN25.NYB,6-18-2025", "KCU25.NYB,8-20-2025",
            "KCZ25.NYB,11-18-2025", "KCH26.NYB,2-19-2026", "KCK26.NYB,4-21-2026", "KCN26.NYB,6-18-2026", "KCU26.NYB,8-20-2026",
            "KCZ26.NYB,11-18-2026"        
        };
        
    /**
     * Row 24 of ALL_CONTRACTS, using the H, K, N, V and Z months. It is separate from CT_N, which
     * is the month-letter table, despite the shared prefix.
     */
    public static final String[] CT_CONTRACTS = {
            "CTZ23.NYB,11-22-2023", "CTH24.NYB,2-22-2024", "CTK24.NYB,4-23-2024", "CTN24.NYB,6-21-2024", "CTV24.NYB,9-23-2024",
            "CTZ24.NYB,11-21-2024", "CTH25.NYB,2-21-2025", "CTK25.NYB,4-23-2025", "CTN25.NYB,6-23-2025", "CTV25.NYB,9-23-2025",
            "CTZ25.NYB,11-22-2025", "CTH26.NYB,2-21-2026", "CTK26.NYB,4-23-2026", "CTN26.NYB,6-23-2026", "CTV26.NYB,9-23-2026",
            "CTZ26.NYB,11-22-2026"
        };

    /**
     * Row 27 of ALL_CONTRACTS, with only H, K, N and V months for 2024 to 2026 (12 entries).
     */
    public static final String[] SB_CONTRACTS = {
            "SBH24.NYB,2-28-2024", "SBK24.NYB,4-29-2024", "SBN24.NYB,6-30-2024", "SBV24.NYB,9-30-2024",
            "SBH25.NYB,2-28-2025", "SBK25.NYB,4-30-2025", "SBN25.NYB,6-30-2025", "SBV25.NYB,9-30-2025",
            "SBH26.NYB,2-28-2026", "SBK26.NYB,4-30-2026", "SBN26.NYB,6-30-2026", "SBV26.NYB,9-30-2026"        
        };

    /**
     * Row 26 of ALL_CONTRACTS, with eight entries all dated in 2018. Because every date is past,
     * todaysFutureContracts falls back to returning all eight.
     */
    public static final String[] OJ_CONTRACTS = {
            "OJH18.NYB,3-31-2018", "OJK18.NYB,5-30-2018", "OJN18.NYB,7-31-2018", "OJQ18.NYB,8-31-2018",
            "OJU18.NYB,9-30-2018", "OJV18.NYB,10-31-2018", "OJX18.NYB,11-30-2018", "OJZ18.NYB,12-31-2018"
        };
        
    /**
     * Row 25 of ALL_CONTRACTS. Its three-letter prefix makes the symbols 10 characters long, so
     * getPrefix returns "LBR", and formatContractMonth still reads the three characters before the
     * dot, such as "F24".
     */
    public static final String[] LBR_CONTRACTS = {    
            "LBRF24.CME,1-14-2024", "LBRH24.CME,3-15-2024", "LBRK24.CME,5-13-2024", "LBRN24.CME,7-15-2024", "LBRU24.CME,9-15-2024",
            "LBRX24.CME,11-15-2024", "LBRF25.CME,1-14-2025", "LBRH25.CME,3-15-2025", "LBRK25.CME,5-13-2025", "LBRN25.CME,7-15-2025",
            "LBRU25.CME,9-15-2025", "LBRX25.CME,11-15-2025", "LBRF26.CME,1-14-2026", "LBRH26.CME,3-15-2026", "LBRK26.CME,5-13-2026",
            "LBRN26.CME,7-15-2026", "LBRU26.CME,9-15-2026", "LBRX26.CME,11-15-2026"          
        };

    /**
     * Row 21 of ALL_CONTRACTS, monthly from Z22 to Z25 (37 entries). Dates fall in the following
     * month or late in the same month: DCZ22 is dated 1-5-2023 and DCM23 is dated 6-28-2023.
     */
    public static final String[] DC_CONTRACTS = {
            "DCZ22.CME,1-5-2023", "DCF23.CME,2-1-2023", "DCG23.CME,3-1-2023", "DCH23.CME,4-5-2023", "DCJ23.CME,5-3-2023",
            "DCK23.CME,6-1-2023", "DCM23.CME,6-28-2023", "DCN23.CME,8-2-2023", "DCQ23.CME,8-30-2023", "DCU23.CME,10-4-2023",
            "DCV23.CME,11-1-2023", "DCX23.CME,11-29-2023", "DCZ23.CME,1-5-2024", "DCF24.CME,1-31-2024", "DCG24.CME,2-28-2024",
            "DCH24.CME,4-3-2024", "DCJ24.CME,5-1-2024", "DCK24.CME,6-5-2024", "DCM24.CME,7-3-2024", "DCN24.CME,7-31-2024",
            "DCQ24.CME,9-5-2024", "DCU24.CME,10-2-2024", "DCV24.CME,10-30-2024", "DCX24.CME,12-4-2024", "DCZ24.CME,1-2-2025",
            "DCF25.CME,2-5-2025", "DCG25.CME,3-5-2025", "DCH25.CME,4-2-2025", "DCJ25.CME,4-30-2025", "DCK25.CME,6-4-2025",
            "DCM25.CME,7-2-2025", "DCN25.CME,7-30-2025", "DCQ25.CME,9-4-2025", "DCU25.CME,10-1-2025", "DCV25.CME,11-5-2025",
            "DCX25.CME,12-4-2025", "DCZ25.CME,1-2-2026"
        };
        
    /**
     * Row 28 of ALL_CONTRACTS, quarterly on the H, M, U and Z months from U23 through Z28 (22
     * entries).
     */
    public static final String[] ES_CONTRACTS = {
             "ESU23.CME,9-15-2023",  "ESZ23.CME,12-15-2023",   "ESH24.CME,3-15-2024",  "ESM24.CME,6-21-2024",
            "ESU24.CME,9-20-2024",  "ESZ24.CME,12-20-2024",   "ESH25.CME,3-21-2025",  "ESM25.CME,6-20-2025",
            "ESU25.CME,9-19-2025",  "ESZ25.CME,12-19-2025",   "ESH26.CME,3-20-2026",  "ESM26.CME,6-18-2026",
            "ESU26.CME,9-18-2026",  "ESZ26.CME,12-18-2026",   "ESH27.CME,3-19-2027",  "ESM27.CME,6-17-2027",
            "ESU27.CME,9-17-2027",  "ESZ27.CME,12-17-2027",   "ESH28.CME,3-17-2028",  "ESM28.CME,6-16-2028",
            "ESU28.CME,9-15-2028",  "ESZ28.CME,12-15-2028"         
        };
        
    /**
     * Row 29 of ALL_CONTRACTS, with the ".CBT" suffix. It is quarterly from Z23 through Z28 (21
     * entries).
     */
    public static final String[] YM_CONTRACTS = {
            "YMZ23.CBT,12-15-2023",  "YMH24.CBT,3-15-2024",  "YMM24.CBT,6-21-2024",  "YMU24.CBT,9-20-2024",
            "YMZ24.CBT,12-18-2024",  "YMH25.CBT,3-15-2025",  "YMM25.CBT,6-21-2025",  "YMU25.CBT,9-20-2025",
            "YMZ25.CBT,12-18-2025",  "YMH26.CBT,3-15-2026",  "YMM26.CBT,6-21-2026",  "YMU26.CBT,9-20-2026",
            "YMZ26.CBT,12-18-2026",  "YMH27.CBT,3-15-2027",  "YMM27.CBT,6-21-2027",  "YMU27.CBT,9-20-2027",
            "YMZ27.CBT,12-18-2027",  "YMH28.CBT,3-15-2028",  "YMM28.CBT,6-21-2028",  "YMU28.CBT,9-20-2028",
            "YMZ28.CBT,12-18-2028"        
        };
        
    /**
     * Row 30 of ALL_CONTRACTS, quarterly from Z23 through Z28 (21 entries). The last entry, NQZ28,
     * is dated 12-15-2028.
     */
    public static final String[] NQ_CONTRACTS = {
             "NQZ23.CME,12-18-2023", "NQH24.CME,3-15-2024", "NQM24.CME,6-21-2024",  "NQU24.CME,9-20-2024",
            "NQZ24.CME,12-20-2024",  "NQH25.CME,3-20-2025",  "NQM25.CME,6-19-2025",  "NQU25.CME,9-18-2025",
            "NQZ25.CME,12-19-2025",  "NQH26.CME,3-20-2026",  "NQM26.CME,6-19-2026",  "NQU26.CME,9-18-2026",
            "NQZ26.CME,12-18-2026",  "NQH27.CME,3-20-2027",  "NQM27.CME,6-19-2027",  "NQU27.CME,9-18-2027",
            "NQZ27.CME,12-18-2027",  "NQH28.CME,3-20-2028",  "NQM28.CME,6-19-2028",  "NQU28.CME,9-18-2028",
            "NQZ28.CME,12-15-2028"               
        };
        
    /**
     * Row 31 of ALL_CONTRACTS. It has 10-character symbols like LBR, so getPrefix returns "RTY";
     * the array is quarterly from Z23 through Z28.
     */
    public static final String[] RTY_CONTRACTS = {
              "RTYZ23.CME,12-16-2023",  "RTYH24.CME,3-15-2024",   "RTYM24.CME,6-21-2024",  "RTYU24.CME,9-20-2024",
             "RTYZ24.CME,12-20-2024",  "RTYH25.CME,3-15-2025",   "RTYM25.CME,6-21-2025",  "RTYU25.CME,9-20-2025",
             "RTYZ25.CME,12-20-2025",  "RTYH26.CME,3-15-2026",   "RTYM26.CME,6-21-2026",  "RTYU26.CME,9-20-2026",
             "RTYZ26.CME,12-20-2026",  "RTYH27.CME,3-15-2027",   "RTYM27.CME,6-21-2027",  "RTYU27.CME,9-20-2027",
             "RTYZ27.CME,12-20-2027",  "RTYH28.CME,3-15-2028",   "RTYM28.CME,6-21-2028",  "RTYU28.CME,9-20-2028",
             "RTYZ28.CME,12-20-2028"        
        };

    /**
     * Quarterly entries on the H, M, U and Z months from Z23 through Z28. There is no PROD_LIST
     * entry with the code SP.
     */
    public static final String[] SP_CONTRACTS = {
             "SPZ23.CME,12-18-2023",  "SPH24.CME,3-20-2024",  "SPM24.CME,6-19-2024",  "SPU24.CME,9-18-2024",
             "SPZ24.CME,12-18-2024",  "SPH25.CME,3-20-2025",  "SPM25.CME,6-19-2025",  "SPU25.CME,9-18-2025",
             "SPZ25.CME,12-18-2025",  "SPH26.CME,3-20-2026",  "SPM26.CME,6-19-2026",  "SPU26.CME,9-18-2026",
             "SPZ26.CME,12-18-2026",  "SPH27.CME,3-20-2027",  "SPM27.CME,6-19-2027",  "SPU27.CME,9-18-2027",
             "SPZ27.CME,12-18-2027",  "SPH28.CME,3-20-2028",  "SPM28.CME,6-19-2028",  "SPU28.CME,9-18-2028",
             "SPZ28.CME,12-18-2028"
        };
        
    /**
     * Row 32 of ALL_CONTRACTS, quarterly from H24 through Z28. ZF_CONTRACTS and ZN_CONTRACTS list
     * the same dates.
     */
    public static final String[] ZB_CONTRACTS = {
             "ZBH24.CBT,3-20-2024", "ZBM24.CBT,6-28-2024", "ZBU24.CBT,9-30-2024",  "ZBZ24.CBT,12-31-2024",
             "ZBH25.CBT,3-20-2025", "ZBM25.CBT,6-28-2025", "ZBU25.CBT,9-30-2025",  "ZBZ25.CBT,12-31-2025",
             "ZBH26.CBT,3-20-2026", "ZBM26.CBT,6-28-2026", "ZBU26.CBT,9-30-2026",  "ZBZ26.CBT,12-31-2026",
             "ZBH27.CBT,3-20-2027", "ZBM27.CBT,6-28-2027", "ZBU27.CBT,9-30-2027",  "ZBZ27.CBT,12-31-2027",
             "ZBH28.CBT,3-20-2028", "ZBM28.CBT,6-28-2028", "ZBU28.CBT,9-30-2028",  "ZBZ28.CBT,12-31-2028"    
        };
        
    /**
     * Row 33 of ALL_CONTRACTS, with the same quarterly dates as ZB_CONTRACTS.
     */
    public static final String[] ZF_CONTRACTS = {
             "ZFH24.CBT,3-20-2024", "ZFM24.CBT,6-28-2024", "ZFU24.CBT,9-30-2024",  "ZFZ24.CBT,12-31-2024",
             "ZFH25.CBT,3-20-2025", "ZFM25.CBT,6-28-2025", "ZFU25.CBT,9-30-2025",  "ZFZ25.CBT,12-31-2025",
             "ZFH26.CBT,3-20-2026", "ZFM26.CBT,6-28-2026", "ZFU26.CBT,9-30-2026",  "ZFZ26.CBT,12-31-2026",
             "ZFH27.CBT,3-20-2027", "ZFM27.CBT,6-28-2027", "ZFU27.CBT,9-30-2027",  "ZFZ27.CBT,12-31-2027",
             "ZFH28.CBT,3-20-2028", "ZFM28.CBT,6-28-2028", "ZFU28.CBT,9-30-2028",  "ZFZ28.CBT,12-31-2028"
        };
        
    /**
     * Row 34 of ALL_CONTRACTS, again with the quarterly dates shared with ZB_CONTRACTS and
     * ZF_CONTRACTS.
     */
    public static final String[] ZN_CONTRACTS = {
             "ZNH24.CBT,3-20-2024", "ZNM24.CBT,6-28-2024", "ZNU24.CBT,9-30-2024",  "ZNZ24.CBT,12-31-2024",
             "ZNH25.CBT,3-20-2025", "ZNM25.CBT,6-28-2025", "ZNU25.CBT,9-30-2025",  "ZNZ25.CBT,12-31-2025",
             "ZNH26.CBT,3-20-2026", "ZNM26.CBT,6-28-2026", "ZNU26.CBT,9-30-2026",  "ZNZ26.CBT,12-31-2026",
             "ZNH27.CBT,3-20-2027", "ZNM27.CBT,6-28-2027", "ZNU27.CBT,9-30-2027",  "ZNZ27.CBT,12-31-2027",
             "ZNH28.CBT,3-20-2028", "ZNM28.CBT,6-28-2028", "ZNU28.CBT,9-30-2028",  "ZNZ28.CBT,12-31-2028"    
        };
       
    /**
     * Six entries dated 2016, with 10-character symbols. Since every date is past,
     * todaysFutureContracts returns all six.
     */
    public static final String[] CPO_CONTRACTS = {
            "CPOH16.CME,1-15-2016", "CPOK16.CME,3-15-2016", "CPON16.CME,5-15-2016", "CPOU16.CME,7-15-2016",
            "CPOX16.CME,9-15-2016", "CPOF17.CME,11-13-2016"    
        };
        
    /**
     * Row 35 of ALL_CONTRACTS, the last row. It has 16 entries from V23 through Z25 with a mix of
     * monthly and quarterly letters.
     */
    public static final String[] BTC_CONTRACTS = {
             "BTCV23.CME,10-30-2023", "BTCX23.CME,11-27-2023", "BTCF24.CME,1-29-2024", "BTCG24.CME,2-26-2024",
            "BTCH24.CME,4-1-2024", "BTCJ24.CME,4-29-2024", "BTCM24.CME,7-1-2024", "BTCU24.CME,9-30-2024",
            "BTCZ24.CME,12-30-2024", "BTCF25.CME,1-29-2025", "BTCG25.CME,2-26-2025", "BTCH25.CME,3-31-2025",
            "BTCJ25.CME,4-29-2025", "BTCM25.CME,7-1-2025", "BTCU25.CME,9-30-2025", "BTCZ25.CME,12-30-2025"
        };

    /**
     * Rows follow the product order of PROD_LIST, CL first through BTC. Row i here belongs with
     * PROD_LIST entry i and with the index productIndex returns for that product. A new product's
     * row goes at the same position as its PROD_LIST entry so the two stay aligned.
     */
    public static final String[][] ALL_CONTRACTS = {
            CL_CONTRACTS, HO_CONTRACTS, NG_CONTRACTS, RB_CONTRACTS, EH_CONTRACTS, BZ_CONTRACTS, HG_CONTRACTS, 
                GC_CONTRACTS, PA_CONTRACTS, PL_CONTRACTS, SI_CONTRACTS, ZC_CONTRACTS, 
                ZO_CONTRACTS, ZR_CONTRACTS, ZS_CONTRACTS, ZM_CONTRACTS, ZL_CONTRACTS, ZW_CONTRACTS, GF_CONTRACTS, 
                HE_CONTRACTS, LE_CONTRACTS, DC_CONTRACTS, CC_CONTRACTS, KC_CONTRACTS, CT_CONTRACTS, LBR_CONTRACTS, 
                OJ_CONTRACTS, SB_CONTRACTS, ES_CONTRACTS, YM_CONTRACTS, NQ_CONTRACTS, RTY_CONTRACTS, ZB_CONTRACTS, 
                ZF_CONTRACTS, ZN_CONTRACTS, BTC_CONTRACTS
        };

/**
 * END FUTURES CONTRACT DATA 
 *  */

    public static String getPrefix(String contract) {
        // A null contract gives an empty prefix. The input is trimmed first, so surrounding spaces
        // do not affect the length test.
        if (contract == null) return "";
        contract = contract.trim();
        String prefix = "";
        // The prefix length is worked out from the total length, assuming the symbol ends in six
        // characters: a month letter, a two-digit year, "." and a three-letter exchange. So 8
        // characters give a 1-letter prefix, 9 give 2 ("CLZ23.NYM" gives "CL") and 10 give 3
        // ("LBRF24.CME" gives "LBR"). Any other length, including a whole "symbol,date" entry,
        // returns "".
        if ((contract.length() == 8)) {
            prefix = contract.substring(0,1);
        }
        if ((contract.length() == 9)) {
            prefix = contract.substring(0,2);
        }
        if ((contract.length() == 10)) {
            prefix = contract.substring(0,3);
        }
        return prefix;
    }

    // Maps the first field of each entry to its third field; single-field entries are skipped
    public static HashMap<String, String> buildMap(String[] entries, String separator) {
        // A repeated first field overwrites the earlier value, because put replaces an existing
        // key's value.
        HashMap<String, String> mhm = new HashMap<String, String>();
        for (int i=0; i<entries.length; i++) {
            // The separator goes to String.split as a regular expression, so "," works unchanged,
            // while "." or "|" would need escaping. Splitting "CL,Crude Oil,USD/barrel" on ","
            // maps "CL" to "USD/barrel".
            String[] parts = entries[i].split(separator);
            if (parts.length == 1) continue;
            mhm.put(parts[0], parts[2]);
        }
        return mhm;
    }

    /**
     * Turns a bare symbol into a readable month and year. It slices the three characters before
     * the first ".", which are the month letter and two-digit year, then replaces the letter with
     * ctn's text followed by " 20". For "CLZ23.NYM" with "Z" mapped to "Dec", the slice is "Z23"
     * and the result is "Dec 2023". ctn must be keyed by the single month letter; a letter missing
     * from it produces "null 2023", because string concatenation renders the null lookup as
     * "null".
     */
    public static final String formatContractMonth(String contract, final HashMap<String, String> ctn) {
        if (contract == null) return "";

        contract = contract.trim();
        String month = "";
        // The three length branches slice the same way and only decide which inputs are accepted:
        // the same 8- to 10-character symbols getPrefix recognises. Any other length leaves month
        // empty and returns "". The dot must sit at index 3 or later, as in a well-formed symbol;
        // otherwise substring receives a negative start and throws.
        if ((contract.length() == 8)) {
            int monthIndex = contract.indexOf(".");
            month = contract.substring(monthIndex-3, monthIndex);
        } 
        if ((contract.length() == 9)) {
            int monthIndex = contract.indexOf(".");
            month = contract.substring(monthIndex-3, monthIndex);
        } 
        if ((contract.length() == 10)) {
            int monthIndex = contract.indexOf(".");
            month = contract.substring(monthIndex-3, monthIndex);
        } 
        if ("".equals(month)) return "";
        // m is the month letter, the first of the three sliced characters.
        String m = month.substring(0, 1);
        // replace swaps every occurrence of the letter, but only the first character can match,
        // because the other two are digits.
        month = month.replace(m, ctn.get(m) + " 20");
        return month;
    }


    /**
     * Looks up PROD_LIST by display name (the second comma field), ignoring case, not by code:
     * "crude oil" gives 0, while "CL" gives -1. The loop does not stop at a match, so with
     * duplicate names the last index would win; -1 means no match. product must be non-null,
     * because equalsIgnoreCase is called on it. Since ALL_CONTRACTS is aligned with PROD_LIST, a
     * non-negative result also selects the contract row; for example, "Gold" gives 7, which is
     * GC_CONTRACTS.
     */
    public final static int productIndex(String product) {
        int index = -1;
        for (int i=0; i<PROD_LIST.length; i++) {
            String[] parts = PROD_LIST[i].split(",");
            if (product.equalsIgnoreCase(parts[1])) index = i;
        }
        return index;
    }

    /**
     * Builds a new array of display names on each call, in PROD_LIST order, so position i matches
     * the index productIndex returns for that name and row i of ALL_CONTRACTS. Changing the
     * returned array leaves PROD_LIST untouched.
     */
    public final static String[] getProductList() {
        String[] products = new String[PROD_LIST.length];
        for (int i=0; i<PROD_LIST.length; i++) {
            products[i] = PROD_LIST[i].split(",")[1];
        }
        return products;
    }
    
    /**
     * Returns a new array holding the tail of contracts from the first entry whose date is after
     * now. presymbol is the regular expression that separates symbol from date ("," for these
     * arrays), and field 1 after the split must be an MM-dd-yyyy date. The scan assumes the
     * entries are in date order: it stops at the first future date and keeps everything after it
     * unchecked.
     */
    public static String[] todaysFutureContracts(String[] contracts, String presymbol) {
        // Captured once, so every entry is compared against the same instant.
        Date date = new Date();
        // The formatter is created per call, which keeps it out of shared state; SimpleDateFormat
        // instances are not thread-safe. Its numeric parsing accepts single-digit parts such as
        // "1-22-2024" as well as padded ones such as "12-02-2024".
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy");

        int i = 0;
        try {
            while (i < contracts.length) {
                String contractDate = contracts[i].split(presymbol)[1];
                Date cDate = df.parse(contractDate);
                // Parsed dates fall at local midnight and after() is strict, so a contract dated
                // today is already before now and counts as expired. For example, on 3-1-2024 the
                // entries 0 to 3 of CL_CONTRACTS (11-20-2023 through 2-20-2024) are past, and the
                // loop stops at i = 4, CLJ24 dated 3-20-2024.
                if (cDate.after(date)) {
                    break;
                }
                i++;
            }
            // when every contract has expired, the full list is returned
            if (i >= contracts.length) {
                // Resetting i to 0 makes the copy below cover the whole array. With an empty input
                // the loop never runs and i is already 0, so an empty array comes back.
                i = 0;
            }

            // The tail length is contracts.length - i; in the example above, that is CL_CONTRACTS
            // without its first four entries.
            String[] future_contracts = new String[contracts.length-i];
            System.arraycopy(contracts, i, future_contracts, 0, contracts.length-i);
            return future_contracts;
        }
        catch (Exception e) {
            // A missing separator (split leaves no index 1), an unparsable date or a null array
            // all end up here. The stack trace is printed and the method returns null, so callers
            // must handle null as well as an empty array.
            e.printStackTrace();
        }
        return null;
    }
}
