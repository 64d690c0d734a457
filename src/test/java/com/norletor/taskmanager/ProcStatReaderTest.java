/*
 * Compares ProcStatReader's named fields with the same fields split directly from /proc/<pid>/stat
 * and statm of a live sleep child, and its boot time with the btime line of /proc/stat. It also
 * reads the nice field of a child started through nice -n -5 and expects null for a pid that has
 * no /proc entry. No Robolectric is involved, but Linux /proc must be present.
 */
package com.norletor.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ProcStatReaderTest {

	@Test
	public void readsStatAndStatmOfARealProcess() throws Exception {
		Process child = new ProcessBuilder("sleep", "60").start();
		try {
			int pid = (int) child.pid();
			Thread.sleep(500); // until sleep has settled and its figures stay
			// Splitting on single spaces works because "(sleep)" has no space: index 13 is utime,
			// 21 starttime and 23 rss.
			String[] stat = Files.readAllLines(Paths.get("/proc/" + pid + "/stat")).get(0).split(" ");
			// statm holds size, resident and share first, all counted in pages.
			String[] statm = Files.readAllLines(Paths.get("/proc/" + pid + "/statm")).get(0).split(" ");
			ProcStatReader reader = new ProcStatReader(pid);
			assertEquals(String.valueOf(pid), reader.getStatField("pid"));
			assertEquals("(sleep)", reader.getStatField("comm"));
			assertEquals(stat[13], reader.getStatField("utime"));
			assertEquals(stat[21], reader.getStatField("starttime"));
			assertEquals(stat[23], reader.getStatField("rss"));
			assertEquals(statm[1], reader.getStatmField("resident"));
			assertEquals(statm[2], reader.getStatmField("share"));
			// The btime line holds the boot time in seconds since the epoch as its second token.
			String btime = Files.readAllLines(Paths.get("/proc/stat")).stream()
					.filter(l -> l.startsWith("btime")).findFirst().get();
			assertEquals(Long.parseLong(btime.split(" ")[1]), ProcStatReader.getBootTime());
		} finally {
			child.destroy();
		}
	}

	@Test
	public void readsAProcessOfRaisedPriority() throws Exception {
		Process child = new ProcessBuilder("nice", "-n", "-5", "sleep", "60").start();
		try {
			Thread.sleep(500);
			ProcStatReader reader = new ProcStatReader((int) child.pid());
			assertEquals("-5", reader.getStatField("nice"));
			assertEquals(String.valueOf(child.pid()), reader.getStatField("pid"));
		} finally {
			child.destroy();
		}
	}

	@Test
	public void pidWithoutProcEntryGivesNull() {
		// A pid larger than any Linux pid can be, so no /proc entry exists for it.
		ProcStatReader reader = new ProcStatReader(99999999);
		assertNull(reader.getStatField("rss"));
		assertNull(reader.getStatmField("resident"));
	}
}
