package app.accounts;

import com.cyvevex.dp4mobile.common.managers.BackupManager;

import java.nio.charset.StandardCharsets;

/**
 * The account "Main" that the tests store: serial 0012345678 and one enabled token, in the vectors
 * the native stand-in reads.
 */
public final class MainAccount {

    /** Its secret, from which its token and channel keys derive. */
    public static final String SECRET = "00112233445566778899aabbccddeeff";

    private MainAccount() {
    }

    /** Stores a new "Main" account and returns it. */
    public static Account store() {
        Account account = new Account();
        account.setName("Main");
        account.setPrimaryKey(("serial=0012345678\nsecret=" + SECRET + "\ntoken.1=E\n").getBytes(StandardCharsets.UTF_8));
        account.setSecondaryKey("counter=0\n".getBytes(StandardCharsets.UTF_8));
        BackupManager.getInstance().getState().addAccount(account);
        return account;
    }
}
