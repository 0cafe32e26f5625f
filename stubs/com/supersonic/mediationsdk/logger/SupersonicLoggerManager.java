// Stand-in for the Supersonic mediation SDK's SupersonicLoggerManager: the SDK's one logger.
package com.supersonic.mediationsdk.logger;

public class SupersonicLoggerManager extends SupersonicLogger {
    private static final SupersonicLoggerManager logger = new SupersonicLoggerManager();

    public static SupersonicLoggerManager getLogger() {
        return logger;
    }
}
