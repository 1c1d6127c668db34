package app.callback;

/**
 * Receives the item a list row, dialog or picker hands on (a device, a file path, a playlist, the
 * chosen entries...). One interface for every caller.
 */
public interface DeviceCallback {
    void onItemSelected(Object item);
}
