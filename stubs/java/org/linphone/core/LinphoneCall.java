// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneCall: one call of the stand-in core.
// There is no far end and no media; the core moves the state (see LinphoneCore).
package org.linphone.core;

public class LinphoneCall
{
    /**
     * Lacks liblinphone's Idle, Error and Paused states, so calls here never fail or pause.
     */
    public enum State
    {
        IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, CallEnd, CallReleased
    }

    private final LinphoneAddress mRemoteAddress;
    volatile State mState;
    final StringBuilder mSentDtmfs = new StringBuilder();

    LinphoneCall(LinphoneAddress remoteAddress, State state)
    {
        mRemoteAddress = remoteAddress;
        mState = state;
    }

    public State getState()
    {
        return mState;
    }

    public LinphoneAddress getRemoteAddress()
    {
        return mRemoteAddress;
    }

    // For tests: the DTMF digits sent in this call, in order.
    public String getSentDtmfs()
    {
        synchronized (mSentDtmfs)
        {
            return mSentDtmfs.toString();
        }
    }
}
