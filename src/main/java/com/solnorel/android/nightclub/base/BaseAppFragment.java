/*
 * Base fragment that gives subclasses an API lookup through the application's Legolas instance and
 * two ready-made request listeners. One shows the base loading view when a request starts, the
 * other shows the base result view on an error. Both first check canContinue, so a fragment that
 * can no longer update its views ignores these callbacks. A startStatistic flag can be set for
 * each fragment and is logged in onResume and onPause.
 */
package com.solnorel.android.nightclub.base;

import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.legolas.Legolas;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAppFragment extends BaseFragment {
    private static Logger logger = LoggerFactory.getLogger(BaseAppFragment.class);
    private boolean startStatistic = false;

	public boolean isStartStatistic() {
		return startStatistic;
	}

	public void setStartStatistic(boolean startStatistic) {
		this.startStatistic = startStatistic;
	}

	@Override
    public void onResume() {
        logger.trace("onResume, {}, isStartStatistic:{}", this.getClass(), isStartStatistic());
        super.onResume();
		if (isStartStatistic()) {
		}
    }

    @Override
    public void onPause() {
        logger.trace("onPause, {}, isStartStatistic:{}", this.getClass(), isStartStatistic());
        super.onPause();
		if (isStartStatistic()) {
		}
    }

    /**
     * 1.取得API
     *
     * @param apiClass API类
     * @return
     */
    protected <T> T getApi(Class<T> apiClass) {
        logger.debug("getApi");
        Legolas legolas = Legolas.getBindLegolas(AppApplication.getInstance());
        // Resolves against the application rather than this fragment, the same way as
        // BaseAppActivity.getApi.
        return legolas.getInstanceByBindOrNew(AppApplication.getInstance(), apiClass);
    }

    /**
     * Attach to a request so that its start shows the base loading view.
     */
    protected OnRequestListener baseRequestListener = new OnRequestListener() {

        @Override
        public void onRequest(Request request) {
            if (canContinue()) {
                showBaseLoading();
            }
        }
    };

    protected OnErrorListener baseErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                showBaseResult();
            }
        }
    };
    
	/**
	 * 支付线程名字
	 */
	private static final String PAY_THREAD_NAME = "fragment_pay_thead-";
}
