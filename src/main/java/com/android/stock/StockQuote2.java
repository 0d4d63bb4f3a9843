/*
 * Holds one stock quote as plain mutable fields: price and change data, trading ranges, valuation
 * ratios and company details. Setters store values as given, except setVolume, which trims a
 * trailing ".00". clone gives a field-by-field copy, and toString prints a fixed subset of the
 * fields, one per line. Every field is a String or a double, which keeps the object serializable
 * and makes a shallow clone as independent as a deep one.
 */
package com.android.stock;

import java.io.Serializable;

/**
 * Implementing Cloneable is what lets super.clone() in clone succeed instead of throwing.
 */
public class StockQuote2 implements Serializable, Cloneable {
	private String symbol;
	private String name;
	/**
	 * Stored as a double, so fractional quantities are kept.
	 */
	private double quantity;
	private String exchange;
	private double lastPrice;
	private double change;
	private double changePercentage;
	private String lastTime;
	/**
	 * Volume, average volume and market cap are kept as text, so this class does no parsing or
	 * arithmetic on them.
	 */
	private String volume;
	private String avgVolume;
	private String marketCap;
	private double dividend;
	private double eps;
	/**
	 * Set through setPeValue and read through getPe.
	 */
	private double pe;
	/**
	 * Set through setYield and read through getYieldValue.
	 */
	private double yieldValue;
	/**
	 * The extended fields are separate from lastPrice and change; only their own setters fill
	 * them.
	 */
	private double extendedPrice;
	private double extendedChange;
	private double extendedChangePercentage;
	private String currency;
	private String status;
	private String dateString;
	/**
	 * close, previousClose and the day range and day high and low fields are set independently;
	 * nothing here keeps them consistent with one another.
	 */
	private double close;
	private double open;
	private double week52High;
	private double week52Low;
	private double dayHigh;
	private double dayLow;
	private double bid;
	private double ask;
	private double bidSize;
	private double askSize;
	private double roe;
	private double beta;
	private double priceToBook;
	private double priceToSales;
	private double enterpriseValue;
	private double pegRatio;
	private String sector;
	private String sectorCode;
	private String industry;
	private String country;
	private String state;
	private double earningsGrowth;
	private double previousClose;
	private double dayRangeLow;
	private double dayRangeHigh;
	/**
	 * Unset doubles read as 0.0 and unset Strings as null, so a real 0.0 cannot be told apart from
	 * a missing value.
	 */
	private double targetPrice;

	public double getWeek52Low() {
		return week52Low;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public double getDayHigh() {
		return dayHigh;
	}

	public void setState(String state) {
		this.state = state;
	}

	public double getEarningsGrowth() {
		return earningsGrowth;
	}

	public void setPegRatio(double pegRatio) {
		this.pegRatio = pegRatio;
	}

	public double getDayLow() {
		return dayLow;
	}

	public void setVolume(String volume) {
		// Removes only a trailing ".00": "1200.00" becomes "1200", while "3.005" is kept as is.
		// A null volume is stored as null.
		this.volume = (volume != null && volume.endsWith(".00"))
				? volume.substring(0, volume.length() - 3) : volume;
	}

	public double getPe() {
		return pe;
	}

	public void setDayRangeLow(double dayRangeLow) {
		this.dayRangeLow = dayRangeLow;
	}

	public double getPriceToBook() {
		return priceToBook;
	}

	public void setTargetPrice(double targetPrice) {
		this.targetPrice = targetPrice;
	}

	public double getQuantity() {
		return quantity;
	}

	/**
	 * The value lands in yieldValue, which getYieldValue returns.
	 */
	public void setYield(double yield) {
		this.yieldValue = yield;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getVolume() {
		return volume;
	}

	public double getDayRangeLow() {
		return dayRangeLow;
	}

	public double getTargetPrice() {
		return targetPrice;
	}

	public double getYieldValue() {
		return yieldValue;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public void setAskSize(double askSize) {
		this.askSize = askSize;
	}

	public void setAvgVolume(String avgVolume) {
		this.avgVolume = avgVolume;
	}

	public void setBidSize(double bidSize) {
		this.bidSize = bidSize;
	}

	public void setWeek52High(double week52High) {
		this.week52High = week52High;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public void setChangePercentage(double changePercentage) {
		this.changePercentage = changePercentage;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public void setPriceToSales(double priceToSales) {
		this.priceToSales = priceToSales;
	}

	public void setEnterpriseValue(double enterpriseValue) {
		this.enterpriseValue = enterpriseValue;
	}

	public void setDividend(double dividend) {
		this.dividend = dividend;
	}

	@Override
	public StockQuote2 clone() {
		try {
			// Object.clone copies every field; because Strings are immutable and the rest are
			// primitives, changing the copy never affects the original.
			return (StockQuote2) super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached while the class implements Cloneable; wrapping the exception spares
			// callers a checked catch.
			throw new RuntimeException("superclass messed up", e);
		}
	}

	public String getDateString() {
		return dateString;
	}

	public void setSectorCode(String sectorCode) {
		this.sectorCode = sectorCode;
	}

	public double getAsk() {
		return ask;
	}

	public void setEps(double eps) {
		this.eps = eps;
	}

	public String getAvgVolume() {
		return avgVolume;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public double getBidSize() {
		return bidSize;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public double getBid() {
		return bid;
	}

	public void setExtendedChange(double extendedChange) {
		this.extendedChange = extendedChange;
	}

	public double getChange() {
		return change;
	}

	public void setExtendedChangePercentage(double extendedChangePercentage) {
		this.extendedChangePercentage = extendedChangePercentage;
	}

	public double getChangePercentage() {
		return changePercentage;
	}

	public void setExtendedPrice(double extendedPrice) {
		this.extendedPrice = extendedPrice;
	}

	public String getName() {
		return name;
	}

	public double getOpen() {
		return open;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public double getPriceToSales() {
		return priceToSales;
	}

	public void setBeta(double beta) {
		this.beta = beta;
	}

	public double getEnterpriseValue() {
		return enterpriseValue;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getDividend() {
		return dividend;
	}

	public void setPreviousClose(double previousClose) {
		this.previousClose = previousClose;
	}

	public double getEps() {
		return eps;
	}

	public void setDayRangeHigh(double dayRangeHigh) {
		this.dayRangeHigh = dayRangeHigh;
	}

	public String getIndustry() {
		return industry;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExchange() {
		return exchange;
	}

	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	public double getExtendedChange() {
		return extendedChange;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public double getExtendedChangePercentage() {
		return extendedChangePercentage;
	}

	public void setRoe(double roe) {
		this.roe = roe;
	}

	public double getExtendedPrice() {
		return extendedPrice;
	}

	public void setWeek52Low(double week52Low) {
		this.week52Low = week52Low;
	}

	public String getSector() {
		return sector;
	}

	public void setMarketCap(String marketCap) {
		this.marketCap = marketCap;
	}

	public double getClose() {
		return close;
	}

	public void setDayHigh(double dayHigh) {
		this.dayHigh = dayHigh;
	}

	public double getPreviousClose() {
		return previousClose;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getDayRangeHigh() {
		return dayRangeHigh;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getStatus() {
		return status;
	}

	public void setEarningsGrowth(double earningsGrowth) {
		this.earningsGrowth = earningsGrowth;
	}

	public double getLastPrice() {
		return lastPrice;
	}

	public void setDayLow(double dayLow) {
		this.dayLow = dayLow;
	}

	public String getLastTime() {
		return lastTime;
	}

	/**
	 * The value lands in pe, which getPe returns.
	 */
	public void setPeValue(double peValue) {
		this.pe = peValue;
	}


	public double getRoe() {
		return roe;
	}

	public void setPriceToBook(double priceToBook) {
		this.priceToBook = priceToBook;
	}
	
	/**
	 * Covers symbol through extended change percentage only; ranges, ratios and company details
	 * are left out. Unset Strings print as "null" and unset doubles as "0.0", as in "Name: null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Symbol: ").append(getSymbol()).append("\n");
		sb.append("Name: ").append(getName()).append("\n");
		sb.append("Quantity: ").append(getQuantity()).append("\n");
		sb.append("Exchange: ").append(getExchange()).append("\n");
		sb.append("Last Price: ").append(getLastPrice()).append("\n");
		sb.append("Change: ").append(getChange()).append("\n");
		sb.append("Change Percentage: ").append(getChangePercentage()).append("\n");
		sb.append("Last Time: ").append(getLastTime()).append("\n");
		sb.append("Volume: ").append(getVolume()).append("\n");
		sb.append("Avg Volume: ").append(getAvgVolume()).append("\n");
		sb.append("MarketCap: ").append(getMarketCap()).append("\n");
		sb.append("EPS: ").append(getEps()).append("\n");
		sb.append("PE: ").append(getPe()).append("\n");
		sb.append("Div: ").append(getDividend()).append("\n");
		sb.append("Yield: ").append(getYieldValue()).append("\n");
		sb.append("Extended Price: ").append(getExtendedPrice()).append("\n");
		sb.append("Extended Change: ").append(getExtendedChange()).append("\n");
		sb.append("Extended Change Percentage: ").append(getExtendedChangePercentage()).append("\n");
		return sb.toString();
	}
}
