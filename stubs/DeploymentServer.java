/*
 * Stand-in deployment server (stubs/): a plain stand-in for the management server that the agent
 * enrolls with and stays connected to. It is not the product's server. It listens on 127.0.0.1
 * only, keeps the enrolled devices in memory, and prints every line it receives and sends.
 *
 * Start:  java stubs/DeploymentServer.java [port [agent package]]
 *         (port 5494 when not given; 0 takes a free one). It prints "listening on 127.0.0.1:<port>" first.
 *
 * Protocol: TCP, one UTF-8 text line per message, the first word names the message.
 *   ENROLL <deviceId>         -> ENROLLED <deviceId>
 *   CONNECT <deviceId>        -> CONNECTED <deviceId>, or ERROR <reason> when the device is not enrolled;
 *                                when given an agent package, it then offers it: AGENT <blocks> <file name>
 *   AGENT_GET                 -> the offered package: BLOCK <number> <Base64 data> for the blocks 1 to
 *                                the last, then AGENT_END
 *   MSG <type> <payload>      -> no reply; a message of a numbered type from the device (22: device info, JSON;
 *                                80: a message for the server's log, JSON with its message, type and level)
 *   any other                 -> ERROR unknown message <word>
 * The server may also send lines of its own to a connected device (see Session.send); to answer a
 * new message, add a case to handle().
 *
 * Commands, typed on the server's standard input:
 *   TEXT <text>               -> sends TEXT <text>, a text message for the user, to every connected device
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeploymentServer {
    private static final int BLOCK_SIZE = 4096;

    private final Path agentPackage;
    private final Set<String> enrolled = ConcurrentHashMap.newKeySet();
    private final Map<String, Session> connected = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5494;
        new DeploymentServer(args.length > 1 ? Paths.get(args[1]) : null).serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    private DeploymentServer(Path agentPackage) {
        this.agentPackage = agentPackage;
    }

    private void serve(ServerSocket server) throws IOException {
        System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
        Thread commands = new Thread(this::readCommands);
        commands.setDaemon(true);
        commands.start();
        while (true) {
            Session session = new Session(server.accept());
            new Thread(session).start();
        }
    }

    private void readCommands() {
        try {
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = console.readLine(); line != null; line = console.readLine()) {
                if (!line.startsWith("TEXT ")) {
                    System.out.println("unknown command: " + line);
                    continue;
                }
                for (Session session : connected.values()) {
                    try {
                        session.send(line);
                    } catch (IOException e) {
                        System.out.println("not sent to " + session.deviceId + ": " + e.getMessage());
                    }
                }
                System.out.println("sent to " + connected.size() + " device(s)");
            }
        } catch (IOException e) {
            System.out.println("commands ended: " + e.getMessage());
        }
    }

    /**
     * @return the reply line, or null for none.
     */
    private String handle(Session session, String word, String rest) throws IOException {
        switch (word) {
            case "ENROLL":
                enrolled.add(rest);
                session.deviceId = rest;
                return "ENROLLED " + rest;
            case "CONNECT":
                if (!enrolled.contains(rest)) {
                    return "ERROR device " + rest + " is not enrolled";
                }
                session.deviceId = rest;
                connected.put(rest, session);
                return "CONNECTED " + rest;
            case "MSG":
                return null;
            case "AGENT_GET":
                if (agentPackage == null) {
                    return "ERROR no agent package";
                }
                sendAgent(session);
                return "AGENT_END";
            default:
                return "ERROR unknown message " + word;
        }
    }

    private int blockCount() throws IOException {
        return (int) ((Files.size(agentPackage) + BLOCK_SIZE - 1) / BLOCK_SIZE);
    }

    private void sendAgent(Session session) throws IOException {
        byte[] bytes = Files.readAllBytes(agentPackage);
        for (int block = 0; block * BLOCK_SIZE < bytes.length; block++) {
            byte[] data = Arrays.copyOfRange(bytes, block * BLOCK_SIZE, Math.min(bytes.length, (block + 1) * BLOCK_SIZE));
            session.send("BLOCK " + (block + 1) + " " + Base64.getEncoder().encodeToString(data));
        }
    }

    private final class Session implements Runnable {
        private final Socket socket;
        private final Writer out;
        private String deviceId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    System.out.println("<- " + line);
                    int space = line.indexOf(' ');
                    String reply = handle(this, space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1));
                    if (reply != null) {
                        send(reply);
                    }
                    if (reply != null && reply.startsWith("CONNECTED ") && agentPackage != null) {
                        send("AGENT " + blockCount() + " " + agentPackage.getFileName());
                    }
                }
            } catch (IOException e) {
                System.out.println("session ended: " + e.getMessage());
            } finally {
                if (deviceId != null) {
                    connected.remove(deviceId, this);
                }
            }
        }

        synchronized void send(String line) throws IOException {
            System.out.println("-> " + line);
            out.write(line + "\n");
            out.flush();
        }
    }
}
