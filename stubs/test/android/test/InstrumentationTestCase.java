/*
 * Stand-in for the old Android test base class, which android-all doesn't hold: a plain JUnit 3
 * TestCase, so the validator tests run as JVM tests.
 */
package android.test;

import junit.framework.TestCase;

public abstract class InstrumentationTestCase extends TestCase {
}
