package com.dalnoria.social.wizzluck.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Random numbers for mock data. All bounds are inclusive.
 */
public class RandomizationUtil {
    private static final Random random = new Random();

    /**
     * Every number from min to max once, in random order.
     */
    public static List<Integer> createUniqueNumbers(int min, int max) {
        List<Integer> numbers = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers, random);
        return numbers;
    }

    public static int randInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static long randLong(long min, long max) {
        return min + (long) (random.nextDouble() * (max - min + 1));
    }
}
