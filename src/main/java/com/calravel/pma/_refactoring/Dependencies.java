package com.calravel.pma._refactoring;

/**
 * The app's shared services. The PBS Passport sign-in is a sign-in service that is not rebuilt
 * here: its stand-in manager answers "not signed in" unless a test sets it.
 */
public final class Dependencies {

    /**
     * One instance for the whole process, created when the class loads.
     */
    private static final Dependencies INSTANCE = new Dependencies();

    private final PbsPassportManager mPbsPassportManager = new PbsPassportManager();

    public static Dependencies get() {
        return INSTANCE;
    }

    public PbsPassportManager pbsPassportManager() {
        return mPbsPassportManager;
    }

    /**
     * Stand-in for the PBS Passport sign-in.
     */
    public static final class PbsPassportManager {

        /**
         * volatile, so a value set from a test thread is seen by readers on other threads.
         */
        private volatile boolean mUserAuthorized;

        public boolean isUserAuthorized() {
            // False until setUserAuthorized(true) is called.
            return mUserAuthorized;
        }

        /**
         * For tests only.
         */
        public void setUserAuthorized(boolean userAuthorized) {
            mUserAuthorized = userAuthorized;
        }
    }
}
