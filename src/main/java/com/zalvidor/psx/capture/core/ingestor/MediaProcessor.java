/*
 * Contract for one enrichment step that changes a Media in place.
 */
package com.zalvidor.psx.capture.core.ingestor;

import com.zalvidor.psx.capture.data.model.Media;

interface MediaProcessor {

    void process(Media media);

}
