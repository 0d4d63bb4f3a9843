/*
 * Stand-in for the app's outside servers (see StubServer). This file: the chart pictures the app
 * downloads or shows, drawn as PNG line charts from the daily bars (or FRED observations):
 *
 *   www.reuters.wallst.com/.../pricelinechart?numberOfDays=&width=&height=&symbols=RIC
 *   www.reuters.wallst.com/.../chart_api.asp?width=&height=&duration=&symbol=RIC
 *   api.wsj.net/api/kaavio/charts/big.chart?symb=&time=&size=
 *   stockcharts.com/c-sc/sc?s=&yr=&mn=&dy=
 *   chartbigchart.factsetdigitalsolutions.com/...chart.asp?symb=&time=
 *   fred.stlouisfed.org/graph/fredgraph.png?id=&width=&height=
 *   i.ytimg.com/vi/<id>/default.jpg     a thumbnail naming the news item's source
 *
 * The pictures are sent as application/octet-stream: the app reads them through
 * URLConnection.getContent(), which on Android gives a stream for any type but on the JVM that
 * hosts it here turns image/* answers into an ImageProducer the app cannot cast.
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.DataSet.Bar;
import stubserver.DataSet.Quote;

/**
 * Answers the chart-picture requests of several hosts by drawing PNG line charts from the shared
 * DataSet. handle reads each host's own symbol, period and size parameters, turns them into a
 * symbol and a day count, and calls stockChart, fredChart or thumbnail. Any other host, or a FRED
 * path other than the graph, gets a not-found answer. stockChart and fredChart reduce their data
 * to (index, value) points and pass them to draw, which scales the points between their lowest and
 * highest value onto a gridded white image. png encodes every picture.
 */
final class ChartImages implements Http.Handler {

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		DataSet data = StubServer.data();
		switch (r.host) {
			case "www.reuters.wallst.com": {
				String ric = r.param("symbols", r.param("symbol", ""));
				int days = (int) DataSet.num(r.param("numberOfDays", r.param("duration", "1")));
				return stockChart(data, fromRic(data, ric), Math.max(days, 1), "d", size(r, "width", 320), size(r, "height", 200));
			}
			case "api.wsj.net":
				return stockChart(data, r.param("symb", ""), wsjDays(data, r.param("time", "8")), "d", 580, 380);
			case "stockcharts.com": {
				int days = (int) (DataSet.num(r.param("yr", "0")) * 365 + DataSet.num(r.param("mn", "0")) * 30 + DataSet.num(r.param("dy", "0")));
				return stockChart(data, r.param("s", ""), days == 0 ? 182 : days, "d", 600, 380);
			}
			case "chartbigchart.factsetdigitalsolutions.com":
			case "ichart.finance.yahoo.com": {
				String t = r.param("time", "1dy");
				int days = t.endsWith("dy") ? (int) DataSet.num(t.replace("dy", "")) : t.endsWith("yr") ? (int) DataSet.num(t.replace("yr", "")) * 365 : 1;
				return stockChart(data, r.param("symb", r.param("s", "")), Math.max(days, 1), "d", 300, 180);
			}
			case "fred.stlouisfed.org":
				if (r.path.startsWith("/graph/fredgraph.png")) {
					return fredChart(data, r.param("id", ""), size(r, "width", 600), size(r, "height", 400));
				}
				break;
			case "i.ytimg.com":
				return thumbnail(data, r);
			default:
				break;
		}
		return Http.Response.notFound(r.host + r.rawPath);
	}

	private static int size(Http.Request r, String name, int fallback) {
		int v = (int) DataSet.num(r.param(name));
		return v < 40 || v > 2000 ? fallback : v;
	}

	/** A Reuters instrument code as the data spells it: .DJI, .SPX, .IXIC, IBM.N, AAPL.O, IBM. */
	private static String fromRic(DataSet data, String ric) {
		String u = ric.toUpperCase(Locale.ROOT);
		if (u.equals(".SPX")) {
			return "^GSPC";
		}
		if (u.startsWith(".")) {
			return "^" + u.substring(1);
		}
		if (data.quote(u) != null) {
			return u;
		}
		int dot = u.lastIndexOf('.');
		String base = dot > 0 ? u.substring(0, dot) : u;
		String suffix = dot > 0 ? u.substring(dot + 1) : "";
		// only the exchange codes of US listings map back to a bare symbol
		return suffix.matches("O|N|A|P|PK|OQ") ? base : u;
	}

	/** Days shown for the "time" codes of the big.chart address. */
	private static int wsjDays(DataSet data, String code) {
		switch (code) {
			case "1": return 1;
			case "3": return 5;
			case "4": return 30;
			case "6": return 91;
			case "7": return 182;
			case "19": return data.lastDay.getDayOfYear();
			case "8": return 365;
			case "9": return 730;
			case "10": return 1095;
			case "12": return 1826;
			case "13": return 3652;
			default: return 365;
		}
	}

	private static Http.Response png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Http.Response(200, "application/octet-stream", out.toByteArray());
	}

	private static Http.Response stockChart(DataSet data, String symbol, int days, String unit, int width, int height) throws Exception {
		Quote q = data.quote(symbol);
		List<Bar> all = data.bars(symbol);
		if (q == null || all.isEmpty()) {
			return Http.Response.notFound("chart " + symbol);
		}
		List<Bar> bars = DataSet.select(all, null, null, days <= 5 ? days + "d" : days + "d");
		List<double[]> points = new ArrayList<double[]>();
		// A one-day chart here is four points built from the single daily bar, where the real
		// chart services plot the day's intraday prices.
		if (bars.size() == 1) {
			// one day: open, the extreme reached first, the other, close
			Bar b = bars.get(0);
			boolean upDay = b.close >= b.open;
			double[] path = { b.open, upDay ? b.low : b.high, upDay ? b.high : b.low, b.close };
			for (int i = 0; i < path.length; i++) {
				points.add(new double[] { i, path[i] });
			}
		} else {
			for (int i = 0; i < bars.size(); i++) {
				points.add(new double[] { i, bars.get(i).close });
			}
		}
		String from = bars.get(0).date.toString(), to = bars.get(bars.size() - 1).date.toString();
		String title = q.symbol + "  " + Fmt.commas(q.price, 2) + "  " + Fmt.signed(q.change()) + " (" + Fmt.signed(q.changePercent()) + "%)";
		Color line = q.change() >= 0 ? new Color(0, 140, 70) : new Color(200, 30, 30);
		return png(draw(width, height, title, points, from, to, line));
	}

	private static Http.Response fredChart(DataSet data, String id, int width, int height) throws Exception {
		List<double[]> points = new ArrayList<double[]>();
		String from = null, to = null;
		for (Map<String, String> o : data.fredObservations) {
			if (o.get("series_id").equalsIgnoreCase(id) && DataSet.numOrNull(o.get("value")) != null) {
				points.add(new double[] { points.size(), DataSet.num(o.get("value")) });
				if (from == null) {
					from = o.get("date");
				}
				to = o.get("date");
			}
		}
		if (points.isEmpty()) {
			return Http.Response.notFound("series " + id);
		}
		String title = id.toUpperCase(Locale.ROOT);
		for (Map<String, String> s : data.fredSeries) {
			if (s.get("id").equalsIgnoreCase(id)) {
				title = s.get("title");
			}
		}
		return png(draw(width, height, title, points, from, to, new Color(30, 80, 160)));
	}

	private static BufferedImage draw(int w, int h, String title, List<double[]> pts, String from, String to, Color line) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double[] p : pts) {
			min = Math.min(min, p[1]);
			max = Math.max(max, p[1]);
		}
		if (max == min) {
			max += 1;
			min -= 1;
		}
		int left = 8, right = w - 62, top = 24, bottom = h - 20;
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		g.setColor(Color.DARK_GRAY);
		g.drawString(title, left, 16);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
		g.setColor(new Color(225, 225, 225));
		for (int i = 0; i <= 4; i++) {
			int y = top + (bottom - top) * i / 4;
			g.drawLine(left, y, right, y);
			g.setColor(Color.GRAY);
			g.drawString(Fmt.commas(max - (max - min) * i / 4, 2), right + 4, y + 4);
			g.setColor(new Color(225, 225, 225));
		}
		g.setColor(Color.GRAY);
		g.drawString(from, left, h - 6);
		g.drawString(to, right - g.getFontMetrics().stringWidth(to), h - 6);
		g.setColor(line);
		g.setStroke(new BasicStroke(2f));
		double xMax = Math.max(1, pts.get(pts.size() - 1)[0]);
		int px = -1, py = -1;
		for (double[] p : pts) {
			int x = left + (int) Math.round((right - left) * p[0] / xMax);
			int y = bottom - (int) Math.round((bottom - top) * (p[1] - min) / (max - min));
			if (px >= 0) {
				g.drawLine(px, py, x, y);
			}
			px = x;
			py = y;
		}
		g.dispose();
		return img;
	}

	private static Http.Response thumbnail(DataSet data, Http.Request r) throws Exception {
		String[] seg = r.segments();
		String id = seg.length >= 2 ? seg[1] : "";
		Map<String, String> item = null;
		for (Map<String, String> n : data.news) {
			if (n.get("id").equals(id)) {
				item = n;
			}
		}
		if (item == null) {
			return Http.Response.notFound("video " + id);
		}
		// The answer is a PNG of the news item's source and title on a plain dark tile, not a JPEG
		// frame of a video as i.ytimg.com serves under this path.
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(40, 40, 48));
		g.fillRect(0, 0, 120, 90);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
		g.drawString(item.get("source"), 6, 20);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
		String[] words = item.get("title").split(" ");
		StringBuilder lineText = new StringBuilder();
		int y = 40;
		for (String w : words) {
			if (g.getFontMetrics().stringWidth(lineText + " " + w) > 108 && lineText.length() > 0) {
				g.drawString(lineText.toString(), 6, y);
				y += 12;
				lineText.setLength(0);
				if (y > 84) {
					break;
				}
			}
			lineText.append(lineText.length() == 0 ? "" : " ").append(w);
		}
		if (y <= 84) {
			g.drawString(lineText.toString(), 6, y);
		}
		g.dispose();
		return png(img);
	}
}
