/*
 * Groups compile-time debug switches, all false here, with a few helpers. There is a tagged
 * log-message formatter and a StrictMode setup that only logs violations. A static hook forwards
 * load and save completion to one optional listener.
 */
package com.velnenor.styleeditor.util;

public interface Debug {
    public final class Log {
        public static final boolean ENABLED = false;

        public static String format(Class<?> cls, String message) {
            // For example, format(StyleUtil.class, "done") returns "[StyleUtil]: done".
            return "[" + cls.getSimpleName() + "]: " + message;
        }
    }

    public final class StrictMode {
        public static final boolean ENABLED = false;

        /**
         * Sets both the thread and the VM policy to detect every check with a log-only penalty, so
         * violations are written to the log rather than stopping the process.
         */
        public static void setupPolicies() {
            android.os.StrictMode
                    .setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyLog()
                            .build());
            android.os.StrictMode
                    .setVmPolicy(new android.os.StrictMode.VmPolicy.Builder()
                            .detectAll()
                            .penaltyLog()
                            .build());
        }
    }

    public final class TraceView {
        public static final boolean ENABLED = false;

    }

    public interface DebugListener {
        void onLoadFinished();

        void onSaveFinished();
    }

    public final class Listeners {

        private static DebugListener sDebugListener;

        /**
         * Both dispatchers do nothing while no listener is stored.
         */
        public static final void onLoadFinished() {
            if (sDebugListener != null) {
                sDebugListener.onLoadFinished();
            }
        }

        public static final void onCompleteSave() {
            if (sDebugListener != null) {
                sDebugListener.onSaveFinished();
            }
        }

    }
}
