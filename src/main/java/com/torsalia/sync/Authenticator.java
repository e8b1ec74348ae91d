/*
 * Sync account authenticator that only passes its context to BaseAccountAuthenticator.
 */
package com.torsalia.sync;

import android.content.Context;

import com.torsalia.common.sync.BaseAccountAuthenticator;

public class Authenticator extends BaseAccountAuthenticator {

    public Authenticator(Context context) {
        super(context);
    }

}
