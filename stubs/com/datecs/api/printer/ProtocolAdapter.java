/*
 * Stand-in for the Datecs printer SDK's ProtocolAdapter (not served by any registry). A plain
 * stand-in for the device: the protocol is never enabled, so the app prints on the raw streams;
 * a channel passes its streams through and has no events to pull.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {
	private final InputStream in;
	private final OutputStream out;

	public interface ChannelListener {
		void onPaperReady(boolean state);

		void onReadBarcode();

		void onReadCard();

		void onReadEncryptedCard();

		void onOverHeated(boolean state);

		void onLowBattery(boolean state);
	}

	public class Channel {
		public void setListener(ChannelListener listener) {
		}

		public void pullEvent() throws IOException {
		}

		public InputStream getInputStream() {
			return in;
		}

		public OutputStream getOutputStream() {
			return out;
		}
	}

	public ProtocolAdapter(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public boolean isProtocolEnabled() {
		return false;
	}

	public Channel getChannel(int number) {
		return new Channel();
	}

	public InputStream getRawInputStream() {
		return in;
	}

	public OutputStream getRawOutputStream() {
		return out;
	}

	public void release() {
	}
}
