package org.linphone.core;

/**
 * Stand-in for the Linphone SIP library's call (not served by any registry): a call is a device and a
 * server, not rebuilt here. It only carries the state that LinphoneCore moves it through.
 */
public class LinphoneCall {

	/** The call states the app compares with ==. */
	public enum State {
		IncomingReceived, OutgoingInit, OutgoingRinging, StreamsRunning, CallEnd
	}

	private final String remoteAddress;
	private State state;


	LinphoneCall(String remoteAddress, State state) {
		this.remoteAddress = remoteAddress;
		this.state = state;
	}

	public State getState() {
		return state;
	}

	void setState(State state) {
		this.state = state;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}
}
