/*
 * Extends the Robolectric runner only to change class loading: classes in package pc are left to
 * the ordinary class loader. Classes outside the sandbox are not instrumented or reloaded for each
 * test, so their static state, and anything they start, is shared by all tests.
 */
package com.evtatra.wifi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps the PC-side stand-in server (package pc) outside Robolectric's sandbox, so it runs on the
 * real clock like a PC would, and one server serves every test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for the method, so every other rule stays, and
        // adds one package exclusion; the trailing dot limits it to package pc.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("pc.")
                .build();
    }
}
