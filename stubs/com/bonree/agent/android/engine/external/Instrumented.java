// Stand-in for the Bonree app-monitoring SDK's class marker annotation; it records nothing.
package com.bonree.agent.android.engine.external;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface Instrumented {
}
