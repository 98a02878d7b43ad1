/*
 * Exercises the uploader's Room database under Robolectric. The first test reaches the uploader's
 * own database through reflection and writes an upload and two chunks on the database's executor.
 * It then reads progress once and through LiveData while chunk and upload states change. The
 * second test checks that ISO dates ending in Z keep their instant when the default zone is not
 * UTC. onDatabase runs each database step off the main thread and blocks for its result. waitFor
 * drains the main looper so LiveData can deliver, and polls until a condition holds.
 */
package com.zalvidor.vaultcomms.internal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.VaultComms;
import com.zalvidor.vaultcomms.internal.database.model.Chunk;
import com.zalvidor.vaultcomms.internal.database.model.Upload;
import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl;
import com.zalvidor.vaultcomms.internal.uploader.UploaderImpl;
import com.zalvidor.vaultcomms.internal.uploader.VaultCompleteResponse;
import com.zalvidor.vaultcomms.internal.utils.GsonSingleton;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class VaultCommsDatabaseTest {

    /**
     * An upload row and its chunks go through the uploader's own database; the progress the app
     * reads from the uploader (once and as LiveData) follows chunk and state writes.
     */
    @Test
    public void uploadAndChunksGiveTheUploadersProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UploaderImpl uploader = (UploaderImpl) VaultComms.getInstance(context).getUploader();
        // The uploader keeps its database in a private field named "database". Reflection yields
        // the same instance the progress methods read, so rows written here are what they report.
        // Renaming the field makes this throw NoSuchFieldException.
        Field field = UploaderImpl.class.getDeclaredField("database");
        field.setAccessible(true);
        VaultCommsDatabase database = (VaultCommsDatabase) field.get(uploader);

        UploadRequestImpl request = new UploadRequestImpl();
        request.mediaId = "media-1";
        request.file = new UploadRequestImpl.FileData();
        request.file.path = "/data/media-1.jpg";
        // The 300 bytes set here is the total asserted later, both as stored.totalMediaSizeBytes
        // and as getTotalBytes().
        request.file.size = 300;
        Upload upload = new Upload(request);
        // CHUNKS is the state in which started.isWorking() is asserted true below.
        upload.state = Upload.State.CHUNKS;

        // Insert and lookup share one task so the chunks are built from the row as stored, with
        // its id, rather than from the unsaved upload object.
        Upload stored = onDatabase(database, () -> {
            database.uploadDao().insert(upload);
            Upload row = database.uploadDao().getByMediaId("media-1");
            Chunk first = new Chunk(row);
            first.source.path = request.file.path;
            first.source.length = 200;
            first.destination.url = "http://127.0.0.1/chunk/1";
            first.destination.method = "PUT";
            first.destination.headers = Collections.singletonMap("x-part", "1");
            Chunk second = new Chunk(row);
            second.source.path = request.file.path;
            // Together the chunks cover the file's 300 bytes: 200 from the first, whose offset
            // keeps its default, then 100 from offset 200. The second chunk has no destination
            // set.
            second.source.offset = 200;
            second.source.length = 100;
            database.chunkDao().insert(first, second);
            return row;
        });
        // The request comes back equal after a round trip through the database. vaultItemId is
        // never set here, so the next line compares whatever default value survives that trip.
        assertEquals(request, stored.request);
        assertEquals(request.vaultItemId, stored.request.vaultItemId);
        assertEquals(300, stored.totalMediaSizeBytes);

        // The index-based asserts below rely on chunks coming back in insertion order: index 0 has
        // the header, and index 1 starts at offset 200.
        List<Chunk> chunks = onDatabase(database, () -> database.chunkDao().getAllChunksForUpload(stored.id));
        assertEquals(2, chunks.size());
        assertEquals("1", chunks.get(0).destination.headers.get("x-part"));
        assertEquals(200, chunks.get(1).source.offset);
        UploadProgress started = onDatabase(database, () -> uploader.getUploadProgressForMediaId("media-1"));
        assertEquals(0, started.getUploadedBytes());
        assertEquals(300, started.getTotalBytes());
        assertTrue(started.isWorking());

        LiveData<UploadProgress> live = uploader.getUploadProgressForMediaIdLiveData("media-1");
        AtomicReference<UploadProgress> latest = new AtomicReference<>();
        // observeForever has no lifecycle owner, so the observer stays active for the rest of the
        // test. Its values are posted to the main looper, which waitFor idles.
        live.observeForever(latest::set);
        // Waiting for a first non-null value makes sure the observer is live before the writes
        // that follow.
        waitFor(latest, p -> p != null);

        // A chunk write alone refreshes the progress: the view is tracked under both tables.
        onDatabase(database, () -> {
            // This is 120 of the first chunk's 200 bytes. The expected total is 120 because the
            // second chunk has no progress yet.
            database.chunkDao().setChunkProgressBytesForId(chunks.get(0).id, 120);
            return null;
        });
        waitFor(latest, p -> p.getUploadedBytes() == 120);

        onDatabase(database, () -> {
            for (Chunk chunk : chunks) {
                database.chunkDao().setChunkStateForId(chunk.id, Chunk.State.SUCCESS);
                database.chunkDao().setChunkProgressBytesForId(chunk.id, chunk.source.length);
            }
            // Each chunk's progress is set to its full length, so uploaded bytes reach 200 + 100 =
            // 300, which is 100 percent of 300. The upload's SUCCESS state is what isSuccessful
            // waits for.
            database.uploadDao().setUploadStateForMediaId("media-1", Upload.State.SUCCESS);
            return null;
        });
        UploadProgress done = waitFor(latest, UploadProgress::isSuccessful);
        assertEquals(300, done.getUploadedBytes());
        assertEquals(100f, done.getUploadPercent(), 0f);
        assertEquals(request.vaultItemId, done.getVaultId());
    }

    /**
     * Dates marked Z are UTC on a device in another zone: a stored request in the string form, the
     * vault's retry time and what the shared Gson writes. A null date reads as none.
     */
    @Test
    public void utcDatesKeepTheirInstantAndNullDatesReadAsNone() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+05:30, so parsing or writing in the default zone would shift the instant
        // by five and a half hours. The finally block restores the old zone for later tests in the
        // same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // 2020-01-01T00:00:00Z is 18,262 days after the epoch (50 × 365 + 12 leap days).
            // 18,262 × 86,400,000 ms = 1,577,836,800,000.
            long newYear2020 = 1_577_836_800_000L;
            UploadRequestImpl stored = Converters.uploadRequestFromJson(
                    "{\"mediaId\":\"media-1\",\"timestampStart\":\"2020-01-01T00:00:00Z\",\"timestampEnd\":null}");
            assertEquals(newYear2020, stored.timestampStart.getTime());
            assertNull(stored.timestampEnd);
            VaultCompleteResponse response = VaultCompleteResponse.parseJson("{\"verified\":false,\"retryTime\":\"2020-01-01T00:00:00Z\"}");
            assertEquals(newYear2020, response.retryTime.getTime());
            response.retryTime = new Date(newYear2020);
            // The output must carry the Z form even though the default zone is +05:30, so the
            // shared Gson has to write dates in UTC.
            assertTrue(GsonSingleton.getGson().toJson(response).contains("\"2020-01-01T00:00:00Z\""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Runs the call on the database's serial thread (Room refuses the main thread) and waits. */
    private static <T> T onDatabase(VaultCommsDatabase database, Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        database.executeDatabaseTask(task);
        // Waits at most 10 seconds. A timeout throws TimeoutException, and an exception inside
        // call comes out as ExecutionException; either one fails the test.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static <T> T waitFor(AtomicReference<T> value, Predicate<T> condition) throws InterruptedException {
        // Polls up to 500 rounds with 10 ms sleeps, about 5 seconds. Each round first idles the
        // main looper, because values posted there by LiveData are only delivered when the
        // Robolectric looper runs.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T current = value.get();
            // Null is checked before the predicate, so predicates such as p.getUploadedBytes() ==
            // 120 never see a null value.
            if (current != null && condition.test(current)) {
                return current;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out; last value " + value.get());
    }
}
