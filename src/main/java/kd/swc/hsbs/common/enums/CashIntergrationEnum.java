/*
 * Pairs each cash integration mode with the string code it is stored as; the only constant,
 * KINGDEE, carries code "1".
 */
package kd.swc.hsbs.common.enums;

/**
 * 资金集成方式
 */
public enum CashIntergrationEnum {
    KINGDEE("1");

    private final String code;

    CashIntergrationEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
