package internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import app.playservices.CertificateParcel;

/**
 * The certificate service of the remote module: whether a package's certificate is trusted.
 */
public interface IRemoteCreator extends IInterface {
    boolean queryCertificate(CertificateParcel request, IObjectWrapper packageManager) throws RemoteException;
}
