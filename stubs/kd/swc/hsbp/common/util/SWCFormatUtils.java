/*
 * Replacement for the salary platform layer's format checks (not served by any registry): hands
 * on to commons-validator.
 */
package kd.swc.hsbp.common.util;

import org.apache.commons.validator.routines.EmailValidator;

public class SWCFormatUtils {

    public static boolean checkEmail(String email) {
        return EmailValidator.getInstance().isValid(email);
    }
}
