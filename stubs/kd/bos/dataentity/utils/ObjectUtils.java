/*
 * Stand-in for the host platform's object helper (the host can't be had here).
 */
package kd.bos.dataentity.utils;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
