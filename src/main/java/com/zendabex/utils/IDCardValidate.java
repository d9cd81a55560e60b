/*
 * Runs the checks in a fixed order and returns the first failing reason: length, character
 * pattern, birth date, then check character.
 */
package com.zendabex.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Check of an 18-digit resident identity card number: digits, birth date and the ISO 7064
 * MOD 11-2 check character.
 */
public class IDCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /** "" when the number is valid, otherwise the reason. */
    public static String IDCardValidate(String id) throws ParseException {
        if (id.length() != 18) {
            return "身份证号码长度应该为18位。";
        }
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return "身份证号码前17位应为数字，最后一位应为数字或X。";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        // The parse is non-lenient with a ParsePosition, so an impossible date such as 19990230
        // yields null instead of rolling over.
        Date birth = format.parse(id.substring(6, 14), new ParsePosition(0));
        // The year is compared as text; this works because the pattern check above already made
        // all four characters digits.
        if (birth == null || id.substring(6, 10).compareTo("1900") < 0 || birth.after(new Date())) {
            return "身份证生日无效。";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Subtracting '0' turns each of the first 17 characters into its digit value; the 18th
            // character is left out of the sum.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 indexes CHECK_CODES, e.g. a remainder of 0 expects '1' and 2 expects 'X';
        // toUpperCase also accepts a lower-case 'x'.
        if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
            return "身份证无效，不是合法的身份证号码。";
        }
        return "";
    }
}
