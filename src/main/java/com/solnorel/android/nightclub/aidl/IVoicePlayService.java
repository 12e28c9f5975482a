package com.solnorel.android.nightclub.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Play-list interface of VoicePlayService. Written by hand in the shape the aidl tool generates
 * (Stub on the service side, Stub.Proxy on the client side).
 */
public interface IVoicePlayService extends IInterface {

	public static abstract class Stub extends Binder implements IVoicePlayService {
		private static final String DESCRIPTOR = "com.solnorel.android.nightclub.aidl.IVoicePlayService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Casts an IBinder object into an IVoicePlayService interface, generating a proxy if
		 * needed.
		 */
		public static IVoicePlayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IVoicePlayService) {
				return (IVoicePlayService) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				this.start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				this.stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isPlaying: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPlaying();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_play: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.play(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPlaying: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getPlaying();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_next: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.next();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_previous: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.previous();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getNext: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getNext();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getPrevious: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getPrevious();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				this.pause();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPlayingLong: {
				data.enforceInterface(DESCRIPTOR);
				long _result = this.getPlayingLong();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_getPlayingProgress: {
				data.enforceInterface(DESCRIPTOR);
				long _result = this.getPlayingProgress();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_getPlayList: {
				data.enforceInterface(DESCRIPTOR);
				List<String> _result = this.getPlayList();
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_add: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _result = this.add(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_remove: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				boolean _arg1 = data.readInt() != 0;
				boolean _result = this.remove(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_clean: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0 = data.readInt() != 0;
				this.clean(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IVoicePlayService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/** Sends a call without arguments and no result. */
			private void call(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/** Sends a call without arguments that answers a string. */
			private String callForString(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/** Sends a call without arguments that answers a long. */
			private long callForLong(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void start() throws RemoteException {
				call(Stub.TRANSACTION_start);
			}

			@Override
			public void stop() throws RemoteException {
				call(Stub.TRANSACTION_stop);
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void play(String url) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getPlaying() throws RemoteException {
				return callForString(Stub.TRANSACTION_getPlaying);
			}

			@Override
			public String next() throws RemoteException {
				return callForString(Stub.TRANSACTION_next);
			}

			@Override
			public String previous() throws RemoteException {
				return callForString(Stub.TRANSACTION_previous);
			}

			@Override
			public String getNext() throws RemoteException {
				return callForString(Stub.TRANSACTION_getNext);
			}

			@Override
			public String getPrevious() throws RemoteException {
				return callForString(Stub.TRANSACTION_getPrevious);
			}

			@Override
			public void pause() throws RemoteException {
				call(Stub.TRANSACTION_pause);
			}

			@Override
			public long getPlayingLong() throws RemoteException {
				return callForLong(Stub.TRANSACTION_getPlayingLong);
			}

			@Override
			public long getPlayingProgress() throws RemoteException {
				return callForLong(Stub.TRANSACTION_getPlayingProgress);
			}

			@Override
			public List<String> getPlayList() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPlayList, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean add(String url) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					mRemote.transact(Stub.TRANSACTION_add, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean remove(int index, boolean force) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(index);
					_data.writeInt(force ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_remove, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clean(boolean force) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(force ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_clean, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_play = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getPlaying = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_next = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_previous = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getNext = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getPrevious = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getPlayingLong = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getPlayingProgress = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_getPlayList = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_add = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_remove = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_clean = (IBinder.FIRST_CALL_TRANSACTION + 15);
	}

	public void start() throws RemoteException;

	public void stop() throws RemoteException;

	public boolean isPlaying() throws RemoteException;

	public void play(String url) throws RemoteException;

	public String getPlaying() throws RemoteException;

	public String next() throws RemoteException;

	public String previous() throws RemoteException;

	public String getNext() throws RemoteException;

	public String getPrevious() throws RemoteException;

	public void pause() throws RemoteException;

	public long getPlayingLong() throws RemoteException;

	public long getPlayingProgress() throws RemoteException;

	public List<String> getPlayList() throws RemoteException;

	public boolean add(String url) throws RemoteException;

	public boolean remove(int index, boolean force) throws RemoteException;

	public void clean(boolean force) throws RemoteException;
}
