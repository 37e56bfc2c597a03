/*
 * Parses an indentation-based text format of bracketed blocks, key: value lines and list_ sections
 * of '+' items into maps keyed by dot-joined paths, and edits the raw lines so they can be written
 * back. read walks the lines once, tracking the open block path and any pending list, and records
 * each key's value, start line, and end lines for lists and blocks. remove and set change only the
 * stored lines using those recorded positions; remove re-parses afterwards through update, while
 * set does not. save writes the lines out, and updateFF drops edits by re-reading the source file.
 */
package io.tormelin;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Keeps the parsed maps together with the raw lines they point into, so any edit to lines needs a
 * re-parse before positions are used again.
 */
public class TDF {

	/**
	 * Maps each full key path to its value; a list's value is its items each followed by a
	 * newline.
	 */
	public Map<String, String> content = new HashMap<>();

	/**
	 * Zero-based position in lines of each key, list header and block header, counting blank and
	 * comment lines.
	 */
	public Map<String, Integer> index = new HashMap<>();
	/**
	 * For each list, the position just before the first later line that is neither blank, a
	 * comment, nor a '+' item.
	 */
	public Map<String, Integer> listEnd = new HashMap<>();
	/**
	 * For each block path, an exclusive end: the line that closed it, or the line count when input
	 * ended inside it.
	 */
	public Map<String, Integer> blockEnd = new HashMap<>();
	List<String> lines = new ArrayList<>();
	/**
	 * Header indentation plus one for each block path, with the empty root path at 0.
	 */
	public Map<String, Integer> blockLevels = new HashMap<>();
	File source = null;

	/**
	 * Remembers the file for save and updateFF, then parses it.
	 */
	public TDF(File file) {
		this.source = file;
		read(file);
	}

	/**
	 * read never clears on its own, so update and updateFF call this before re-parsing.
	 */
	public void clear() {
		content.clear();
		index.clear();
		listEnd.clear();
		blockEnd.clear();
		lines.clear();
		blockLevels.clear();
	}

	/**
	 * Parses the file in one pass, appending each line to lines and filling the maps; an exception
	 * such as a missing file is printed to standard out and parsing stops there, keeping what was
	 * read.
	 */
	public void read(File file) {
		blockLevels.put("", 0);
		try {
			Scanner scanner = new Scanner(file);
			String currentBlock = "";
			String currentList = "";
			String currentListContent = "";
			// counter is the zero-based position of the current line, matching positions in lines.
			int counter = -1;
			int currentSpaceCount = 0;
			while (scanner.hasNextLine()) {
				counter++;
				String line = scanner.nextLine();
				lines.add(line);
				if (line.isBlank()) {
					continue;
				}
				if (line.trim().charAt(0) == '#') {
					continue;
				}
				// Only leading spaces count as indentation; a tab ends the count.
				int spaceCount = 0;
				for (int i = 0; i < line.length(); i++) {
					if (line.charAt(i) == ' ') {
						++spaceCount;
					} else {
						break;
					}
				}

				// close the current block and every parent block indented deeper than this line
				if (spaceCount <= currentSpaceCount && !currentBlock.isEmpty()) {
					blockEnd.put(currentBlock.substring(0, currentBlock.length() - 1), counter);
					do {
						int sc = 0;
						String tbc = currentBlock.substring(0, currentBlock.length() - 1);
						if (tbc.contains(".")) {
							tbc = tbc.substring(0, tbc.lastIndexOf('.'));
							sc = blockLevels.get(tbc);
							currentBlock = tbc + ".";
						} else {
							currentBlock = "";
						}
						// Because levels are header indent plus one, a parent closes too when its
						// header is indented at least as far as this line.
						if (sc > spaceCount) {
							blockEnd.put(tbc, counter);
						} else {
							// Leaves the parent open and sets the threshold back to its header
							// indentation, so a later line at that depth or less closes it.
							currentSpaceCount = sc - 1;
							break;
						}
					} while (true);
				}

				if (line.trim().charAt(0) == '+') {
					if (line.trim().substring(1).isBlank()) {
						continue;
					}
					String value = line.trim().substring(1).trim();
					if (currentListContent.isEmpty()) {
						currentListContent = value + "\n";
					} else {
						currentListContent += value + "\n";
					}
				} else {
					// Any other line ends the pending list: its items are stored and its end set
					// to the previous line, which may be blank or a comment.
					if (!currentList.isEmpty()) {
						content.put(currentBlock + currentList, currentListContent);
						listEnd.put(currentBlock + currentList, counter - 1);
						currentList = "";
						currentListContent = "";
					}
					// A list_ line opens a list keyed by the block path plus the text after list_;
					// this reader keeps that text untrimmed.
					if (line.trim().startsWith("list_")) {
						currentList = line.trim().substring(5);
						index.put(currentBlock + currentList, counter);
					} else {
						if (line.trim().charAt(0) == '[') {
							// The block name is the text between '[' and the first ']', appended
							// with a trailing dot, so [a] then [b] inside it give path a.b.
							String name = line.trim().substring(1, line.trim().indexOf("]")) + ".";
							currentBlock += name;
							blockLevels.put(currentBlock.substring(0, currentBlock.length() - 1), spaceCount + 1);
							currentSpaceCount = spaceCount;
							index.put(currentBlock.substring(0, currentBlock.length() - 1), counter);
						} else {
							if (line.contains(":")) {
								// The key is the trimmed text before the first colon and the value
								// everything after it, trimmed, so host: a:b stores a:b. Lines
								// without a colon, such as end, are skipped.
								String key = line.trim().split(":")[0];
								String value = line.trim().substring(key.length() + 1).trim();
								content.put(currentBlock + key, value);
								index.put(currentBlock + key, counter);
							}
						}

					}
				}
			}
			// Every block still open at end of input ends at the line count; each step cuts the
			// last path segment, so a.b. becomes a. and then empty.
			for (String block = currentBlock; !block.isEmpty(); block = block.substring(0, block.lastIndexOf('.', block.length() - 2) + 1)) {
				blockEnd.put(block.substring(0, block.length() - 1), counter + 1);
			}
			// A trailing list is stored only if it has items, with its end recorded as counter -
			// 1.
			if (!currentListContent.isEmpty()) {
				content.put(currentBlock + currentList, currentListContent);
				listEnd.put(currentBlock + currentList, counter - 1);
			}
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Same parse as the file reader but from a list, and it trims the list name; it appends each
	 * line to this.lines, so passing this.lines itself would modify the list being iterated.
	 */
	public void read(List<String> lines) {
		blockLevels.put("", 0);
		try {
			String currentBlock = "";
			String currentList = "";
			String currentListContent = "";
			int counter = -1;
			int currentSpaceCount = 0;
			for (String line : lines) {
				counter++;
				this.lines.add(line);
				if (line.isBlank()) {
					continue;
				}
				if (line.trim().charAt(0) == '#') {
					continue;
				}
				int spaceCount = 0;
				for (int i = 0; i < line.length(); i++) {
					if (line.charAt(i) == ' ') {
						++spaceCount;
					} else {
						break;
					}
				}

				// close the current block and every parent block indented deeper than this line
				if (spaceCount <= currentSpaceCount && !currentBlock.isEmpty()) {
					blockEnd.put(currentBlock.substring(0, currentBlock.length() - 1), counter);
					do {
						int sc = 0;
						String tbc = currentBlock.substring(0, currentBlock.length() - 1);
						if (tbc.contains(".")) {
							tbc = tbc.substring(0, tbc.lastIndexOf('.'));
							sc = blockLevels.get(tbc);
							currentBlock = tbc + ".";
						} else {
							currentBlock = "";
						}
						if (sc > spaceCount) {
							blockEnd.put(tbc, counter);
						} else {
							currentSpaceCount = sc - 1;
							break;
						}
					} while (true);
				}

				if (line.trim().charAt(0) == '+') {
					if (line.trim().substring(1).isBlank()) {
						continue;
					}
					String value = line.trim().substring(1).trim();
					if (currentListContent.isEmpty()) {
						currentListContent = value + "\n";
					} else {
						currentListContent += value + "\n";
					}
				} else {
					if (!currentList.isEmpty()) {
						content.put(currentBlock + currentList, currentListContent);
						listEnd.put(currentBlock + currentList, counter - 1);
						currentList = "";
						currentListContent = "";
					}
					if (line.trim().startsWith("list_")) {
						currentList = line.trim().substring(5).trim();
						index.put(currentBlock + currentList, counter);
					} else {
						if (line.trim().charAt(0) == '[') {
							String name = line.trim().substring(1, line.trim().indexOf("]")) + ".";
							currentBlock += name;
							blockLevels.put(currentBlock.substring(0, currentBlock.length() - 1), spaceCount + 1);
							currentSpaceCount = spaceCount;
							index.put(currentBlock.substring(0, currentBlock.length() - 1), counter);
						} else {
							if (line.contains(":")) {
								String key = line.trim().split(":")[0];
								String value = line.trim().substring(key.length() + 1).trim();
								content.put(currentBlock + key, value);
								index.put(currentBlock + key, counter);
							}
						}

					}
				}
			}
			for (String block = currentBlock; !block.isEmpty(); block = block.substring(0, block.lastIndexOf('.', block.length() - 2) + 1)) {
				blockEnd.put(block.substring(0, block.length() - 1), counter + 1);
			}
			if (!currentListContent.isEmpty()) {
				content.put(currentBlock + currentList, currentListContent);
				listEnd.put(currentBlock + currentList, counter - 1);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	public void update() {
		// Copied first because clear empties lines and read appends to it while iterating its
		// argument.
		ArrayList<String> newfile = new ArrayList<>(lines);
		clear();
		read(newfile);
	}

	/**
	 * Discards unsaved edits to lines by re-parsing the source file.
	 */
	public void updateFF() {
		clear();
		read(source);
	}

	/**
	 * Returns null for an unknown key.
	 */
	public String get(String key) {
		return content.get(key);
	}

	/**
	 * Deletes by removing repeatedly at the start position, since each removal shifts later lines
	 * up; a list spans index through listEnd, a block index up to but not including blockEnd.
	 * Positions come from the last parse, so they must still match lines.
	 */
	public void remove(String key) {
		if (listEnd.containsKey(key)) {
			for (int i = index.get(key); i <= listEnd.get(key); i++) {
				lines.remove(index.get(key).intValue());
			}
		}
		if (blockEnd.containsKey(key)) {
			for (int i = index.get(key); i < blockEnd.get(key); i++) {
				lines.remove(index.get(key).intValue());
			}
		} else {
			if (content.containsKey(key)) {
				lines.remove(index.get(key).intValue());
			}
		}
		// Re-parses so positions and values match the shortened lines.
		update();
	}

	public void save() {
		if (source != null) {
			save(source);
		}
	}

	/**
	 * PrintWriter truncates the file; every line, blanks and comments included, is written with a
	 * newline after it.
	 */
	public void save(File file) {
		try {
			PrintWriter printer = new PrintWriter(file);
			printer.print("");
			for (String line : lines) {
				printer.append(line).append("\n");
			}
			printer.flush();
			printer.close();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Edits only lines; content, index and the end maps keep their old values until update runs,
	 * so positions used by a later set or remove need an update first.
	 */
	public void set(String key, String value) {
		if (content.containsKey(key)) {
			String padding = "";
			String shortkey = key;
			if (key.contains(".")) {
				// Indents by the parent block's level, its header indent plus one: a.b.k with [b]
				// at column 1 gets two spaces.
				for (int padIndex = 0; padIndex < blockLevels.get(key.substring(0, key.lastIndexOf("."))); padIndex++) {
					padding += " ";
				}
				shortkey = key.substring(key.lastIndexOf(".") + 1);
			}
			if (value.contains("\n")) {
				// An existing list is replaced from its header through listEnd.
				if (listEnd.containsKey(key)) {
					for (int i = index.get(key); i <= listEnd.get(key); i++) {
						lines.remove(index.get(key).intValue());
					}
				} else {
					lines.remove(index.get(key).intValue());
				}
				lines.add(index.get(key), padding + "list_" + shortkey);
				int lineCount = index.get(key) + 1;
				for (String v : value.split("\n")) {
					lines.add(lineCount++, padding + "+ " + v);
				}
				// An end line is added only when the following line is not already end.
				if (lineCount < lines.size() && lines.get(lineCount).trim().equals("end")) {

				} else {
					lines.add(lineCount, padding + "end");
				}
			} else {
				if (listEnd.containsKey(key)) {
					for (int i = index.get(key); i <= listEnd.get(key); i++) {
						lines.remove(index.get(key).intValue());
					}
				}
				// When a list becomes one line, this removal takes the line right after the list,
				// normally its end line; for a plain key it removes the old key line.
				lines.remove(index.get(key).intValue());
				lines.add(index.get(key), padding + shortkey + ": " + value);
			}
		} else {
			if (key.contains(".")) {
				String shortkey = key.substring(key.lastIndexOf('.') + 1);
				String subkey = key.substring(0, key.lastIndexOf("."));

				String existingBlock = "";
				String missingBlocks = "";
				String baseBlock = "";
				// find the deepest existing block; the remaining parts have to be created
				for (String sbk : subkey.split("\\.")) {
					// Example: subkey a.c.d with only a existing: a matches and baseBlock becomes
					// a., then a.c misses, and later segments go to missingBlocks, giving c.d.
					baseBlock += sbk;
					if (blockEnd.containsKey(baseBlock)) {
						existingBlock = baseBlock;
						baseBlock += ".";
					} else {
						missingBlocks += sbk + ".";
					}
				}
				if (!missingBlocks.isEmpty()) {
					missingBlocks = missingBlocks.substring(0, missingBlocks.length() - 1);
				}
				// New lines go right after the deepest existing block header, one space deeper
				// than its level; with none they go to the top of the file at one space.
				int padCount = 1;
				int lineIndex = 0;
				if (!existingBlock.isBlank()) {
					padCount = blockLevels.get(existingBlock) + 1;
					lineIndex = index.get(existingBlock) + 1;
				}
				String padding = "";
				for (int padIndex = 0; padIndex < padCount; padIndex++) {
					padding += " ";
				}
				if (!missingBlocks.isEmpty()) {
					// Each missing header is indented one space more than the one before, so they
					// nest.
					for (String block : missingBlocks.split("\\.")) {
						lines.add(lineIndex++, padding + "[" + block + "]");
						padding += " ";
					}
				}
				if (value.contains("\n")) {
					lines.add(lineIndex++, padding + "list_" + shortkey);
					for (String item : value.split("\n")) {
						lines.add(lineIndex++, padding + "+ " + item);
					}
					if (lineIndex < lines.size() && lines.get(lineIndex).trim().equals("end")) {

					} else {
						lines.add(lineIndex, padding + "end");
					}
				} else {
					lines.add(lineIndex, padding + shortkey + ": " + value);
				}
			} else {
				// A key with no dot is appended at the end of the file without indentation.
				if (value.contains("\n")) {
					lines.add("list_" + key);
					for (String v : value.split("\n")) {
						lines.add("+ " + v);
					}
					lines.add("end");
				} else {
					lines.add(key + ": " + value);
				}
			}
		}
	}

}
