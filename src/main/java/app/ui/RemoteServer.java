/*
 * Lets another device drive the player over TCP. The thread waits for a non-empty local IP
 * address, then binds a ServerSocket on port 8082 with a backlog of 1. It handles one connection
 * at a time: it reads the whole request, deserializes a RemoteMessage and acts on its type. Type 1
 * answers with the serialized remote state. Types 2 and 3 take a PlaylistItem plus optional file
 * bytes saved into the cache folder. Most other types post a DelayedTask code or a SeekTask to the
 * fragment's UI handler, and some inject key events. A SocketException starts a rebind loop.
 */
package app.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.media.library.R;
import com.media.library.models.PlaylistItem;
import com.media.library.models.RemoteMessage;

import app.io.Files;
import app.media.GrowableByteBuffer;
import app.model.QueueEntry;
import app.player.SeekTask;
import download.CacheCleaner;
import app.model.DownloadItem;
import app.util.ByteCodec;
import app.util.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;

public class RemoteServer extends Thread {

    public static final int STATE_NONE = 0;
    /**
     * Cleared by interrupt(). Every loop in run() checks it, and the general exception handler
     * also clears it.
     */
    public boolean running = true;
    /**
     * Injects key events for the DPAD and back message types. Its synchronous send methods block
     * this thread until the event has been processed.
     */
    public final Instrumentation instrumentation = new Instrumentation();
    /**
     * Same fragment as owner. run() reads and changes its socket, current item, queue, playlist
     * and cache state through PlayerFragment's static accessors.
     */
    public final PlayerFragment aPlayerFragment;
    // The screen as DelayedTask and SeekTask read it.
    public final PlayerFragment owner;

    public RemoteServer(PlayerFragment aPlayerFragment) {
        this.aPlayerFragment = aPlayerFragment;
        this.owner = aPlayerFragment;
    }

    /**
     * Routes a key to the focused view. For the listed view ids and for any EditText, down and up
     * events are dispatched through the activity on the fragment's handler. Otherwise
     * Instrumentation sends them synchronously from this thread; that call may not run on the main
     * thread. With no activity the key is dropped.
     */
    public final void sendKey(final int keyCode) {
        final Activity activity = aPlayerFragment.getActivity();
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null && (view.getId() == R.id.acSiteSelect || view.getId() == R.id.acCacheFolder ||
                    view.getId() == R.id.tvInformation || view.getId() == R.id.rbRating || view instanceof EditText)) {
                aPlayerFragment.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                        activity.dispatchKeyEvent(event);
                        event = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
                        activity.dispatchKeyEvent(event);

                    }

                });
            } else {
                instrumentation.sendKeyDownUpSync(keyCode);
            }
        }
    }

    /**
     * Closes and forgets the listening socket, ignoring close errors. Nulling the field makes the
     * general exception handler in run() stop the loop at its next failure.
     */
    public final void closeServerSocket() {
        if (aPlayerFragment.serverSocket != null && !aPlayerFragment.serverSocket.isClosed()) {
            try {
                aPlayerFragment.serverSocket.close();
            } catch (IOException ignored) {
            }
            aPlayerFragment.serverSocket = null;
        }
    }

    @Override
    public void interrupt() {
        // The flag is set before interrupting, so that a 5-second wait woken by the interrupt, or
        // the next loop check, ends run().
        running = false;
        super.interrupt();
    }

    @Override
    public void run() {
        String helloAddress;
        // Polls every 5 seconds until a non-empty address appears. Waiting needs the thread's own
        // monitor, hence the synchronized block, and an interrupt returns without binding.
        for (helloAddress = ByteCodec.getIpAddress(); running && helloAddress.equals("");
             helloAddress = ByteCodec.getIpAddress()) {
            synchronized (Thread.currentThread()) {
                try {
                    Thread.currentThread().wait(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        try {
            // A bind failure is ignored. The first accept() then fails, and the general handler
            // stops the loop when no open socket is stored.
            PlayerFragment.setServerSocket(aPlayerFragment,new ServerSocket(8082, 1, InetAddress.getByName(helloAddress)));
        } catch (Exception ignored) {
        }
        while (running) {
            Socket s = null;
            try {
                // Blocks for the next client. A closed listening socket makes accept() throw
                // SocketException, which leads to the rebind loop below.
                s = PlayerFragment.getServerSocket(aPlayerFragment).accept();
                InputStream is = s.getInputStream();
                GrowableByteBuffer buffer = new GrowableByteBuffer(0, true);
                // Data arrives in chunks of up to 131072 bytes and accumulates in buffer.
                final byte[] b = new byte[128 * 1024];
                int length;
                // Reading ends when the client ends its stream. A 2-second pause without data
                // raises a timeout, which is not a SocketException, so the general handler catches
                // it and the request is dropped.
                s.setSoTimeout(2000);
                while (!s.isOutputShutdown() && (length = is.read(b)) != -1) {
                    buffer.write(b, 0, length);
                }
                byte[] buf = buffer.getBuffer();
                RemoteMessage remoteMessage = (RemoteMessage) GeneralUtils.deserializeOrDefault(buf,
                        (RemoteMessage) null, RemoteMessage.class, byte[].class);
                // A null result skips all handling; the client socket is still closed in finally.
                if (remoteMessage != null) {
                    // Type 1 is the only request answered on the same socket: the remote state is
                    // serialized, wrapped in a type 1 message and written back before closing.
                    if (remoteMessage.getType() == 1) {
                        byte[] bytes = GeneralUtils.serialize(PlayerFragment.getRemoteState(aPlayerFragment));
                        remoteMessage = new RemoteMessage(1, bytes);
                        OutputStream os = s.getOutputStream();
                        bytes = GeneralUtils.serialize(remoteMessage);
                        os.write(bytes);
                        os.flush();
                        s.close();
                    } else if (remoteMessage.getType() == 2) {
                        // The deserialized item, possibly null, is handed to setCurrentItem before
                        // the null check below.
                        PlayerFragment.setCurrentItem(aPlayerFragment,
                                (PlaylistItem) GeneralUtils.deserializeOrDefault(remoteMessage.getData(),
                                        (PlaylistItem) null, PlaylistItem.class));
                        if (PlayerFragment.getCurrentItem(aPlayerFragment) != null) {
                            File file;
                            if (remoteMessage.getFile() != null) {
                                // The cached copy keeps only the file name part. A fileName of
                                // /music/a/song.mp3 with cache folder /cache gives the path
                                // /cache/song.mp3, so items with the same name in different
                                // folders share one file.
                                String name = new File(PlayerFragment.getCurrentItem(aPlayerFragment).getFileName()).getName();
                                file = new File(PlayerFragment.getCacheSettings(aPlayerFragment).getCacheFolderPath());
                                if (!file.exists())
                                    file.mkdirs();
                                PlayerFragment.getCurrentItem(aPlayerFragment).setPath(PlayerFragment.getCacheSettings(aPlayerFragment).getCacheFolderPath() + "/" + name);
                                String path = PlayerFragment.getCurrentItem(aPlayerFragment).getPath();
                                file = new File(path);
                                // The bytes are written only when no file exists or its length
                                // differs from the payload; a 1000-byte file with a 1000-byte
                                // payload is kept as is. CacheCleaner is started only when the
                                // cache list is non-empty, gets the new name and size, and is not
                                // waited on before the write.
                                if (!file.exists() || file.length() != remoteMessage.getFile().length) {
                                    final List<DownloadItem> files = PlayerFragment.getCacheList(aPlayerFragment);
                                    if (files.size() > 0) {
                                        new CacheCleaner(PlayerFragment.getChoiceList(aPlayerFragment), files, PlayerFragment.getCacheSettings(aPlayerFragment).isToFreeSpace(),
                                            PlayerFragment.getCacheSettings(aPlayerFragment).getNumCache(), PlayerFragment.getCacheSettings(aPlayerFragment).getMaxSize(),
                                            PlayerFragment.getCacheSettings(aPlayerFragment).isDeleteTempFiles(), name, remoteMessage.getFile().length,
                                            null).start();
                                    }
                                    Files.writeBytes(remoteMessage.getFile(), file);
                                }
                            }
                            // DelayedTask code 0 is posted once the item and its file are in
                            // place.
                            PlayerFragment.getUiHandler(aPlayerFragment).post(
                                    new DelayedTask(this, 0));
                        }
                    } else if (remoteMessage.getType() == 3) {
                        // Type 3 adds an item instead of replacing the current one; its file is
                        // cached exactly as for type 2.
                        final PlaylistItem playlistItem =
                                (PlaylistItem) GeneralUtils.deserializeOrDefault(remoteMessage.getData(), (PlaylistItem) null, PlaylistItem.class);
                        if (playlistItem != null) {
                            File file;
                            if (remoteMessage.getFile() != null) {
                                String name = new File(playlistItem.getFileName()).getName();
                                file = new File(PlayerFragment.getCacheSettings(aPlayerFragment).getCacheFolderPath());
                                if (!file.exists())
                                    file.mkdirs();
                                playlistItem.setPath(PlayerFragment.getCacheSettings(aPlayerFragment).getCacheFolderPath() + "/" + name);
                                String path = playlistItem.getPath();
                                file = new File(path);
                                if (!file.exists() || file.length() != remoteMessage.getFile().length) {
                                    final List<DownloadItem> files = PlayerFragment.getCacheList(aPlayerFragment);
                                    if (files.size() > 0) {
                                        new CacheCleaner(PlayerFragment.getChoiceList(aPlayerFragment),
                                                files, PlayerFragment.getCacheSettings(aPlayerFragment).isToFreeSpace(),
                                                PlayerFragment.getCacheSettings(aPlayerFragment).getNumCache(),
                                                PlayerFragment.getCacheSettings(aPlayerFragment).getMaxSize(),
                                                PlayerFragment.getCacheSettings(aPlayerFragment).isDeleteTempFiles(),
                                                name, remoteMessage.getFile().length, null).start();

                                    }
                                    Files.writeBytes(remoteMessage.getFile(), file);

                                }
                            }
                            // Queue and playlist are changed on the UI handler. The queue is
                            // scanned from the end for the newest entry that holds a playlistItem,
                            // and the new item is inserted right after it in the playlist: with
                            // that item at index 3, the new one goes to 4. If indexOf gives -1,
                            // position + 1 puts it at index 0.
                            PlayerFragment.getUiHandler(aPlayerFragment).post(new Runnable() {

                                @Override
                                public void run() {
                            if (!PlayerFragment.getQueue(aPlayerFragment).isEmpty()) {
                                PlaylistItem item = null;
                                int position;
                                for (int i = PlayerFragment.getQueue(aPlayerFragment).size() - 1; i > -1; i--) {
                                    QueueEntry entry = PlayerFragment.getQueue(aPlayerFragment).get(i);
                                    if (entry.getPlaylistItem() != null) {
                                        item = entry.getPlaylistItem();
                                        break;
                                    }
                                }
                                PlayerFragment.getQueue(aPlayerFragment).add(new QueueEntry(playlistItem));
                                if (item != null) {
                                    position = PlayerFragment.getPlaylist(aPlayerFragment).indexOf(item);
                                    PlayerFragment.getPlaylist(aPlayerFragment).add(position + 1, playlistItem);
                                } else {
                                    // Without such an entry, or with an empty queue, the item goes
                                    // after the list's checked row, or first when no row is
                                    // checked.
                                    position = PlayerFragment.getListView(aPlayerFragment).getCheckedItemPosition();
                                    if (position != ListView.INVALID_POSITION)
                                        PlayerFragment.getPlaylist(aPlayerFragment).add(position + 1, playlistItem);
                                    else
                                        PlayerFragment.getPlaylist(aPlayerFragment).add(0, playlistItem);
                                }
                            } else {
                                PlayerFragment.getQueue(aPlayerFragment).add(new QueueEntry(playlistItem));
                                int position = PlayerFragment.getListView(aPlayerFragment).getCheckedItemPosition();
                                if (position != ListView.INVALID_POSITION)
                                    PlayerFragment.getPlaylist(aPlayerFragment).add(position + 1, playlistItem);
                                else
                                    PlayerFragment.getPlaylist(aPlayerFragment).add(0, playlistItem);
                            }
                                }
                            });
                            // Posted after the insertion runnable on the same handler, so
                            // DelayedTask 10 runs once the item is already in the queue and the
                            // playlist.
                            PlayerFragment.getUiHandler(aPlayerFragment).post(
                                    new DelayedTask(this,
                                            10));
                        }
                    } else if (remoteMessage.getType() == 4) {
                        // Message types and task codes differ: types 4 to 11 post codes 15 to 22,
                        // types 12 to 15 post 1 to 4, types 17 to 21 post 5 to 9, types 27 and 28
                        // post 11 and 12, and type 30 posts 13.
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 15));
                    } else if (remoteMessage.getType() == 5) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 16));
                    } else if (remoteMessage.getType() == 6) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 17));
                    } else if (remoteMessage.getType() == 7) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this,
                                        18));
                    } else if (remoteMessage.getType() == 8) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 19));
                    } else if (remoteMessage.getType() == 9) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this,
                                        20));
                    } else if (remoteMessage.getType() == 10) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this,
                                        21));
                    } else if (remoteMessage.getType() == 11) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this,
                                        22));
                    } else if (remoteMessage.getType() == 12) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 1));
                    } else if (remoteMessage.getType() == 13) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 2));
                    } else if (remoteMessage.getType() == 14) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 3));
                    } else if (remoteMessage.getType() == 15) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 4));
                    } else if (remoteMessage.getType() == 16) {
                        // Progress is read as thousandths of the duration, or 0 if it cannot be
                        // read. The duration is widened to long before multiplying, so the product
                        // cannot overflow int. A duration of 240000 with progress 250 seeks to
                        // 60000.
                        int progress = (Integer) GeneralUtils.deserializeOrDefault(remoteMessage.getData(), 0, Integer.class);
                        final long aTime = (long) PlayerFragment.getPlayer(aPlayerFragment).getDuration() * progress / 1000L;
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new SeekTask(this, aTime));
                    } else if (remoteMessage.getType() == 17) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 5));
                    } else if (remoteMessage.getType() == 18) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 6));
                    } else if (remoteMessage.getType() == 19) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 7));
                    } else if (remoteMessage.getType() == 20) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 8));
                    } else if (remoteMessage.getType() == 21) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 9));
                    } else if (remoteMessage.getType() == 22) { //KEYCODE_DPAD_UP
                        // Arrow keys go through sendKey, so text fields and the listed views get
                        // them on the UI thread.
                        sendKey(KeyEvent.KEYCODE_DPAD_UP);
                    } else if (remoteMessage.getType() == 23) {//KEYCODE_DPAD_DOWN
                        sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
                    } else if (remoteMessage.getType() == 24) {//KEYCODE_DPAD_LEFT
                        sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
                    } else if (remoteMessage.getType() == 25) {//KEYCODE_DPAD_RIGHT
                        sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    } else if (remoteMessage.getType() == 26) {//KEYCODE_DPAD_CENTER
                        // Center press and back skip the focus check and always use
                        // Instrumentation from this thread.
                        instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_CENTER);
                    } else if (remoteMessage.getType() == 31) {//KEYCODE_DPAD_CENTER
                        // Simulates a long press by holding the key for the long-press timeout
                        // plus 100 ms, e.g. 600 ms with a 500 ms timeout. This thread is blocked
                        // meanwhile.
                        instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                        Thread.sleep(ViewConfiguration.get(aPlayerFragment.getContext()).getLongPressTimeout() + 100);
                        instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                    } else if (remoteMessage.getType() == 27) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 11));
                    } else if (remoteMessage.getType() == 28) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this, 12));
                    } else if (remoteMessage.getType() == 29) {//KEYCODE_BACK
                        instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    } else if (remoteMessage.getType() == 30) {
                        PlayerFragment.getUiHandler(aPlayerFragment).post(
                                new DelayedTask(this,
                                        13));
                    }
                }
            } catch (SocketException ex) {
                // Any SocketException, from the listening socket or from the client connection,
                // drops the listening socket. The address is then polled every 5 seconds until
                // rebinding succeeds or running is cleared.
                closeServerSocket();
                while (running) {
                    synchronized (Thread.currentThread()) {
                        try {
                            Thread.currentThread().wait(5000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    String someAddress = ByteCodec.getIpAddress();
                    if (!someAddress.equals("")) {
                        String newPrefix = someAddress.substring(0,
                                someAddress.lastIndexOf("."));
                        String originPrefix =
                                helloAddress.substring(0, helloAddress.lastIndexOf("."));
                        if (newPrefix.equals(originPrefix)) {
                            try {
                                PlayerFragment.setServerSocket(aPlayerFragment,new ServerSocket(8082, 1, InetAddress
                                        .getByName(someAddress)));
                                helloAddress = someAddress;
                                break;
                            } catch (Exception ignored) {
                            }
                            // A failed bind on the same subnet keeps polling with the new address
                            // recorded.
                            helloAddress = someAddress;
                        } else {
                            helloAddress = someAddress;
                        }
                    }
                }
            } catch (OutOfMemoryError error) {
                // Running out of memory while handling a request, such as while buffering a large
                // upload, is reported to the UI as DelayedTask code 14, and the server keeps
                // accepting.
                PlayerFragment.getUiHandler(aPlayerFragment).post(
                        new DelayedTask(this, 14));
            } catch (Exception ex) {
                // Other failures end the server only when no open listening socket remains; if
                // even that check throws, the server stops too.
                try {
                    if (PlayerFragment.getServerSocket(aPlayerFragment) == null ||
                            PlayerFragment.getServerSocket(aPlayerFragment).isClosed())
                        running = false;
                } catch (Exception ignored) {
                    running = false;
                }
            } finally {
                // The client socket is closed after every request, including type 1, where it was
                // already closed.
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // Releases the listening socket once the loop ends.
        closeServerSocket();
    }

}
