/*
 * Runs the plug-in in the stub console and checks what it prints. It covers the start banner, the
 * dwg command's answers to help and to the two corner commands, and regen being refused while only
 * one corner is set. It also checks the welcome that arrives 300 ticks after a join and the aim of
 * an ender signal. ServerRun.run ends every script with stop, so the output is complete before it
 * is searched.
 */
package studio.priravik.desertoasisdemo.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import local.stub.server.Console;

class PluginStartTest {

    @Test
    void startLogsTheBannerWithTheDescriptionsVersion() throws Exception {
        // With no lines the script only starts the server and stops it.
        String out = ServerRun.run();
        assertTrue(out.contains("[INFO] [DesertOasisDemo] ### Example World Generator - Oasis Desert Demo [Version 1.0.0] ###"), out);
    }

    @Test
    void dwgAnswersAboutHelpAndTheTwoCorners() throws Exception {
        // A bare "dwg" prints the version line under the bar prefix, and "help" prints the help
        // title under the label.
        String out = ServerRun.run("join player1", "cmd player1 dwg", "cmd player1 dwg help", "cmd player1 dwg a",
                "cmd player1 dwg b");
        assertTrue(out.contains("[to player1] | Oasis Desert Demo [Version 1.0.0]"), out);
        assertTrue(out.contains("[to player1] [DWG] Mirage World Generator Help"), out);
        assertTrue(out.contains("[to player1] [DWG] Location 'a' saved."), out);
        assertTrue(out.contains("[to player1] [DWG] Location 'b' saved."), out);
    }

    @Test
    void regenNeedsBothCornersAndThePlayer() throws Exception {
        // Only corner a is set before regen.
        String out = ServerRun.run("join player1", "cmd player1 dwg a", "cmd player1 dwg regen", "console dwg");
        assertTrue(out.contains("[to player1] [DWG] Both locations 'a' and 'b' must be set using"), out);
        // The console is no player, so the command refuses it and the server shows the usage.
        assertTrue(out.contains("[to CONSOLE] /dwg [a|b|regen|help]"), out);
    }

    @Test
    void welcomeComes300TicksAfterLoginToPlayersStillOnline() throws Exception {
        // The console is driven by hand instead of through ServerRun.run, so time can be advanced
        // in steps and the output checked between them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Console console = new Console(Path.of("target/classes"), ServerRun.SEED, new PrintStream(bytes, true));
        // player2 leaves before the delay ends, and 299 ticks is one short of 300.
        for(String line : new String[] {"join player1", "join player2", "quit player2", "tick 299"}) console.execute(line);
        assertFalse(bytes.toString().contains("This server uses"), bytes.toString());
        console.execute("tick 1");
        console.stop();
        String out = bytes.toString();
        // The welcome is split over two lines: the labelled first one and a bar-prefixed
        // continuation.
        assertTrue(out.contains("[to player1] [DWG] This server uses Example World Generator 1.0.0."), out);
        assertTrue(out.contains("[to player1] | Enter /dwg to find out more."), out);
        // player2 receives nothing at all once it has quit.
        assertFalse(out.contains("[to player2]"), out);
    }

    @Test
    void enderSignalIsAimedAtItsSpawnPoint() throws Exception {
        // The expected aim equals the spawn point, written as doubles.
        String out = ServerRun.run("spawn ender_signal 10 80 -20");
        assertTrue(out.contains("ender_signal at 10 80 -20 aimed at 10.0 80.0 -20.0"), out);
    }
}
