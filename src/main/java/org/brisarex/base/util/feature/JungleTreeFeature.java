/*
 * Builds a jungle tree into a Schematic. populate traces two to four upward branches and four to
 * six downward roots from a position. At each growth step placeCanopy fills a sphere with inner
 * wood, a bark shell and, for branches only, a noisy leaf fringe; thin branch ends also get leaf
 * clusters with strands and vines from placeLeavesAndVines. All draws in populate come from Random
 * instances seeded by position and seed, and both helpers share one simplex noise generator. The
 * class also tests block columns, lists one slot per chunk, snaps coordinates to grid cells,
 * tracks Bukkit tasks globally and per player UUID, and holds static string helpers. Each
 * constructor sets only the fields its own group of methods reads, so an instance serves only that
 * group.
 */
package org.brisarex.base.util.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.noise.SimplexOctaveGenerator;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.FeatureSource;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

@Deprecated
public final class JungleTreeFeature implements ChunkListProvider, CouplingMatcher, ChunkPopulator {
	private int baseHeight;
	
	private int trunkMinHeight;
	
	private int leafRadius;
	
	/**
	 * Set only by the seed constructor and handed back unchanged by getSource.
	 */
	private FeatureSource config;
	
	private String label;
	
	/**
	 * Hashed together with the position to seed every Random that populate creates.
	 */
	private long seed;
	
	/**
	 * Eight-octave simplex noise, built in the seed constructor. It shapes the leaf fringe in
	 * placeCanopy and the ragged cluster edges in placeLeavesAndVines.
	 */
	private SimplexOctaveGenerator noise;
	
	private int trunkHeight;
	
	/**
	 * Height of the column that matches tests; zero or more, as the size constructor enforces.
	 */
	private int size;
	
	private int canopyRadius;
	
	private int spacing;
	
	private int offsetX;
	
	private int offsetZ;
	
	private Set allowedBlocks;
	
	/**
	 * Generator handed to the single slot that getSlots builds for each chunk.
	 */
	private ChunkPopulator parent;
	
	/**
	 * Grid-cell bounds computed by the grid constructor; each pair spans one spacing step, shifted
	 * by the offset.
	 */
	private int minZ;
	
	private int maxZ;
	
	private int minX;
	
	private int maxX;
	
	private JavaPlugin plugin;
	
	/**
	 * Maps a player UUID to the list of BukkitTask objects started for that player. Lists are
	 * created on first use and may stay empty after pruning.
	 */
	private Map tasksByPlayer;
	
	/**
	 * Repeating tasks that belong to no player; only cancelAllTasks clears them.
	 */
	private List tasks;
	

	/**
	 * Leaves every field at its default value, so noise, size, parent, plugin and both task
	 * collections stay unset on this instance.
	 */
	public JungleTreeFeature() {
	}

	private static String wrapText(String text, int chars) {
		// Wraps on single spaces by passing a one-space delimiter pattern.
		return wrapText(text, chars, " ");
	}

	private static String wrapText2(String text, int chars) {
		return wrapText(text, chars, " ");
	}

	/**
	 * Greedy word wrap. Each line is cut at the last delimiter within chars+1 characters, and the
	 * line separator replaces that delimiter. Example with chars 5: "aaa bbb ccc" gives "aaa",
	 * "bbb", "ccc" on three lines. A null text returns null.
	 */
	private static String wrapText(String text, int chars, String delim) {
		if (text == null) {
			return null;
		}

		// default wrap length and delimiter
		String newlineChar = System.lineSeparator();
		// A width of zero or less is raised to 1, so every delimiter becomes a break.
		if (chars <= 0) {
			chars = 1;
		}
		if (StringUtils.isBlank(delim)) {
			delim = " ";
		}

		// The delimiter is compiled as a regular expression, so characters such as '.' or '|'
		// carry their regex meaning.
		Pattern delimChars = Pattern.compile(delim);

		int inLen = text.length();

		int inPos = 0;

		StringBuilder wrapBuffer = new StringBuilder(inLen + 32);

		while (inPos < inLen) {
			int target = -1;

			// The window is one character wider than chars, so a delimiter sitting right after a
			// full line still counts. The long arithmetic keeps inPos + chars + 1 from overflowing
			// when chars is near Integer.MAX_VALUE.
			Matcher match = delimChars.matcher(text.substring(inPos, Math.min((int) Math.min(Integer.MAX_VALUE, inPos + chars + 1L), inLen)));
			if (match.find()) {
				// skip a delimiter at the start of a line
				if (match.start() == 0) {
					// Advances past the whole match, so a multi-character delimiter does not start
					// the next line.
					inPos += match.end();
					continue;
				}
				target = match.start() + inPos;
			}

			// the rest of the text fits on one line
			if (inLen - inPos <= chars) {
				// The remaining tail is appended after the loop, without a trailing separator.
				break;
			}

			// look for the last matching delimiter within the line
			while (match.find()) {
				// Keeps the start of the last match in the window, which gives the longest line
				// that fits.
				target = match.start() + inPos;
			}

			if (target >= inPos) {
				wrapBuffer.append(text, inPos, target);
				wrapBuffer.append(newlineChar);
				// Skips one character, the delimiter the line separator replaced.
				inPos = target + 1;
				continue;
			}

			// no delimiter inside the line, so wrap at the first one after it
			Matcher after = delimChars.matcher(text.substring(inPos + chars));
			if (after.find()) {
				target = after.start() + inPos + chars;
			}

			if (target >= 0) {
				wrapBuffer.append(text, inPos, target);
				wrapBuffer.append(newlineChar);
				inPos = target + 1;
				continue;
			}

			// no wrapping possible, keep the rest of the text as it is
			wrapBuffer.append(text, inPos, text.length());
			// Moving inPos to the end makes the append after the loop add nothing more.
			inPos = inLen;
		}

		// buffer any remaining characters
		wrapBuffer.append(text, inPos, text.length());
		return wrapBuffer.toString();
	}

	private static String titleCase(String str) {
		return toTitleCase(str);
	}

	/**
	 * Capitalizes only the first character after whitespace and leaves the rest as it is: "hello
	 * wORLD" becomes "Hello WORLD". Empty or null input is returned unchanged.
	 */
	private static String toTitleCase(String str) {
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		char[] buffer = str.toCharArray();
		char ch;
		boolean capitalizeNext = true;
		for (int i = 0; i < buffer.length; i++) {
			ch = buffer[i];
			if (isSpace(ch)) {
				capitalizeNext = true;
			} else if (capitalizeNext) {
				buffer[i] = Character.toTitleCase(ch);
				capitalizeNext = false;
			}
		}
		return new String(buffer);
	}

	private static String normalizeTitle(String word) {
		if (StringUtils.isEmpty(word)) {
			return word;
		}

		// Lowercasing first makes the words uniform, so "hello wORLD" becomes "Hello World".
		// toLowerCase uses the default locale.
		word = word.toLowerCase();
		return toTitleCase(word);
	}

	private static String normalizeTitle2(String word) {
		if (StringUtils.isEmpty(word)) {
			return word;
		}

		word = word.toLowerCase();
		return toTitleCase(word);
	}

	/**
	 * Lowercases only the first character of each whitespace-separated word: "Hello WORLD" becomes
	 * "hello wORLD".
	 */
	private static String decapitalize(String str) {
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		char[] buffer = str.toCharArray();
		char ch;
		boolean capitalizeNext = true;
		for (int i = 0; i < buffer.length; i++) {
			ch = buffer[i];
			if (isSpace(ch)) {
				capitalizeNext = true;
			} else if (capitalizeNext) {
				buffer[i] = Character.toLowerCase(ch);
				capitalizeNext = false;
			}
		}
		return new String(buffer);
	}

	private static String decapitalize2(String str) {
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		char[] buffer = str.toCharArray();
		char ch;
		boolean capitalizeNext = true;
		for (int i = 0; i < buffer.length; i++) {
			ch = buffer[i];
			if (isSpace(ch)) {
				capitalizeNext = true;
			} else if (capitalizeNext) {
				buffer[i] = Character.toLowerCase(ch);
				capitalizeNext = false;
			}
		}
		return new String(buffer);
	}

	/**
	 * Upper-case and title-case letters become lower case. A lower-case letter becomes title case
	 * at the start of a word and upper case elsewhere. "hello World" becomes "HELLO wORLD".
	 */
	private static String swapCase(String str) {
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		char[] buffer = str.toCharArray();
		char ch;
		boolean whitespace = true;
		for (int i = 0; i < buffer.length; i++) {
			ch = buffer[i];
			if (Character.isUpperCase(ch)) {
				buffer[i] = Character.toLowerCase(ch);
				whitespace = false;
			} else if (Character.isTitleCase(ch)) {
				buffer[i] = Character.toLowerCase(ch);
				whitespace = false;
			} else if (Character.isLowerCase(ch)) {
				if (whitespace) {
					buffer[i] = Character.toTitleCase(ch);
					whitespace = false;
				} else {
					buffer[i] = Character.toUpperCase(ch);
				}
			} else {
				// Only non-letters reach this branch, so a word start is recognised only right
				// after whitespace.
				whitespace = Character.isWhitespace(ch);
			}
		}
		return new String(buffer);
	}

	/**
	 * Takes the first character of each whitespace-separated word: "Ben J Lee" gives "BJL". Words
	 * need a gap between them, so there are at most (length + 1) / 2 initials, and the buffer of
	 * length / 2 + 1 is large enough.
	 */
	private static String initials(String str) {
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		int strLen;
		char[] buf = new char[((strLen = str.length()) / 2) + 1];
		int count = 0;
		boolean lastWasGap = true;
		for (int i = 0; i < strLen; i++) {
			char ch;
			if (Character.isWhitespace(ch = str.charAt(i))) {
				lastWasGap = true;
			} else if (lastWasGap) {
				lastWasGap = false;
				buf[count++] = ch;
			}
		}
		return new String(buf, 0, count);
	}

	private static String initials2(String str) {
		if (StringUtils.isEmpty(str)) {
			return str;
		}

		int strLen;
		char[] buf = new char[((strLen = str.length()) / 2) + 1];
		int count = 0;
		boolean lastWasGap = true;
		for (int i = 0; i < strLen; i++) {
			char ch;
			if (Character.isWhitespace(ch = str.charAt(i))) {
				lastWasGap = true;
			} else if (lastWasGap) {
				lastWasGap = false;
				buf[count++] = ch;
			}
		}
		return new String(buf, 0, count);
	}

	/**
	 * True only when each given word appears as a whole word in text. Empty text, no words, or any
	 * blank word returns false.
	 */
	private static boolean matchesAllWords(CharSequence text, CharSequence... word) {
		if (StringUtils.isEmpty(text) || ArrayUtils.isEmpty(word)) {
			return false;
		}

		for (CharSequence seq : word) {
			if (StringUtils.isBlank(seq)) {
				return false;
			} else {
				// The word goes into the pattern unescaped, so regex characters in it change the
				// match. Without DOTALL, '.' does not match line terminators, so text containing
				// one never matches.
				if (!Pattern.compile("." + "*\\b" + seq + "\\b" + ".*").matcher(text).matches()) {
					return false;
				}
			}
		}

		return true;
	}

	private static boolean isSpace(char c) {
		return Character.isWhitespace(c);
	}

	/**
	 * setScale(1/8) multiplies coordinates by one eighth before sampling, so the noise changes
	 * slowly from block to block.
	 */
	private JungleTreeFeature(long seed, FeatureSource config) {
		if (config == null) {
			throw new NullPointerException();
		}

		this.config = config;
		this.seed = seed;

		noise = new SimplexOctaveGenerator(seed, 8);
		noise.setScale(1.0 / 8.0);
	}

	@Override
	public final void populate(Schematic generation, int x, int y, int z) {
		if (generation == null) {
			throw new NullPointerException();
		}

		// Draws only the branch and root counts. Each branch gets its own Random below.
		Random rand = new Random(Objects.hash(x, y, z, seed));
		// 2 + nextInt(3) gives 2 to 4 upward branches. The second loop gives 4 to 6 downward
		// roots.
		for (int i = 0, total = 2 + rand.nextInt(3); i < total; i++) {
			// Seeding with hash * (i + 1) gives each branch its own repeatable sequence. The int
			// product may wrap around, and it still repeats for the same inputs.
			Random random = new Random(Objects.hash(x, y, z, seed) * (i + 1));
			double xOffset;
			double zOffset;

			// Start offset by index: i = 0 goes to +2 x, 1 to -2 z, 2 to +2 z, 3 to -2 x, 4 to +2
			// x again. This spreads the branches around the point.
			if (i % 4 == 0) {
				xOffset = 2.0;
				zOffset = 0.0;
			} else if (i % 3 == 0) {
				xOffset = -2.0;
				zOffset = 0.0;
			} else if (i % 2 == 0) {
				xOffset = 0.0;
				zOffset = 2.0;
			} else {
				xOffset = 0.0;
				zOffset = -2.0;
			}

			Vector3 heading = new Vector3(0.0, 1.0, 0.0);
			double minAngle = 0;
			double maxAngle = Math.PI / 9.0;//20 degrees (Math.PI/9.0 radians).

			// The tilt angle is uniform in [0, PI/9).
			double angle = minAngle + (maxAngle - minAngle) * random.nextDouble();

			// Tilt axis by index, first match wins. 0 tilts about z by -angle, 1 uses (0.5, 0,
			// 0.5), 2 uses (0.5, 0, -0.5), 3 uses (-0.5, 0, 0.5), 4 uses (-0.5, 0, -0.5), 5 tilts
			// about x by +angle.
			if (i % 8 == 0) {
				heading.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), -angle);
			} else if (i % 7 == 0) {
				heading.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), angle);
			} else if (i % 6 == 0) {
				heading.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), -angle);
			} else if (i % 5 == 0) {
				heading.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), angle);
			} else if (i % 4 == 0) {
				heading.rotateAroundAxis(new Vector3(-0.5, 0.0, -0.5), angle);
			} else if (i % 3 == 0) {
				heading.rotateAroundAxis(new Vector3(-0.5, 0.0, 0.5), angle);
			} else if (i % 2 == 0) {
				heading.rotateAroundAxis(new Vector3(0.5, 0.0, -0.5), angle);
			} else {
				heading.rotateAroundAxis(new Vector3(0.5, 0.0, 0.5), angle);
			}

			Vector3 thickness = new Vector3(0.04, 0.09, 0.04);
			TreeBranch branch = new TreeBranch(random, heading, thickness, 0.5, x + xOffset, y + 0.0, z + zOffset, 3, 6);

			branch.setScale(new Vector3(1.02, 1.02, 1.02));

			branch.translate(0.0, 0.7, 0.0);

			// Starting length of 6 to 9. Roots below start at 3 to 6.
			double length = 6.0 + random.nextDouble() * 3.0;

			branch.setRadii(new double[]{length}, new double[]{0.99});
			// Used as a FIFO queue. Forks go to the back and are taken from the front once the
			// current branch ends.
			LinkedList stack = new LinkedList();
			stack.add(branch);

			boolean doWorldgen = true;
			TreeBranch tree = (TreeBranch) stack.removeFirst();
			while (doWorldgen) {
				double chanceToSplit = 0.02;
				// A fork happens with 2% chance per step. It turns by up to 0.5 per axis, has 80% of the
				// current length, and it is queued behind earlier forks.
				if (random.nextDouble() < chanceToSplit) {
					TreeBranch newTree = tree.fork();

					double widthTaper = 0.5;
					newTree.setSpread(widthTaper, widthTaper);

					newTree.setStepRange(3, 8);
					double[] newLengths = newTree.getRadii();
					newLengths[0] *= 0.8;

					newTree.setRadii(newLengths, newTree.getFactors());

					stack.addLast(newTree);
				}

				// Half the current first radius is the sphere size, taken before grow. A length of
				// 8 gives a sphere of radius 4.
				double size = tree.getRadii()[0] / 2.0;
				double ox = tree.getX();
				double oy = tree.getY();
				double oz = tree.getZ();

				// An offset of 1 adds a one-block noisy leaf fringe around the wood. Roots pass 0
				// below, so the fringe test in placeCanopy never holds for them.
				placeCanopy(generation, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, 1, ox, oy, oz, size);
				tree.grow();

				if (tree.getRadii()[0] <= 1.62) {
					// Cluster draws come from a child Random seeded by one nextInt. The branch's
					// later fork draws therefore do not depend on how many draws the cluster uses.
					placeLeavesAndVines(new Random(random.nextInt()), generation, BlockPreset.JUNGLE_LEAVES, BlockPreset.JUNGLE_BARK, ox, oy, oz);
				}

				// Growth ends only when the current branch's first radius is at most 1.62 and no
				// fork is waiting. Otherwise the next queued fork continues.
				if (tree.getRadii()[0] <= 1.62 && stack.isEmpty()) {
					doWorldgen = false;
				} else if (tree.getRadii()[0] <= 1.62) {
					tree = (TreeBranch) stack.removeFirst();
				}


			}
		}
		for (int i = 0, total = 4 + rand.nextInt(3); i < total; i++) {
			Random random = new Random(Objects.hash(x, y, z, seed) * (i + 1));
			double xOffset;
			double zOffset;

			if (i % 4 == 0) {
				xOffset = 2.0;
				zOffset = 0.0;
			} else if (i % 3 == 0) {
				xOffset = -2.0;
				zOffset = 0.0;
			} else if (i % 2 == 0) {
				xOffset = 0.0;
				zOffset = 2.0;
			} else {
				xOffset = 0.0;
				zOffset = -2.0;
			}

			Vector3 heading = new Vector3(0.0, -1.0, 0.0);
			double minAngle = 0;
			double maxAngle = Math.PI / 9.0;//20 degrees (Math.PI/9.0 radians).

			double angle = minAngle + (maxAngle - minAngle) * random.nextDouble();

			if (i % 8 == 0) {
				heading.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), -angle);
			} else if (i % 7 == 0) {
				heading.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), angle);
			} else if (i % 6 == 0) {
				heading.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), -angle);
			} else if (i % 5 == 0) {
				heading.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), angle);
			} else if (i % 4 == 0) {
				heading.rotateAroundAxis(new Vector3(-0.5, 0.0, -0.5), angle);
			} else if (i % 3 == 0) {
				heading.rotateAroundAxis(new Vector3(-0.5, 0.0, 0.5), angle);
			} else if (i % 2 == 0) {
				heading.rotateAroundAxis(new Vector3(0.5, 0.0, -0.5), angle);
			} else {
				heading.rotateAroundAxis(new Vector3(0.5, 0.0, 0.5), angle);
			}

			Vector3 thickness = new Vector3(0.04, 0.09, 0.04);
			TreeBranch branch = new TreeBranch(random, heading, thickness, 0.5, x + xOffset, y + 0.0, z + zOffset, 3, 8);

			branch.setScale(new Vector3(1.02, 1.02, 1.02));

			// Roots shift one block along x, where branches shift 0.7 up.
			branch.translate(1.0, 0.0, 0.0);

			double length = 3.0 + random.nextDouble() * 3.0;

			branch.setRadii(new double[]{length}, new double[]{0.98});
			LinkedList stack = new LinkedList();
			stack.add(branch);


			boolean doWorldgen = true;
			TreeBranch tree = (TreeBranch) stack.removeFirst();
			while (doWorldgen) {
				double chanceToSplit = 0.02;
				if (random.nextDouble() < chanceToSplit) {
					TreeBranch newTree = tree.fork();

					double widthTaper = 0.5;
					newTree.setSpread(widthTaper, widthTaper);

					newTree.setStepRange(3, 8);
					new Vector3(0.09, 0.09, 0.09);
					double[] newLengths = newTree.getRadii();
					newLengths[0] *= 0.8;

					newTree.setRadii(newLengths, newTree.getFactors());

					stack.addLast(newTree);
				}

				double size = tree.getRadii()[0] / 2.0;
				double ox = tree.getX();
				double oy = tree.getY();
				double oz = tree.getZ();

				placeCanopy(generation, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, 0, ox, oy, oz, size);
				tree.grow();

				// Roots use the same end test as branches but get no leaf clusters.
				if (tree.getRadii()[0] <= 1.62 && stack.isEmpty()) {
					doWorldgen = false;
				} else if (tree.getRadii()[0] <= 1.62) {
					tree = (TreeBranch) stack.removeFirst();
				}


			}
		}
	}

	@Override
	public final Schematic getWorld() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Fills a sphere of the given radius around (ox, oy, oz). Blocks within 1.2 of the surface
	 * become bark, deeper blocks become wood, and air within colliderOffset outside the surface
	 * may become leaves. A radius of 1.2 or less, such as 0.81 from a first radius of 1.62, yields
	 * bark only.
	 */
	private void placeCanopy(Schematic in, BlockPreset bark, BlockPreset leaves, BlockPreset wood, int colliderOffset, double ox, double oy, double oz, double radius) {
		if (in == null) {
			throw new NullPointerException();
		}
		if (bark == null) {
			throw new NullPointerException();
		}

		// Skips the sphere when distanceToBounds exceeds the outer radius, so spheres beyond the
		// schematic write nothing.
		if (in.distanceToBounds(ox, oy, oz) > radius + colliderOffset) {
			return;
		}

		// Box edges are rounded and the loop tops are exclusive. With ox 10.3, radius 2 and offset
		// 1, x runs from 7 to 12.
		int xright = (int) Math.round(ox - radius);
		xright -= colliderOffset;

		int xleft = (int) Math.round(ox + radius);
		xleft += colliderOffset;

		int ydown = (int) Math.round(oy - radius);
		ydown -= colliderOffset;

		int yup = (int) Math.round(oy + radius);
		yup += colliderOffset;

		int zleft = (int) Math.round(oz - radius);
		zleft -= colliderOffset;

		int zright = (int) Math.round(oz + radius);
		zright += colliderOffset;

		for (int x = xright; x < xleft; x++) {
			for (int y = ydown; y < yup; y++) {
				for (int z = zleft; z < zright; z++) {
					double dist = ChunkMath.distance(ox, oy, oz, x, y, z);

					if (dist > radius + colliderOffset) {
						continue;
					} else if (dist > radius && dist < radius + colliderOffset && in.inBounds(x, y, z) && ((BlockPreset) in.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
						// With normalized noise this keeps a fringe block only where |noise| is at
						// most 0.2, which gives a patchy leaf layer.
						if (-Math.abs(noise.noise(x, y, z, 1.9, 0.5, true)) + 0.2 >= 0) {
							in.setBlock(leaves, x, y, z);
						}
					} else if (dist <= radius && dist > radius - 1.2 && in.inBounds(x, y, z)) {
						// Bark shell.
						if (!((BlockPreset) in.getBlock(x, y, z)).isOneOf(wood)) {
							in.setBlock(bark, x, y, z);
						}
					} else if (dist <= radius - 1.2) {
						// Inner wood.
						in.setBlock(wood, x, y, z);
					}
				}
			}
		}
	}

	/**
	 * Places a leaf cluster shaped as an ellipsoid with half-extents 6, 2 and 6 around the point,
	 * plus trunk stubs, hanging leaf strands and side vines.
	 */
	private void placeLeavesAndVines(Random random, Schematic in, BlockPreset leaves, BlockPreset trunk, double ox, double oy, double oz) {
		if (in == null) {
			throw new NullPointerException();
		}
		if (leaves == null) {
			throw new NullPointerException();
		}

		if (in.distanceToBounds(ox, oy, oz) > ChunkMath.length(6.0, 2.0, 6.0)) {
			return;
		}

		int cX = (int) Math.round(ox);
		int cY = (int) Math.round(oy);
		int cZ = (int) Math.round(oz);

		// Along x and z these place the centre block and, depending on rounding, one block five
		// away. ox 10.3 places x 10 and 15; ox 10.7 places x 11 and 6. The y loops place only the
		// centre.
		for (int x = (int) Math.round(ox); x < ox + 6 - 1; x += 5) {
			in.setBlock(trunk, x, cY, cZ);
		}
		for (int x = (int) Math.round(ox); x > ox - 6 + 1; x -= 5) {
			in.setBlock(trunk, x, cY, cZ);
		}
		for (int y = (int) Math.round(oy); y < oy + 2 - 1; y += 5) {
			in.setBlock(trunk, cX, y, cZ);
		}
		for (int y = (int) Math.round(oy); y > oy - 2 + 1; y -= 5) {
			in.setBlock(trunk, cX, y, cZ);
		}
		for (int z = (int) Math.round(oz); z < oz + 6 - 1; z += 5) {
			in.setBlock(trunk, cX, cY, z);
		}
		for (int z = (int) Math.round(oz); z > oz - 6 + 1; z -= 5) {
			in.setBlock(trunk, cX, cY, z);
		}

		int xright = (int) Math.round(ox - 6);
		int xleft = (int) Math.round(ox + 6);
		int ydown = (int) Math.round(oy - 2);
		int yup = (int) Math.round(oy + 2);
		int zleft = (int) Math.round(oz - 6);
		int zright = (int) Math.round(oz + 6);

		for (int x = xright; x < xleft; x++) {
			for (int y = ydown; y < yup; y++) {
				for (int z = zleft; z < zright; z++) {
					if (in.inBounds(x, y, z)) {
						// The term 1 - (dx²/36 + dy²/4 + dz²/36) is 1 at the centre and 0 on the
						// ellipsoid surface. A block is kept when that term plus 0.1 is at least
						// |noise|. At the surface this needs |noise| ≤ 0.1.
						if (-Math.abs(noise.noise(x, y, z, 1.9, 0.5, true)) + 0.1 + (1 - ((((x - ox) * (x - ox)) / 36.0) + (((y - oy) * (y - oy)) / 4.0) + (((z - oz) * (z - oz)) / 36.0))) < 0) {
							continue;
						}

						if (((BlockPreset) in.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
							in.setBlock(leaves, x, y, z);

							// With 2.5% chance a strand of leaves hangs down to 7 to 9 blocks below the
							// cluster centre, filling only air. The starting leaf is then replaced
							// by trunk.
							boolean grow = random.nextDouble() < 0.025;
							// Drawn even when there is no strand, so each leaf consumes the same
							// number of draws.
							int vineLength = 7 + random.nextInt(3);
							int yy = y;
							// Fills air from the leaf downward while yy > cY - vineLength. With cY
							// 64 and vineLength 7, the lowest block is 58.
							while (grow && yy > cY - vineLength) {
								if (in.inBounds(x, yy, z) && ((BlockPreset) in.getBlock(x, yy, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
									in.setBlock(leaves, x, yy, z);
								}
								yy--;
							}
							if (grow) {
								in.setBlock(trunk, x, y, z);
							}

							// On a 10% chance, vines go into each of the four horizontal
							// neighbours that are air.
							boolean makeTail = random.nextDouble() < 0.1;
							if (makeTail && in.inBounds(x + 1, y, z) && ((BlockPreset) in.getBlock(x + 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
								in.setBlock(BlockPreset.VINE_WEST, x + 1, y, z);
							}
							if (makeTail && in.inBounds(x - 1, y, z) && ((BlockPreset) in.getBlock(x - 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
								in.setBlock(BlockPreset.VINE_EAST, x - 1, y, z);
							}
							if (makeTail && in.inBounds(x, y, z + 1) && ((BlockPreset) in.getBlock(x, y, z + 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
								in.setBlock(BlockPreset.VINE_NORTH, x, y, z + 1);
							}
							if (makeTail && in.inBounds(x, y, z - 1) && ((BlockPreset) in.getBlock(x, y, z - 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
								in.setBlock(BlockPreset.VINE_SOUTH, x, y, z - 1);
							}
						}
					}
				}
			}
		}

	}

	
	@Override
	public final int getWidth() {
		
		
		return 70;
		
	}

	
	@Override
	public final int getHeight() {
		
		
		return 60;
		
	}

	
	@Override
	public final int getDepth() {
		
		
		return 70;
		
	}

	
	@Override
	public final int[] getOffset() {
		
		
		// Each entry is half the matching extent from getWidth, getHeight and getDepth: 70 / 2, 60
		// / 2, 70 / 2.
		return new int[] { 35, 30, 35 };
		
	}

	
	@Override
	public final FeatureSource getSource() {
		
		
		return config;
		
	}

	
	@Override
	public final String getName() {
		
		
		return "maugly_jungle_tree";
		
	}

	
	/**
	 * Sets the column height and block set that matches reads. A negative size is rejected and
	 * zero is allowed.
	 */
	private JungleTreeFeature(int size, Set allowedBlocks) {
		
		
		super();
		
		if (allowedBlocks == null) {
			
			
			throw new NullPointerException();
			
		}
		
		if (size < 0) {
			
			
			throw new IllegalArgumentException("negative size");
			
		}

		this.size = size;
			this.allowedBlocks = allowedBlocks;
		
	}
	
	private JungleTreeFeature(int size, Set allowedBlocks,
			byte ignored) {
		// The byte argument is never read; this only delegates.
		this(size, allowedBlocks);
		
	}

	
	/**
	 * Checks a one-block-wide column of size blocks from y upward. It returns false at the first
	 * block outside the buffer or not in allowedBlocks. Size 3 checks y, y+1 and y+2. Size 0
	 * checks nothing and returns true.
	 */
	@Override
	public final boolean matches(Schematic buffer, int x, int y, int z) {
		
		
		if (buffer == null) {
			
			
			throw new NullPointerException();
			
		}

		int maxX = x + 1;
		int maxY = y + size;
		int maxZ = z + 1;
		
		for (int yi = y; yi < maxY; yi++) {
			
			for (int xi = x; xi < maxX; xi++) {
				
				for (int zi = z; zi < maxZ; zi++) {
					
					if (!(buffer.inBounds(xi, yi, zi))) {
						
						
						return false;
						
					}

					if (!(allowedBlocks.contains((buffer.getBlock(xi, yi, zi))))) {
						
						
						return false;
						
					}
				}
			}
		}

		return true;
		
	}

	
	private JungleTreeFeature(ChunkPopulator parent) {
		
		
		super();
		
		if (parent == null) {
			
			
			throw new NullPointerException();
			
		}

		this.parent = parent;
		
	}

	
	@Override
	public final List getSlots(int chunkX, int chunkZ) {
		
		
		// Shifting by 4 multiplies by 16 and gives the chunk's block origin, including negative
		// chunks: chunk -1 gives -16.
		return
		Collections.singletonList(new GeneratorSlot(parent, (chunkX << 4), (chunkZ << 4)));
		
	}

	
	/**
	 * Snaps x and z to the spacing grid cell that contains them, then adds the offsets. Java's %
	 * keeps the sign, so negatives take the other branch. Spacing 16: x 37 gives 32 to 48, x -5
	 * gives -16 to 0, x 32 gives 32 to 48 and x -16 gives -32 to -16. A spacing of 0 throws
	 * ArithmeticException.
	 */
	private JungleTreeFeature(int x, int z, int offsetX, int offsetZ,
			int spacing) {
		
		
		super();
		
		
		
		if (x >= 0) {
			
			
			maxX = (x + spacing - ((x + spacing) % spacing)) + offsetX;
			
			minX = (x - (x % spacing)) + offsetX;
			
		} else {
			
			
			maxX = (x - (x % spacing)) + offsetX;
			
			minX = ((x - spacing - ((x - spacing) % spacing))) + offsetX;
			
		}

		
		if (z >= 0) {
			
			
			maxZ = (z + spacing - ((z + spacing) % spacing)) + offsetZ;
			
			minZ = (z - (z % spacing)) + offsetZ;
			
		} else {
			
			
			maxZ = (z - (z % spacing)) + offsetZ;
			
			minZ = ((z - spacing - ((z - spacing) % spacing))) + offsetZ;
			
		}
		
	}

	
	private int getMinZ() {
		
		
		return minZ;
		
	}

	
	private int getMaxZ() {
		
		
		return maxZ;
		
	}

	
	private int getMinX() {
		
		
		return minX;
		
	}

	
	private int getMaxX() {
		
		
		return maxX;
		
	}

	
	private JungleTreeFeature(JavaPlugin plugin) {
		
		
		super();
		// The collections are created before the null check, on the instance that check abandons.
		tasksByPlayer = new HashMap<>();
		tasks = new ArrayList<>(3);
		
		if (plugin == null) {
			
			
			throw new NullPointerException();
			
		}

		this.plugin = plugin;
		
	}

	
	private void scheduleRepeating(Runnable code, int periodInTicks) {
		
		
		if (code == null) {
			
			
			throw new NullPointerException();
			
		}

		
		// No delay, then every periodInTicks on the server's main thread. Only cancelAllTasks
		// cancels this task.
		BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, code, 0, periodInTicks);

		tasks.add(task);
		
	}

	
	private void scheduleForPlayer(Player player, Runnable code,
			long periodInTicks) {
		
		
		if (player == null || code == null) {
			
			
			throw new NullPointerException();
			
		}

		
		if (periodInTicks < 0) {
			
			
			throw new IllegalArgumentException("periodInTicks can't be negative");
			
		}

		// Kept under the player's UUID so cancelPlayerTasks and countPlayerTasks can find it.
		BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, code, 0, periodInTicks);
		
		trackTask(player.getUniqueId(), task);
		
	}

	
	/**
	 * Cancels the player's tracked tasks and returns how many were cancelled. Pruning first leaves
	 * out tasks that were already cancelled. The player's entry is then dropped.
	 */
	private int cancelPlayerTasks(Player player) {
		
		
		if (player == null) {
			
			
			throw new NullPointerException();
			
		}

		UUID uuid = player.getUniqueId();
		if (!(tasksByPlayer.containsKey(uuid))) {
			
			
			return 0;
			
		}

		pruneCancelled(uuid);

		List tasks = (List) tasksByPlayer.get(uuid);
		int count = 0;
		for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			BukkitTask task = (BukkitTask) iterator.next();
			task.cancel();

			count++;
		}

		tasksByPlayer.remove(uuid);
		return count;
		
	}

	
	private int cancelAllPlayerTasks() {
		
		
		int count = 0;
		// Iterates the key set while changing only the lists, and clears the map after the loop,
		// so iteration never sees the map change.
		for (Iterator iterator = tasksByPlayer.keySet().iterator(); iterator.hasNext();) {
			UUID uuid = (UUID) iterator.next();

			pruneCancelled(uuid);

			List tasks = (List) tasksByPlayer.get(uuid);

			count += tasks.size();

			for (Iterator taskIterator = tasks.iterator(); taskIterator.hasNext();) {
				BukkitTask task = (BukkitTask) taskIterator.next();
				task.cancel();
			}
		}
		tasksByPlayer.clear();
		return count;
		
	}

	
	/**
	 * Cancels only tasks from scheduleRepeating; per-player tasks are left as they are.
	 */
	private void cancelAllTasks() {
		
		
		for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
			BukkitTask task = (BukkitTask) iterator.next();
			task.cancel();
		}
		tasks.clear();
		
	}

	
	private int countPlayerTasks(Player player) {
		
		
		if (player == null) {
			
			
			throw new NullPointerException();
			
		}

		UUID uuid = player.getUniqueId();
		if (!(tasksByPlayer.containsKey(uuid))) {
			
			
			return 0;
			
		}

		// Pruning first means the count covers only tasks that are not cancelled.
		pruneCancelled(uuid);

		List tasks = (List) tasksByPlayer.get(uuid);
		return tasks.size();
		
	}

	
	/**
	 * Sums list sizes as they stand, without pruning, so tasks cancelled outside these methods are
	 * counted until a prune removes them.
	 */
	private int countAllTasks() {
		
		
		int count = 0;
		for (Iterator iterator = tasksByPlayer.keySet().iterator(); iterator.hasNext();) {
			UUID uuid = (UUID) iterator.next();
			List tasks = (List) tasksByPlayer.get(uuid);
			count += tasks.size();
		}
		return count;
		
	}

	
	private void trackTask(UUID uuid, BukkitTask task) {
		
		
		if (uuid == null || task == null) {
			
			
			throw new NullPointerException();
			
		}

		// An already-cancelled task is not stored.
		if (task.isCancelled()) {
			
			
			return;
			
		}

		if (!(tasksByPlayer.containsKey(uuid))) {
			
			
			tasksByPlayer.put(uuid, new ArrayList<>());
			
		}

		List taskList = (List) tasksByPlayer.get(uuid);
		
		taskList.add(task);
		
	}

	
	/**
	 * Drops cancelled tasks from one player's list. They are collected first and removed with
	 * removeAll, so the list is not changed while it is being iterated.
	 */
	private void pruneCancelled(UUID uuid) {
		
		
		if (uuid == null) {
			
			
			throw new NullPointerException();
			
		}

		if (!(tasksByPlayer.containsKey(uuid))) {
			
			
			return;
			
		}

		List tasksToCheck = (List) tasksByPlayer.get(uuid);

		List cancelled = new LinkedList<>();
		BukkitTask task;
		for (Iterator iterator = tasksToCheck.iterator(); iterator.hasNext(); ) {
			task = (BukkitTask) iterator.next();
			if (task.isCancelled()) {
				cancelled.add(task);
			}
		}

		tasksToCheck.removeAll(cancelled);
		
	}

}
