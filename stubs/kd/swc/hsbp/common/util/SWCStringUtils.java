/*
 * Replacement for the salary platform layer's string helper (not served by any registry): hands
 * on to commons-lang3.
 */
package kd.swc.hsbp.common.util;

public class SWCStringUtils extends org.apache.commons.lang3.StringUtils {
}
