/*
 * Checks that each app resource id in aapt's R.txt exists in the committed R class with the same
 * value. R.txt is read from target/aapt, relative to the working directory. Failing lines are
 * collected and reported together.
 */
package com.branerio;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResourceIdsTest {
	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		List<String> wrong = new ArrayList<String>();
		int checked = 0;
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
			String[] f = line.split(" ");
			// Only four-field int lines whose value starts with 0x7f are checked; int[] lines and
			// other values are skipped.
			if (f.length != 4 || !f[0].equals("int") || !f[3].startsWith("0x7f")) {
				continue;
			}
			checked++;
			try {
				int id = Class.forName("com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R$" + f[1])
						.getField(f[2]).getInt(null);
				if (id != Integer.decode(f[3])) {
					wrong.add(line);
				}
			} catch (ReflectiveOperationException e) {
				wrong.add(line);
			}
		}
		// Fails when every line was skipped, for example on an empty file.
		assertTrue(checked > 0);
		assertEquals(new ArrayList<String>(), wrong);
	}
}
