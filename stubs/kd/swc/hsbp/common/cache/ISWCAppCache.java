/*
 * Replacement for the salary platform layer's app cache (not served by any registry).
 */
package kd.swc.hsbp.common.cache;

public interface ISWCAppCache {

    void put(String key, Object value);

    Object get(String key);
}
