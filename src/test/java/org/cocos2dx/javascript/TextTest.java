/*
 * Checks that Text.hello prints its argument as one line and that Text.sum adds two numbers, or
 * adds 2 to one.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

	/** B5: hello prints its text; sum adds two numbers, or 2 to one. */
	@Test
	public void helloAndSum() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The print is captured, and System.out is restored in finally so a failure does not leave
		// it redirected.
		System.setOut(new PrintStream(out, true));
		try {
			Text.hello("放学别走");
		} finally {
			System.setOut(stdout);
		}
		assertEquals("放学别走" + System.lineSeparator(), out.toString());
		assertEquals(5, Text.sum(2, 3));
		// The one-argument form adds 2: sum(5) gives 5 + 2 = 7.
		assertEquals(7, Text.sum(5));
	}
}
