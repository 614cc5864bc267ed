package org.linphone.core;

/**
 * Stand-in for the Linphone SIP library's core (not served by any registry). It carries no audio and
 * reaches no SIP server: it moves one call at a time through its states and tells the listener, so that
 * the app's call screens run. The far end is played by receiveCall / remoteAnswer / remoteHangUp.
 */
public class LinphoneCore {

	/** Told of every state change of a call. */
	public interface LinphoneCoreListener {
		void callState(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message);
	}

	private final LinphoneCoreListener listener;
	private LinphoneCall currentCall;

	/** configuration: the path of the SIP configuration file the app copied (this stand-in reads none). */
	public LinphoneCore(String configuration, LinphoneCoreListener listener) {
		this.listener = listener;
	}

	public LinphoneCall getCurrentCall() {
		return currentCall;
	}

	/** Calls a SIP address: the call rings until the far end answers or hangs up. */
	public LinphoneCall invite(String address) {
		currentCall = new LinphoneCall(address, LinphoneCall.State.OutgoingInit);
		change(currentCall, LinphoneCall.State.OutgoingRinging);
		return currentCall;
	}

	public void acceptCall(LinphoneCall call) {
		if (call.getState() == LinphoneCall.State.IncomingReceived) {
			change(call, LinphoneCall.State.StreamsRunning);
		}
	}

	public void declineCall(LinphoneCall call) {
		terminateCall(call);
	}

	public void terminateCall(LinphoneCall call) {
		if (call.getState() != LinphoneCall.State.CallEnd) {
			change(call, LinphoneCall.State.CallEnd);
		}
	}

	/** The far end calls us from a SIP address. */
	public LinphoneCall receiveCall(String from) {
		currentCall = new LinphoneCall(from, LinphoneCall.State.IncomingReceived);
		listener.callState(this, currentCall, LinphoneCall.State.IncomingReceived, "Incoming call");
		return currentCall;
	}

	/** The far end picks up an outgoing call. */
	public void remoteAnswer(LinphoneCall call) {
		if (call.getState() == LinphoneCall.State.OutgoingRinging) {
			change(call, LinphoneCall.State.StreamsRunning);
		}
	}

	/** The far end hangs up. */
	public void remoteHangUp(LinphoneCall call) {
		terminateCall(call);
	}

	private void change(LinphoneCall call, LinphoneCall.State state) {
		call.setState(state);
		if (state == LinphoneCall.State.CallEnd && call == currentCall) {
			currentCall = null;
		}
		listener.callState(this, call, state, state.name());
	}
}
