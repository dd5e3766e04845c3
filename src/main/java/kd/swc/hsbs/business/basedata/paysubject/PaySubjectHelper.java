package kd.swc.hsbs.business.basedata.paysubject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 支付主体付款人的辅助方法
 */
public class PaySubjectHelper {

    /**
     * The ids of the enabled organizations that may pay.
     */
    public static List<Long> getFiReceiveOrgList() {
        // Only organizations whose "enable" is "1" are returned. If none match, the result is an
        // empty list.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bos_org");
        DynamicObject[] orgs = helper.query("id", new QFilter[]{new QFilter("enable", "=", "1")});
        return Arrays.stream(orgs).map(org -> org.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Row numbers joined by "、", in the set's order.
     */
    public static String getErrorRowStr(Set<Integer> rows) {
        // Rows come out in the set's iteration order. A HashSet has no fixed order. For example, a
        // TreeSet holding {3, 1} joins as "1、3".
        return rows.stream().map(String::valueOf).collect(Collectors.joining("、"));
    }
}
