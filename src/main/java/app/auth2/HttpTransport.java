/*
 * Performs the HTTP exchange for ResponseHandler. openConnection calls executeRequest up to twice;
 * executeRequest opens an HttpURLConnection for the Options host, can install a pinned trust
 * manager for hosts with a given prefix, sets headers and writes the token body for one request
 * method, and wraps the response in an HttpResponse with a content-type code. The connection and
 * its input stream are kept in fields so the caller can read the response before finishRequest
 * closes the stream and disconnects. Each executeRequest call assigns both fields anew.
 */
package app.auth2;

import strings.StringTable;

import android.util.Base64;

import app.auth.ResponseHandler;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import app.http.HttpResponse;

import settings.Options;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

//*****************************************************************************
// Class used to implement the HTTP communication functions. 
//*****************************************************************************
public class HttpTransport extends ResponseHandler
{
//============================================================================
// Global variables.
//============================================================================
private InputStream resultStream;
/**
 * Set by executeRequest and cleared by finishRequest, so a second finishRequest call skips the
 * disconnect.
 */
private HttpURLConnection httpConn = null;

//****************************************************************************
// From the ResponseHandler class.
//****************************************************************************
@Override
protected void finishRequest() throws ControllerException 
{
    // If closing fails, the ControllerException leaves this method before the disconnect below
    // runs.
    if (null != this.resultStream) 
    {
        try 
        {
            this.resultStream.close();
        } 
        catch (IOException exception) 
        {
            throw new ControllerException(StringTable.get(5524), exception);
        }
    }
    
    // Closes the current request.
    if (null != httpConn) 
    {
        this.httpConn.disconnect();
        this.httpConn = null;
    }
}

//****************************************************************************
// private HttpResponse executeRequest(Options options, String credentials)
//****************************************************************************
private HttpResponse executeRequest(Options options, String credentials) throws IOException, 
KeyManagementException, NoSuchAlgorithmException 
{
    String credHeader = null;
	
    int contentType = 0;
	
    // Instantiate a URL object with the required URL.
    URL url = new URL(options.getHost());
	
    // Creates the HttpURLConnection.
    this.httpConn = (HttpURLConnection)url.openConnection();
    // Both limits are 60000 ms, that is 60 seconds to connect and 60 seconds between reads.
    this.httpConn.setConnectTimeout(60000);
    this.httpConn.setReadTimeout(60000);
	
    // Set the request method.
    this.httpConn.setRequestMethod(options.getLabel());
    // The cast to HttpsURLConnection below happens only for hosts with prefix 5509 and only when
    // pinning is enabled in the registry.
    if (options.getHost().startsWith(StringTable.get(5509))) 
    {
    	// Use the custom trust manager when the configuration asks for it.
    	if (SecureResourceManager.getCurrentConfig().getRegistry().isPinningEnabled())
    	{
            TrustManager[] trustManagers = new TrustManager[] { new PinnedTrustManager() };
            
            // The protocol name comes from entry 5510; init with null key managers and a null
            // random source lets the provider supply its defaults for both.
            SSLContext sc = SSLContext.getInstance(StringTable.get(5510));
            sc.init(null, trustManagers, null);
            ((HttpsURLConnection)this.httpConn).setSSLSocketFactory(sc.getSocketFactory());
    	}
    }
	
    //****************************************************************************
    // Add the required headers.
    //****************************************************************************
    if (StringTable.get(5511).equals(options.getLabel())) 
    {
        String authHeaderValue = null;
    	// Mode 0 sets credHeader to entry 5517 and mode 1 to entry 5516; mode 2 also adds an
    	// authorization header and uses entry 5515. Any other mode leaves credHeader null when it
    	// is set at 858.
    	switch (options.getMode()) 
        {
    	case 0:
        	credHeader = StringTable.get(5517);
        	break;
    	case 1:
    		credHeader = StringTable.get(5516);
    		break;
    	case 2:
            // The suffix from entry 5512 is appended before encoding, so credentials "ab" with
            // suffix S become the Base64 of "abS", sent on one line after prefix 5513.
            credentials = Base64.encodeToString((credentials + StringTable.get(5512)).getBytes(), Base64.NO_WRAP);
            authHeaderValue = StringTable.get(5513) + credentials;
            this.httpConn.setRequestProperty(StringTable.get(5514), authHeaderValue);
            credHeader = StringTable.get(5515);
            break;
        }
        // setDoOutput must precede getOutputStream; the body is written only when the token is
        // non-null, encoded with the charset named by entry 5521.
        this.httpConn.setDoOutput(true);
        this.httpConn.setRequestProperty(StringTable.get(5518), credHeader);
        this.httpConn.setRequestProperty(StringTable.get(5519), StringTable.get(5520));
        String token = options.getToken();
        if (null != token) 
        {
            OutputStream wr = new BufferedOutputStream(this.httpConn.getOutputStream());
            wr.write(token.getBytes(StringTable.get(5521)));
            wr.flush();
            wr.close();
        }
    }
    // HttpURLConnection throws IOException here for error statuses, which openConnection then
    // retries.
    this.resultStream = new BufferedInputStream(this.httpConn.getInputStream());
	
    //****************************************************************************
    // Determine the result type of the response.
    //****************************************************************************
    String contentHeaderValue = this.httpConn.getContentType();
    // A missing header or one containing entry 5522 gives code 1, one containing entry 5523 gives
    // code 2, and anything else keeps 0.
    if (null == contentHeaderValue || contentHeaderValue.contains(StringTable.get(5522))) 
    {
    	contentType = 1;    	
    } 
    else if (contentHeaderValue.contains(StringTable.get(5523))) 
    {
    	contentType = 2;
    }
	
    // Return the response.
    return new HttpResponse(this.httpConn.getResponseCode(), 
    		this.resultStream, contentType);
}

// Sends the request, retrying once when it fails or is not answered with a 2xx code.
@Override
protected HttpResponse openConnection(Options options, String credentials) throws
IOException,
KeyManagementException, 
NoSuchAlgorithmException 
{
    HttpResponse response = null;
    // Trial 0 failing with a non-2xx code or an exception leads to trial 1. A non-2xx result on
    // trial 1 ends the loop and is returned as is, so callers must check the status; an exception
    // on trial 1 is rethrown.
    for (int trial = 0; trial <= 1; trial++) 
    {
        try 
        {
            response = executeRequest(options, credentials);
            boolean ok = response.getStatusCode() >= 200 &&
            response.getStatusCode() <= 299;
            if (ok) { break; }
        } 
        catch (Exception ex) 
        {
            if (trial == 1) { throw ex; }
        }
    }
	
    return response;
}

public static void install() 
{
    // Each call replaces ResponseHandler.instance with a new object.
    ResponseHandler.instance = new HttpTransport();
}
}
