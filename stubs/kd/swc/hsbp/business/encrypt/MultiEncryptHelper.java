/*
 * Replacement for the salary platform layer's encryption helper (not served by any registry): its
 * secret keys are cached in the app cache.
 */
package kd.swc.hsbp.business.encrypt;

import java.util.HashMap;

import kd.swc.hsbp.common.cache.SWCAppCache;

public class MultiEncryptHelper {

    public static final String CACHE_REGION = "hsbp_encrypt";
    public static final String SECRET_KEY_MAP = "secretkeymap";

    /** Empties the cached map of secret keys. */
    public static void clearSecretKeyMap() {
        SWCAppCache.get(CACHE_REGION).put(SECRET_KEY_MAP, new HashMap<String, String>());
    }
}
