/*
 * Null-tolerant checks for text and collections, null-safe equality, and an exception for states
 * that cannot occur.
 */
package com.calravel.commons.lang;

import java.util.Collection;
import java.util.Objects;

public final class LangUtils {

    private LangUtils() {
    }

    public static boolean isNotEmpty(CharSequence text) {
        // Null and zero-length text both count as empty.
        return text != null && text.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return !isEmpty(items);
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * For states that can't happen: {@code throw LangUtils.wtf();}
     */
    public static IllegalStateException wtf() {
        // The exception is returned, not thrown, so the call site writes throw and the compiler
        // sees the branch end.
        return new IllegalStateException("This should never happen");
    }
}
