/*
 * Checks that the mail sender save refuses a malformed address and stores the rest, an empty
 * address included: of three records only the second fails, so two rows are stored.
 */
package kd.swc.hsbs.opplugin.web.basedata.mailsender;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.standin.OperationRunner;
import kd.swc.hsbs.opplugin.OpTestBase;

class MailSenderSaveOpTest extends OpTestBase {

    @Test
    void saveRefusesAnInvalidAddressOnly() {
        OperationRunner.Result result = run(new MailSenderSaveOp(), "hsbs_mailsender", "save",
                rec("emailaddress", "pay@example.com"), rec("emailaddress", "pay@"), rec("emailaddress", ""));
        assertEquals(List.of("邮箱格式不正确"), texts(result, 1));
        assertEquals(2, stored("hsbs_mailsender").size());
    }
}
