package com.elvator.phoneapp;

/**
 * Client side of the phone app's speech and sound service. Every call writes the interface token
 * first, then its arguments in the order the service reads them.
 */
public interface IPhoneService extends android.os.IInterface
{
	/** Queue mode of speak: drop what is being spoken and speak now. */
	public static final int QUEUE_FLUSH = 0;
	/** Queue mode of speak: speak after what is being spoken. */
	public static final int QUEUE_ADD = 1;

	/** Local-side IPC implementation stub class. */
	public static abstract class PhoneServiceStub extends android.os.Binder implements
			com.elvator.phoneapp.IPhoneService
	{
		private static final java.lang.String DESCRIPTOR = "com.elvator.phoneapp.IPhoneService";

		static final int TRANSACTION_playSound = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_speak = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_stopSpeaking = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

		/** Construct the stub and attach it to the interface. */
		public PhoneServiceStub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IPhoneService interface, generating a proxy if needed.
		 */
		public static com.elvator.phoneapp.IPhoneService asInterface(android.os.IBinder obj)
		{
			if (obj == null)
				return null;
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof com.elvator.phoneapp.IPhoneService)
				return (com.elvator.phoneapp.IPhoneService) iin;
			return new Proxy(obj);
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
			case TRANSACTION_playSound:
			{
				data.enforceInterface(DESCRIPTOR);
				int id = data.readInt();
				float volume = data.readFloat();
				float rate = data.readFloat();
				boolean loop = data.readInt() != 0;
				this.playSound(id, volume, rate, loop);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_speak:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String text = data.readString();
				int queueMode = data.readInt();
				android.os.ResultReceiver onDone = data.readInt() != 0
						? android.os.ResultReceiver.CREATOR.createFromParcel(data) : null;
				this.speak(text, queueMode, onDone);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopSpeaking:
			{
				data.enforceInterface(DESCRIPTOR);
				this.stopSpeaking();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.elvator.phoneapp.IPhoneService
		{
			private final android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			@Override
			public void playSound(int id, float volume, float rate, boolean loop)
					throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeFloat(volume);
					data.writeFloat(rate);
					data.writeInt(loop ? 1 : 0);
					mRemote.transact(TRANSACTION_playSound, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void speak(java.lang.String text, int queueMode, android.os.ResultReceiver onDone)
					throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(text);
					data.writeInt(queueMode);
					if (onDone != null)
					{
						data.writeInt(1);
						onDone.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_speak, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopSpeaking() throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopSpeaking, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/** Plays one of the phone app's sounds (33 commit, 49 delete, 50 send). */
	public void playSound(int id, float volume, float rate, boolean loop) throws android.os.RemoteException;

	/**
	 * Speaks the text (engine tags [pN] pause N ms; [n1], [n2], [h1], [h0] switch reading modes).
	 * onDone, when given, is sent once the text has been spoken, stopped or dropped.
	 */
	public void speak(java.lang.String text, int queueMode, android.os.ResultReceiver onDone)
			throws android.os.RemoteException;

	/** Stops what is being spoken and drops what is queued. */
	public void stopSpeaking() throws android.os.RemoteException;
}
