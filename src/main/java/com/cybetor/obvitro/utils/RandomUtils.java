/*
 * Builds tokens by drawing each character uniformly from 62 letters and digits with SecureRandom.
 */
package com.cybetor.obvitro.utils;

import java.security.SecureRandom;

public class RandomUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    /** A random token of letters and digits. */
    public static String generateRandomToken(int size) {
        StringBuilder token = new StringBuilder(size);
        // nextInt(62) gives 0 to 61, each a valid index into CHARS; a size of 0 gives an empty
        // string.
        for (int i = 0; i < size; i++) token.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return token.toString();
    }
}
