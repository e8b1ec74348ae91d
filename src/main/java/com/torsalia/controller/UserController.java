/*
 * Pushes a locally changed primary cafe to the server, then refreshes the stored user info on the
 * account. With a null account nothing happens, and no content operations are ever added.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.torsalia.common.model.User;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.sync.Authenticator;

import java.util.List;

public class UserController extends BaseController {

    public UserController(Context context) {
        super(context);
    }

    @Override
    public void performSync(List<ContentProviderOperation> batchOperation, boolean userDataOnly, Account account, boolean notify) {
        if (account != null) {
            String primaryCafe = AuthUtils.getDirtyUserData(mContext, Authenticator.DATA_PRIMARY_CAFE);
            if (primaryCafe != null) {
                mTorsaliaApi.setPrimaryCafe(primaryCafe, "").toBlocking().first();
                // The dirty flag is cleared only after the server call returns, so a failed push
                // is tried again on the next sync.
                AccountManager.get(mContext).setUserData(account, Authenticator.DATA_DIRTY_FLAG, null);
            }
            User user = mTorsaliaApi.getUserInfo().toBlocking().first();
            Authenticator.setUserData(mContext, account, user);
        }
    }

    @Override
    public Uri getObservableUri() {
        return null;
    }
}
