/*
 * Finds pay frequency records whose name repeats inside one country. checkUnique compares each
 * record of a batch with the rest of the batch and with the enabled frequencies read once from
 * storage. It returns a map from record id to a localized message, and that map is empty when
 * nothing clashes. isSameName is the one rule for a clash: equal name and equal country id.
 */
package kd.swc.hsbs.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 算薪频率服务
 */
public class CalFrequencyServiceHelper {

    /**
     * Maps the id of each record whose name is already used in its country, by another record of
     * the list or by another stored enabled frequency, to its message.
     */
    public static Map<Long, String> checkUnique(List<DynamicObject> calFrequencies) {
        Map<Long, String> result = new HashMap<>(calFrequencies.size());
        // An empty batch returns before any query is made.
        if (calFrequencies.isEmpty()) {
            return result;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_calfrequency");
        // Read once before the loop, so every record is checked against the same enabled set.
        // Disabled rows never cause a clash, which is why a name used only by a disabled frequency
        // passes.
        DynamicObject[] enabledArray = helper.query("id,name,country", new QFilter[]{new QFilter("enable", "=", "1")});
        for (DynamicObject calFrequency : calFrequencies) {
            long id = calFrequency.getLong("id");
            // The comparison is by object identity, so only the record itself is skipped. Both
            // members of a repeated pair are flagged, e.g. two new "季" rows in country 5 each get
            // the message.
            boolean usedInList = calFrequencies.stream()
                    .anyMatch(other -> other != calFrequency && isSameName(calFrequency, other));
            // A stored row with the record's own id is skipped, so re-saving a record unchanged
            // does not clash with its own stored copy.
            boolean usedInStore = Arrays.stream(enabledArray)
                    .anyMatch(stored -> stored.getLong("id") != id && isSameName(calFrequency, stored));
            if (usedInList || usedInStore) {
                String msg = ResManager.loadKDString("名称“%s”已存在。", "CalFrequencyServiceHelper_0",
                        "swc-hsbs-business", new Object[0]);
                // The message template takes the clashing name through %s.
                result.put(id, String.format(msg, calFrequency.getString("name")));
            }
        }
        return result;
    }

    /**
     * Objects.equals makes two null names count as equal, and the names must match exactly.
     */
    private static boolean isSameName(DynamicObject calFrequency, DynamicObject other) {
        return Objects.equals(calFrequency.getString("name"), other.getString("name"))
                && calFrequency.getLong("country.id") == other.getLong("country.id");
    }
}
