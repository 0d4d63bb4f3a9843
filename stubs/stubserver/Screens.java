/*
 * Stand-in for the app's outside servers (see StubServer). This file: the rules of the predefined
 * screeners (scrIds of /v1/finance/screener/predefined/saved), applied to the quotes of the data set.
 */
package stubserver;

import java.util.Comparator;

import stubserver.DataSet.Quote;

/**
 * Decides which quotes each predefined Yahoo screener id admits, how they are ordered and what
 * description is given, using the data set's quote fields and daily bars. The fund-category and
 * short-interest ids admit no quote here, so those screeners come back empty, whereas Yahoo's
 * screeners of those names list matching quotes.
 */
final class Screens {

	private Screens() {
	}

	static boolean matches(String id, Quote q) {
		boolean equity = "EQUITY".equals(q.quoteType);
		boolean fund = "MUTUALFUND".equals(q.quoteType) || "ETF".equals(q.quoteType);
		double cap = q.marketCap == null ? 0 : q.marketCap;
		switch (id) {
			case "day_gainers": return equity && q.changePercent() > 0;
			case "day_losers": return equity && q.changePercent() < 0;
			case "most_actives": return equity;
			case "growth_technology_stocks":
				return equity && "Technology".equalsIgnoreCase(q.sector) && q.epsForward != null && q.epsTrailing != null && q.epsTrailing > 0
						&& q.epsForward > q.epsTrailing * 1.1;
			case "undervalued_large_caps": return equity && cap >= 10e9 && q.pe != null && q.pe < 20;
			case "undervalued_growth_stocks":
				return equity && q.pe != null && q.pe < 25 && q.epsForward != null && q.epsTrailing != null && q.epsTrailing > 0
						&& q.epsForward > q.epsTrailing * 1.1;
			case "aggressive_small_caps":
			case "small_cap_gainers": return equity && cap > 0 && cap < 2e9 && (id.equals("aggressive_small_caps") || q.changePercent() > 0);
			case "portfolio_anchors": return fund && q.expenseRatio != null && q.expenseRatio < 0.2;
			case "top_mutual_funds": return "MUTUALFUND".equals(q.quoteType);
			case "solid_large_growth_funds": return fund && yearReturn(q) > 0.10;
			case "solid_midcap_growth_funds":
			case "conservative_foreign_funds":
			case "high_yield_bond":
			case "most_shorted_stocks":
			default:
				// the data set has no fund categories or short interest to pick these by
				return false;
		}
	}

	static double yearReturn(Quote q) {
		double then = YahooApi.closeOnOrBefore(q.bars, q.bars.isEmpty() ? null : q.bars.get(q.bars.size() - 1).date.minusYears(1));
		return then > 0 ? q.price / then - 1 : 0;
	}

	static Comparator<Quote> order(String id) {
		switch (id) {
			case "day_gainers":
			case "small_cap_gainers":
				return Comparator.comparingDouble((Quote q) -> -q.changePercent());
			case "day_losers":
				return Comparator.comparingDouble(Quote::changePercent);
			case "undervalued_large_caps":
			case "undervalued_growth_stocks":
				return Comparator.comparingDouble((Quote q) -> q.pe == null ? Double.MAX_VALUE : q.pe);
			case "top_mutual_funds":
			case "solid_large_growth_funds":
				return Comparator.comparingDouble((Quote q) -> -yearReturn(q));
			default:
				return Comparator.comparingDouble((Quote q) -> -(double) q.volume);
		}
	}

	static String description(String id) {
		switch (id) {
			case "day_gainers": return "Stocks ordered in descending order by price percent change";
			case "day_losers": return "Stocks ordered in ascending order by price percent change";
			case "most_actives": return "Stocks ordered in descending order by intraday trade volume";
			case "growth_technology_stocks": return "Technology stocks with earnings growth over 10%";
			case "undervalued_large_caps": return "Large cap stocks with a P/E under 20";
			case "undervalued_growth_stocks": return "Stocks with a P/E under 25 and earnings growth over 10%";
			case "portfolio_anchors": return "Funds with expense ratios under 0.2%";
			case "top_mutual_funds": return "Mutual funds ordered by one-year return";
			case "solid_large_growth_funds": return "Funds up more than 10% over one year";
			default: return id.replace('_', ' ');
		}
	}
}
