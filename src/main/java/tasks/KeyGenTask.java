package tasks;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.task.DispatchTask;
import app.ui.RemoteSettingsFragment;

/**
 * The LAN scan of the remote settings: tries port 8082 (the remote control server) on every
 * address 1-255 of the device's own /24 and hands each connection that is accepted to the
 * handshake (DispatchTask 28), which asks the device for its name and adds it to the list. The
 * progress bar counts the addresses tried. The scan stops early when its dialog is cancelled (the
 * cancel button clears the fragment's scanThread); at the end the dialog is dismissed.
 */
public final class KeyGenTask implements Runnable {
    public final RemoteSettingsFragment fragment;
    public final String ip;
    public final ProgressBar progressBar;
    public final AlertDialog dialog;

    public KeyGenTask(RemoteSettingsFragment fragment, String ip, ProgressBar progressBar, AlertDialog dialog) {
        this.fragment = fragment;
        this.ip = ip;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final Thread scan = Thread.currentThread();
        final String prefix = ip.substring(0, ip.lastIndexOf(".") + 1);
        final AtomicInteger done = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(32);
        for (int i = 1; i < 256; i++) {
            final String address = prefix + i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    if (fragment.scanThread == scan) {
                        Socket socket = new Socket();
                        try {
                            socket.connect(new InetSocketAddress(address, 8082), 500);
                            // One handshake at a time: each adds to the fragment's device list.
                            synchronized (fragment) {
                                new DispatchTask(fragment, socket).run();
                            }
                        } catch (Exception e) {
                            try {
                                socket.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    progressBar.setProgress(done.incrementAndGet());
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            pool.shutdownNow();
        }
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (fragment.scanThread == scan) {
            fragment.scanThread = null;
        }
    }
}
