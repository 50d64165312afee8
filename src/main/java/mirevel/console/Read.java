/*
 * Reads lines from a socket as UTF-8 and prints each one to standard output until the peer ends
 * the stream, then closes the socket. It is a Runnable, so it is meant to run on its own thread.
 */
package mirevel.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class Read implements Runnable {
    private Socket socket;

    public Read(Socket socket) {
        this.socket = socket;
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "UTF-8"));
            String line;
            // readLine gives null only at end of stream, so the loop blocks until the peer closes
            // its side.
            while ((line = in.readLine()) != null) {
                System.out.println(line);
            }
            // An IOException skips this close and only prints a stack trace.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
