/*
 * Builds strings of a set length whose characters are drawn independently and uniformly from the
 * alphabet.
 */
package com.calravel.commons.lang;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random strings of a fixed length over a given alphabet.
 */
public final class Randoms {

    private final String mAlphabet;
    private final int mLength;

    private Randoms(String alphabet, int length) {
        mAlphabet = alphabet;
        mLength = length;
    }

    public static Randoms onAlphabet(String alphabet, int length) {
        return new Randoms(alphabet, length);
    }

    public String next() {
        final ThreadLocalRandom random = ThreadLocalRandom.current();
        final StringBuilder result = new StringBuilder(mLength);
        for (int i = 0; i < mLength; i++) {
            // The index is uniform from 0 to the alphabet length minus one, so characters may
            // repeat. An empty alphabet makes nextInt throw once the length is positive.
            result.append(mAlphabet.charAt(random.nextInt(mAlphabet.length())));
        }
        return result.toString();
    }
}
