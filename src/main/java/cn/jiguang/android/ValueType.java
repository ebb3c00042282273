/*
 * Tags stored values with one of seven singleton types identified by an int code from 0 to 6:
 * fromValue picks the tag from a value's runtime class, fromCode maps a stored code back to its
 * singleton, and toString labels each tag from names. The static initializer first decodes eight
 * strings into names and only then creates the singletons, so names is complete before any tag
 * exists. fromCode and toString switch on the same codes and must be kept in step.
 */
package cn.jiguang.android;

import java.io.Serializable;
import java.util.HashSet;

final class ValueType implements Serializable {
    /**
     * Eight decoded strings: index 0 is the message for an unknown code, indices 1 to 7 are the
     * toString labels.
     */
    private static final String[] names;
    static ValueType booleanType;
    static ValueType floatType;
    static ValueType integerType;
    static ValueType longType;
    static ValueType setType;
    static ValueType stringType;
    static ValueType unknownType;
    /**
     * Set once by the constructor; toString switches on it.
     */
    int code;

    static {
        // Decodes eight strings one after another into strArr; step starts at -1, so the default
        // case stores the first string in slot 0, each later case stores into the next slot, and
        // step 6 fills slot 7 and ends the outer loop.
        String[] strArr = new String[8];
        int slot = 0;
        String encoded = "";
        int step = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int pass;
            // pass alternates between decoding one character (0) and checking whether every
            // character is done (1); a one-character string starts by decoding, any other length
            // starts with the check.
            if (length == 1) {
                pass = 0;
            } else {
                pass = 1;
            }
            while (true) {
                if (pass == 0) {
                    int i = index;
                    char[] inner = chars;
                    while (true) {
                        char c = inner[index];
                        int shift;
                        // Each character is XOR-ed in place with one of five key constants cycled
                        // by its index mod 5.
                        switch (i % 5) {
                            case 0:
                                shift = 65;
                                break;
                            case 1:
                                shift = 19;
                                break;
                            case 2:
                                shift = 45;
                                break;
                            case 3:
                                shift = 66;
                                break;
                            default:
                                shift = 60;
                                break;
                        }
                        inner[index] = (char) (shift ^ c);
                        index = i + 1;
                        if (length != 0) {
                            break;
                        }
                        inner = chars;
                        i = index;
                        index = length;
                    }
                    pass = 1;
                    continue;
                }
                // Reached once index passes the last character; the interned string goes into the
                // current slot, and step picks the next slot before the outer loop restarts with
                // the next encoded string.
                if (length <= index) {
                    String intern = new String(chars).intern();
                    switch (step) {
                        case 0:
                            strArr[slot] = intern;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            strArr[slot] = intern;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            strArr[slot] = intern;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            strArr[slot] = intern;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            strArr[slot] = intern;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            strArr[slot] = intern;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            strArr[slot] = intern;
                            // names is assigned only after all eight slots are filled; the
                            // singletons are created afterwards.
                            names = strArr;
                            stringType = new ValueType(1);
                            integerType = new ValueType(2);
                            booleanType = new ValueType(3);
                            longType = new ValueType(4);
                            floatType = new ValueType(5);
                            setType = new ValueType(6);
                            unknownType = new ValueType(0);
                            break outer;
                        default:
                            strArr[slot] = intern;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                pass = 0;
            }
        }
    }

    private ValueType(int code) {
        this.code = code;
    }

    /**
     * Inverse of the code field; any code outside 0 to 6 throws IllegalArgumentException with
     * names[0] as its message.
     */
    public static ValueType fromCode(int code) {
        switch (code) {
            case 0:
                return unknownType;
            case 1:
                return stringType;
            case 2:
                return integerType;
            case 3:
                return booleanType;
            case 4:
                return longType;
            case 5:
                return floatType;
            case 6:
                return setType;
            default:
                throw new IllegalArgumentException(names[0]);
        }
    }

    // Picks the type matching a stored value; anything unsupported falls back to unknownType.
    static ValueType fromValue(Serializable value) {
        // A null value matches no instanceof test and yields unknownType; only HashSet maps to
        // setType, so a TreeSet also yields unknownType, and a ValueType passed in is returned as
        // itself.
        return value instanceof String ? stringType
                : value instanceof Integer ? integerType
                : value instanceof Boolean ? booleanType
                : value instanceof Long ? longType
                : value instanceof Float ? floatType
                : value instanceof HashSet ? setType : value instanceof ValueType ? (ValueType) value : unknownType;
    }

    @Override
    public final String toString() {
        // Labels are not in code order: code 4 (longType) returns names[2] while code 1
        // (stringType) returns names[5]; a code outside 0 to 6 falls back to Object.toString.
        switch (this.code) {
            case 0:
                return names[1];
            case 1:
                return names[5];
            case 2:
                return names[6];
            case 3:
                return names[4];
            case 4:
                return names[2];
            case 5:
                return names[7];
            case 6:
                return names[3];
            default:
                return super.toString();
        }
    }
}
