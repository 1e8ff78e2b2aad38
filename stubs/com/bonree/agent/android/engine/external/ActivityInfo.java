// Stand-in for the Bonree app-monitoring SDK's activity lifecycle tracing; every method does nothing.
package com.bonree.agent.android.engine.external;

public class ActivityInfo {
    public static void startTraceActivity(String name) {
    }

    public static void endTraceActivity(String name) {
    }

    public static void resumeActivity(String name) {
    }

    public static void endResumeTrace(String name) {
    }

    public static void pauseActivity(String name) {
    }

    public static void endPauseActivity(String name) {
    }

    public static void onStartTrace(String name) {
    }

    public static void endStartTrace(String name) {
    }

    public static void onReStartTrace(String name) {
    }

    public static void finishActivity(String name) {
    }

    public static void stopActivity() {
    }
}
