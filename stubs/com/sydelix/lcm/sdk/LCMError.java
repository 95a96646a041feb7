// Stand-in for the LCM platform SDK's error (the platform is not rebuilt here).
package com.sydelix.lcm.sdk;

public class LCMError {
    public enum ErrorType {
        AUTH_SESSION_OCCUPIED(1001),
        AUTH_USER_FREEZE_TEMPORARY(1002),
        AUTH_USER_FREEZE_PERMANENT(1003),
        AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT(1004),
        AUTH_STORE_CREDENTIAL_ERROR(1005),
        AUTH_STORE_ACCOUNT_ERROR(1006),
        ANNOUNCEMENT_NONE_ERROR(2001),
        ANNOUNCEMENT_ERROR(2002),
        BANK_PURCHASE_NO_GOOGLE_ACCOUNT(3001),
        REAL_NAME_CANCEL_AND_CAN_SKIP(4001);

        private final int mErrorCode;

        ErrorType(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    private final ErrorType mErrorType;
    private final String mErrorMsg;

    /**
     * A null type is an error that none of the types describes, such as a device offline; its
     * code is -1.
     */
    public LCMError(ErrorType errorType, String errorMsg) {
        mErrorType = errorType;
        mErrorMsg = errorMsg;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    public int getErrorCode() {
        return mErrorType == null ? -1 : mErrorType.getErrorCode();
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        return "LCMError{type=" + mErrorType + ", code=" + getErrorCode() + ", msg=" + mErrorMsg + "}";
    }
}
