/*
 * Formats a chain of exceptions as text and shows it in a dialog on the current activity's UI
 * thread. showErrorDialog builds the dialog from the text describeException produces for the whole
 * cause chain, and log does nothing.
 */
package app.errors;

import strings.StringTable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import listeners.LayoutConstants;

public class ErrorReporter implements LayoutConstants {
    /**
     * A ControllerException contributes only its message; any other throwable contributes a
     * prefix, its class name and, if non-empty, a separator and its message. Entries after the
     * first are joined with another separator, so a wrapper around an IOException gives the
     * wrapper's message, the separator, then the prefixed IOException class name. A null argument
     * throws NullPointerException.
     */
    public static String describeException(Throwable t) {
        StringBuffer resFull = new StringBuffer();
        Throwable current = t;
        boolean first = true;
        while (true) {
            StringBuffer res = new StringBuffer();
            if (current instanceof ControllerException) {
                ControllerException e = (ControllerException) current;
                res.append(e.getMessage());
                current = e.getCause();
            } else {
                res.append(StringTable.get(3507));
                res.append(current.getClass().getName());
                if (!TextUtils.isEmpty(current.getMessage())) {
                    res.append(StringTable.get(3508));
                    res.append(current.getMessage());
                }
                current = current.getCause();
            }
            if (!first) {
                resFull.append(StringTable.get(3509));
            }
            resFull.append(res.toString());
            if (current == null) {
                return resFull.toString();
            }
            first = false;
        }
    }

    public static void showErrorDialog(final Throwable e) {
        DPMobileApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder b = new AlertDialog.Builder(DPMobileApplication.getCurrentActivity());
                    b.setMessage(ErrorReporter.describeException(e));
                    b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog throws an Error wrapping the original, which
                            // escapes on the UI thread.
                            throw new Error(e);
                        }
                    });
                    b.show();
                } catch (Throwable t) {
                    // A failure while building the dialog is formatted, but the resulting text is
                    // discarded.
                    ErrorReporter.describeException(t);
                }
            }
        });
    }

    public static void log(Object object, String tag) {
    }
}
