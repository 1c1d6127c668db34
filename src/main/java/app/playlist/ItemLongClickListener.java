/*
 * Long-click handler for RSS feed rows that copies text through the adapter's listener, cast to
 * ClipboardListener. Kind 0 copies a string fixed at construction; kind 1 reads the label from a
 * LabelProvider at press time. Both return true, so the long click is consumed.
 */
package app.playlist;

import android.view.View;

import app.feed.LabelProvider;
import app.ui.PlayerFragment.FeedSection.ClipboardListener;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int kind;

    public final RssFeedAdapter adapter;

    /**
     * A String for kind 0, a LabelProvider for kind 1.
     */
    public final Object payload;

    public ItemLongClickListener(RssFeedAdapter rssFeedAdapter, String str) {
        this.kind = 0;
        this.adapter = rssFeedAdapter;
        this.payload = str;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                ((ClipboardListener) this.adapter.listener).copyText((String) this.payload);
                return true;
            default:
                RssFeedAdapter rssFeedAdapter = this.adapter;
                ((ClipboardListener) rssFeedAdapter.listener).copyText(((LabelProvider) this.payload).getLabel());
                return true;
        }
    }

    public ItemLongClickListener(RssFeedAdapter rssFeedAdapter, LabelProvider labelProvider) {
        this.kind = 1;
        this.adapter = rssFeedAdapter;
        this.payload = labelProvider;
    }
}
