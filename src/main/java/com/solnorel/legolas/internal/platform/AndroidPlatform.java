/*
 * Supplies this platform's two defaults: an executor whose single daemon thread takes HTTP work
 * from an unbounded FIFO queue, and a delivery tied to the main looper of the given context.
 * Listener calls reach the main thread through the delivery. Each one checks the request's cancel
 * flag at the moment it runs, not when it was queued.
 */
package com.solnorel.legolas.internal.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.Platform;
import com.solnorel.legolas.ResponseDelivery;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs calls one after another, in the order they were sent, on a background thread, and calls the listeners on the
 * main thread: a screen that sends a change and then asks for the fresh state gets the state after the change.
 */
public class AndroidPlatform extends Platform {
	/**
	 * Used as both the core and the maximum size. With the unbounded queue, the pool never grows
	 * past one thread, and that is what keeps calls in submission order.
	 */
	private static final int THREADS = 1;

	private final Executor executor;
	private final ResponseDelivery delivery;

	public AndroidPlatform(Context context) {
		// Read by the factory so each new thread gets the next number. Idle threads end, so later
		// ones are named Legolas-2, Legolas-3 and so on.
		final AtomicInteger count = new AtomicInteger();
		ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "Legolas-" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
		// Even the one core thread ends after 60 idle seconds; the next submitted task starts a
		// fresh thread.
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
		delivery = new MainThreadDelivery(new Handler(context.getMainLooper()));
	}

	@Override
	protected Executor defaultHttpExecutor() {
		return executor;
	}

	@Override
	protected ResponseDelivery defaultResponseDelivery() {
		return delivery;
	}

	/**
	 * onRequest runs at once when submitted from the main thread; everything else is posted. A
	 * cancelled request gets no callback.
	 */
	private static class MainThreadDelivery implements ResponseDelivery {
		private final Handler handler;

		MainThreadDelivery(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void submitRequest(final OnRequestListener listener, final Request request) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (!request.isCanceled()) {
						listener.onRequest(request);
					}
				}
			};
			// On the main looper already, onRequest runs before submitRequest returns, so it comes
			// ahead of any callback posted later.
			if (Looper.myLooper() == handler.getLooper()) {
				runnable.run();
			} else {
				handler.post(runnable);
			}
		}

		@Override
		public void postResponse(OnResponseListener<?> listener, Request request, Object result) {
			postResponse(listener, request, result, null);
		}

		@Override
		public void postResponse(final OnResponseListener<?> listener, final Request request, final Object result,
				final Runnable tag) {
			handler.post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// Checked when the runnable runs, so a cancel made after posting still drops
					// both the listener call and the tag.
					if (request.isCanceled()) {
						return;
					}
					((OnResponseListener<Object>) listener).onResponse(result);
					if (tag != null) {
						tag.run();
					}
				}
			});
		}

		@Override
		public void postError(final OnErrorListener listener, final Request request, final LegolasException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!request.isCanceled()) {
						listener.onError(e);
					}
				}
			});
		}
	}
}
