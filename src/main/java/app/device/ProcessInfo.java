/*
 * Reads the first line of a per-process file whose path puts the current pid between two table
 * strings, trims it, and caches it. The pid is fetched once and kept. A null result is not cached,
 * so a failed read is retried on the next call.
 */
package app.device;

import com.google.android.gms.common.util.IOUtils;
import strings.StringTable;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

public class ProcessInfo {
    private static int cachedPid;
    private static String processInfo;

    @Nullable
    public static String getCurrentProcessInfo() {
        if (processInfo == null) {
            // A pid of 0 means it has not been read yet.
            if (cachedPid == 0) {
                cachedPid = android.os.Process.myPid();
            }
            processInfo = readProcessInfo(cachedPid);
        }
        return processInfo;
    }

    @Nullable
    private static String readProcessInfo(int pid) {
        // A non-positive pid returns null without touching the filesystem.
        if (pid <= 0) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            // 25 is only the builder's initial capacity and grows if the path is longer.
            bufferedReader = openReader(new StringBuilder(25).append(StringTable.get(5281)).append(pid).append(StringTable.get(5282)).toString());
            return bufferedReader.readLine().trim();
        } catch (IOException e) {
            return null;
        } finally {
            // Runs with a null reader when opening failed.
            IOUtils.closeQuietly(bufferedReader);
        }
    }

    // Temporarily allows disk reads on the current thread while opening the file.
    private static BufferedReader openReader(String path) throws FileNotFoundException {
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        try {
            return new BufferedReader(new FileReader(path));
        } finally {
            // The previous policy is restored even when the `FileReader` constructor throws.
            StrictMode.setThreadPolicy(old);
        }
    }
}
