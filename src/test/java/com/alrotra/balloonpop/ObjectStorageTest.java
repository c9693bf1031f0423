/*
 * Checks ObjectStorage's file round trip: a value written reads back, a later write replaces it,
 * and when the file is damaged the read falls back to the value written before. A key that was
 * never written reads as null.
 */
package com.alrotra.balloonpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ObjectStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsBackWhatWasWrittenAndFallsBackToTheOldCopy() throws Exception {
        ObjectStorage.writeObject(context, "level.dat", 4);
        assertEquals(4, ObjectStorage.readObject(context, "level.dat"));
        ObjectStorage.writeObject(context, "level.dat", 5);
        assertEquals(5, ObjectStorage.readObject(context, "level.dat"));
        // Three bytes are not a valid saved object, so the read must fall back to 4, the value
        // before the last write.
        try (FileOutputStream damaged = new FileOutputStream(new File(context.getFilesDir(), "level.dat"))) {
            damaged.write(new byte[] {1, 2, 3});
        }
        assertEquals(4, ObjectStorage.readObject(context, "level.dat"));
    }

    @Test
    public void missingKeyGivesNull() {
        // A file that was never written is neither present nor readable.
        assertFalse(ObjectStorage.fileExists(context, "exp.dat"));
        assertNull(ObjectStorage.readObject(context, "exp.dat"));
    }
}
