/*
 * Stand-in for the host platform's record type (the host can't be had here): a record whose
 * properties keep their order, read by name, dotted path or position.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The properties in order; the stand-in's store and example read them. */
    public Map<String, Object> properties() {
        return values;
    }

    /** A dotted path walks through referenced records; an unset step gives null. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        return toText(get(name));
    }

    public String getString(int index) {
        return toText(get(index));
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public boolean getBoolean(int index) {
        return toBoolean(get(index));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An unset entry reads as an empty collection that is kept on the record. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public Object getPkValue() {
        return getLong("id");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        long id = getLong("id");
        return other instanceof DynamicObject && id != 0 && id == ((DynamicObject) other).getLong("id");
    }

    @Override
    public int hashCode() {
        long id = getLong("id");
        return id != 0 ? Long.hashCode(id) : System.identityHashCode(this);
    }

    private static String toText(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }
}
