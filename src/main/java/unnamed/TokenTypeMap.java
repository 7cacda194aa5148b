/*
 * Builds a static lookup table indexed by TokenTypes ordinal, sized by TokenTypes.values(9). Each
 * slot is set to a small code inside its own NoSuchFieldError guard. For example, index 6 holds 3
 * and index 2 holds 4, and any slot left unassigned stays 0.
 */
package unnamed;

public abstract class TokenTypeMap {
    public static final int[] MAPPING;

    static {
        int[] iArr = new int[TokenTypes.values(9).length];
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[6] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[2] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr[3] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr[4] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr[5] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            iArr[7] = 8;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            iArr[8] = 9;
        } catch (NoSuchFieldError unused9) {
        }
        MAPPING = iArr;
    }
}
