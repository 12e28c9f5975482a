/*
 * Adds to BaseActivity a protected shareTo(String) whose body only writes an empty debug log
 * entry.
 */
package com.solnorel.android.nightclub.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nightclub的分享端基类
 */
public class BaseShareActivity extends BaseActivity {

    private static Logger logger = LoggerFactory.getLogger(BaseShareActivity.class);


    protected void shareTo(String text) {
        logger.debug("");
    }
}
