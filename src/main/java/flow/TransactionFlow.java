package flow;

import app.flow.BaseController;
import app.pages.PageFactory;
import app.task.TransactionListTask;
import app.task.TransactionSubmitTask;

import callback.ActivityCallbacks;

import channel.ChannelInfo;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;

import nodes.Endpoint;

import java.util.List;

/**
 * The server's pending transactions of one endpoint: their list, the one picked, and its answer.
 */
public class TransactionFlow extends BaseController {

    /** True while the list request is out. */
    public static volatile boolean busy;

    private final Endpoint endpoint;
    private final String transactionId;
    private ChannelInfo selected;

    public TransactionFlow(ActivityCallbacks callbacks, Endpoint endpoint, String transactionId) {
        super(callbacks);
        this.endpoint = endpoint;
        this.transactionId = transactionId;
    }

    @Override
    protected void startFlow() {
        busy = true;
        new TransactionListTask(endpoint, callbacks, transactionId).execute(TransactionListTask.class.getName(), null, null);
    }

    /** The transaction to answer: its details show. */
    public void setSelectedTransaction(ChannelInfo transaction) {
        selected = transaction;
        callbacks.showPage(PageFactory.createListDetailPage(endpoint, transaction));
    }

    /** On the list (13) a row's id (200 + its position) picks its transaction; on the details (8) OK answers it. */
    @Override
    public void dispatchStep(int step) {
        if (callbacks.getCurrentStep() == 13) {
            @SuppressWarnings("unchecked")
            List<ChannelInfo> list = (List<ChannelInfo>) ContextDataManager.load(ContextDataManager.Type.TRANSACTION_LIST);
            if (list != null && step >= 200 && step - 200 < list.size()) {
                setSelectedTransaction(list.get(step - 200));
            }
        } else if (callbacks.getCurrentStep() == 8 && step == 17 && selected != null) {
            new TransactionSubmitTask(endpoint, callbacks, selected.getPrimaryValue()).execute(TransactionSubmitTask.class.getName(), null, null);
        }
    }
}
