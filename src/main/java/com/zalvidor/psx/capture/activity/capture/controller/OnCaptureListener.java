/*
 * Callbacks for capture progress: the chosen preview size, finished or failed media, and capture
 * start and stop per media type.
 */
package com.zalvidor.psx.capture.activity.capture.controller;

import android.util.Size;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;

public interface OnCaptureListener {
  void onPreviewSizeSelected(Size previewSize);
  void onMediaCaptured(Media media);
  void onMediaCaptureFailed(MediaType mediaType);
  void onCaptureStarted(MediaType mediaType);
  void onCaptureStopped(MediaType mediaType);
}
