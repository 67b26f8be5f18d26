package com.calravel.commons.collect;

import com.google.common.base.Optional;

import java.util.function.BiPredicate;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Keys are tried in their order; the first item that matches the first key with any match
     * is the result, absent when no key matches.
     */
    public static <T, K> Optional<T> firstMatchOpt(Iterable<T> items, Iterable<K> keys,
                                                   BiPredicate<? super T, ? super K> matches) {
        // Key order wins over item order. With keys [a, b], an item matching b is returned only if
        // no item matches a. Items are walked once per key, so items must be iterable more than
        // once.
        for (K key : keys) {
            for (T item : items) {
                if (matches.test(item, key)) return Optional.of(item);
            }
        }
        return Optional.absent();
    }
}
