/*
 * Stand-in for the host platform's validator base (the host can't be had here): the runner hands
 * it the operation key, the option and the batch, and collects the messages it records.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    /** One message recorded against a record of the batch. */
    public record Message(int index, ErrorLevel level, String text) {
    }

    private String operateKey;
    private OperateOption option;
    private ExtendedDataEntity[] dataEntities;
    private final List<Message> messages = new ArrayList<>();

    public abstract void validate();

    /** Called by the runner before validate(). */
    public void initialize(String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity entity, String text) {
        addMessage(entity, text, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity entity, String text) {
        addMessage(entity, text, ErrorLevel.FatalError);
    }

    public void addMessage(ExtendedDataEntity entity, String text, ErrorLevel level) {
        messages.add(new Message(entity.getDataEntityIndex(), level, text));
    }
}
