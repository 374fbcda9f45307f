/*
 * Reports an updated token reference for an account. fetchResponse asks for a challenge message
 * and sends a request only when one is returned. The request carries the challenge data, profile
 * name, rank and account details set on the registry options. processResponse updates the account
 * token and persists the backup state only when the server's result equals the expected
 * string-table value. A failure goes through handleFailure to retry, which sleeps and then starts
 * a fresh task with twice the delay unless this one reports done.
 */
package app.task;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.auth.ResponseHandler;
import app.auth.TokenController;
import channel.ChannelMessage;
import profile.Attributes;
import profile.Profile;
import registry.ComponentRegistry;
import settings.Options;
import strings.StringTable;
import app.accounts.Account;

import java.util.Hashtable;

/**
 * The background task that reports a token update to the server, retrying with a doubled delay after each failure.
 */
public class BackoffRetryTask extends RetryTask {

    private Account account;
    private String reference;
    /**
     * The delay doubles for each retry, for example 1000, then 2000, then 4000 ms.
     */
    private long delayMillis;

    private String result;

    public BackoffRetryTask(Account account, String reference, long delayMillis) {
        this.account = account;
        this.reference = reference;
        this.delayMillis = delayMillis;
    }

    @Override
    protected void fetchResponse() throws ControllerException {
        ChannelMessage message = TokenController.fetchChallenge(account, reference);
        if (message != null) {
            Options options = SecureResourceManager.getCurrentConfig().getRegistry().getOptions().copy();
            Profile profile = BackupManager.sessionFrom(account);

            Attributes.setParam(options, StringTable.get(3132), message.channelData);
            String username = profile.getName();
            Attributes.setParam(options, StringTable.get(3133), username);
            String rank = String.valueOf(profile.getRank());
            Attributes.setParam(options, StringTable.get(3134), rank);
            if (account.getDetails() != null) {
                // The details are split on a string-table separator. With two or more parts, the
                // first two are sent as separate parameters and any further parts are dropped, so
                // three parts send only the first two. With a single part, only that part is sent.
                String[] values = account.getDetails().split(StringTable.get(3135));
                if (values.length > 1) {
                    Attributes.setParam(options, StringTable.get(3136), values[0]);
                    Attributes.setParam(options, StringTable.get(3137), values[1]);
                } else {
                    Attributes.setParam(options, StringTable.get(3136), values[0]);
                }
            }
            ComponentRegistry registry = SecureResourceManager.getCurrentConfig().getParameters();

            Hashtable<String, Object> response = ResponseHandler.getInstance().sendRequest(options, registry);
            // A null response, or no challenge message at all, leaves result null, which
            // processResponse treats as not confirmed.
            result = response != null ? (String)response.get(StringTable.get(3138)) : null;
        }
    }

    @Override
    protected void processResponse() throws ControllerException {
        if (result != null && StringTable.get(3139).equals(result)) {
            account.updateToken(reference);
            BackupManager.getInstance().persist();
        }
    }

    /**
     * Each retry creates a new task carrying the same account and reference instead of rerunning
     * this one. With a first delay d, three failures in a row sleep d, 2d and 4d, 7d in total, and
     * the fourth task waits 8d.
     */
    protected void retry() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            // ignore and retry anyway
        }
        // isDone() is checked after the sleep, so a done state reached during the wait stops the
        // chain.
        if (!isDone()) {
            new BackoffRetryTask(account, reference, delayMillis * 2).execute(BackoffRetryTask.class.getName(), null, null);
        }
    }

    @Override
    protected void handleFailure(Throwable error) {
        retry();
    }
}
