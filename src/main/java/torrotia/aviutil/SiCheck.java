/*
 * Reversibly encodes bytes as text: XOR with keyA, Base64, XOR the Base64 output with keyC, then a
 * newline after every 98 characters; decode undoes these steps in reverse order.
 */
package torrotia.aviutil;

import java.util.Base64;

public class SiCheck {

    private SiCheck() {

    }

    public static byte[] encode(byte[] data) {
        // step works in place, so the caller's array is changed as well.
        step(data, keyA);
        data = Base64.getEncoder().encode(data);
        step(data, keyC);
        data = insertLineBreaks(data);
        return data;
    }

    public static byte[] decode(byte[] data) {
        data = removeLineBreaks(data);
        // keyC must be removed before Base64 decoding because encode applied it after Base64
        // encoding.
        step(data, keyC);
        data = Base64.getDecoder().decode(data);
        step(data, keyA);
        return data;
    }

    // XORs the data in place with a repeating key
    private static void step(byte[] data, byte[] key) {
        int keyIndex = 0;

        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[keyIndex++];
            if (keyIndex >= key.length) keyIndex = 0;
        }
    }

    private static byte[] insertLineBreaks(byte[] data) {
        String text = new String(data);
        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (char ch : text.toCharArray()) {
            sb.append(ch);

            if (++count == 98) {
                sb.append('\n');
                count = 0;
            }
        }

        return sb.toString().getBytes();
    }

    private static byte[] removeLineBreaks(byte[] data) {
        String text = new String(data);
        StringBuilder sb = new StringBuilder();

        int count = 0;
        for (char ch : text.toCharArray()) {

            // Drops the character at index 98 of each 99-character run, where insertLineBreaks put
            // each newline: for 200 input characters, indexes 98 and 197 are dropped, matching
            // newlines added after the 98th and 196th encoded characters.
            if (count++ == 98) {
                count = 0;
            }
            else {
                sb.append(ch);
            }
        }

        return sb.toString().getBytes();
    }

    private static final byte[] keyA = {1, 2, 3, 4, 5, 6};
    private static final byte[] keyC = {1, 2, 3, 4, 5};
}
