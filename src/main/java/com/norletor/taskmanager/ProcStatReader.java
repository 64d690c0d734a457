package com.norletor.taskmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads information about a process from the proc file system, specifically from
 * /proc/<pid>/stat
 * /proc/<pid>/statm
 *
 * Regular expressions are used to find the fields in the proc files.
 */
public final class ProcStatReader {
	/**
	 * Pattern used to find fields in /proc/<pid>/stat
	 */
	private static Pattern statPattern;

	/**
	 * Pattern used to find fields in /proc/<pid>/statm
	 */
	private static Pattern statmPattern;

	/**
	 * Maps the field names of /proc/<pid>/stat to their group indices
	 */
	private static Map statIndices;

	/**
	 * Maps the field names of /proc/<pid>/statm to their group indices
	 */
	private static Map statmIndices;

	private int pid; // process to read information about

	/**
	 * Read states: 2 = not read yet, 0 = read and matched, 1 = read or match failed
	 */
	private int statState;
	/**
	 * Same three states as statState, for the statm file.
	 */
	private int statmState;

	/**
	 * Builds the static regular expression patterns
	 */
	static {
		// regex builder for /proc/<pid>/stat
		PatternBuilder automataBuilder = new PatternBuilder();

		// Group numbers follow the order of addGroup calls. Inserting or reordering a line
		// renumbers every later field, and the trailing comments must be kept in step.
		automataBuilder.addGroup("pid", "\\d+"); // 1
		// comm is in parentheses and may hold spaces; the greedy match ends at its last ")".
		automataBuilder.addGroup("comm", "\\(.*\\)"); // 2
		automataBuilder.addGroup("state", "[A-Z]"); // 3
		automataBuilder.addGroup("ppid", "\\d+"); // 4
		automataBuilder.addGroup("pgrp", "\\d+"); // 5
		automataBuilder.addGroup("session", "\\d+"); // 6
		automataBuilder.addGroup("tty_nr", "\\d+"); // 7
		// \S+ rather than \d+ so a signed value such as -1 still matches.
		automataBuilder.addGroup("tpgid", "\\S+"); // 8
		automataBuilder.addGroup("flags", "\\d+"); // 9
		automataBuilder.addGroup("minflt", "\\d+"); // 10
		automataBuilder.addGroup("cminflt", "\\d+"); // 11
		automataBuilder.addGroup("majflt", "\\d+"); // 12
		automataBuilder.addGroup("cmajflt", "\\d+"); // 13
		// utime, stime and starttime are read by TaskDetailView as clock ticks.
		automataBuilder.addGroup("utime", "\\d+"); // 14
		automataBuilder.addGroup("stime", "\\d+"); // 15
		automataBuilder.addGroup("cutime", "\\d+"); // 16
		automataBuilder.addGroup("cstime", "\\d+"); // 17
		// priority and nice are negative for raised and realtime priorities.
		automataBuilder.addGroup("priority", "-?\\d+"); // 18
		automataBuilder.addGroup("nice", "-?\\d+"); // 19
		automataBuilder.addGroup("ignore1", "\\d+"); // 20
		automataBuilder.addGroup("itrealvalue", "\\d+"); // 21
		automataBuilder.addGroup("starttime", "\\d+"); // 22
		automataBuilder.addGroup("vsize", "\\d+"); // 23
		automataBuilder.addGroup("rss", "\\d+"); // 24
		automataBuilder.addGroup("rlim", "\\d+"); // 25
		automataBuilder.addGroup("startcode", "\\d+"); // 26
		automataBuilder.addGroup("endcode", "\\d+"); // 27
		automataBuilder.addGroup("startstack", "\\d+"); // 28
		automataBuilder.addGroup("kstkesp", "\\d+"); // 29
		automataBuilder.addGroup("kstkeip", "\\d+"); // 30
		automataBuilder.addGroup("signal", "\\d+"); // 31
		automataBuilder.addGroup("blocked", "\\d+"); // 32
		automataBuilder.addGroup("sigignore", "\\d+"); // 33
		automataBuilder.addGroup("sigcatch", "\\d+"); // 34
		automataBuilder.addGroup("wchan", "\\d+"); // 35
		automataBuilder.addGroup("nswap", "\\d+"); // 36
		automataBuilder.addGroup("cnswap", "\\d+"); // 37
		automataBuilder.addGroup("exit_signal", "\\d+"); // 38
		automataBuilder.addGroup("processor", "\\d+"); // 39
		automataBuilder.addGroup("rt_priority", "\\d+"); // 40
		automataBuilder.addGroup("policy", "\\d+"); // 41

		// The pattern is matched from the line's start and has no end anchor, so fields after the
		// last listed one are ignored.
		statPattern = automataBuilder.compile();
		statIndices = automataBuilder.groupIndices;

		// regex builder for /proc/<pid>/statm
		PatternBuilder statmBuilder = new PatternBuilder();

		// The statm values are page counts; TaskDetailView scales them to bytes.
		statmBuilder.addGroup("size", "\\d+"); // 1
		statmBuilder.addGroup("resident", "\\d+"); // 2
		statmBuilder.addGroup("share", "\\d+"); // 3

		statmPattern = statmBuilder.compile();
		statmIndices = statmBuilder.groupIndices;
	}

	/**
	 * Performs all actions necessary to setup this object so that information can be obtained from /proc
	 *
	 * @param aPid PID of the process to read information about
	 */
	public ProcStatReader(int aPid) {
		pid = aPid;
		statState = 2;
		statmState = 2;
	}

	/**
	 * Retrieves the start time of the current linux boot.
	 *
	 * @return time that linux booted since the epoch in seconds
	 */
	public static long getBootTime() {
		// the boot time line looks like the following
		// btime 1432567335
		String btimeLine = findLineStartingWith("/proc/stat", "btime");

		// lets parse out the number
		long bootTime = 0;
		if (btimeLine == null)
			return bootTime;
		// The line must split on single spaces into exactly two tokens. Otherwise, or if the
		// number does not parse, 0 is returned.
		String[] btimeLine2 = btimeLine.split(" ");
		if (btimeLine2.length == 2) {
			// the second token is the boot time
			try {
				bootTime = Long.parseLong(btimeLine2[1]);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		return bootTime;
	}


	/**
	 * Returns the first line in fileName which starts with searchString
	 *
	 * @param fileName
	 * @param searchString
	 * @return the first line starting with searchString, NULL if not found
	 */
	private static String findLineStartingWith(String fileName, String searchString) {
		// Returns the first matching line only, and reading stops there. A missing file or a read
		// error yields null.
		File procStatFile = new File(fileName);
		String foundLine = null;

		try {
			FileReader fileReader = new FileReader(procStatFile);
			BufferedReader bufferedFileReader = new BufferedReader(fileReader, 4 * 1024);
			String nextLine = null;
			try {
				while ((nextLine = bufferedFileReader.readLine()) != null) {
					if (nextLine.startsWith(searchString)) {
						foundLine = nextLine;
						break;
					} else {
						continue;
					}
				}

				bufferedFileReader.close();
				fileReader.close();
			} catch (IOException ignored) {
				ignored.printStackTrace();
				foundLine = null;
			}
		} catch (FileNotFoundException ignored) {
			ignored.printStackTrace();
		}

		return foundLine;
	}

	/**
	 * Reads only the first line from fileName and returns it
	 *
	 * @param fileName Name of file to be read
	 * @return first line as a string object, NULL if fileName doesn't exist or was empty
	 */
	private static String readFirstLine(String fileName) {
		File procStatFile = new File(fileName);
		String firstLine = null;
		try {
			FileReader fileReader = new FileReader(procStatFile);
			LineNumberReader lineNumberReader = new LineNumberReader(fileReader, 4 * 1024);
			if (lineNumberReader.getLineNumber() == 0) {
				try {
					firstLine = lineNumberReader.readLine(); // will read line #1
					fileReader.close();
				} catch (IOException ignored) {
					ignored.printStackTrace();
					firstLine = null;
				}
			}
		} catch (FileNotFoundException ignored) {
			ignored.printStackTrace();
		}

		return firstLine;
	}

	/**
	 * Retrieves the named field from /proc/<pid>/statm. The file is read and
	 * matched on the first call only.
	 *
	 * @param key name of the field
	 * @return String object which was the value of the field, else NULL if
	 * the file could not be read or matched
	 */
	public final String getStatmField(String key) {
		String what = null;

		// The file is read only while the state is 2. After a failure the state stays 1, so this
		// instance never retries and always returns null.
		if (statmState == 2) {
			String line = readFirstLine("/proc/" + pid + "/statm");

			if (line != null) {
				Matcher dataMatcher = statmPattern.matcher(line);
				if (dataMatcher.find()) {
					statmMatcher = dataMatcher;
					statmState = 0;
				} else {
					statmState = 1;
				}
			} else {
				statmState = 1;
			}
		}

		if (statmState != 1) {
			// now retrieve the key
			int foundGroup = (Integer) statmIndices.get(key);
			try {
				what = statmMatcher.group(foundGroup);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		return what;
	}

	/**
	 * Retrieves the named field from /proc/<pid>/stat. The file is read and
	 * matched on the first call only.
	 *
	 * @param key name of the field
	 * @return String object which was the value of the field, else NULL if
	 * the file could not be read or matched
	 */
	public final String getStatField(String key) {
		String what = null;

		if (statState == 2) {
			String line = readFirstLine("/proc/" + pid + "/stat");

			if (line != null) {
				Matcher statMatcher = ProcStatReader.statPattern.matcher(line);

				if (statMatcher.lookingAt()) { // load group field info
					this.statMatcher = statMatcher;
					statState = 0;
				} else {
					statState = 1;
				}
			} else {
				statState = 1; // file could not be read
			}
		}

		if (statState != 1) {
			// now retrieve the key
			int foundGroup = (Integer) statIndices.get(key);
			try {
				what = statMatcher.group(foundGroup);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		return what;
	}

	/**
	 * Set on the first successful match and reused by every later lookup.
	 */
	private Matcher statmMatcher;
	private Matcher statMatcher;
}
