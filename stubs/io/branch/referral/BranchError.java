// Stand-in for Branch.io's BranchError (io.branch.sdk.android, not served by the registry).
package io.branch.referral;

public class BranchError {
    private final String message;
    private final int errorCode;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() { return message; }
    public int getErrorCode() { return errorCode; }
}
