/*
 * Stand-in for the app's outside servers (see StubServer). This file: number and date formatting
 * shared by the answers ("181.90", "2.87T", "1.23%", "Dec 15, 2026", XML escaping).
 */
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

final class Fmt {

	static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
	static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

	private Fmt() {
	}

	static String f2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String f(double v, int places) {
		return String.format(Locale.US, "%." + places + "f", v);
	}

	/** With thousands separators: 23,456,789 or 1,234.56. */
	static String commas(double v, int places) {
		return String.format(Locale.US, "%,." + places + "f", v);
	}

	/** 2.87T, 181.23B, 23.46M, 12.30k, or the plain number below a thousand. */
	static String big(double v) {
		double a = Math.abs(v);
		if (a >= 1e12) {
			return f2(v / 1e12) + "T";
		}
		if (a >= 1e9) {
			return f2(v / 1e9) + "B";
		}
		if (a >= 1e6) {
			return f2(v / 1e6) + "M";
		}
		if (a >= 1e3) {
			return f2(v / 1e3) + "k";
		}
		return f2(v);
	}

	/** A fraction as a percent: 0.0123 gives "1.23%". */
	static String pct(double fraction) {
		return f2(fraction * 100) + "%";
	}

	static String signed(double v) {
		return (v > 0 ? "+" : "") + f2(v);
	}

	static LocalDate date(long epochSeconds, ZoneId zone) {
		return Instant.ofEpochSecond(epochSeconds).atZone(zone).toLocalDate();
	}

	static String iso(LocalDate d) {
		return d == null ? "" : d.toString();
	}

	/** {raw, fmt} as the Yahoo APIs give numbers. */
	static Map<String, Object> rf(double raw, String fmt) {
		return Json.obj("raw", raw, "fmt", fmt);
	}

	static Map<String, Object> rfLong(double raw) {
		return Json.obj("raw", raw, "fmt", big(raw), "longFmt", commas(raw, 0));
	}

	static Map<String, Object> rfDate(LocalDate d) {
		long epoch = d.atStartOfDay(ZoneId.of("UTC")).toEpochSecond();
		return Json.obj("raw", epoch, "fmt", d.toString());
	}

	static String xml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String rfc822(long epochSeconds) {
		return RFC822.format(Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.of("GMT")));
	}
}
