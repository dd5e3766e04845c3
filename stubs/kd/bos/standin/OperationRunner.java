/*
 * Stand-in for the host platform's operation service: runs one operation of one plug-in on a
 * batch of records, in the host's order of events, validators and storage.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.AbstractValidator.Message;

public final class OperationRunner {

    /** The messages (record index, level, text), whether a plug-in cancelled, and the batch. */
    public record Result(List<Message> messages, boolean cancelled, DynamicObject[] records) {
    }

    private OperationRunner() {
    }

    public static Result run(AbstractOperationServicePlugIn plugin, String entity, String operationKey,
                             OperateOption option, DynamicObject... records) {
        plugin.setOption(option);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugin.onAddValidators(validatorArgs);

        ExtendedDataEntity[] batch = IntStream.range(0, records.length)
                .mapToObj(i -> new ExtendedDataEntity(records[i], i)).toArray(ExtendedDataEntity[]::new);
        List<Message> messages = new ArrayList<>();
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(operationKey, option, batch);
            validator.validate();
            messages.addAll(validator.getMessages());
        }
        // A record with any message leaves the operation.
        Set<Integer> refused = messages.stream().map(Message::index).collect(Collectors.toSet());
        DynamicObject[] left = IntStream.range(0, records.length).filter(i -> !refused.contains(i))
                .mapToObj(i -> records[i]).toArray(DynamicObject[]::new);
        if (left.length == 0) {
            return new Result(messages, false, records);
        }

        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, left));
        // The transaction: a cancelled operation puts the store back as it was.
        Map<String, List<DynamicObject>> snapshot = Store.snapshot();
        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, left);
        plugin.beginOperationTransaction(beginArgs);
        if (beginArgs.isCancelOperation()) {
            Store.restore(snapshot);
            return new Result(messages, true, records);
        }
        for (DynamicObject record : left) {
            if ("delete".equals(operationKey)) {
                Store.delete(entity, record.getPkValue());
            } else {
                Store.save(entity, record);
            }
        }
        plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, left));
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, left));
        return new Result(messages, false, records);
    }
}
