/*
 * Replacement for the salary platform layer's call to another app's service (not served by any
 * registry; the other app can't be had): it answers "success" unless a reply was set for that
 * method, which only a test does.
 */
package kd.swc.hsbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SWCMServiceUtils {

    private static final Map<String, Object> REPLIES = new ConcurrentHashMap<>();

    /** For tests: the reply of a method; null restores "success". */
    public static void setReply(String methodName, Object reply) {
        if (reply == null) {
            REPLIES.remove(methodName);
        } else {
            REPLIES.put(methodName, reply);
        }
    }

    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object[] args) {
        return REPLIES.getOrDefault(methodName, "success");
    }
}
