/*
 * Replacement for the salary platform layer's validator base (not served by any registry): an
 * empty validate() that subclasses call.
 */
package kd.swc.hsbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class SWCDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
