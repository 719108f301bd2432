package unnamed;

/**
 * Sign-in state callbacks of the account SDK stand-in (see AccountManager); never called there.
 */
public interface AccountListener {
    void onLogin();

    void onLogout();
}
