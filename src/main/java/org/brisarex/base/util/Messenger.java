/*
 * Formats chat output for a player: send wraps each message into lines by estimated pixel width,
 * then puts the coloured label before the first line and a coloured bar before every later line.
 * Widths come from charWidth, a lazily filled table of narrow characters, summed by measureWidth.
 * The usable width is fixed once per instance in the constructor. Colour codes inside a token are
 * counted with countOccurrences, and their width is taken off that token's share.
 */
package org.brisarex.base.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Sends chat messages with a coloured label prefix, wrapped to the width of the chat window.
 */
public final class Messenger {
	public ChatColor primaryColor;
	
	public ChatColor secondaryColor;
	
	private String prefix;
	
	private String linePrefix;
	
	private int maxLineWidth;
	
	/**
	 * Raw map from Character to Integer, filled on the first call to charWidth.
	 */
	private static Map CHAR_WIDTHS;

	
	public Messenger(String label, ChatColor primary,
			ChatColor secondary) {
		
		
		super();
		
		if (primary == null || secondary == null) {
			
			
			throw new NullPointerException();
			
		}

		this.primaryColor = primary;
		this.secondaryColor = secondary;

		// The prefix ends in the secondary colour, so the message text after it shows in that
		// colour.
		prefix = primary + "[" + label + "] " + secondary;
		linePrefix = primary + ("| ") + secondary;
		
		// The room on a line is 155 minus the label prefix's width, so a longer label leaves less
		// room for text.
		maxLineWidth = 155 - measureWidth(prefix);
		
	}

	
	public void send(Player player, String... messages) {
		
		
		if (player == null || messages == null) {
			
			
			throw new NullPointerException();
			
		}

		List messagesToSend = new LinkedList<>();
		for (String message : messages) {
			// Empty and single-space messages skip wrapping and go out as one line each, which
			// keeps blank lines.
			if (message.contentEquals("") || message.contentEquals(" ")) {
				messagesToSend.add(message);
			} else {
				messagesToSend.addAll(wrapMessage(message, maxLineWidth));
			}
		}

		for (int i = 0; i < messagesToSend.size(); i++) {
			// Only the first line of the whole call carries the label; the lines of later messages
			// continue with the bar prefix.
			if (i == 0) {
				player.sendMessage(prefix + messagesToSend.get(i));
			} else {
				player.sendMessage(linePrefix + messagesToSend.get(i));
			}
		}
		
	}

	
	private List wrapMessage(String message, int lineWidth) {
		
		
		if (message == null) {
			
			
			throw new NullPointerException();
			
		}

		if (lineWidth <= 0) {
			
			
			throw new IllegalArgumentException();
			
		}

		List lines = new LinkedList<>();
		
        
        
		// The split is on single spaces; each token's width counts one extra unit for the space
		// that follows it.
		String[] tokens = message.split(" ");
		int currentLineWidth = 0;
		StringBuilder currentLine = new StringBuilder();
		for (String token : tokens) {
			int widthWithToken = currentLineWidth;
			int tokenWidth = measureWidth(token) + 1;

			// color codes take no width in chat
			tokenWidth -= countOccurrences(token, secondaryColor.toString()) * measureWidth(secondaryColor.toString());
			tokenWidth -= countOccurrences(token, primaryColor.toString()) * measureWidth(primaryColor.toString());

			widthWithToken = widthWithToken + tokenWidth;

			// The check comes before appending, so a token that reaches the limit starts the next
			// line. For example, a running width of 120 plus "hi" at 4 + 1 = 5, against a limit of
			// 125, gives 125 >= 125 and a new line.
			if (widthWithToken >= lineWidth) {
				lines.add(currentLine.toString());
				currentLine = new StringBuilder();
				currentLineWidth = 0;
			}

			currentLine.append(token).append(" ");
			currentLineWidth += measureWidth(token) + charWidth(' ');
		}

		// Each stored line keeps the trailing space appended after its last token.
		if (currentLine.length() != 0) {
			lines.add(currentLine.toString());
		}

		return lines;
		
	}

	private static int countOccurrences(String text, String substring) {
		
        
		if (text == null || substring == null) {
			
            
			throw new NullPointerException();
			
		}

        
		int occurrences = 0;
        
		int index = 0;

		// index moves on by one after each match, so overlapping matches count: "aaa" holds "aa"
		// twice.
		while ((index = text.indexOf(substring, index)) != -1) {
			
            
			occurrences++;
			index++;
			
		}

        
		return occurrences;
		
	}

	private static int measureWidth(String message) {
		
        
		if (message == null) {
			
            
			throw new NullPointerException();
			
		}

        
		int messagePxSize = 0;
        
		for (char ch : message.toCharArray()) {
			
            
			messagePxSize += charWidth(ch);
			
		}

        
		return messagePxSize;
		
	}

	private static int charWidth(char c) {
		
		
		if (CHAR_WIDTHS == null) {
			
			CHAR_WIDTHS = new HashMap<>();
			
            
			CHAR_WIDTHS.put('f', 2);
			
			CHAR_WIDTHS.put('i', 1);
			
			CHAR_WIDTHS.put('l', 1);
			
			CHAR_WIDTHS.put('t', 2);
			
			CHAR_WIDTHS.put('|', 1);
			
			CHAR_WIDTHS.put('[', 2);
			
			CHAR_WIDTHS.put(']', 2);
			
			CHAR_WIDTHS.put('\'', 1);
			
			CHAR_WIDTHS.put('.', 1);
			
			CHAR_WIDTHS.put(',', 1);
			
			CHAR_WIDTHS.put('(', 2);
			
			CHAR_WIDTHS.put(')', 2);
			
			CHAR_WIDTHS.put('{', 2);
			
			CHAR_WIDTHS.put('}', 2);
			
			CHAR_WIDTHS.put('!', 1);
			
			CHAR_WIDTHS.put('\"', 2);
			
			CHAR_WIDTHS.put(' ', 1);
			
            
		}

        
		// Characters not in the table count as 3 wide; for example, "fit" measures 2 + 1 + 2 = 5.
		return (Integer) CHAR_WIDTHS.getOrDefault(c, 3);

        
	}
}
