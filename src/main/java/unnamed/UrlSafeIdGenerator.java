/*
 * Makes string ids from the current time in milliseconds, written in base 64 over a URL-safe
 * alphabet. An id made in the same millisecond as the previous one gets a dot and an encoded
 * sequence number appended. encode and decode convert between longs and that digit string.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class UrlSafeIdGenerator {

    private static String lastTimestamp;
    /**
     * 64 symbols; each character's position is its digit value.
     */
    private static char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
    private static int base;
    private static int sequence;
    private static Map<Character, Integer> charIndex;

    static {
        base = alphabet.length;
        sequence = 0;
        charIndex = new HashMap<Character, Integer>(base);
        for (int i = 0; i < base; i++) {
            charIndex.put(alphabet[i], i);
        }
    }

    private UrlSafeIdGenerator() {
        // No instantiation
    }

    /**
     * decode("10") gives 1 × 64 + 0 = 64. A character outside the alphabet makes get return null,
     * and unboxing it throws NullPointerException, so an id with its dot suffix cannot be decoded
     * whole.
     */
    public static long decode(String str) {
        long r = 0;
        for (char ch : str.toCharArray())
            r = r * base + charIndex.get(ch);
        return r;
    }

    /**
     * Synchronized because lastTimestamp and sequence are shared. The first id in a millisecond is
     * bare, the second gets ".0" and the third ".1".
     */
    public static synchronized String nextId() {
        String id = encode(new Date().getTime());
        if (!id.equals(lastTimestamp)) {
            sequence = 0;
            lastTimestamp = id;
        } else {
            id += "." + encode(sequence ++);
        }
        return id;
    }

    /**
     * The do-while writes at least one digit, so 0 encodes as "0"; 64 encodes as "10".
     */
    public static String encode(long num) {
        StringBuilder sb = new StringBuilder();
        do {
            sb.insert(0, alphabet[(int) (num % base)]);
            num /= base;
        } while (num > 0);
        return sb.toString();
    }

}
