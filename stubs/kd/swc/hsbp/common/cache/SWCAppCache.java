/*
 * Replacement for the salary platform layer's app cache (not served by any registry): one
 * in-memory cache a region.
 */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SWCAppCache {

    private static final Map<String, ISWCAppCache> REGIONS = new ConcurrentHashMap<>();

    public static ISWCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new RegionCache());
    }

    private static class RegionCache implements ISWCAppCache {

        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            values.put(key, value);
        }

        @Override
        public Object get(String key) {
            return values.get(key);
        }
    }
}
