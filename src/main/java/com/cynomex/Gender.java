/*
 * User gender for ad targeting, with UNKNOWN as the unset value.
 */
package com.cynomex;

public enum Gender {
    UNKNOWN, MALE, FEMALE
}
