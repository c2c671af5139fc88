/*
 * Checks a mainland resident ID number: 18 characters (17 digits and a check digit or X) or the
 * older 15 digits, a known province area code, a real birth date no later than today and, for 18
 * characters, the ISO 7064 MOD 11-2 check digit.
 */
package com.ralnetro.gateway.install.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final List<String> AREAS = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
            "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

    /**
     * Returns false for a number that breaks a rule; an unparsable birth date throws.
     */
    public static boolean IDCardValidate(String id) throws ParseException {
        if (id == null || !(id.matches("\\d{17}[\\dX]") || id.matches("\\d{15}"))) {
            return false;
        }
        if (!AREAS.contains(id.substring(0, 2))) {
            return false;
        }
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        Date date = format.parse(birth);
        if (date.after(new Date()) || date.before(format.parse("19000101"))) {
            return false;
        }
        if (id.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }
}
