/*
 * Holds one shared Random seeded from SecureRandom and prints the seed, so the random sequence of
 * a run can be reproduced.
 */
package torrotia.aviutil;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {
    private static long seed = new SecureRandom().nextLong();

    private static Random random = getRandom();

    private static Random getRandom() {
        Random r = new Random();
        r.setSeed(seed);
        System.out.println("seed = " + seed);
        return r;
    }

    public static Random get() {
        return random;
    }

    public static void reseed() {
        seed = new SecureRandom().nextLong();
        random = getRandom();
    }

    /**
     * Rebuilds the generator with the current seed, restarting the same sequence; reseed draws a
     * new seed instead.
     */
    public static void reset() {
        random = getRandom();
    }

    private RandomUtil() {

    }
}
