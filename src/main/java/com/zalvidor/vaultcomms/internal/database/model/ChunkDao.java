/*
 * Reads and writes chunk rows: batch insert and delete, per-id state and progress updates, bulk
 * reset and delete, and lookups by id, by upload, or by upload and states.
 */
package com.zalvidor.vaultcomms.internal.database.model;

import java.util.Collection;
import java.util.List;

public interface ChunkDao {

    void insert(Chunk... chunks);

    void insert(Collection<Chunk> chunks);

    void delete(Chunk... chunks);

    void setChunkStateForId(int id, Chunk.State state);

    void setChunkProgressBytesForId(int id, long bytes);

    void resetQueuedChunksToNew();

    void deleteAllChunksForUpload(int uploadId);

    Chunk getById(int id);

    List<Chunk> getAllChunksForUpload(int uploadId);

    List<Chunk> getAllChunksForUploadInStates(int uploadId, Chunk.State... state);

}
