/*
 * Helpers for SQL selections with bound arguments: one writes a run of ? placeholders, the other
 * extends an argument array with the values from a list.
 */
package com.android.calendar.dateparse;

import java.util.List;

public class SqlUtils {
    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * A count of 3 gives "?,?,?", exactly 2*count-1 characters. A count below 1 throws instead of
     * returning an empty string.
     */
    public static String makePlaceholders(int count) {
        if (count < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder builder = new StringBuilder(2 * count - 1);
            builder.append("?");

            for (int i = 1; i < count; i++) {
                builder.append(",?");
            }

            return builder.toString();
        }
    }

    /**
     * A null or empty list returns args as given, even when args is null. Otherwise a new array
     * holds args, with null treated as empty, followed by String.valueOf of each element. For
     * example, {"a"} plus [5, null] gives {"a","5","null"}.
     */
    public static String[] appendArgs(String[] args, List list) {
        String[] result = args;
        if (list != null) {
            int count = list.size();
            if (count != 0) {
                if (args == null) {
                    args = EMPTY_STRINGS;
                }

                result = new String[args.length + count];
                System.arraycopy(args, 0, result, 0, args.length);

                for (int i = 0; i < count; i++) {
                    result[args.length + i] = String.valueOf(list.get(i));
                }
            }
        }

        return result;
    }
}
