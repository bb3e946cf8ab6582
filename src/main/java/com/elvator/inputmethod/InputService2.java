/*
 * Binder interface that carries a character and a duration to sendCharacter; Stub decodes incoming
 * transactions and forwards each call to it.
 */
package com.elvator.inputmethod;

public interface InputService2 extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			com.elvator.inputmethod.InputService2
	{
		private static final java.lang.String DESCRIPTOR = "com.elvator.inputmethod.IInputService";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case android.os.IBinder.FIRST_CALL_TRANSACTION:
			{
				// Callers must write the interface token, then the character as an int, then the
				// duration; any other order misreads the arguments.
				data.enforceInterface(DESCRIPTOR);
				char character = (char) data.readInt();
				int duration = data.readInt();
				this.sendCharacter(character, duration);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}

	public void sendCharacter(char character, int duration);
}
