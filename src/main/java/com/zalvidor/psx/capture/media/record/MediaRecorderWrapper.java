/*
 * Start and stop contract; stop may block and fail on I/O.
 */
package com.zalvidor.psx.capture.media.record;

import java.io.IOException;

public interface MediaRecorderWrapper {
    void start();
    void stop() throws InterruptedException, IOException;
}
