package app.remote;

import com.media.library.models.RemoteMessage;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.ui.RemoteControlFragment;
import app.util.GeneralUtils;

/**
 * Sends one command of the control pad to the chosen device: a Java-serialised RemoteMessage of the
 * command's type (with its argument serialised as data, if any) on a new connection to the device's
 * remote control server, port 8082. The output is shut down after the message, which tells the
 * server the message is complete. A device that can't be reached is skipped silently.
 */
public final class CommandTask implements Runnable {
    public final RemoteControlFragment fragment;
    public final Object argument;
    public final int type;

    public CommandTask(RemoteControlFragment fragment, Object argument, int type) {
        this.fragment = fragment;
        this.argument = argument;
        this.type = type;
    }

    @Override
    public void run() {
        RemoteMessage message = argument != null
                ? new RemoteMessage(type, GeneralUtils.serialize((Serializable) argument))
                : new RemoteMessage(type);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(fragment.remoteDevice.getIp(), 8082), 3000);
            OutputStream os = socket.getOutputStream();
            os.write(GeneralUtils.serialize(message));
            os.flush();
            socket.shutdownOutput();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
