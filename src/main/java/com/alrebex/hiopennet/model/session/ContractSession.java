/*
 * Keeps per-session state: a selected contract index, a logged-in flag, the CustomerProfile and
 * the Contracts value. Both constructors start logged out, and contracts is set only by the
 * two-argument constructor because there is no setter for it.
 */
package com.alrebex.hiopennet.model.session;

import com.alrebex.hiopennet.model.contract.Contracts;
import com.alrebex.hiopennet.model.output.CustomerProfile;

public class ContractSession {
    /**
     * Defaults to 0 with the no-arg constructor and is stored without any range check against
     * contracts.
     */
    private int contractIndex;
    private boolean loggedIn;
    private CustomerProfile profile = null;
    private Contracts contracts = null;

    public ContractSession() {
        this.loggedIn = false;
    }
    public ContractSession(Contracts contracts, int defaultContract) {
        this.loggedIn = false;
        this.contracts = contracts;
        this.contractIndex = defaultContract;
    }

    public int getContractIndex() {
        return contractIndex;
    }

    public void setContractIndex(int contractIndex) {
        this.contractIndex = contractIndex;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public CustomerProfile getProfile() {
        return profile;
    }

    public void setProfile(CustomerProfile profile) {
        this.profile = profile;
    }

    public Contracts getContracts() {
        return contracts;
    }
}
