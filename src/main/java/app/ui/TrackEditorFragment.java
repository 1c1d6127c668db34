package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.listener.CoverTarget;
import app.task.ToastHelper;
import app.util.GeneralUtils;

import com.media.library.R;
import com.media.library.models.PlaylistItem;
import com.media.library.models.TorrentFile;

import java.io.File;
import java.io.FileInputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.reference.PictureTypes;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class TrackEditorFragment extends BaseFragment {
    public final PlaylistItem playlistItem;
    /**
     * Used as a prefix when the decoded path does not exist. For torrent paths the relative part
     * already starts with "/", while for other paths a "/" is inserted.
     */
    public final String cacheDir;
    public final float density;

    public RelativeLayout cueLayout, yearDiscLayout, trackLayout, genreLayout;

    public AutoCompleteTextView genreField;

    public Button loadLyricsButton;

    public EditText titleField, artistField, albumArtistField, albumField, discField, trackField, yearField,
            publisherField, cueStartTimeField, cueDurationField, torrentFileNameField, torrentInfoHashField,
            torrentNumFileField, lyricsField, composerField, commentField, trackTotalField, pathField, nameField;

    public Button backButton, changeCoverButton, deleteCoverButton, saveButton;

    public TextView informationText, informationCaption, editTagsLabel, tagTitleLabel, tagArtistLabel,
            tagPublisherLabel, tagLyricsLabel, tagComposerLabel, editTorrentLabel, torrentFileNameLabel,
            torrentInfoHashLabel, torrentNumFileLabel, tagAlbumLabel, tagAlbumArtistLabel, tagCommentLabel;

    public View line, line1, line2;

    public ImageView coverImage;

    public RatingBar ratingBar;

    /**
     * Holds the decoded path if it exists, otherwise the cache fallback. It may still point to a
     * missing file.
     */
    public File file;

    /**
     * Set only when jaudiotagger reads the file; it stays null on the FFmpeg route.
     */
    public AudioFile audioFile;
    /**
     * Set only in the jaudiotagger branch, through getTagOrCreateDefault, so it is non-null
     * whenever audioFile was read successfully.
     */
    public Tag tag;
    /**
     * Set only by onActivityResult after a new cover is picked. The cover loaded in onCreateView
     * goes into a local variable of the same name, so this field stays null until the user picks
     * an image.
     */
    public Artwork artwork;
    /**
     * Created only after jaudiotagger fails. It is released once the information text is built, or
     * right away if setDataSource fails.
     */
    public FFmpegMediaMetadataRetriever mediaRetriever;

    /**
     * Filled from file.length() in whichever metadata branch runs, and used for the bitrate and
     * size lines.
     */
    public long fileLength;

    public Thread worker;

    /**
     * onActivityResult sets this to false whenever a new cover image has been decoded.
     */
    public boolean keepCover;

    public final CoverTarget callback;

    /**
     * Stays null unless the path has the torrent form and its Base64 part deserializes.
     */
    public TorrentFile torrentFile;

    public TrackEditorFragment(PlaylistItem playlistItem, String cacheDir, CoverTarget callback, float density) {
        this.playlistItem = playlistItem;
        this.cacheDir = cacheDir;
        this.callback = callback;
        this.density = density;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK result is treated as a cover pick. The
        // result must carry a "selected_path" string extra.
        if (resultCode == Activity.RESULT_OK) {
            File selectedFile = new File(data.getStringExtra("selected_path"));
            if (selectedFile.exists()) {
                long length = selectedFile.length();
                // Files of 10 MiB (10,485,760 bytes) or more are ignored with no message. The
                // limit also guarantees that the cast to int below loses nothing.
                if (length < 10 * 1024 * 1024) {
                    byte[] newArtwork;
                    try (FileInputStream inputStream = new FileInputStream(selectedFile)) {
                        int i = (int) length;
                        newArtwork = new byte[i];
                        inputStream.read(newArtwork);
                    } catch (Exception e) {
                        // An error with a null message gets no toast; in both cases the method
                        // returns and leaves the current cover as it was.
                        if (e.getMessage() != null) {
                            ToastHelper.showError(e, getActivity(), Toast.LENGTH_LONG);
                        }
                        return;
                    }
                    // Decoding first acts as a check: if the bytes are not an image Android can
                    // decode, bitmap is null, and neither the artwork nor the preview changes.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(newArtwork, 0, newArtwork.length);
                    if (bitmap != null) {
                        artwork = ArtworkFactory.getNew();
                        artwork.setBinaryData(newArtwork);
                        artwork.setPictureType(PictureTypes.DEFAULT_ID);
                        coverImage.setImageBitmap(bitmap);

                        // Picking a new image clears keepCover and enables the delete button, even
                        // if the track had no cover before.
                        keepCover = false;
                        deleteCoverButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and filled only on the first call. Later calls return the cached
        // rootView, so edits already typed into the fields survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_playlist_item, container, false);

            loadLyricsButton = findChildView(R.id.btLoadLyrics);
            genreLayout = findChildView(R.id.rlGenre);
            trackLayout = findChildView(R.id.rlTrack);
            yearDiscLayout = findChildView(R.id.rlYearDisk);
            cueLayout = findChildView(R.id.rlCue);
            cueStartTimeField = findChildView(R.id.etCueStartTime);
            cueDurationField = findChildView(R.id.etCueDuration);

            editTorrentLabel = findChildView(R.id.tvEditTorrent);
            line2 = findChildView(R.id.vLine2);
            torrentFileNameLabel = findChildView(R.id.tvTorrentFileName);
            torrentFileNameField = findChildView(R.id.etTorrentFileName);
            torrentInfoHashLabel = findChildView(R.id.tvTorrentInfoHash);
            torrentInfoHashField = findChildView(R.id.etTorrentInfoHash);
            torrentNumFileLabel = findChildView(R.id.tvTorrentNumFile);
            torrentNumFileField = findChildView(R.id.etTorrentNumFile);

            deleteCoverButton = findChildView(R.id.btDeleteCover);
            changeCoverButton = findChildView(R.id.btChangeCover);
            coverImage = findChildView(R.id.ivCover);
            tagPublisherLabel = findChildView(R.id.tvTagPublisher);
            publisherField = findChildView(R.id.etTagPublisher);
            informationCaption = findChildView(R.id.tvInformationCaption);
            line1 = findChildView(R.id.vLine1);

            editTagsLabel = findChildView(R.id.tvEditTags);
            line = findChildView(R.id.vLine);
            tagTitleLabel = findChildView(R.id.tvTagTitle);
            tagArtistLabel = findChildView(R.id.tvTagArtist);

            tagAlbumLabel = findChildView(R.id.tvTagAlbum);
            tagAlbumArtistLabel = findChildView(R.id.tvTagAlbumArtist);
            tagCommentLabel = findChildView(R.id.tvTagComment);
            tagComposerLabel = findChildView(R.id.tvTagComposer);
            tagLyricsLabel = findChildView(R.id.tvTagLyrics);

            lyricsField = findChildView(R.id.etTagLyrics);
            composerField = findChildView(R.id.etTagComposer);
            commentField = findChildView(R.id.etTagComment);
            genreField = findChildView(R.id.actTagGenre);
            trackTotalField = findChildView(R.id.etTagTrackOf);
            trackField = findChildView(R.id.etTagTrack);
            discField = findChildView(R.id.etTagDisk);
            yearField = findChildView(R.id.etTagYear);
            albumArtistField = findChildView(R.id.etTagAlbumArtist);

            informationText = findChildView(R.id.tvInformation);
            ratingBar = findChildView(R.id.rbRating);

            titleField = findChildView(R.id.etTagTitle);
            artistField = findChildView(R.id.etTagArtist);
            albumField = findChildView(R.id.etTagAlbum);
            pathField = findChildView(R.id.etPath);
            nameField = findChildView(R.id.etName);

            saveButton = findChildView(R.id.btSave);
            backButton = findChildView(R.id.btBack);
            backButton.requestFocus();

            nameField.setText(playlistItem.getName());
            pathField.setText(playlistItem.getPath());

            // Cue start time and duration appear only when the item has a positive duration;
            // otherwise the cue layout keeps its layout-defined visibility.
            if (playlistItem.getDuration() > 0) {
                cueLayout.setVisibility(View.VISIBLE);
                cueStartTimeField.setText(String.valueOf(playlistItem.getStartTime()));
                cueDurationField.setText(String.valueOf(playlistItem.getDuration()));
            }

            // The path is URL-decoded before any prefix test, so an encoded "\n" in the stored
            // path becomes the real separator searched for below.
            String path = Uri.decode(playlistItem.getPath());

            if (path.startsWith("https://torrent/")) {
                try {
                    torrentFile = (TorrentFile) GeneralUtils.deserializeBase64OrDefault(path.substring("https://torrent/".length(), path.indexOf("\n/", "https://torrent/".length())), null);
                } catch (Exception exc) {
                }

                if (torrentFile != null) {
                    editTorrentLabel.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    torrentFileNameLabel.setVisibility(View.VISIBLE);
                    torrentInfoHashLabel.setVisibility(View.VISIBLE);
                    torrentNumFileLabel.setVisibility(View.VISIBLE);
                    torrentFileNameField.setVisibility(View.VISIBLE);
                    torrentInfoHashField.setVisibility(View.VISIBLE);
                    torrentNumFileField.setVisibility(View.VISIBLE);

                    torrentFileNameField.setText(torrentFile.getFilePath());
                    torrentInfoHashField.setText(torrentFile.getInfoHash());
                    torrentNumFileField.setText(String.valueOf(torrentFile.getNumFile()));
                }
            }

            // For a torrent-form path or a remote URL this File will not exist, which sends
            // control into the cache fallback below.
            file = new File(path);

            // Fall back to the cached copy when the original path is not a local file
            if (!file.exists()) {
                if (path.startsWith("https://torrent/"))
                    path = cacheDir + Uri.decode(path.substring(path.indexOf("\n/", "https://torrent/".length()) + 1));
                else {
                    int id = path.lastIndexOf("/");

                    if (id != -1) {
                        path = path.substring(id + 1);
                    }

                    id = path.lastIndexOf("?");

                    if (id != -1) {
                        path = path.substring(0, id);
                    }

                    path = cacheDir + "/" + path;
                }

                file = new File(path);
            }

            // When the fallback file is missing too, the else branch hides the whole information
            // section and shows no tag editor.
            if (file.exists()) {
                // The labeled block lets a failed FFmpeg set-up jump past all metadata display
                // while still reaching the button wiring that follows.
                metadata:
                {
                    try {
                        audioFile = AudioFileIO.read(file);
                    } catch (Exception e) {
                        try {
                            mediaRetriever = new FFmpegMediaMetadataRetriever();
                            mediaRetriever.setDataSource(file.getAbsolutePath());
                        } catch (Exception | Error ee) {
                            if (mediaRetriever != null)
                                mediaRetriever.release();
                            informationText.setVisibility(View.GONE);
                            informationCaption.setVisibility(View.GONE);
                            line1.setVisibility(View.GONE);
                            break metadata;
                        }
                    }

                    Resources resources = getResources();

                    // Reaching here with a non-null retriever means jaudiotagger failed and FFmpeg
                    // opened the file, because a failed FFmpeg set-up leaves the block through the
                    // break.
                    if (mediaRetriever != null) {
                        int duration;

                        try {
                            // The duration metadata is read as milliseconds. A missing or
                            // non-numeric value makes parseInt throw, and the duration becomes 0.
                            duration = Integer.parseInt(mediaRetriever.extractMetadata("duration"));
                        } catch (Exception e) {
                            duration = 0;
                        }

                        double bitrate;

                        fileLength = file.length();

                        if (duration > 0)
                            bitrate = fileLength / ((double) duration) * 0.008d;
                        else
                            bitrate = 0;

                        // Video codec, height and width are added as returned, while frame rate,
                        // encoder and audio codec go through valueOrNo. Duration is shown as whole
                        // seconds, and size is shown as bytes divided by 1,048,576.
                        informationText.setText(resources.getString(R.string.video_codec_colon) +
                                mediaRetriever.extractMetadata("video_codec") + "\n" +
                                resources.getString(R.string.video_height_colon) +
                                mediaRetriever.extractMetadata("video_height") + "\n" +
                                resources.getString(R.string.video_width_colon) +
                                mediaRetriever.extractMetadata("video_width") + "\n" +
                                resources.getString(R.string.frame_rate_colon) +
                                valueOrNo(mediaRetriever.extractMetadata("framerate")) + "\n" +
                                resources.getString(R.string.encoder_program_colon) +
                                valueOrNo(mediaRetriever.extractMetadata("encoder")) + " \n" +
                                resources.getString(R.string.audio_codec_colon) +
                                valueOrNo(mediaRetriever.extractMetadata("audio_codec")) + "\n" +
                                resources.getString(R.string.file_bitrate) + String.format("%.2f", bitrate) + " " +
                                resources.getString(R.string.mbit_sec) + ".\n" +
                                resources.getString(R.string.duration_colon) + (duration / 1000) + resources.getString(R.string.sec) + "\n" +
                                resources.getString(R.string.size_colon) + " " +
                                String.format("%.2f", ((float) fileLength) / (1024f * 1024f)) + " " + resources.getString(R.string.mbyte));

                        // The retriever is needed only for the text above, so it is released right
                        // away; mediaRetriever still refers to it afterwards.
                        mediaRetriever.release();
                    } else {
                        // The tag-editing controls are shown only for files that jaudiotagger
                        // could read, so FFmpeg-only files offer no tag editing.
                        editTagsLabel.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        tagTitleLabel.setVisibility(View.VISIBLE);
                        titleField.setVisibility(View.VISIBLE);
                        albumArtistField.setVisibility(View.VISIBLE);
                        tagAlbumLabel.setVisibility(View.VISIBLE);
                        albumField.setVisibility(View.VISIBLE);
                        artistField.setVisibility(View.VISIBLE);
                        ratingBar.setVisibility(View.VISIBLE);
                        tagArtistLabel.setVisibility(View.VISIBLE);
                        tagAlbumArtistLabel.setVisibility(View.VISIBLE);
                        yearDiscLayout.setVisibility(View.VISIBLE);
                        trackLayout.setVisibility(View.VISIBLE);
                        genreLayout.setVisibility(View.VISIBLE);
                        tagCommentLabel.setVisibility(View.VISIBLE);
                        commentField.setVisibility(View.VISIBLE);
                        tagComposerLabel.setVisibility(View.VISIBLE);
                        composerField.setVisibility(View.VISIBLE);
                        tagPublisherLabel.setVisibility(View.VISIBLE);
                        publisherField.setVisibility(View.VISIBLE);
                        coverImage.setVisibility(View.VISIBLE);
                        changeCoverButton.setVisibility(View.VISIBLE);
                        deleteCoverButton.setVisibility(View.VISIBLE);
                        tagLyricsLabel.setVisibility(View.VISIBLE);
                        lyricsField.setVisibility(View.VISIBLE);
                        loadLyricsButton.setVisibility(View.VISIBLE);

                        // getTagOrCreateDefault provides an empty tag for files that have none, so
                        // the getFirst calls below return values instead of failing on a missing
                        // tag.
                        tag = audioFile.getTagOrCreateDefault();

                        AudioHeader audioHeader = audioFile.getAudioHeader();
                        // A non-empty custom ORIGINALSAMPLERATE field adds an extra sampling-rate
                        // line, labelled with the mqa_frequency string.
                        String orginalSampleRate = tag.getFirst("ORIGINALSAMPLERATE");

                        fileLength = file.length();
                        // Track length is in seconds, so it is multiplied by 1000 before the same
                        // bytes-per-millisecond formula is used. Example: 30,000,000 bytes over
                        // 240 s gives 125 × 0.008 = 1.00 Mbit/s.
                        double bitrate = fileLength / ((double) (audioHeader.getTrackLength() * 1000)) * 0.008d;

                        StringBuilder buf = new StringBuilder();

                        buf.append(resources.getString(R.string.bitrate_colon));
                        // The string is labelled VBR or CBR according to the header, then followed
                        // by the header's own bitrate value and the kbit/s unit.
                        buf.append(resources.getString(audioHeader.isVariableBitRate() ? R.string.vbr : R.string.cbr)).append(audioHeader.getBitRate());
                        buf.append(resources.getString(R.string.kbit_s)).append("\n");
                        buf.append(resources.getString(R.string.sampling_rate_colon)).append(audioHeader.getSampleRate()).append(resources.getString(R.string.hz));

                        if (!TextUtils.isEmpty(orginalSampleRate))
                            buf.append(resources.getString(R.string.mqa_frequency_colon) + orginalSampleRate + resources.getString(R.string.hz));

                        buf.append(resources.getString(R.string.bits_per_sample_colon)).append(audioHeader.getBitsPerSample()).append(resources.getString(R.string.bit)).append("\n");
                        buf.append(resources.getString(R.string.chanells_colon)).append(audioHeader.getChannels()).append("\n");
                        buf.append(resources.getString(R.string.codec_colon)).append(audioHeader.getEncodingType());
                        buf.append("\nLossless: ").append(audioHeader.isLossless()).append("\n");
                        buf.append(resources.getString(R.string.file_bitrate)).append(String.format("%.2f", bitrate)).append(" ").append(resources.getString(R.string.mbit_sec)).append(".\n");
                        buf.append(resources.getString(R.string.duration_colon)).append(audioHeader.getTrackLength()).append(resources.getString(R.string.sec)).append("\n");
                        buf.append(resources.getString(R.string.size_colon)).append(" ").append(String.format("%.2f", ((float) fileLength) / (1024f * 1024f))).append(" ").append(resources.getString(R.string.mbyte));

                        informationText.setText(buf.toString());

                        titleField.setText(tag.getFirst(FieldKey.TITLE));
                        artistField.setText(tag.getFirst(FieldKey.ARTIST));
                        albumField.setText(tag.getFirst(FieldKey.ALBUM));
                        try {
                            // The stored rating is divided by 20 to get stars, so "80" gives 4.0.
                            // An empty or non-numeric value makes parseInt throw, and the bar
                            // keeps its current rating.
                            ratingBar.setRating(Integer.parseInt(tag.getFirst(FieldKey.RATING)) / 20f);
                        } catch (Exception exc) {
                        }

                        albumArtistField.setText(tag.getFirst(FieldKey.ALBUM_ARTIST));
                        composerField.setText(tag.getFirst(FieldKey.COMPOSER));
                        commentField.setText(tag.getFirst(FieldKey.COMMENT));

                        try {
                            // Reading the disc number is wrapped separately, so a failure here
                            // leaves only this field empty and the remaining fields still fill.
                            discField.setText(tag.getFirst(FieldKey.DISC_NO));
                        } catch (Exception exc) {
                        }

                        lyricsField.setText(tag.getFirst(FieldKey.LYRICS));
                        trackField.setText(tag.getFirst(FieldKey.TRACK));
                        trackTotalField.setText(tag.getFirst(FieldKey.TRACK_TOTAL));
                        yearField.setText(tag.getFirst(FieldKey.YEAR));
                        genreField.setText(tag.getFirst(FieldKey.GENRE));
                        publisherField.setText(tag.getFirst(FieldKey.RECORD_LABEL));

                        // The lyrics button gets a listener only in this branch, because it is
                        // visible only when a tag was read.
                        loadLyricsButton.setOnClickListener(new EditorClickListener(this, 4));

                        // This local variable shadows the artwork field. Showing the existing
                        // cover therefore leaves the field null, so the field holds only a newly
                        // picked image.
                        Artwork artwork = tag.getFirstArtwork();

                        if (artwork != null) {
                            // If the embedded cover bytes cannot be decoded, the image stays empty
                            // and the delete button keeps its earlier enabled state.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(artwork.getBinaryData(), 0, artwork.getBinaryData().length);

                            if (bitmap != null) {
                                coverImage.setImageBitmap(bitmap);
                                deleteCoverButton.setEnabled(true);
                            }
                        }
                    }
                }
            } else {
                informationText.setVisibility(View.GONE);
                informationCaption.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }

            // These four listeners are attached on every first build, whichever metadata branch
            // ran, including when the cover buttons stay hidden.
            changeCoverButton.setOnClickListener(new EditorClickListener(this, 0));
            deleteCoverButton.setOnClickListener(new EditorClickListener(this, 1));
            backButton.setOnClickListener(new EditorClickListener(this, 2));

            saveButton.setOnClickListener(new EditorClickListener(this, 3));
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the soft keyboard of the focused view is closed.
        if (isVisibleToUser) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();

            if (view != null) {
                // Only the currently focused view's window token is used; with nothing focused,
                // the keyboard is left alone.
                IBinder iBinder = view.getWindowToken();
                imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns the localized "no" string for null or empty values, so missing metadata reads as
     * that word rather than as "null" or a blank.
     */
    public final String valueOrNo(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.no) : value;
    }
}
