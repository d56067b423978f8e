/*
 * Receives a rotated preview frame with the Resolution describing its layout.
 */
package com.nortafen.util.qrcode.camera;

public interface PreviewFrameListener {

	void onFrame(byte[] frame, Resolution frameSize);
}
