/*
 * Replacement for the salary platform layer's object helper (not served by any registry): hands
 * on to commons-lang3.
 */
package kd.swc.hsbp.common.util;

public class SWCObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
