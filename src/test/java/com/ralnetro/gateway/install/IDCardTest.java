/*
 * Checks IDCard.IDCardValidate on resident ID numbers. Accepted are 18-digit numbers with normal
 * and leap-day birth dates, and a 15-digit number. Refused are numbers with a bad check digit, a
 * wrong length, a letter, an unknown area, a future birth date or an impossible date.
 */
package com.ralnetro.gateway.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnetro.gateway.install.tools.IDCard;

import org.junit.Test;

import java.text.ParseException;

public class IDCardTest {

    @Test
    public void residentIdRules() throws Exception {
        assertTrue(IDCard.IDCardValidate("110101199003074477"));
        assertTrue(IDCard.IDCardValidate("110101199902280012"));
        // 2000 is a leap year, so 29 February is a real birth date here.
        assertTrue(IDCard.IDCardValidate("330106200002290029"));
        assertTrue(IDCard.IDCardValidate("110101900307447"));

        // The first valid number with only its last digit changed.
        assertFalse("check digit", IDCard.IDCardValidate("110101199003074478"));
        assertFalse("length", IDCard.IDCardValidate("11010119900307447"));
        assertFalse("letter", IDCard.IDCardValidate("11010119900307447A"));
        assertFalse("area", IDCard.IDCardValidate("990101199003074470"));
        assertFalse("future birth", IDCard.IDCardValidate("110101209901010017"));
        try {
            assertFalse("impossible date", IDCard.IDCardValidate("11010119990230001X"));
        } catch (ParseException expected) {
            // an impossible date may also be refused by the strict date parser
        }
    }
}
