/*
 * Small string helpers: extracting text between two markers, capitalizing words, stripping
 * repeated affixes and building a string from offset character codes, plus resource lookup through
 * the app context.
 */
package core.files;

import android.text.TextUtils;

import core.AppGlobals;

import java.util.Locale;

public class StringUtils {
    public static String substringBetween(String source, String after, String before) {
        return substringBetweenFrom(source, after, before, 0);
    }

    public static String substringBetweenFrom(String source, String after, String before, int from) {
        // The search starts at from. For example, "a[ b ]c" with "[" and "]" returns "b" after
        // trimming, and a missing marker returns "".
        int i1 = source.indexOf(after, from), i2;
        if (i1 == -1) {
            return "";
        }
        i1 += after.length();
        if ((i2 = source.indexOf(before, i1)) == -1) {
            return "";
        }
        return source.substring(i1, i2).trim();
    }

    public static String getString(int stringResourceId) {
        return AppGlobals.appContext.getString(stringResourceId);
    }

    public static String capitalizeWords(String value, boolean keepCase) {
        String lowerCased = value;
        if (!keepCase) {
            lowerCased = value.toLowerCase(Locale.getDefault());
        }
        // Splits on single spaces, so a run of spaces gives empty pieces. Their substring call
        // throws and the piece stays empty, so "ab  cd" becomes "Ab  Cd".
        String[] split = TextUtils.split(lowerCased, " ");
        for (int i = 0, j = split.length; i != j; i++) {
            try {
                split[i] =
                        split[i].substring(0, 1).toUpperCase(Locale.getDefault()) +
                                split[i].substring(1);
            } catch (Exception ignored) {
            }
        }
        return TextUtils.join(" ", split);
    }

    public static String trimAffixes(String source, String... affixes) {
        String result = source;
        for (String affix : affixes) {
            // Each affix is stripped repeatedly from both ends before the next one is tried, so
            // "//a/b/" with "/" gives "a/b". An affix must be non-empty, because an empty one
            // always matches and never shortens the string.
            while (result.startsWith(affix)) {
                result = result.substring(affix.length());
            }
            while (result.endsWith(affix)) {
                result = result.substring(0, result.length() - affix.length());
            }
        }
        return result;
    }

    public static String charsFromOffsets(int[] offsets) {
        StringBuilder result = new StringBuilder();
        // Every code is lowered by the array length; for example, {70, 71} gives codes 68 and 69.
        int delta = offsets.length;
        for (int current : offsets) {
            result.append((char) (current - delta));
        }
        return result.toString();
    }
}
