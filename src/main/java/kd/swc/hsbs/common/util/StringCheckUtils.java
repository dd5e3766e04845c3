package kd.swc.hsbs.common.util;

/**
 * 名称、编码、函数定义的字符校验
 */
public class StringCheckUtils {

    /**
     * True when the text holds a space or a character that is neither a letter, a digit nor "_".
     */
    public static boolean isContainSpecialChar(String str) {
        // Null and empty text both give false. Letters of any script, such as Chinese, count as
        // letters.
        return str != null && str.chars().anyMatch(c -> c != '_' && !Character.isLetterOrDigit(c));
    }

    /**
     * True when a character of the text can't stand in a Java identifier.
     */
    public static boolean isContainJavaVariableForbidChar(String str) {
        // '$' and '_' pass this check. Null and empty text both give false.
        return str != null && str.chars().anyMatch(c -> !Character.isJavaIdentifierPart(c));
    }

    /**
     * True only for a non-empty text of ASCII letters.
     */
    public static boolean isEnglishChar(String str) {
        // Non-ASCII letters such as Chinese make this false.
        return str != null && str.matches("[A-Za-z]+");
    }
}
