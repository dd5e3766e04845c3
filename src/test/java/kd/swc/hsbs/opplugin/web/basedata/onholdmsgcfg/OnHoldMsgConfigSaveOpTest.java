/*
 * Checks that the on-hold message config save refuses a template already used by the same creating
 * org. A new record for org 100 and template 7 clashes with stored row 1, and row 1 saved again
 * does not clash with itself. Org 101 may use template 7, so two rows end up stored.
 */
package kd.swc.hsbs.opplugin.web.basedata.onholdmsgcfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class OnHoldMsgConfigSaveOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_onholdmsgcfg";

    @Test
    void saveRefusesATemplateAlreadyUsedByTheOrg() {
        store(ENTITY, ref(1, "createorg", ref(100), "msgtemplate", ref(7)));
        OperationRunner.Result result = run(new OnHoldMsgConfigSaveOp(), ENTITY, "save",
                rec("createorg", ref(100), "msgtemplate", ref(7)), ref(1, "createorg", ref(100), "msgtemplate", ref(7)),
                rec("createorg", ref(101), "msgtemplate", ref(7)));
        assertEquals(List.of("创建业务单元下已存在此消息模板、推送渠道、推送类型"), texts(result, 0));
        assertTrue(texts(result, 1).isEmpty());
        assertEquals(2, stored(ENTITY).size());
    }
}
