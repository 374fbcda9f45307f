/*
 * Connects activity events to AppManager. Clicks, selections, actions and cancellation run the
 * inherited AppManager behaviour on AsyncTask background threads, with an optional callback run on
 * the main thread afterwards. A lock-guarded pendingCount tracks outstanding work, and
 * incrementPendingIfNone acts as an atomic test-and-set on it. checkIntegrity reads and parses a
 * bundled asset and maps its code to a byte result, submit opens a host address in an external
 * activity, and the remaining getters return string-table entries or a system-feature check.
 */
package app.auth2;

import strings.StringTable;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppManager;

import app.response.ParsedResponse;
import app.response.ResponseParser;

import settings.Options;

import widgets.CommandButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.locks.ReentrantLock;

//************************************************************************************
// Class used to handle the events from the activity. 
//************************************************************************************
public class ViewCommandHandler extends AppManager implements View.OnClickListener, DialogInterface.OnCancelListener 
{
//============================================================================
// Global variables.
//============================================================================
protected int pendingCount = 0;
/**
 * Every change to pendingCount in this class happens while this lock is held.
 */
protected ReentrantLock lock = new ReentrantLock();

//****************************************************************************
// Private methods.
//****************************************************************************
//****************************************************************************
// Runs the command on a background task, then the given callback.
//****************************************************************************
private void runRemote(final int cmdId, final Runnable postExec) 
{
    // doInBackground runs on a worker thread and onPostExecute on the main thread after it
    // returns, which is why postExec may touch views.
    new AsyncTask<Integer, Void, Void>() 
    {
        @Override
        protected void onPostExecute(Void result) 
        {
            if (null != postExec) { postExec.run(); }
        }

        @Override
        protected Void doInBackground(Integer... params) 
        {
            // The super call is required: this class overrides performAction to call runRemote, so
            // calling this.performAction would start tasks without end.
            ViewCommandHandler.super.performAction(params[0]);
            return null;
        }
    }.execute(new Integer[] { cmdId });
}

//****************************************************************************
// Parses the asset file: returns 1 on code 0, 2 on code -4601.
//****************************************************************************
@Override
public byte checkIntegrity() throws ControllerException 
{
    BufferedReader reader = null;
    
    // This message is used both for unexpected read or parse failures and for a failure while
    // closing the reader.
    String message = StringTable.get(5452);
    
    try 
    {
        reader = new BufferedReader(new InputStreamReader(
        		DPMobileApplication.getCurrentActivity().getAssets().open(StringTable.get(5453))));
        String line = null;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) 
        {
        	builder.append(line);
        }
        String response = builder.toString();
        ParsedResponse parsedResponse = ResponseParser.parse(response);
        int code = parsedResponse.getCode();
        // Code 0 returns 1, code -4601 falls through to return 2, and any other code throws with
        // entry 5454 followed by the parsed message.
        if (0 == code) 
        {
        	return 1;
        }
        if (-4601 != code) 
        {
            throw new ControllerException(StringTable.get(5454) + parsedResponse.getMessage());
        }
    } 
    catch (ControllerException exception) 
    {
        // Rethrowing here keeps the ControllerException from the line above from being wrapped
        // again by the generic catch below.
        throw exception;
    } 
    catch (Exception exception) 
    {
        throw new ControllerException(message, exception);
    }
    finally 
    {
        // The reader is closed even after the early return of 1.
        if (null != reader) 
        {
            try 
            {
                reader.close();
           } 
            catch (IOException exception1) 
            {
                throw new ControllerException(message, exception1);
            }
        }
    }
    return 2;
}

// Increments the pending count.
@Override
public void incrementPending() 
{
    this.lock.lock();
    this.pendingCount += 1;
    this.lock.unlock();
}

// Resets the pending count.
@Override
public void resetPendingCount() 
{
    this.lock.lock();
    this.pendingCount = 0;
    this.lock.unlock();
}

// Increments the pending count only when nothing is pending.
@Override
public boolean incrementPendingIfNone() 
{
	this.lock.lock();
	// The test and the increment happen under one lock hold, so two callers cannot both see zero
	// and both get true.
	if (this.pendingCount == 0) 
	{
		this.pendingCount += 1;
		this.lock.unlock();
		return true;
	} 
	else 
	{
		this.lock.unlock();
		return false;
	}
}

// Decrements the pending count, not below zero.
@Override
public void decrementPending() 
{
    this.lock.lock();
    // With pendingCount at 0 the call does nothing, so extra decrements cannot push it negative.
    if (this.pendingCount > 0) 
    {
    	this.pendingCount -= 1;
    }
    this.lock.unlock();
}

@Override
public void onCancel(DialogInterface dialog) 
{
	// Going through the override moves the inherited cancel onto a background task.
	this.cancelAction();
}

// Runs the inherited cancel on a background task.
@Override
public void cancelAction() 
{
    new AsyncTask<Void, Void, Void>() 
    {
        @Override
        protected Void doInBackground(Void... params) 
        {
        	// The super call reaches AppManager's cancelAction; this.cancelAction would only start
        	// another task.
        	ViewCommandHandler.super.cancelAction();
            return null;
        }
    }.execute(new Void[0]);
}

// Opens the given address in an external activity.
@Override
public void submit(Options options) throws ControllerException 
{
    try 
    {
        // The intent action comes from entry 5457 and its data is the host parsed as a URI.
        Intent intent = new Intent(StringTable.get(5457));
        intent.setData(Uri.parse(options.getHost()));
        // startActivity needs FLAG_ACTIVITY_NEW_TASK when called outside an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DPMobileApplication.getCurrentActivity().startActivity(intent);
        // onAddressOpened runs only if startActivity did not throw.
        onAddressOpened();
    } 
    catch (Exception exception) 
    {
        // Any failure, including a missing handling activity, is wrapped with the host appended to
        // entry 5458.
        throw new ControllerException(StringTable.get(5458) + options.getHost(), exception);
    }
}

// Runs the inherited command processing on a background task.
@Override
public void selectItem(final int protocol) 
{
    new AsyncTask<Integer, Void, Void>() 
    {
        @Override
        protected Void doInBackground(Integer... params) 
        {
        	// Calls the inherited selectItem off the main thread, and the method returns before it
        	// finishes.
        	ViewCommandHandler.super.selectItem(params[0]);
            return null;
        }
    }.execute(new Integer[] { protocol });
}

/**
 * Views that are not CommandButton instances are ignored; a CommandButton stays unclickable from
 * the click until its command's background task ends.
 */
@Override
public void onClick(final View targetView) 
{
	// Check if it is a CommandButton.
    if (targetView instanceof CommandButton) 
    {
        //================================================================
    	// To avoid duplicated events, set the clickable feature to false.
        //================================================================
    	
    	targetView.setClickable(false);

        // Run the token functionality.
    	this.runRemote(((CommandButton) targetView).getCommandId(), new Runnable() 
    	{
            // Runs through onPostExecute on the main thread, after the command has finished in the
            // background.
            @Override
            public void run() 
            {
                // Re-enables the clickable property on target view.
            	targetView.setClickable(true);
            }
        });
    	
    }
}

public static void install() 
{
    // Each call replaces AppManager.instance with a new object.
    AppManager.instance = new ViewCommandHandler();
}

@Override
public String getVersionString() 
{
    return StringTable.get(5450);
}

@Override
public String H() 
{
    return StringTable.get(5451);
}

@Override
public String N() 
{
    return StringTable.get(5455);
}

@Override
public boolean supportsMode2() 
{
    // True when the device's PackageManager reports the system feature named by entry 5456.
    return DPMobileApplication.getCurrentActivity().getPackageManager().hasSystemFeature(StringTable.get(5456));
}

@Override
public void performAction(final int protocol) 
{
    // Returns at once; the inherited performAction runs later on a background task with no
    // callback.
    runRemote(protocol, null);
}
}
