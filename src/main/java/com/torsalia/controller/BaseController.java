/*
 * Abstract base for sync controllers. The constructor stores the context and asks the
 * application's component to inject mLogger and mTorsaliaApi, so subclasses can use both as soon
 * as super() returns.
 */
package com.torsalia.controller;

import android.content.Context;

import com.torsalia.TorsaliaApplication;
import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.log.Logger;

import javax.inject.Inject;

public abstract class BaseController implements SyncController {

    @Inject
    Logger mLogger;

    @Inject
    TorsaliaApi mTorsaliaApi;

    protected Context mContext;

    protected BaseController(Context context) {
        mContext = context;
        TorsaliaApplication.get(context).component().inject(this);
    }

    private Context getContext() {
        return mContext;
    }

}
