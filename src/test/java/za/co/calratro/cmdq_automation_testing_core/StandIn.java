/*
 * Starts a child process that listens on a port chosen in advance, and returns a handle only after
 * a TCP connect to that port succeeds. The first start runs a single-file Java program from stubs/
 * with the same JDK that runs the tests. The second start accepts any command built from the port.
 * close destroys the process, so callers use it in try-with-resources.
 */
package za.co.calratro.cmdq_automation_testing_core;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Runs a stand-in program of stubs/ (a single-file Java program), or another server, on a free
 * loopback port.
 */
public final class StandIn implements AutoCloseable {

    public final int port;
    private final Process process;

    private StandIn(int port, Process process) {
        this.port = port;
        this.process = process;
    }

    public static StandIn start(String program, String... arguments) throws Exception {
        return start(program, port -> {
            // The port comes first and any extra arguments after it, so the program reads its
            // listen port from args[0].
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/" + program, String.valueOf(port)));
            command.addAll(List.of(arguments));
            return command;
        });
    }

    /**
     * Runs the command that the function makes for a free port, logging to target/PROGRAM.log.
     */
    public static StandIn start(String program, IntFunction<List<String>> commandForPort) throws Exception {
        int port;
        // Binding port 0 asks the OS for a free port. The socket is closed at once so the child
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Standard error is merged into standard output, and both go to target/<program>.log, so
        // the target directory has to exist.
        Process process = new ProcessBuilder(commandForPort.apply(port)).redirectErrorStream(true)
                .redirectOutput(new File("target/" + program + ".log")).start();
        // Up to 300 tries, 100 ms apart, give the server about 30 seconds to start listening.
        for (int tries = 0; tries < 300; tries++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return new StandIn(port, process);
            } catch (Exception notYet) {
                // A process that has already exited will never listen, so waiting stops at once
                // and start fails.
                if (!process.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        // Destroying the process before throwing keeps a server that never came up from outliving
        // the test.
        process.destroy();
        throw new IllegalStateException(program + " did not start; see target/" + program + ".log");
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
