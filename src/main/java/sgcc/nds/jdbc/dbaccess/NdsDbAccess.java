/*
 * Owns the TCP socket to the server. The constructor connects and wraps the buffered streams in a
 * PacketNet with the encryption flags and certificate paths. send writes a message as one packet,
 * and readPacket reads the reply into the message sent last. Calls must alternate send then
 * readPacket, since readPacket depends on lastSent.
 */
package sgcc.nds.jdbc.dbaccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import sgcc.nds.jdbc.driver.NdsTrace;
import sgcc.nds.util.net.PacketNet;

/**
 * The socket to the server; NdsMsg requests travel as packets of type 5.
 */
public class NdsDbAccess
{
    public PacketNet packet;

    private Socket socket;
    private String host;
    private String port;
    private NdsMsg lastSent;

    public NdsDbAccess(String host, String port, boolean send_encrypt, boolean recv_decrypt,
            String server_cert_path, String jdbc_p12_path, NdsTrace ndsTrace, int logLevel)
            throws IOException
    {
        this.host = host;
        this.port = port;
        // parseInt throws NumberFormatException for a non-numeric port; TCP_NODELAY sends small
        // requests at once.
        socket = new Socket(host, Integer.parseInt(port));
        socket.setTcpNoDelay(true);
        try
        {
            packet = new PacketNet(new BufferedInputStream(socket.getInputStream()),
                    new BufferedOutputStream(socket.getOutputStream()), send_encrypt, recv_decrypt,
                    server_cert_path, jdbc_p12_path);
        }
        catch (IOException e)
        {
            // Closes the socket when PacketNet setup fails, so no connection is left open.
            socket.close();
            throw e;
        }
    }

    public void send(NdsMsg msg) throws IOException
    {
        lastSent = msg;
        packet.sendMessage(5, msg.getBuffer(), 0, msg.getLength());
    }

    // the reply goes into the message sent last
    public NdsMsg readPacket() throws IOException
    {
        int len = packet.readPacketHeader();
        // Grows the buffer first, e.g. a 10000-byte reply into a 4096-byte buffer triggers
        // setBuffer(10000).
        if (len > lastSent.getBufLength())
            lastSent.setBuffer(len);
        packet.readMessage(lastSent.getBuffer(), 0, lastSent.getBufLength());
        return lastSent;
    }

    public void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    public String getConnectInfo()
    {
        return host + ":" + port;
    }
}
