// Stand-in for the Bonree app-monitoring SDK's event tracing hooks; every method does nothing.
package com.bonree.agent.android.engine.external;

import android.view.View;

public class MethodInfo {
    public static void onClickEventEnter(View view, Class<?> cls) {
    }

    public static void onClickEventEnd() {
    }

    public static void onItemClickEnter(View view, int position, Class<?> cls) {
    }

    public static void onItemClickEnd() {
    }

    public static void onPageSelectedEnter(int position, Class<?> cls) {
    }

    public static void onPageSelectedEnd() {
    }
}
