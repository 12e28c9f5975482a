/*
 * Bound service that keeps a play list of URL strings and an index into it, and exposes both to
 * clients through the AIDL stub returned by onBind. Clients add non-empty URLs, read a copy of the
 * list and remove entries by position. The entry at the current index can only be removed with
 * force, which also stops and releases the MediaPlayer. Otherwise the service releases the player
 * in onDestroy.
 */
package com.solnorel.android.nightclub.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.solnorel.android.nightclub.aidl.IVoicePlayService;
import com.solnorel.android.nightclub.base.BaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VoicePlayService extends BaseService {
	/**
	 * Binder calls can arrive on several threads, so each single list operation is synchronized;
	 * playIndex is volatile so a write from one thread is seen by the others.
	 */
	private List<String> playList = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * -1 means no entry is current.
	 */
	private volatile int playIndex = -1;

	private MediaPlayer player = new MediaPlayer();
	
	public VoicePlayService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IVoicePlayServiceImpl();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}
	
	/**
	 * Returns null whenever playIndex is -1 or past the end of the list, for example index 2 in a
	 * list of two.
	 */
	public String getPlayingUrl() {
		if (playIndex < 0 || playIndex >= playList.size()) {
			return null;
		}
		return playList.get(playIndex);
	}
	
	/**
	 * Each onBind returns a new stub, but every stub works on the same list and index of the
	 * enclosing service.
	 */
	public class IVoicePlayServiceImpl extends IVoicePlayService.Stub {

		@Override
		public void start() throws RemoteException {
			
		}

		@Override
		public void stop() throws RemoteException {
			
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			return false;
		}

		@Override
		public void play(String url) throws RemoteException {
			
		}

		@Override
		public String getPlaying() throws RemoteException {
			return null;
		}

		@Override
		public String next() throws RemoteException {
			return null;
		}

		@Override
		public String previous() throws RemoteException {
			return null;
		}

		@Override
		public String getNext() throws RemoteException {
			return null;
		}

		@Override
		public String getPrevious() throws RemoteException {
			return null;
		}

		@Override
		public void pause() throws RemoteException {
			
		}

		@Override
		public long getPlayingLong() throws RemoteException {
			return 0;
		}

		@Override
		public long getPlayingProgress() throws RemoteException {
			return 0;
		}

		@Override
		public List<String> getPlayList() throws RemoteException {
			// Returns a new list, so callers never hold the shared one.
			return new ArrayList<String>(playList);
		}

		@Override
		public boolean add(String url) throws RemoteException {
			boolean result = false;
			// Null and empty strings are rejected; duplicates are kept as separate entries.
			if (!TextUtils.isEmpty(url)) {
				result = playList.add(url);
			}
			return result;
		}

		@Override
		public boolean remove(int index, boolean force) throws RemoteException {
			// Returns false for an out-of-range index, and for the current entry when force is
			// false. Removing any other entry leaves playIndex unchanged.
			if (index >= 0 && index < playList.size()) {
				if (index == playIndex) {
					if (force) {
						player.stop();
						player.release();
						playList.remove(index);
						playIndex = -1;
						return true;
					}
				} else {
					playList.remove(index);
					return true;
				}
			}
			return false;
		}

		@Override
		public void clean(boolean force) throws RemoteException {
			
		}
	}

}
