package app.auth2;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BackupManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.UUID;

//****************************************************************************
// BackupManager's key-value store in the app's private storage. The records
// (texts and bytes by key) are kept in memory and written as one private file
// per store name; which store a slot names is kept in private preferences.
// Selecting a slot's store loads its records.
//****************************************************************************
public class SecureStorage extends BackupManager
{
private final Context context;
private final SharedPreferences slots;
private Hashtable<String, Object> records = new Hashtable<String, Object>();

private SecureStorage(Context context)
{
    this.context = context.getApplicationContext();
    this.slots = this.context.getSharedPreferences("backup_slots", Context.MODE_PRIVATE);
}

// The file holding the records of a store; the store's name may hold any character.
private File storeFile(String name)
{
    return new File(this.context.getFilesDir(), "backup-" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
}

@Override
protected void writeBackup(String path) throws ControllerException
{
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile(path))))
    {
        out.writeObject(this.records);
    }
    catch (IOException exception)
    {
        throw new ControllerException("The accounts could not be written", exception);
    }
}

@Override
protected Hashtable<String, Object> loadRecords()
{
    return new Hashtable<String, Object>(this.records);
}

@Override
protected void clearKey(String key)
{
    String name = this.slots.getString(key, null);
    if (name != null)
    {
        storeFile(name).delete();
        this.slots.edit().remove(key).commit();
    }
}

@Override
protected void writeString(String key, String value)
{
    this.records.put(key, value);
}

@Override
protected void writeBytes(String key, byte[] value)
{
    this.records.put(key, value);
}

// Names the store of the slot and loads its records (none when it was never written).
@SuppressWarnings("unchecked")
@Override
protected void writeSecureString(String key, String value) throws ControllerException
{
    this.slots.edit().putString(key, value).commit();
    File file = storeFile(value);
    if (!file.exists())
    {
        this.records = new Hashtable<String, Object>();
        return;
    }
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
    {
        this.records = (Hashtable<String, Object>) in.readObject();
    }
    catch (IOException | ClassNotFoundException exception)
    {
        throw new ControllerException("The accounts could not be read", exception);
    }
}

@Override
protected void deleteEntry(String key)
{
    this.records.remove(key);
}

// The store belongs to this app: its package name follows the device identifier.
@Override
protected String getUserSuffix()
{
    return this.context.getPackageName();
}

public static void install(Context context)
{
    BackupManager.instance = new SecureStorage(context);
}
}
