/*
 * Replacement for the salary platform layer's frequency types (not served by any registry): the
 * type field holds the constant's name, the number its one-letter code.
 */
package kd.swc.hsbp.common.enums;

public enum CalFrequencyEnum {
    YEAR("Y"),
    QUARTER("Q"),
    MONTH("M"),
    WEEK("W"),
    DAY("D");

    private final String code;

    CalFrequencyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
