package com.cybetor.obvitro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.cybetor.obvitro.App;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail addresses of the accounts on the device, to suggest one at sign-up.
 */
public class AccountInfoHelper {

    public static List<String> getEmailFromAccounts() {
        List<String> emails = new ArrayList<String>();
        try {
            for (Account account : AccountManager.get(App.the()).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException ignored) {
            // without the permission there is nothing to suggest
        }
        return emails;
    }
}
