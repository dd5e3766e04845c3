/*
 * Checks the pay subject save and the validators on its payer rows. storeOrgs seeds two enabled
 * orgs and one disabled org. payer builds an entry row, and subject builds a head record whose
 * cashintergration code decides whether payers are allowed.
 */
package kd.swc.hsbs.opplugin.web.basedata.paysubject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class PaySubjectSaveOpTest extends OpTestBase {

    private static final String ENTITY = "hsbs_paysubject";

    @BeforeEach
    void storeOrgs() {
        store("bos_org", ref(100, "name", "总部", "enable", "1"), ref(101, "name", "分部", "enable", "1"),
                ref(102, "name", "停用", "enable", "0"));
    }

    private static DynamicObject payer(int seq, DynamicObject org, boolean isDefault) {
        return rec("seq", seq, "agentpayorg", org, "isdefault", isDefault);
    }

    private static DynamicObject subject(String integration, DynamicObject... payers) {
        return rec("id", 0, "cashintergration", integration, "payorgent", rows(payers));
    }

    @Test
    void saveKeepsPayersOnlyWithIntegration() {
        option.setVariableValue("isSave", "true");
        // With isSave set on the option, the subject with code "0" is expected to be saved with
        // its payers dropped. Without it, the same case is refused in validatorsRefusePayerRows.
        DynamicObject integrated = subject("1", payer(1, ref(100, "name", "总部"), true),
                payer(2, ref(101, "name", "分部"), false));
        DynamicObject plain = subject("0", payer(1, ref(100, "name", "总部"), true));
        OperationRunner.Result result = run(new PaySubjectSaveOp(), ENTITY, "save", integrated, plain);

        assertTrue(result.messages().isEmpty(), result.messages().toString());
        assertEquals(2, stored(ENTITY, integrated.getLong("id")).getDynamicObjectCollection("payorgent").size());
        assertTrue(stored(ENTITY, plain.getLong("id")).getDynamicObjectCollection("payorgent").isEmpty());
    }

    @Test
    void validatorsRefusePayerRows() {
        DynamicObject head = ref(100, "name", "总部");
        // Record 0 has code "1" and no payers. Record 1 has an empty payer at row 3, two defaults,
        // a repeated org and a disabled org. Record 2 has code "0" yet lists a payer.
        OperationRunner.Result result = run(new PaySubjectSaveOp(), ENTITY, "save", subject("1"),
                subject("1", payer(1, head, true), payer(2, head, true), payer(3, null, false),
                        payer(4, ref(102, "name", "停用"), false)),
                subject("0", payer(1, head, true)));

        assertEquals(List.of("请填写“付款人信息”"), texts(result, 0));
        // Messages for one record are expected in this order, one for each broken rule.
        assertEquals(List.of("请填写“付款人信息”第3行“付款人名称”", "请设置一个默认的付款人", "存在相同的付款人名称“总部”",
                "请输入正确的付款人名称"), texts(result, 1));
        List<String> integration = texts(result, 2);
        assertEquals(1, integration.size());
        // Only the start of this message is checked.
        assertTrue(integration.get(0).startsWith("支付主体存在付款人信息"));
        assertTrue(stored(ENTITY).isEmpty());
    }
}
