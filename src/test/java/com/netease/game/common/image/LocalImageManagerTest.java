/*
 * Exercises LocalImageManager's static image store against a temporary folder. It saves bytes,
 * streams and bitmaps under file names, then reads back sizes and images, deletes files, and
 * evicts old files once the folder is full. setUp points the store at the fresh folder before each
 * test, passing the path with a trailing separator.
 */
package com.netease.game.common.image;

import static com.netease.game.common.image.LocalImageManager.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class LocalImageManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final byte[] bytes = {1, 2, 3, 4, 5};
    private File dir;

    @Before
    public void setUp() {
        dir = tmp.getRoot();
        setPath(dir.getPath() + File.separator);
    }

    @Test
    public void savesLoadsAndDeletes() {
        assertEquals(SUCCESS, saveImage("a", bytes));
        assertEquals(ERR_FILE_EXISTS, saveImage("a", bytes));
        assertEquals(SUCCESS, saveImage("s", new ByteArrayInputStream(bytes)));
        assertEquals(5, getFileSize("s"));
        // This stream throws once its five bytes are used up, so the save breaks partway through.
        // The ERR_IO result and the size of -1 show that no file is left under that name.
        InputStream cut = new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (available() == 0) {
                    throw new IOException("connection reset"); // the download breaks after the first bytes
                }
                return super.read(b, off, len);
            }
        };
        assertEquals(ERR_IO, saveImage("cut", cut));
        assertEquals(-1, getFileSize("cut"));
        assertEquals(SUCCESS, saveBmp(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), "b.png"));
        assertEquals(40, loadImage("b.png").getWidth());
        // Target densities 320 and 160 scale the decoded bitmap by 160/320, so its width of 40
        // becomes 20.
        assertEquals(20, loadImageWithTargetDensity("b.png", 320, 160).getWidth());
        assertTrue(delImage("a"));
        assertEquals(-1, getFileSize("a"));
        // clean removes every file the store wrote, leaving the folder empty.
        clean();
        assertEquals(0, dir.list().length);
    }

    @Test
    public void fullCacheEvictsOldestFifth() throws Exception {
        // Creates 101 empty files whose modification times rise with the index, so f0 is the
        // oldest and f100 the newest.
        for (int i = 0; i < 101; i++) {
            File f = new File(dir, "f" + i);
            f.createNewFile();
            f.setLastModified(1000000L * (i + 1));
        }
        // With the folder full the save is refused and the oldest fifth is removed. The 101 files
        // lose 20 and leave 81: f0 to f19 are deleted, f20 is kept, and "new" is not written.
        assertEquals(ERR_NO_SPACE, saveImage("new", bytes));
        assertEquals(81, dir.list().length);
        assertFalse(new File(dir, "f19").exists());
        assertTrue(new File(dir, "f20").exists());
    }
}
