package com.cybetor.obvitro;

import com.obvitro.mjolnir.oauth.Auth;
import com.obvitro.sdk.Account;

/**
 * The current account, for code that only needs the account or its token.
 */
public class AccountUtils {

    public static Account account() {
        return App.the().account();
    }

    public static boolean hasAccount() {
        return App.the().hasAccount();
    }

    public static void setAccount(Account account) {
        App.the().setCurrentUser(account);
    }

    /**
     * Only the current token, small enough to keep in a task's request.
     */
    public static CompactAccount compactAccount() {
        Account account = account();
        return account == null ? null : new CompactAccount(account.access_token());
    }

    public static class CompactAccount extends Auth {
        public CompactAccount(String accessToken) {
            super(accessToken);
        }
    }
}
