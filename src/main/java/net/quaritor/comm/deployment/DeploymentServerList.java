package net.quaritor.comm.deployment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The deployment servers that the agent enrolls with, in the order it tries them. Each is written
 * as a URL or as host[:port]; entries are separated by ';'.
 */
public class DeploymentServerList implements Iterable<InetSocketAddress> {
    public static final int DEFAULT_PORT = 5494;

    private final List<InetSocketAddress> servers;

    private DeploymentServerList(List<InetSocketAddress> servers) {
        this.servers = servers;
    }

    /**
     * @return the servers of the text; an entry without a valid host or port is left out.
     */
    public static DeploymentServerList parse(String text) {
        List<InetSocketAddress> servers = new ArrayList<>();
        for (String entry : text.split(";")) {
            entry = entry.trim();
            try {
                URI uri = new URI(entry.contains("://") ? entry : "tcp://" + entry);
                if (uri.getHost() != null) {
                    servers.add(InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort() < 0 ? DEFAULT_PORT : uri.getPort()));
                }
            } catch (URISyntaxException | IllegalArgumentException e) {
                // not a server address, or a port out of range
            }
        }
        return new DeploymentServerList(servers);
    }

    public boolean isEmpty() {
        return servers.isEmpty();
    }

    public int size() {
        return servers.size();
    }

    @Override
    public Iterator<InetSocketAddress> iterator() {
        return servers.iterator();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (InetSocketAddress server : servers) {
            text.append(text.length() == 0 ? "" : ";").append(server.getHostString()).append(':').append(server.getPort());
        }
        return text.toString();
    }
}
