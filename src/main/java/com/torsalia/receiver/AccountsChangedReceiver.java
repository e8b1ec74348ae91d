/*
 * On any broadcast it receives, checks for accounts of type "com.torsalia" and asks
 * TorsaliaService to clean the database when none remain; if at least one exists, it does nothing.
 */
package com.torsalia.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsalia.service.TorsaliaService;

public class AccountsChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType("com.torsalia");
        if(accounts.length == 0) {
            // clear the database when there are no accounts set in Android
            TorsaliaService.cleanDatabase(context);
        }
    }
}
