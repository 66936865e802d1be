// Stand-in for the Bukkit API's ChatColor enum (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");

    private final char code;
    private final String text;

    ChatColor(char code) {
        this.code = code;
        this.text = new String(new char[] {COLOR_CHAR, code});
    }

    public char getChar() {
        return code;
    }

    public boolean isColor() {
        return code <= 'f' && this != MAGIC;
    }

    @Override
    public String toString() {
        return text;
    }

    public static ChatColor getByChar(char c) {
        for (ChatColor color : values()) if (color.code == Character.toLowerCase(c)) return color;
        return null;
    }

    /** Removes every colour/format code; null stays null. */
    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }

    /** Turns e.g. "&a" into the colour code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) >= 0) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
