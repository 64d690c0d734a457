package com.norletor.taskmanager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Builds a regex using a group naming convention rather than using numeric
 * groups
 */

final class PatternBuilder {
	/**
	 * Default Constructor. Creates a new Pattern Builder object.
	 */
	PatternBuilder() {}

	/**
	 * Converts current regex being built up into a pattern.
	 *
	 * @return A pattern based on the underlying regex
	 */
	final Pattern compile() {
		return Pattern.compile(regex.toString(), 0);
	}

	/**
	 * Appends a group capture to the regex. Builds up a map of group names to capture group indices for each
	 * group added to the pattern.
	 *
	 * @param groupName  name of the group
	 * @param groupRegex regular expression to handle the group capture
	 */
	final void addGroup(String groupName, String groupRegex) {
		// Groups are joined by \s+, with none before the first. Example: adding a as \d+ and then
		// b as \S+ gives (\d+)\s+(\S+), with a mapped to 1 and b to 2.
		if (nextGroupIndex > 1) {
			regex.append("\\s+"); // anything after the first group should be preceded with a white space
		}
		regex.append("(");
		regex.append(groupRegex);
		regex.append(")");

		// groupRegex must not contain capturing groups of its own, or every later index is off. A
		// repeated name keeps only its last index.
		groupIndices.put(groupName, nextGroupIndex);

		++nextGroupIndex; // increment for the next group because we just added it to the map
	}

	/**
	 * The regex being built
	 */
	StringBuffer regex = new StringBuffer();

	/**
	 * Index where the next group should be inserted, starts at 1 because 0 is
	 * always the entire capture of the regex
	 */
	int nextGroupIndex = 1;

	/**
	 * Holds the mapping of group names to their respective indices
	 */
	Map groupIndices = new HashMap();
} // end class
