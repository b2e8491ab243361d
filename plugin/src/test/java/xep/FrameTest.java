package xep;

import junit.framework.TestSuite;

/** Runs the JUnit 3 cases that live in the main code as xep.Frame.Test. */
public class FrameTest {

    public static junit.framework.Test suite() {
	return new TestSuite(Frame.Test.class);
    }
}
