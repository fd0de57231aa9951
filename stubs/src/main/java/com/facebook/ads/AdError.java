// Stand-in for the Facebook Audience Network SDK's AdError: a plain replacement so the SDK's code runs here (see README.md).
package com.facebook.ads;

public class AdError {

    /** Set only by tests: when not -1, every Facebook ad load fails with this error code. */
    public static int failLoadsWithCode = -1;

    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The error a load reports while failLoadsWithCode is set. */
    static AdError forFailedLoad(int code) {
        return code == NO_FILL.errorCode ? NO_FILL : new AdError(code, "Load failed");
    }
}
