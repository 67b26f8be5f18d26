/*
 * Holds exactly one of two values. A flag tells the sides apart, not null, so right(null) still
 * counts as right.
 */
package com.calravel.commons.funx;

import java.util.function.Function;

/**
 * A value of one of two kinds: a left or a right one.
 */
public final class Either<L, R> {

    private final L mLeft;
    private final R mRight;
    private final boolean mIsRight;

    private Either(L left, R right, boolean isRight) {
        mLeft = left;
        mRight = right;
        mIsRight = isRight;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, false);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, true);
    }

    public boolean isLeft() {
        return !mIsRight;
    }

    public boolean isRight() {
        return mIsRight;
    }

    /**
     * Returns null when the value is a right, so check isLeft first.
     */
    public L getLeft() {
        return mLeft;
    }

    public R getRight() {
        return mRight;
    }

    /**
     * Maps a right value; a left one stays as it is.
     */
    public <R2> Either<L, R2> map(Function<? super R, ? extends R2> mapper) {
        // A left is rebuilt rather than cast so that its right type can change. The mapper is not
        // called on a left.
        return mIsRight ? right(mapper.apply(mRight)) : left(mLeft);
    }

    public <L2, R2> Either<L2, R2> mapBoth(Function<? super L, ? extends L2> leftMapper,
                                           Function<? super R, ? extends R2> rightMapper) {
        // Exactly one mapper runs, and the other side of the result stays null.
        return mIsRight ? right(rightMapper.apply(mRight)) : left(leftMapper.apply(mLeft));
    }
}
