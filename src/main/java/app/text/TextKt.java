/*
 * Offers a static facade of string helpers, where each method forwards its arguments unchanged to
 * StringsCore, StringsJvm or StringNumbers and returns that result. No method here adds logic,
 * checks or state of its own, so all behaviour, including what happens on null, empty or missing
 * delimiters, comes from those classes. The mask and marker arguments pass straight through in the
 * same position, so callers must supply them exactly as the target methods expect.
 */
package app.text;

public final class TextKt extends TextFacadeBase {
    public static String substringAfter$default(String text, String delimiter, String fallback, int mask, Object marker) {
        return StringsCore.substringAfter$default(text, delimiter, fallback, mask, marker);
    }

    public static String substringAfterChar$default(String text, char delimiter, String fallback, int mask, Object marker) {
        return StringsCore.substringAfterChar$default(text, delimiter, fallback, mask, marker);
    }

    public static String substringBeforeChar$default(String text, char delimiter, String fallback, int mask, Object marker) {
        return StringsCore.substringBeforeChar$default(text, delimiter, fallback, mask, marker);
    }

    public static String substringBefore$default(String text, String delimiter, String fallback, int mask, Object marker) {
        return StringsCore.substringBefore$default(text, delimiter, fallback, mask, marker);
    }

    /**
     * This is the one $default method that takes no mask or marker. It calls StringsCore.trim
     * directly with the sequence alone.
     */
    public static CharSequence trim$default(CharSequence sequence) {
        return StringsCore.trim(sequence);
    }

    /**
     * Returns a boxed Long, so the result may be null, and callers must check it before unboxing.
     */
    public static Long toLongOrNull(String text) {
        return StringNumbers.toLongOrNull(text);
    }

    /**
     * The prefix, suffix and replacement helpers forward to StringsJvm rather than StringsCore,
     * and the ignoreCase flag passes through unchanged.
     */
    public static boolean startsWith$default(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.startsWith$default(text, prefix, ignoreCase, mask, marker);
    }

    public static String replace$default(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.replace$default(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static boolean endsWith$default(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        return StringsJvm.endsWith$default(text, suffix, ignoreCase, mask, marker);
    }

    public static boolean contains$default(CharSequence sequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsCore.contains$default(sequence, other, ignoreCase, mask, marker);
    }

    public static int indexOfChar$default(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsCore.indexOfChar$default(sequence, c, startIndex, ignoreCase, mask, marker);
    }

    public static int indexOfString$default(CharSequence sequence, String text, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsCore.indexOfString$default(sequence, text, startIndex, ignoreCase, mask, marker);
    }

    public static int lastIndexOfChar$default(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsCore.lastIndexOfChar$default(sequence, c, startIndex, ignoreCase, mask, marker);
    }

    /**
     * Unlike substringBefore$default, this takes a single char as the delimiter.
     */
    public static String substringBeforeLast$default(String text, char delimiter, String fallback, int mask, Object marker) {
        return StringsCore.substringBeforeLast$default(text, delimiter, fallback, mask, marker);
    }
}
