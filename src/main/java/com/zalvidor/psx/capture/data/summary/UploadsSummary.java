/*
 * Holds the number of qualifying media in each upload state, as read by
 * SummaryDao_Impl.getUploadsSummary. It derives idle, done and failure flags and a rounded
 * percentage of progress from these counts. The none count is shown by toString but ignored by
 * every check and total.
 */
package com.zalvidor.psx.capture.data.summary;

public class UploadsSummary {
	
	public final int none;
	public final int queued;
	public final int uploading;
	public final int failed;
	public final int done;
	
	UploadsSummary( int none, int queued, int uploading, int failed, int done ) {
		this.none = none;
		this.queued = queued;
		this.uploading = uploading;
		this.failed = failed;
		this.done = done;
	}
	
	public boolean isEmpty() {
		// True when nothing is queued, uploading, failed or done, whatever none is.
		return queued < 1 && uploading < 1 && failed < 1 && done < 1;
	}
	
	public boolean isUploading() {
		return uploading > 0;
	}
	
	public boolean hasFailures() {
		return failed > 0;
	}
	
	public boolean isDone() {
		// True only when some uploads are done and none are queued, uploading or failed.
		return queued == 0 && uploading == 0 && failed == 0 && done > 0;
	}
	
	public boolean isIdle() {
		return isEmpty() || isDone();
	}
	
	public int getTotal() {
		return queued + uploading + failed + done;
	}
	
	public int getRemaining() {
		return queued + uploading + failed;
	}
	
	public int getProgress() {
		final int total = getTotal();
		// With 1 queued, 1 uploading, 0 failed and 2 done, total is 4 and remaining is 2, so
		// progress is round(2 / 4 × 100) = 50. A total of zero reports 100.
		return total == 0 ? 100 : Math.round( ( total - getRemaining() ) / (float) total * 100.0f );
	}
	
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder( "UploadsSummary" );
		ret.append( '(' );
		// Only positive counts are printed, and each entry ends with ", ", including the last one
		// before ')'.
		if( none > 0 ) ret.append( "none=" ).append( none ).append( ", " );
		if( queued > 0 ) ret.append( "queued=" ).append( queued ).append( ", " );
		if( uploading > 0 ) ret.append( "uploading=" ).append( uploading ).append( ", " );
		if( failed > 0 ) ret.append( "failed=" ).append( failed ).append( ", " );
		if( done > 0 ) ret.append( "done=" ).append( done ).append( ", " );
		ret.append( ')' );
		return ret.toString();
	}
}
