/*
 * Declares a binder interface whose calls take a session token plus URIs and bundles, and an
 * abstract stub that serves those calls on the receiving side. An incoming transaction reaches
 * onTransact, which checks the interface token, reads the arguments in a fixed order, calls the
 * matching abstract method, and writes an empty exception header followed by the result. Optional
 * Uri and Bundle arguments travel as an int flag followed by the object, with 0 meaning null.
 * Session binders are passed through e.a.T before the call. Callers must write arguments in the
 * same order the stub reads them, or values are misread.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsServiceInterface extends IInterface{
	
	boolean warmUpLevel(long level)throws RemoteException;

	boolean registerSession(e sessionToken)throws RemoteException;

	boolean mayLaunchUrl(e sessionToken, Uri url, Bundle extras)throws RemoteException;

	boolean updateUi(e sessionToken, Bundle bundle)throws RemoteException;

	boolean postNavigation(e sessionToken, int navigationPhaseIndex, Uri appReferrer, Bundle extras)throws RemoteException;

	Bundle requestCallbackExtras(String commandName, Bundle args)throws RemoteException;

	boolean notifyPageEvent(e sessionToken,Bundle event)throws RemoteException;

	boolean prefetchBundles(e sessionToken, Uri url, Bundle extras, List<Bundle> bundles)throws RemoteException;

	boolean requestRelationship(e sessionToken, Uri uri, int relation, Bundle extras)throws RemoteException;

	int sendExtraCommand(e sessionToken, String commandName, Bundle args)throws RemoteException;

	boolean validateOrigin(e sessionToken, Uri someUrl)throws RemoteException;
	
	/**
	 * Subclasses supply the eleven operations; the stub handles only marshalling and dispatch, and
	 * asBinder returns the stub itself because it is the binder.
	 */
	abstract class CustomTabsServiceStub extends Binder implements CustomTabsServiceInterface {

		/**
		 * Construct the stub and attach it to the interface.
		 */

		public CustomTabsServiceStub() {

			// Registering the descriptor lets queryLocalInterface with this same string hand this
			// object back to in-process callers; the string must also match the one callers write
			// and enforceInterface checks below.
			this.attachInterface(this, "android.support.customtabs.ICustomTabsService");
		}

		public IBinder asBinder() {

			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch (code) {

				// Answers the standard descriptor query without an interface check, so a caller
				// can learn which interface this binder implements.
				case INTERFACE_TRANSACTION: {

					reply.writeString("android.support.customtabs.ICustomTabsService");

					return true;
				}
				case 2: {

					// enforceInterface reads the caller's interface token first and throws
					// SecurityException if it differs, so every later read starts right after the
					// token.
					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					boolean result = this.warmUpLevel(data.readLong());

					reply.writeNoException();

					// Booleans go back as an int, 1 for true and 0 for false.
					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				case 3: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					boolean result = this.registerSession(e.a.T(data.readStrongBinder()));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				case 5: {
					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					// Arguments are read as a string, then a presence flag and the bundle; a flag
					// of 0 passes null and consumes no bundle data.
					Bundle result = this.requestCallbackExtras(data.readString(), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					// A null result is encoded as a single 0; otherwise 1 is written, then the
					// bundle with flag 1, the return-value parcelable flag.
					if (result != null) {

						reply.writeInt(1);

						result.writeToParcel(reply, 1);
					}
					else {

						reply.writeInt(0);
					}
					return true;
				}
				case 6: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					boolean result = this.updateUi(e.a.T(data.readStrongBinder()), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				case 7: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					boolean result = this.validateOrigin(e.a.T(data.readStrongBinder()), ((0 != data.readInt()) ? (Uri.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				case 8: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					// Unlike the other calls, the int result is written as-is rather than folded
					// into 1 or 0.
					int result = this.sendExtraCommand(e.a.T(data.readStrongBinder()), data.readString(), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					reply.writeInt(result);

					return true;
				}
				case 9: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					// Read order is token, phase int, flagged Uri, flagged Bundle; the client must
					// write them in that order.
					boolean result = this.postNavigation(e.a.T(data.readStrongBinder()), data.readInt(), ((0 != data.readInt()) ? (Uri.CREATOR.createFromParcel(data)) : (null)), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				case 10: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					boolean result = this.notifyPageEvent(e.a.T(data.readStrongBinder()), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				case 11: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					boolean result = this.mayLaunchUrl(e.a.T(data.readStrongBinder()), ((0 != data.readInt()) ? (Uri.CREATOR.createFromParcel(data)) : (null)), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				case 12: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					// Here the flagged Uri comes before the relation int, the reverse of the order
					// postNavigation reads its int and Uri.
					boolean result = this.requestRelationship(e.a.T(data.readStrongBinder()), ((0 != data.readInt()) ? (Uri.CREATOR.createFromParcel(data)) : (null)), data.readInt(), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
				// Placed last in the switch, but case order has no effect on dispatch.
				case 4: {

					data.enforceInterface("android.support.customtabs.ICustomTabsService");

					// The bundle list is read with createTypedArrayList after the two flagged
					// values; a negative length in the parcel yields a null list.
					boolean result = this.prefetchBundles(e.a.T(data.readStrongBinder()), ((0 != data.readInt()) ? (Uri.CREATOR.createFromParcel(data)) : (null)), ((0 != data.readInt()) ? (Bundle.CREATOR.createFromParcel(data)) : (null)), data.createTypedArrayList(Bundle.CREATOR));

					reply.writeNoException();

					reply.writeInt(((result) ? (1) : (0)));

					return true;
				}
			}

			// Codes without a case here, such as 1, go to Binder.onTransact, which handles the
			// system codes and otherwise returns false.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
