/*
 * Wraps a possibly null value in Opt, whose steps do nothing once the value is null.
 */
package com.calravel.commons.funx;

import java.util.function.Function;
import java.util.function.Predicate;

public final class Funx {

    private Funx() {
    }

    public static <T> Opt<T> optional(T value) {
        return new Opt<>(value);
    }

    /**
     * A value that may be null, with the steps applied only while it is present.
     */
    public static final class Opt<T> {

        private final T mValue;

        private Opt(T value) {
            mValue = value;
        }

        public <R> Opt<R> map(Function<? super T, ? extends R> mapper) {
            // A mapper that returns null also empties the result. For example, optional(" x
            // ").map(String::trim) holds "x".
            return new Opt<>(mValue == null ? null : mapper.apply(mValue));
        }

        public Opt<T> filterNot(Predicate<? super T> predicate) {
            // Returns this same instance when the value is kept or already null.
            return mValue != null && predicate.test(mValue) ? new Opt<>(null) : this;
        }

        public T orNull() {
            return mValue;
        }

        public java.util.Optional<T> toJava() {
            return java.util.Optional.ofNullable(mValue);
        }
    }
}
