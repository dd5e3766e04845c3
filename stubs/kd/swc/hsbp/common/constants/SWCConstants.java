/*
 * Replacement for the salary platform layer's constants (not served by any registry).
 */
package kd.swc.hsbp.common.constants;

public class SWCConstants {

    /** The route name of the salary database. */
    public static final String SWC_ROUETE = "swc";
}
