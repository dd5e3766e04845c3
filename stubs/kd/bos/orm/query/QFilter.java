/*
 * Stand-in for the host platform's query filter (the host can't be had here). Compares "=",
 * "!=" and "in" (a collection); a referenced record compares by its id, an unset one as 0 against
 * a number, and numbers and text compare by their text.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a stored row passes this filter and all that are joined to it. */
    public boolean matches(DynamicObject row) {
        Object actual = row.get(property);
        boolean hit;
        switch (compare) {
            case "=":
                hit = same(actual, value);
                break;
            case "!=":
                hit = !same(actual, value);
                break;
            case "in":
                hit = ((Collection<?>) value).stream().anyMatch(expected -> same(actual, expected));
                break;
            default:
                throw new IllegalArgumentException("unsupported compare: " + compare);
        }
        return hit && ands.stream().allMatch(filter -> filter.matches(row));
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if (actual == null && expected instanceof Number) {
            actual = 0L;
        }
        return actual != null && expected != null && text(actual).equals(text(expected));
    }

    private static String text(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
