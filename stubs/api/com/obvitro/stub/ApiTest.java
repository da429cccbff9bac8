package com.obvitro.stub;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Test support, not part of the app: the base of tests that talk to the API stand-in. The
 * stand-in runs once per JVM, and each test starts from its data file.
 */
public abstract class ApiTest {

    @BeforeClass
    public static void startTheApiStub() {
        ApiStub.start();
    }

    @Before
    public void resetTheApiStubData() {
        ApiStub.reset();
    }
}
