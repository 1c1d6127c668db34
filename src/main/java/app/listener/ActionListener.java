package app.listener;

import app.model.TransferInfo;

/**
 * A tap on a row of the torrents management list (TransferListAdapter/3): the row's transfer.
 */
public interface ActionListener {
    void onAction(TransferInfo transferInfo);
}
