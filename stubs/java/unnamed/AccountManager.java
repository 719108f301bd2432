package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the account (sign-in) SDK, which no registry serves. Nobody is ever signed in here:
 * listeners are kept but never called, and no account restriction applies.
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private final CopyOnWriteArrayList<AccountListener> listeners = new CopyOnWriteArrayList<>();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void addListener(AccountListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /**
     * No one is signed in, so no account carries a restriction.
     */
    public boolean isRestricted() {
        return false;
    }
}
