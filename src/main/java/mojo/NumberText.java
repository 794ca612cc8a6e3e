/*
 * Converts between numbers and text. appendInt writes decimal digits straight into a TextBuffer by
 * dividing by a table of powers of ten. appendHex hands a negated value to a recursive digit
 * writer. parseLong reads decimal digits back into a long. The static block fills the power tables
 * once, before any method runs.
 */
package mojo;

public final class NumberText {
    private static char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    /**
     * POWERS_OF_TEN[i] is 10^i for i from 0 to 9, the largest power that fits an int; the long
     * table goes up to 10^18.
     */
    private static int[] POWERS_OF_TEN = new int[10];
    private static long[] LONG_POWERS_OF_TEN = new long[19];

    static {
        long n = 1;
        for (int i=0; i<19; i++) {
            LONG_POWERS_OF_TEN[i] = n;
            n *= 10;
        }
        int n2 = 1;
        for (int i = 0; i < 10; i++) {
            POWERS_OF_TEN[i] = n2;
            n2 *= 10;
        }
    }

    private NumberText() {
    }

    /**
     * Accumulates digits left to right and negates at the end if a leading minus was seen; an
     * empty string throws from charAt(0).
     */
    public static long parseLong(String numStr) {
        boolean negative = false;
        int length = numStr.length();
        int i = 0;
        if (numStr.charAt(0) == '-') {
            numStr.charAt(1);
            i = 0 + 1;
            negative = true;
        }
        long t = 0;
        int i2 = i;
        while (i2 < length) {
            t = (t * 10) + ((long) Character.digit(numStr.charAt(i2), 10));
            i2++;
        }
        return negative ? -t : t;
    }

    public static void appendInt(TextBuffer out, int number) {
        if (number <= 0) {
            // Integer.MIN_VALUE is written as a literal because negating it overflows back to
            // itself.
            if (number == Integer.MIN_VALUE) {
                out.append("-2147483648");
                return;
            } else if (number == 0) {
                out.appendChar('0');
                return;
            } else {
                number = -number;
                out.appendChar('-');
            }
        }
        int numDigits;
        // Counts digits by comparing against rising powers: 12345 stops at numDigits 5 because it
        // is below 10^5.
        for (numDigits = 1; numDigits < 10 && number >= POWERS_OF_TEN[numDigits]; numDigits++) {
        }
        // Emits the leading digit by dividing by the matching power and then subtracts it away:
        // 12345 / 10000 is 1, leaving 2345, and so on down to 10^0.
        while (--numDigits >= 0) {
            int power = POWERS_OF_TEN[numDigits];
            int digit = number / power;
            number -= power * digit;
            out.appendChar(DIGITS[digit]);
        }
    }

    // Always writes base 16; the base argument is ignored.
    public static void appendHex(TextBuffer out, int number, int base) {
        if (number < 0) {
            out.appendChar('-');
        } else {
            number = -number;
        }
        appendDigits(out, number, 16);
    }

    // Works on the negated value so that Integer.MIN_VALUE needs no special case.
    private static void appendDigits(TextBuffer out, int number, int base) {
        // The recursion prints the most significant digit first. For -255 in base 16, -255 / 16 is
        // -15, which prints 'f', and then -(-255 % 16) is 15, which prints another 'f'.
        if (number <= (-base)) {
            appendDigits(out, number / base, base);
            out.appendChar(DIGITS[-(number % base)]);
            return;
        }

        out.appendChar(DIGITS[-number]);
    }
}
