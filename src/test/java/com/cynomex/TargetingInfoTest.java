/*
 * Checks TargetingInfo's value rules: a null gender reads as UNKNOWN, an empty keyword string
 * reads as null, and an age of -1 is kept as it is. An empty and a null keyword string compare
 * equal.
 */
package com.cynomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TargetingInfoTest {

    @Test
    public void agesGendersAndKeywordsFollowTheirRules() {
        TargetingInfo info = new TargetingInfo().setBirthDate(30).setGender(null).setKeywords("");
        assertEquals(30, info.getAge());
        assertEquals(Gender.UNKNOWN, info.getGender());
        assertNull(info.getKeywords());
        assertEquals(new TargetingInfo().setBirthDate(30).setKeywords(null), info);

        info.setBirthDate(-1).setGender(Gender.MALE).setKeywords("rock,jazz").setEnabled(true);
        assertEquals(-1, info.getAge());
        assertEquals("rock,jazz", info.getKeywords());
        assertTrue(info.getEnabled());
        // This object leaves both the age and the enabled flag at their defaults and compares
        // unequal, so at least one of them takes part in equals.
        assertFalse(info.equals(new TargetingInfo().setGender(Gender.MALE).setKeywords("rock,jazz")));
    }
}
