// Stand-in for the game's two servers, on this machine only: run as `java stubs/GameServer.java`.
// HTTP on 127.0.0.1:8080 sends stubs/server.txt for GET /server.txt (the server list);
// TCP on 127.0.0.1:19149 relays every frame (a short length, then that many bytes)
// that one client sends to every connected client, the sender too.
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    static final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();
    static ServerSocket relay;

    public static void main(String[] args) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        http.createContext("/server.txt", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/server.txt"));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
        relay = new ServerSocket(19149, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = relay.accept();
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    clients.add(out);
                    new Thread(() -> relay(socket, out)).start();
                }
            } catch (IOException closed) {
                for (DataOutputStream out : clients) {
                    close(out);
                }
            }
        });
        accept.start();
        System.out.println("Server list: http://127.0.0.1:8080/server.txt, relay: 127.0.0.1:19149");
    }

    static void relay(Socket socket, DataOutputStream from) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                byte[] frame = new byte[in.readShort()];
                in.readFully(frame);
                for (DataOutputStream out : clients) {
                    synchronized (out) {
                        out.writeShort(frame.length);
                        out.write(frame);
                        out.flush();
                    }
                }
            }
        } catch (IOException gone) {
            clients.remove(from);
        }
    }

    static void close(DataOutputStream out) {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
