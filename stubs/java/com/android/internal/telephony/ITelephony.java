// Stand-in for the platform's hidden telephony interface (com.android.internal.telephony), as the
// phones this code was written for had it: endCall ends a ringing call. Newer SDKs dropped
// endCall, so the app compiles against this.
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
    boolean endCall() throws RemoteException;
}
