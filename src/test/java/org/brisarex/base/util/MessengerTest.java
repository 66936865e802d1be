/*
 * Checks how Messenger wraps a message of 40 four-letter words. The Player is a dynamic proxy
 * whose handler records the first argument of every call, cast to String, as one chat line. Each
 * line but the last must hold nine words, except the fifth, which holds the remaining four. The
 * last line must be the bare continuation prefix.
 */
package org.brisarex.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MessengerTest {

    @Test
    void longMessagesWrapToTheChatWidthWithTheLabelOnTheFirstLineOnly() {
        List<String> lines = new ArrayList<>();
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                (proxy, method, args) -> lines.add((String) args[0]));
        Messenger messenger = new Messenger("DWG", ChatColor.GOLD, ChatColor.GRAY);
        String word = "word";
        // The 40 words are joined by single spaces, and the third argument is empty.
        messenger.send(player, String.join(" ", java.util.Collections.nCopies(40, word)), "");

        String gold = ChatColor.GOLD.toString(), gray = ChatColor.GRAY.toString();
        assertTrue(lines.get(0).startsWith(gold + "[DWG] " + gray), lines.get(0));
        StringBuilder words = new StringBuilder();
        // The last line is left out of the loop and checked on its own below.
        for(int i = 0; i < lines.size() - 1; i++) {
            // The first line carries the gold label then gray, and later lines a gold bar then
            // gray, so the prefix to strip has a different length.
            String text = lines.get(i).substring(i == 0 ? (gold + "[DWG] " + gray).length() : (gold + "| " + gray).length());
            if(i > 0) assertTrue(lines.get(i).startsWith(gold + "| " + gray), lines.get(i));
            // 155 width units less the prefix's 26: at 3 units a letter and 1 a space, nine words fit.
            assertEquals(i < 4 ? 9 : 40 - 9 * 4, text.split(" ").length, text);
            words.append(text);
        }
        // Plain appending gives back "word " 40 times only if each line's text ends with a space
        // and no word is lost or repeated between lines.
        assertEquals((word + " ").repeat(40), words.toString());
        assertEquals(gold + "| " + gray, lines.get(lines.size() - 1));
    }
}
