/*
 * Save operation plugin for mail sender records whose only task is to register
 * MailSenderSaveValidator, so each save is checked before it runs.
 */
package kd.swc.hsbs.opplugin.web.basedata.mailsender;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;
import kd.swc.hsbs.opplugin.validator.basedata.mailsender.MailSenderSaveValidator;

/**
 * @Description 邮件发件箱保存OP
 *
 */
public class MailSenderSaveOp extends SWCDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		// 保存校验
		args.addValidator(new MailSenderSaveValidator());
	}
}
