/*
 * Keeps a secret as a static byte array. setSecret decodes it with SecureChannel, and getSecret
 * encodes it again, each with a passphrase from ConfigLookup and mode byte 3. When secret caching
 * is enabled, storing a secret starts an idle timer thread, and later startTimer calls restart an
 * alive timer's clock instead of creating a new one. The timer wipes the secret once the
 * configured timeout passes without a restart; stopTimer marks it stopped so it exits without
 * wiping.
 */
package app.auth;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import config.ConfigLookup;

public class SecretHolder {

    private static byte[]  secretData;
    private static IdleTimer      timer;
    private final int             timeoutSeconds;

    // Instances only exist to own the idle timer thread.
    private SecretHolder() {
        // The timeout is read once per instance, so each timer keeps the value in effect when it
        // was created.
        timeoutSeconds = SecureResourceManager.getCurrentConfig().getSettings().getSecretCaching().getTimeoutSeconds();
    }

    public static void stopTimer() {
        if (timer != null) {
            timer.interrupt();
            timer = null;
        }
    }

    public synchronized static String getSecret() {
        if (secretData == null) {
            // With no secret held, a string-table value is returned rather than null.
            return StringTable.get(4741);
        }

        String passphrase = ConfigLookup.lookup(StringTable.get(4742), StringTable.get(4743));
        return new String(SecureChannel.getInstance().encryptDefault(secretData, passphrase, (byte) 3));
    }

    public synchronized static boolean hasSecret() {
        return secretData != null;
    }

    public synchronized static void startTimer() {
        if (SecureResourceManager.getCurrentConfig() != null &&
                                       SecureResourceManager.getCurrentConfig().getSettings().getSecretCaching().isEnabled() && secretData != null) {
            if (timer != null && timer.isAlive()) {
                timer.resetStartTime();
            } else {
                // IdleTimer is an inner class that reads timeoutSeconds, so it needs an enclosing
                // instance, which this throwaway SecretHolder provides.
                timer = new SecretHolder().new IdleTimer();
                timer.start();
            }
        }
    }

    public synchronized static void clearSecret() {
        if (secretData != null) {
            // The bytes are zeroed before the reference is dropped.
            for (int i = 0; i < secretData.length; i++) {
                secretData[i] = 0;
            }
            secretData = null;
            timer = null;
        }
    }

    public synchronized static void setSecret(String s) {
        if (s == null) {
            s = StringTable.get(4744);
        }

        // With caching disabled the new value is not stored and any earlier secret stays as it
        // was.
        if (SecureResourceManager.getCurrentConfig().getSettings().getSecretCaching().isEnabled()) {
            String passphrase = ConfigLookup.lookup(StringTable.get(4745), StringTable.get(4746));
            secretData = SecureChannel.getInstance().decrypt(s.getBytes(), passphrase, (byte) 3);
            startTimer();
        }
    }

    // Clears the secret once the timeout passes without a reset, unless stopped first.
    private final class IdleTimer extends Thread {
        private volatile long    startedAt;
        private volatile boolean stopped = false;

        public IdleTimer() {
            resetStartTime();
        }

        @Override
        public void run() {
            // The loop checks whole elapsed seconds once per second. For example, with a 30-second
            // timeout the secret is wiped within about a second of 30 seconds passing since the
            // last reset.
            while ((System.currentTimeMillis() - startedAt) / 1000 < timeoutSeconds && !stopped) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // A thread interrupt that arrives while the timer has not been stopped still
                    // wipes the secret before the thread returns.
                    if (!stopped) {
                        clearSecret();
                    }
                    return;
                }
            }

            if (!stopped) {
                clearSecret();
            }
        }

        public void resetStartTime() {
            startedAt = System.currentTimeMillis();
        }

        @Override
        public void interrupt() {
            // This override only raises the flag, so stopTimer does not wake the sleeping thread;
            // it exits at its next one-second check without wiping.
            stopped = true;
        }
    }
}
