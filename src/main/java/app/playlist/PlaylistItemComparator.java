/*
 * Orders playlist items with the supplied Collator, using a key chosen by type. Types 0 and 1
 * compare names. Types 2 and 3 compare the name text after its first " - ". Type 4 and any other
 * value compare paths.
 */
package app.playlist;

import com.media.library.models.PlaylistItem;

import java.text.Collator;
import java.util.Comparator;

public final class PlaylistItemComparator
implements Comparator<PlaylistItem> {

    public final int type;
    public final Collator collator;

    public PlaylistItemComparator(Collator collator, int type) {
        this.type = type;
        // Every branch stores the same collator, so type only takes effect in compare.
        switch (type) {
            case 1:
                this.collator = collator; break;
            case 2:
                this.collator = collator; break;
            case 3:
                this.collator = collator; break;
            case 4:
                this.collator = collator; break;
            default:
                this.collator = collator;
        }
    }

    @Override
    public final int compare(PlaylistItem playlistItem1, PlaylistItem playlistItem2) {
        switch (type) {
            case 0:
            case 1:
                return collator.compare(playlistItem1.getName(), playlistItem2.getName());
            case 2:
            case 3: {
                // compare the part after the first " - " separator
                int index1 = playlistItem1.getName().indexOf(" - ");
                String name1;
                // indexOf returns at most length minus 3 here, so only the -1 test can fail; a
                // name without the separator is compared whole.
                if (index1 > -1 && index1 != playlistItem1.getName().length()) {
                    // Skips the three separator characters, e.g. "Artist - Title" yields "Title"
                    // and "Artist - " yields "".
                    name1 = playlistItem1.getName().substring(index1 + 3);
                } else {
                    name1 = playlistItem1.getName();
                }
                int index2 = playlistItem2.getName().indexOf(" - ");
                String name2;
                if (index2 > -1 && index2 != playlistItem2.getName().length()) {
                    name2 = playlistItem2.getName().substring(index2 + 3);
                } else {
                    name2 = playlistItem2.getName();
                }

                return collator.compare(name1, name2);
            }
            case 4:
            default:
                return collator.compare(playlistItem1.getPath(), playlistItem2.getPath());
        }
    }

}
