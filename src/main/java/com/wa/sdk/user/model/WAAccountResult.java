package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An accounts request result.
 */
public class WAAccountResult extends WAResult {

    /**
     * Holds the list of accounts.
     */
    private List<WAAccount> accounts = new ArrayList<>();

    /**
     * Constructs a new account result.
     *
     */
    public WAAccountResult() {
    }

    /**
     * Constructs a new account result.
     *
     * @param code the code of result
     * @param message the message of result
     */
    public WAAccountResult(int code, String message) {
        // Passes code and message to WAResult; the account list starts empty either way.
        super(code, message);
    }

    /**
     * Adds the accounts. Ignore if the account is <code>null</code>.
     *
     * @param account the account
     */
    public void add(WAAccount account) {
        // Null accounts are dropped without notice, so add never puts null into the list.
        if (account != null) {
            this.accounts.add(account);
        }
    }

    /**
     * Adds a list of accounts. Ignore if the collection is <code>null</code> or empty.
     *
     * @param collection a list of accounts
     */
    public void addAll(Collection collection) {
        if (collection != null && !collection.isEmpty()) {
            this.accounts.addAll(collection);
        }
    }

    /**
     * Returns the list of accounts.
     *
     * @return the list of accounts
     */
    public List<WAAccount> getAccounts() {
        // Returns the live list, not a copy, so caller changes show up in this result.
        return accounts;
    }

    /**
     * Sets the list of accounts.
     *
     * @param accounts a list of accounts
     */
    public void setAccounts(List<WAAccount> accounts) {
        // A null list here makes later add and addAll calls throw NullPointerException.
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        return "GhwAccountResult{" +
                "accounts=" + accounts +
                "} " + super.toString();
    }

}
