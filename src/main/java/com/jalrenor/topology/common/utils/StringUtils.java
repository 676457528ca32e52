/*
 * Reports whether a string is non-null and holds a non-whitespace character.
 */
package com.jalrenor.topology.common.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class StringUtils {
    public static boolean isNotBlank(String value) {
        return value != null && !value.isBlank();
    }
}
