package com.android.stock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of QuoteUtils that the launcher's portfolio table and the portfolio editors rest on. */
@RunWith(RobolectricTestRunner.class)
public class QuoteRulesTest {

	@Test
	public void dayChangePercentIsAgainstYesterdaysValue() {
		// 10 IBM worth 3,133.60 after a day's gain of 50.80: 50.80 / 3,082.80
		assertEquals("+1.65%25", QuoteUtils.percentChange("3133.6", "50.8"));
		assertEquals("-1.62%25", QuoteUtils.percentChange("3082.8", "-50.8"));
		// no holding value: no percent rather than a division by zero
		assertEquals("", QuoteUtils.percentChange("0", "50.8"));
		assertEquals("", QuoteUtils.percentChange("", ""));
	}

	@Test
	public void gainLossAgainstCostIncludingFee() {
		// the table passes shares, cost per share, price and fee in this order
		String gain = QuoteUtils.computeGainLoss("10", "300", "313.36", "4.95");
		assertEquals(128.65, Double.parseDouble(gain), 0.001);
		String cost = QuoteUtils.computeMarketValue("10", "300", "4.95");
		assertEquals("3004.95", cost);
		assertEquals("4.28%25", QuoteUtils.gainLossPercent(cost, gain));
		// a holding without cost gets no gain percent
		assertEquals("", QuoteUtils.gainLossPercent("0", gain));
		assertEquals("", QuoteUtils.percentGain("0", gain));
	}

	@Test
	public void typedSymbolsAreNormalizedForTheMarket() {
		assertEquals("IBM,BBD-B,SPY,IBM@2", QuoteUtils.normalizeSymbols(" ibm,bbd.b, spy ,IBM", "US"));
		assertEquals("RY.TO,^GSPTSE", QuoteUtils.normalizeSymbols("ry,^gsptse", "Canada"));
		assertEquals("", QuoteUtils.normalizeSymbols(" , ", "US"));
	}

	@Test
	public void quotedNameWithCommaKeepsFieldsInPlace() {
		String[] row = QuoteUtils.parseCsvQuotes("\"IBM\",\"International Business Machines, Corp.\",313.36,5.08\n\"SPY\",\"SPDR S&P 500\",767.98,2.98", "US").get(0);
		assertArrayEquals(new String[] {"IBM", "International Business Machines Corp.", "313.36", "5.08"}, row);
	}
}
