/*
 * A database record for one upload request: its media id, the request itself, its state and
 * timestamps, and the expected total size. State also defines the groups of states that callers
 * test against.
 */
package com.zalvidor.vaultcomms.internal.database.model;

import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl;

import java.util.Date;

public class Upload {

    public int id;

    public String mediaId;

    public UploadRequestImpl request;

    public State state = State.NEW;

    public String verifyUrl;

    /**
     * Both timestamps start at the time the object is created, until something sets them.
     */
    public Date requestTimestamp = new Date();

    public Date lastStateTransitionTimestamp = new Date();

    /**
     * -1 marks a size not yet known; the request constructor replaces it with the request's total.
     */
    public long totalMediaSizeBytes = -1;

    public enum State {
        NEW, RFU, CHUNKS, VERIFY, SUCCESS, FAILURE, CANCELLED;

        /**
         * COMPLETE_STATES and INCOMPLETE_STATES split all seven states between them.
         * WORKING_STATES is INCOMPLETE_STATES without NEW.
         */
        public static final State[] COMPLETE_STATES = new State[]{
                SUCCESS, FAILURE, CANCELLED
        };

        public static final State[] INCOMPLETE_STATES = new State[]{
                NEW, RFU, CHUNKS, VERIFY
        };

        public static final State[] WORKING_STATES = new State[]{
                RFU, CHUNKS, VERIFY
        };

        //should exclude CANCELLED
        public static final State[] NON_CANCELLED_STATES = new State[]{
                NEW, RFU, CHUNKS, VERIFY, SUCCESS, FAILURE
        };

        public static String uploadStateToString(State state) {
            return state == null ? null : state.name();
        }

        public static State uploadStateFromString(String name) {
            // A name that no constant has makes valueOf throw IllegalArgumentException.
            return name == null ? null : valueOf(name);
        }
    }

    public Upload() {
    }

    /**
     * request must not be null, since its fields are read at once. It ends by calling
     * generateVaultIds(false) on the request, after the request's size has been copied.
     */
    public Upload(UploadRequestImpl request) {

        this.request = request;
        this.mediaId = request.mediaId;
        this.state = State.NEW;
        this.totalMediaSizeBytes = request.getTotalMediaSizeBytes();
        this.request.generateVaultIds(false);

    }
}
