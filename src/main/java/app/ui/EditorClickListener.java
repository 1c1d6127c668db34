/*
 * Handles every button of the track editor screen, with one listener per button and the integer
 * action choosing the branch: pick a cover image, clear the cover, cancel, save, or search for
 * lyrics. Saving copies the form into the playlist item and writes the edited fields and artwork
 * into the owner's jaudiotagger tag. It then commits the tag to the audio file and updates the
 * player's cover cache under the app's vlc directory to match the new or removed cover. The
 * clear-cover branch leaves its result in the owner's keepCover and artwork fields, and the save
 * branch reads them to decide what happens to the embedded cover.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.listener.CoverTarget;
import app.download.DialogClickListener;
import app.download.DialogDismissListener;
import app.download.ImagePickerDialog;
import app.model.ThumbnailEntry;
import app.util.GeneralUtils;

import com.media.library.R;
import com.media.library.models.TagCache;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * One instance is attached per editor view. The action is fixed at construction and picks the
 * branch in onClick, and any value other than 0 to 3 starts the lyrics search.
 */
public final class EditorClickListener implements View.OnClickListener {
    public final int action;
    public final TrackEditorFragment owner;

    public EditorClickListener(TrackEditorFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * Canonicalizes the artistalbum path built from artist and album and returns true only if it
     * lies under the canonical artistalbum directory, so names with '..' segments that climb out
     * of it return false. An empty album returns true, because the caller then uses the arturl
     * directory and an md5WithPrefix name instead. If canonicalization throws, the result is
     * false, which skips all cover-cache work.
     */
    private static boolean isWithinArtCache(File vlcDir, String artist, String album) {
        if (TextUtils.isEmpty(album)) {
            return true;
        }
        try {
            // The trailing separator keeps a sibling directory whose name only starts with
            // artistalbum from passing the prefix test.
            String base = new File(vlcDir, ".cache/art/artistalbum").getCanonicalPath() + File.separator;
            String target = new File(vlcDir.getAbsolutePath() + "/.cache/art/artistalbum/" + artist + "/" + album).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // The editor becomes the dialog's target fragment with request code 0, so the picker
            // can hand its result back to it; the picker also gets the editor's cacheDir.
            case 0: {
                TrackEditorFragment context = this.owner;
                ImagePickerDialog dialog = new ImagePickerDialog(context.cacheDir);
                dialog.setTargetFragment(context, 0);
                dialog.show(context.getParentFragmentManager(), "openImagePickerDialog");
                return;
            }
            // Clearing changes only the form state and leaves the file alone until save. With
            // artwork null and keepCover true, the save branch deletes the embedded artwork and
            // empties the cached cover directory.
            case 1: {
                TrackEditorFragment context = this.owner;
                context.deleteCoverButton.setEnabled(false);
                context.coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
                context.keepCover = true;
                context.artwork = null;
                return;
            }
            // Cancel closes the editor without writing anything, hiding the keyboard before the
            // pop.
            case 2: {
                TrackEditorFragment context = this.owner;
                context.hideKeyboard();
                context.getParentFragmentManager().popBackStack();
                return;
            }
            // Save updates the playlist item even when there is no tag. The editor closes at the
            // end whether or not the commit succeeded.
            case 3: {
                TrackEditorFragment fragment = this.owner;

                fragment.playlistItem.setName(fragment.nameField.getText().toString());
                // Without a torrent, the path box text is taken as it is.
                if (fragment.torrentFile == null) {
                    fragment.playlistItem.setPath(fragment.pathField.getText().toString());
                } else {
                    // torrent mode begin

                    boolean modified = false;

                    // Each torrent field is compared with the current torrentFile value and copied
                    // in only when it differs, so modified becomes true only after a real change.
                    final String torrentPath = fragment.torrentFileNameField.getText().toString();
                    if (!torrentPath.equals(fragment.torrentFile.getFilePath())) {
                        fragment.torrentFile.setFilePath(torrentPath);
                        modified = true;
                    }

                    final String infoHash = fragment.torrentInfoHashField.getText().toString();
                    if (!infoHash.equals(fragment.torrentFile.getInfoHash())) {
                        fragment.torrentFile.setInfoHash(infoHash);
                        modified = true;
                    }

                    final String numFileCandidate = fragment.torrentNumFileField.getText().toString();
                    // Unparsable input falls back to the current numFile, which counts as no
                    // change. With numFile 2, "abc" keeps 2, while "3" sets 3 and marks the
                    // torrent modified.
                    final int n = GeneralUtils.parseIntOrDefault(numFileCandidate, fragment.torrentFile.getNumFile());
                    if (n != fragment.torrentFile.getNumFile()) {
                        fragment.torrentFile.setNumFile(n);
                        modified = true;
                    }

                    if (modified) {
                        final String serialized = GeneralUtils.serializeToBase64(fragment.torrentFile);
                        fragment.playlistItem.setPath("https://torrent/" + serialized + "/" + fragment.torrentFile.getFilePath());
                    } else {
                        fragment.playlistItem.setPath(fragment.pathField.getText().toString());
                    }

                    // torrent mode end
                }

                // Tag editing and all the cover work below run only when the owner holds a tag.
                Tag tag = fragment.tag;
                if (tag != null) {
                    String text = fragment.titleField.getText().toString();
                    // Each field is written only when the tag already has it or the box is
                    // non-empty. An empty box never adds a field, but it does pass an empty string
                    // to setField for an existing one. Errors are swallowed per field, so one bad
                    // value does not stop the rest.
                    if (tag.hasField(org.jaudiotagger.tag.FieldKey.TITLE) || !TextUtils.isEmpty(text)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.TITLE, text);
                        } catch (Exception ignored) {}
                    }
                    String checkBox2 = fragment.artistField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.ARTIST) || !TextUtils.isEmpty(checkBox2)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.ARTIST, checkBox2);
                        } catch (Exception ignored) {}
                    }
                    String checkBox3 = fragment.albumField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.ALBUM) || !TextUtils.isEmpty(checkBox3)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.ALBUM, checkBox3);
                        } catch (Exception ignored) {}
                    }
                    String checkBox4 = fragment.albumArtistField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.ALBUM_ARTIST) || !TextUtils.isEmpty(checkBox4)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.ALBUM_ARTIST, checkBox4);
                        } catch (Exception ignored) {}
                    }
                    String checkBox5 = fragment.yearField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.YEAR) || !TextUtils.isEmpty(checkBox5)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.YEAR, checkBox5);
                        } catch (Exception ignored) {}
                    }
                    String checkBox6 = fragment.discField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.DISC_NO) || !TextUtils.isEmpty(checkBox6)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.DISC_NO, checkBox6);
                        } catch (Exception ignored) {}
                    }
                    String track = fragment.trackField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.TRACK) || !TextUtils.isEmpty(track)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.TRACK, track);
                        } catch (Exception ignored) {}
                    }
                    String trackTotal = fragment.trackTotalField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.TRACK_TOTAL) || !TextUtils.isEmpty(trackTotal)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.TRACK_TOTAL, trackTotal);
                        } catch (Exception ignored) {}
                    }
                    String genre = fragment.genreField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.GENRE) || !TextUtils.isEmpty(genre)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.GENRE, genre);
                        } catch (Exception ignored) {}
                    }
                    String composer = fragment.composerField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.COMPOSER) || !TextUtils.isEmpty(composer)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.COMPOSER, composer);
                        } catch (Exception ignored) {}
                    }
                    String comment = fragment.commentField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.COMMENT) || !TextUtils.isEmpty(comment)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.COMMENT, comment);
                        } catch (Exception ignored) {}
                    }
                    // The bar value is scaled by 20 and rounded: 3.5 stars gives "70" and 0 stars
                    // gives "0". A zero rating is written only when a rating field already exists,
                    // and the old field is deleted before the new value is set.
                    String rating = Integer.toString(Math.round(fragment.ratingBar.getRating() * 20.0f));
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.RATING) || !"0".equals(rating)) {
                        fragment.tag.deleteField(org.jaudiotagger.tag.FieldKey.RATING);
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.RATING, rating);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String checkBox6b = fragment.publisherField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.RECORD_LABEL) || !TextUtils.isEmpty(checkBox6b)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.RECORD_LABEL, checkBox6b);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String text2 = fragment.lyricsField.getText().toString();
                    if (fragment.tag.hasField(org.jaudiotagger.tag.FieldKey.LYRICS) || !TextUtils.isEmpty(text2)) {
                        try {
                            fragment.tag.setField(org.jaudiotagger.tag.FieldKey.LYRICS, text2);
                        } catch (Exception ignored) {}
                    }
                    // 0 = cover unchanged, 1 = new cover written, 2 = cover removed
                    int coverAction = 0;
                    // Existing artwork is deleted before the new field is set, so the new cover
                    // replaces it. If setField throws, coverAction stays 0 and no cache update
                    // follows.
                    if (fragment.artwork != null) {
                        fragment.tag.deleteArtworkField();
                        try {
                            fragment.tag.setField(fragment.artwork);
                            coverAction = 1;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            coverAction = 0;
                        }
                    } else if (fragment.keepCover) {
                        fragment.tag.deleteArtworkField();
                        coverAction = 2;
                    }
                    // If the commit fails, the user only sees a toast with the exception message,
                    // or error_writing_file when the message is null. The cover-cache steps below
                    // still run.
                    fragment.audioFile.setTag(fragment.tag);
                    try {
                        fragment.audioFile.commit();
                    } catch (Exception e2) {
                        if (e2.getMessage() != null) {
                            Toast.makeText(fragment.getActivity(), e2.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(fragment.getActivity(), R.string.error_writing_file, Toast.LENGTH_LONG).show();
                        }
                    }
                    // The cache steps read the owner's tag after the edits above, so the cover
                    // directory follows the new artist, album and title.
                    if (coverAction == 1) {
                        // The callback must be a PlayerCoverTarget. Any other CoverTarget throws
                        // ClassCastException at the cast below.
                        CoverTarget target = fragment.callback;

                        String absolutePath = this.owner.file.getAbsolutePath();
                        String name2 = this.owner.playlistItem.getName();
                        long fileLength = this.owner.fileLength;
                        String artist = this.owner.tag.getFirst(FieldKey.ARTIST);
                        String title = this.owner.tag.getFirst(FieldKey.TITLE);
                        String album = this.owner.tag.getFirst(FieldKey.ALBUM);
                        byte[] coverImgBytes = this.owner.artwork.getBinaryData();

                        final PlayerCoverTarget playlistEntry2 = (PlayerCoverTarget) target;

                        // Drops the cache entry stored under the path and the fileLength from
                        // before the commit.
                        if (playlistEntry2.owner.tagCaches != null) {
                            playlistEntry2.owner.tagCaches.remove(absolutePath, fileLength);
                        }

                        // Cover files are written only when tag reading and covers are both
                        // enabled and the artist/album path stays inside the artistalbum cache.
                        if (playlistEntry2.owner.options.isReadTags() && playlistEntry2.owner.options.isShowCovers()
                                && isWithinArtCache(playlistEntry2.owner.getContext().getDir("vlc", 0), artist, album)) {
                            // An empty album puts the cover under arturl and the md5WithPrefix of
                            // the title. Otherwise it goes under artistalbum, then artist, then
                            // album, inside the app's vlc directory.
                            String absolutePath2 = TextUtils.isEmpty(album) ? playlistEntry2.owner.getContext().getDir("vlc", 0).getAbsolutePath() + "/.cache/art/arturl/" + GeneralUtils.md5WithPrefix(title) : playlistEntry2.owner.getContext().getDir("vlc", 0).getAbsolutePath() + "/.cache/art/artistalbum/" + artist + "/" + album;
                            File file = new File(absolutePath2);
                            // A missing directory is created, and an existing one is emptied. This
                            // also removes an older art file whose extension differs from the new
                            // one.
                            if (!file.exists()) {
                                file.mkdirs();
                            } else {
                                for (File file2 : file.listFiles()) {
                                    file2.delete();
                                }
                            }
                            // Decoding fills options.outMimeType, and its subtype becomes the file
                            // extension: image/jpeg gives art.jpeg, and a null type gives art.png.
                            // The raw bytes are written unchanged, not re-encoded.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(coverImgBytes, 0, coverImgBytes.length, options);
                            String coverPath = absolutePath2 + "/art." + (options.outMimeType == null ? "png" : options.outMimeType.substring(options.outMimeType.indexOf("/") + 1));
                            // A write failure is only printed, and the steps below still run.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(coverPath)) {
                                fileOutputStream.write(coverImgBytes, 0, coverImgBytes.length);
                                fileOutputStream.flush();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            playlistEntry2.item.setCover(coverPath);
                            // Keyed by the size the file has after the save, so the next listing finds it.
                            TagCache tagCache = new TagCache(absolutePath, new File(absolutePath).length(), name2, coverPath);
                            // When the cache has reached getNumCache entries, the entry at index 0
                            // is removed before the new one is added.
                            if (playlistEntry2.owner.tagCaches.size() >= playlistEntry2.owner.options.getNumCache()) {
                                playlistEntry2.owner.tagCaches.remove(0);
                            }
                            playlistEntry2.owner.tagCaches.add(tagCache);
                            // Removes the first thumbnail cached under coverPath. The new file
                            // reuses the same path, so without this step the list would keep
                            // showing the old bitmap for that key.
                            Iterator<ThumbnailEntry> it = playlistEntry2.owner.adapter.bitmapCache.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                ThumbnailEntry next = it.next();
                                if (coverPath.equals(next.key)) {
                                    it.remove();
                                    break;
                                }
                            }
                            // The decoded bitmap replaces the player cover only when the
                            // visualizer is off and this item is the current one, and the previous
                            // bitmap is recycled first. BitmapFactory returns null for undecodable
                            // bytes, which clears the view's image.
                            if (!playlistEntry2.owner.options.isVisualizer() && playlistEntry2.item.equals(playlistEntry2.owner.currentItem)) {
                                if (playlistEntry2.owner.coverBitmap != null) {
                                    playlistEntry2.owner.coverBitmap.recycle();
                                }
                                playlistEntry2.owner.coverBitmap = decodeByteArray;
                                playlistEntry2.owner.coverView.setImageBitmap(playlistEntry2.owner.coverBitmap);
                                playlistEntry2.owner.coverView.setVisibility(View.VISIBLE);
                            }
                            playlistEntry2.owner.adapter.notifyDataSetChanged();
                        }
                    } else if (coverAction == 2) {
                        // Cover removal drops the cache entry and deletes the cached art files,
                        // but adds no new TagCache entry.
                        CoverTarget target2 = fragment.callback;

                        final String absolutePath3 = this.owner.file.getAbsolutePath();
                        long fileLength2 = this.owner.fileLength;
                        String artist2 = this.owner.tag.getFirst(FieldKey.ARTIST);
                        String title2 = this.owner.tag.getFirst(FieldKey.TITLE);
                        String album2 = this.owner.tag.getFirst(FieldKey.ALBUM);

                        final PlayerCoverTarget playlistEntry22 = (PlayerCoverTarget) target2;

                        if (playlistEntry22.owner.tagCaches != null) {
                            playlistEntry22.owner.tagCaches.remove(absolutePath3, fileLength2);
                        }

                        if (playlistEntry22.owner.options.isReadTags() && playlistEntry22.owner.options.isShowCovers()
                                && isWithinArtCache(playlistEntry22.owner.getContext().getDir("vlc", 0), artist2, album2)) {
                            String absolutePath4 = TextUtils.isEmpty(album2) ? playlistEntry22.owner.getContext().getDir("vlc", 0).getAbsolutePath() + "/.cache/art/arturl/" + GeneralUtils.md5WithPrefix(title2) : playlistEntry22.owner.getContext().getDir("vlc", 0).getAbsolutePath() + "/.cache/art/artistalbum/" + artist2 + "/" + album2;
                            File file3 = new File(absolutePath4);
                            // A missing directory needs nothing; only files directly inside an
                            // existing one are deleted.
                            if (file3.exists()) {
                                for (File file4 : file3.listFiles()) {
                                    file4.delete();
                                }
                            }
                            playlistEntry22.item.setCover(null);
                            playlistEntry22.owner.adapter.notifyDataSetChanged();
                        }
                    }
                }

                // This runs after every save, whether or not a tag existed and whether or not the
                // commit succeeded.
                fragment.hideKeyboard();
                fragment.getParentFragmentManager().popBackStack();
                break;
            }
            // Any other action starts a lyrics search: it builds a dialog holding an indeterminate
            // progress bar and runs LyricsTask on a worker thread kept in the owner's worker
            // field. Nothing happens while the fragment has no activity.
            default: {
                TrackEditorFragment context = this.owner;
                if (context.getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity(), R.style.Theme_AppCompat_Dialog);
                    builder.setTitle(R.string.searching_for_lyrics);
                    SmoothProgressBar smoothProgressBar = new SmoothProgressBar(context.getActivity(), null);
                    smoothProgressBar.setIndeterminate(true);
                    smoothProgressBar.setSmoothProgressDrawableColors(context.getResources().getIntArray(R.array.colors));
                    smoothProgressBar.setInterpolator(new AccelerateInterpolator());
                    smoothProgressBar.setSmoothProgressDrawableSectionsCount(7);
                    smoothProgressBar.setSmoothProgressDrawableSpeed(1.3f);
                    smoothProgressBar.setSmoothProgressDrawableSeparatorLength(10);
                    // The stroke width and bar height are 3 dp scaled by density, so density 2.0
                    // gives 6 px. The top margin is 30 dp, which is 60 px at that density.
                    smoothProgressBar.setSmoothProgressDrawableStrokeWidth((int) (context.density * 3.0f));
                    LinearLayout linearLayout = new LinearLayout(context.getActivity());
                    // The bar spans the width between the two big_margin insets.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (context.density * 3.0f));
                    layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.big_margin);
                    layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.big_margin);
                    layoutParams.topMargin = (int) (context.density * 30.0f);
                    smoothProgressBar.setLayoutParams(layoutParams);
                    linearLayout.addView(smoothProgressBar);
                    builder.setView(linearLayout);
                    builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogClickListener(context));
                    DialogDismissListener dismissListener = new DialogDismissListener(context);
                    builder.setOnDismissListener(dismissListener);
                    AlertDialog dialog = builder.create();
                    // The worker starts before the dialog is shown and gets the dialog itself.
                    // Cancel and dismiss go to listeners built with the editor, which holds the
                    // thread.
                    context.worker = new Thread(new LyricsTask(context, dialog, 0));
                    context.worker.start();
                    dialog.show();
                }
            }
        }
    }
}
