/*
 * Checks the names FileNameGenerator builds: a prefix by media type, the date as six digits, a
 * 22-character id of letters, digits, underscore and dash, and an extension. renameGeneric keeps
 * the imported file's own extension.
 */
package com.zalvidor.psx.capture.media;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class FileNameGeneratorTest {

    @Test
    public void namesCarryTypeDateAndUniqueId() {
        Calendar day = Calendar.getInstance();
        // Set in the default time zone; 240307 is the yymmdd form of this day.
        day.set(2024, Calendar.MARCH, 7, 23, 59);
        long time = day.getTimeInMillis();

        String photo = FileNameGenerator.getName(MediaType.PHOTO, time);
        assertTrue(photo, photo.matches("IMG_240307_[A-Za-z0-9_-]{22}\\.jpg"));
        assertTrue(FileNameGenerator.getName(MediaType.VIDEO, time).matches("VID_240307_[A-Za-z0-9_-]{22}\\.mp4"));
        assertTrue(FileNameGenerator.getName(MediaType.AUDIO, time).matches("AUD_240307_[A-Za-z0-9_-]{22}\\.mp4"));
        // MEDIA_MARK gets the same IMG prefix and .jpg extension as a photo.
        assertTrue(FileNameGenerator.getName(MediaType.MEDIA_MARK, time).matches("IMG_240307_[A-Za-z0-9_-]{22}\\.jpg"));
        // Two calls with the same type and time still differ, so the id part does not come from
        // the time alone.
        assertNotEquals(photo, FileNameGenerator.getName(MediaType.PHOTO, time));
    }

    @Test
    public void importedFileKeepsItsExtension() {
        String name = FileNameGenerator.renameGeneric("Report final.PDF");
        // The extension keeps its case, .PDF. No time is passed in, so the date part is only
        // required to be six digits.
        assertTrue(name, name.matches("GEN_\\d{6}_[A-Za-z0-9_-]{22}\\.PDF"));
    }
}
