package studio.priravik.desertoasisdemo.plugin;

import java.nio.file.Path;

import local.stub.server.Console;

/**
 * Starts the stand-in server's console on the built classes, as the host loads the plug-in, and
 * returns everything it printed for the given console lines.
 */
final class ServerRun {

    static final long SEED = 3;

    private ServerRun() {}

    static String run(String... lines) throws Exception {
        return Console.runScript(Path.of("target/classes"), SEED, String.join("\n", lines) + "\nstop\n");
    }
}
