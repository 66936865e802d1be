// Stand-in for the Bukkit API's ChatColor enum (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    GOLD('6'), GRAY('7');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");

    private final char code;
    private final String text;

    ChatColor(char code) {
        this.code = code;
        this.text = new String(new char[] {COLOR_CHAR, code});
    }

    @Override
    public String toString() {
        return text;
    }

    /** Removes every colour/format code; null stays null. */
    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
