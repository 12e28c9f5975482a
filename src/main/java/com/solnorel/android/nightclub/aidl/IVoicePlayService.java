package com.solnorel.android.nightclub.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Play-list interface of VoicePlayService, written by hand in the shape the aidl tool generates.
 */
public interface IVoicePlayService extends IInterface {

	/**
	 * The service side: VoicePlayService hands an instance out from onBind. The service runs in the
	 * app's own process, so a client's binder is this object itself (no transactions to marshal).
	 */
	public static abstract class Stub extends Binder implements IVoicePlayService {
		private static final String DESCRIPTOR = "com.solnorel.android.nightclub.aidl.IVoicePlayService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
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
