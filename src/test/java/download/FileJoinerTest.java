package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.media.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.model.ChoiceList;

/** A file cut into "-ml<offset>" parts in the cache is joined into the whole file. */
@RunWith(RobolectricTestRunner.class)
public class FileJoinerTest {

    static void join(File dir, Context context) throws Exception {
        FileJoiner joiner = new FileJoiner("http://127.0.0.1/music/song.mp3", dir.getPath(), new ChoiceList(), context, 4);
        joiner.start();
        joiner.join(10000);
        assertFalse(joiner.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlappingPartsJoinAndAGapIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("cache").toFile();
        // 0-3, 3-7 and 6-9 (overlapping by one byte) make "0123456789".
        Files.write(new File(dir, "song.mp3-ml0_10").toPath(), "012".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "song.mp3-ml3").toPath(), "3456".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "song.mp3-ml6").toPath(), "6789".getBytes(StandardCharsets.UTF_8));
        join(dir, context);
        assertArrayEquals("0123456789".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "song.mp3").toPath()));
        assertEquals(1, dir.list().length);

        // a part wholly inside what the others cover (4-6) leaves the file whole
        File inside = Files.createTempDirectory("cache").toFile();
        Files.write(new File(inside, "song.mp3-ml0_10").toPath(), "012".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(inside, "song.mp3-ml3").toPath(), "3456".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(inside, "song.mp3-ml4").toPath(), "45".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(inside, "song.mp3-ml7").toPath(), "789".getBytes(StandardCharsets.UTF_8));
        join(inside, context);
        assertArrayEquals("0123456789".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(inside, "song.mp3").toPath()));

        File gap = Files.createTempDirectory("cache").toFile();
        Files.write(new File(gap, "song.mp3-ml0_10").toPath(), "012".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(gap, "song.mp3-ml6").toPath(), "6789".getBytes(StandardCharsets.UTF_8));
        join(gap, context);
        assertFalse(new File(gap, "song.mp3").exists());
        assertTrue(new File(gap, "song.mp3-ml0_10").exists());
        assertEquals(context.getString(R.string.no_parts_to_join), ShadowToast.getTextOfLatestToast());
    }
}
