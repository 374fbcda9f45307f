package app.auth2;

import android.content.Context;

import account.AccountProfile;

import com.cyvevex.dp4mobile.common.managers.RemoteSyncManager;

import crypto.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

//****************************************************************************
// What an older version of the app left in its private files: its encrypted
// state ("legacy-state": four status digits, then the hex of the encrypted
// pairs) or its one account's record ("legacy-record", properties: timestamp,
// label, enabled, primaryKey and secondaryKey in hex, realm, issuer, channel).
// Once imported, commit deletes the state and flush the record.
//****************************************************************************
public class LocalFileStorage extends RemoteSyncManager
{
// PBKDF2 iterations of the key the older version encrypted its state under.
private static final int KEY_ITERATIONS = 1000;

private final File stateFile;
private final File recordFile;

private LocalFileStorage(Context context)
{
    File directory = context.getApplicationContext().getFilesDir();
    this.stateFile = new File(directory, "legacy-state");
    this.recordFile = new File(directory, "legacy-record");
}

@Override
protected AccountProfile readRecord() throws IOException
{
    if (!this.recordFile.exists())
    {
        return null;
    }
    Properties record = new Properties();
    try (InputStream in = new FileInputStream(this.recordFile))
    {
        record.load(in);
    }
    AccountProfile profile = new AccountProfile();
    profile.setTimestamp(Integer.parseInt(record.getProperty("timestamp", "0")));
    profile.setLabel(record.getProperty("label"));
    profile.setEnabled(Boolean.parseBoolean(record.getProperty("enabled")));
    profile.setPrimaryKey(CryptoUtil.hexToBytes(record.getProperty("primaryKey")));
    profile.setSecondaryKey(CryptoUtil.hexToBytes(record.getProperty("secondaryKey")));
    profile.setRealm(record.getProperty("realm"));
    profile.setIssuer(record.getProperty("issuer"));
    profile.setChannel(record.getProperty("channel"));
    return profile;
}

@Override
protected String readPayload() throws IOException
{
    if (!this.stateFile.exists())
    {
        return null;
    }
    return new String(Files.readAllBytes(this.stateFile.toPath()), StandardCharsets.UTF_8).trim();
}

@Override
public void commit()
{
    this.stateFile.delete();
}

@Override
public void flush()
{
    this.recordFile.delete();
}

@Override
protected int getKeyOffset()
{
    return KEY_ITERATIONS;
}

public static void install(Context context)
{
    RemoteSyncManager.instance = new LocalFileStorage(context);
}
}
