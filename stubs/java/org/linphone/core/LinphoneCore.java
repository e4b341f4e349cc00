// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneCore: a SIP and audio engine that opens no
// socket and plays no sound. Every state change is queued and reported to the listener from
// iterate(), one step per call:
// - a proxy config with register enabled goes RegistrationProgress, then RegistrationOk when an auth
//   info for its user (and domain) exists, else RegistrationFailed; refreshRegisters() repeats this;
// - invite(): OutgoingInit, OutgoingProgress, OutgoingRinging, and it stays ringing (no far end);
// - receiveIncomingCall() (for tests) brings IncomingReceived; acceptCall(): Connected, StreamsRunning;
// - terminateCall/declineCall/terminateAllCalls: CallEnd, then CallReleased.
package org.linphone.core;

import java.util.ArrayList;

public class LinphoneCore
{
    public enum RegistrationState
    {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    public enum EcCalibratorStatus {}
    public enum AuthMethod {}
    public enum RemoteProvisioningState {}
    public enum GlobalState {}
    public enum LogCollectionUploadState {}

    private static final ArrayList<LinphoneCore> sCores = new ArrayList<LinphoneCore>();

    private final LinphoneCoreListener mListener;
    private final ArrayList<LinphoneAuthInfo> mAuthInfos = new ArrayList<LinphoneAuthInfo>();
    private final ArrayList<LinphoneProxyConfig> mProxyConfigs = new ArrayList<LinphoneProxyConfig>();
    private LinphoneProxyConfig mDefaultProxyConfig = null;
    private final ArrayList<LinphoneCall> mCalls = new ArrayList<LinphoneCall>();
    private final ArrayList<Object[]> mEvents = new ArrayList<Object[]>();
    /**
     * A fixed list, where liblinphone lists the codecs its build was made with.
     */
    private final PayloadType[] mAudioCodecs = {new PayloadType("opus"), new PayloadType("speex"), new PayloadType("PCMU"),
            new PayloadType("PCMA"), new PayloadType("GSM"), new PayloadType("G722"), new PayloadType("iLBC"), new PayloadType("G729")};
    private int mMaxCalls = 5;
    private boolean mNetworkReachable = false;
    private boolean mMicMuted = false;
    private boolean mSpeakerEnabled = false;

    LinphoneCore(LinphoneCoreListener listener)
    {
        mListener = listener;
        synchronized (sCores)
        {
            sCores.add(this);
        }
    }

    // For tests: a call from remoteAddress (e.g. "sip:1002@203.0.113.10") reaches the first core whose
    // default proxy config is registered and that has room for one more call. Returns that call, or
    // null when no core can take it.
    public static LinphoneCall receiveIncomingCall(String remoteAddress)
    {
        LinphoneAddress address = LinphoneAddress.parse(remoteAddress);
        synchronized (sCores)
        {
            for (LinphoneCore core : sCores)
            {
                LinphoneCall call = (address != null) ? core.receiveCall(address) : null;
                if (call != null)
                {
                    return call;
                }
            }
        }
        return null;
    }

    private synchronized LinphoneCall receiveCall(LinphoneAddress address)
    {
        // Needs a registered default proxy config and returns null when full, where liblinphone
        // also takes calls sent straight to its address and answers busy when full.
        if (mDefaultProxyConfig == null || mDefaultProxyConfig.mState != RegistrationState.RegistrationOk || mCalls.size() >= mMaxCalls)
        {
            return null;
        }
        LinphoneCall call = new LinphoneCall(address, LinphoneCall.State.IncomingReceived);
        mCalls.add(call);
        mEvents.add(new Object[]{call, LinphoneCall.State.IncomingReceived, "Incoming call"});
        return call;
    }

    public synchronized void iterate()
    {
        for (LinphoneCall call : new ArrayList<LinphoneCall>(mCalls))
        {
            if (!isPending(call))
            {
                switch (call.mState)
                {
                    case OutgoingInit: setCallState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress"); break;
                    case OutgoingProgress: setCallState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing"); break;
                    case Connected: setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running"); break;
                    case CallEnd: setCallState(call, LinphoneCall.State.CallReleased, "Call released"); break;
                    default: break;
                }
            }
        }
        for (LinphoneProxyConfig cfg : mProxyConfigs)
        {
            if (!isPending(cfg) && cfg.mRegisterEnabled && mNetworkReachable)
            {
                if (cfg.mState == RegistrationState.RegistrationNone)
                {
                    setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
                }
                else if (cfg.mState == RegistrationState.RegistrationProgress)
                {
                    // No password is sent or checked, so any auth info for the user, with a
                    // matching or null domain, makes registration succeed.
                    if (hasAuthInfo(cfg))
                    {
                        setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
                    }
                    else
                    {
                        setRegistrationState(cfg, RegistrationState.RegistrationFailed, "Unauthorized");
                    }
                }
            }
        }
        // Callbacks may call back into the core; what they queue is reported on the next iterate.
        ArrayList<Object[]> events = new ArrayList<Object[]>(mEvents);
        mEvents.clear();
        for (Object[] event : events)
        {
            if (event[0] instanceof LinphoneCall)
            {
                mListener.callState(this, (LinphoneCall)event[0], (LinphoneCall.State)event[1], (String)event[2]);
            }
            else if (mProxyConfigs.contains(event[0]))
            {
                mListener.registrationState(this, (LinphoneProxyConfig)event[0], (RegistrationState)event[1], (String)event[2]);
            }
        }
    }

    private boolean isPending(Object item)
    {
        for (Object[] event : mEvents)
        {
            if (event[0] == item)
            {
                return true;
            }
        }
        return false;
    }

    private boolean hasAuthInfo(LinphoneProxyConfig cfg)
    {
        for (LinphoneAuthInfo info : mAuthInfos)
        {
            if (info.mUserName != null && info.mUserName.equals(cfg.mIdentity.mUserName)
                    && (info.mDomain == null || info.mDomain.equals(cfg.mIdentity.mHost)))
            {
                return true;
            }
        }
        return false;
    }

    private void setRegistrationState(LinphoneProxyConfig cfg, RegistrationState state, String message)
    {
        cfg.mState = state;
        mEvents.add(new Object[]{cfg, state, message});
    }

    private void setCallState(LinphoneCall call, LinphoneCall.State state, String message)
    {
        call.mState = state;
        if (state == LinphoneCall.State.CallReleased)
        {
            mCalls.remove(call);
        }
        mEvents.add(new Object[]{call, state, message});
    }

    private void endCall(LinphoneCall call, String message)
    {
        if (call != null && mCalls.contains(call) && call.mState != LinphoneCall.State.CallEnd)
        {
            setCallState(call, LinphoneCall.State.CallEnd, message);
        }
    }

    public synchronized void clearAuthInfos()
    {
        mAuthInfos.clear();
    }

    public synchronized void addAuthInfo(LinphoneAuthInfo info)
    {
        mAuthInfos.add(info);
    }

    public synchronized LinphoneAuthInfo[] getAuthInfosList()
    {
        return mAuthInfos.toArray(new LinphoneAuthInfo[0]);
    }

    // There is no server to unregister from, so removed proxy configs report nothing more.
    public synchronized void clearProxyConfigs()
    {
        mProxyConfigs.clear();
        mDefaultProxyConfig = null;
    }

    public synchronized LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException
    {
        LinphoneAddress identityAddress = LinphoneAddress.parse(identity);
        if (identityAddress == null || identityAddress.mUserName == null || LinphoneAddress.parse(proxy) == null
                || (route != null && LinphoneAddress.parse(route) == null))
        {
            throw new LinphoneCoreException("Invalid proxy config " + identity + ", " + proxy);
        }
        return new LinphoneProxyConfig(identityAddress, enableRegister);
    }

    public synchronized void addProxyConfig(LinphoneProxyConfig cfg)
    {
        if (!mProxyConfigs.contains(cfg))
        {
            mProxyConfigs.add(cfg);
        }
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList()
    {
        return mProxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg)
    {
        mDefaultProxyConfig = cfg;
    }

    public synchronized void refreshRegisters()
    {
        for (LinphoneProxyConfig cfg : mProxyConfigs)
        {
            if (cfg.mRegisterEnabled && mNetworkReachable && !isPending(cfg))
            {
                setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Refreshing registration");
            }
        }
    }

    // Nothing to set up for these in an engine without sockets, sound or video.
    public void enableIpv6(boolean enable) {}
    public void setRing(String path) {}
    public void enableVideo(boolean capture, boolean display) {}
    public void setCpuCount(int count) {}

    public synchronized void setMaxCalls(int max)
    {
        mMaxCalls = max;
    }

    public synchronized void setNetworkReachable(boolean reachable)
    {
        mNetworkReachable = reachable;
    }

    public synchronized PayloadType[] getAudioCodecs()
    {
        return mAudioCodecs.clone();
    }

    public synchronized void enablePayloadType(PayloadType pt, boolean enable)
    {
        pt.mEnabled = enable;
    }

    public synchronized boolean isPayloadTypeEnabled(PayloadType pt)
    {
        return pt.mEnabled;
    }

    public synchronized LinphoneCall invite(String destination) throws LinphoneCoreException
    {
        // Only full "sip:" addresses pass; liblinphone also completes a bare user such as "1002"
        // with the default proxy's domain, which throws here.
        LinphoneAddress address = LinphoneAddress.parse(destination);
        if (address == null || mCalls.size() >= mMaxCalls)
        {
            throw new LinphoneCoreException("Unable to invite " + destination);
        }
        LinphoneCall call = new LinphoneCall(address, LinphoneCall.State.OutgoingInit);
        mCalls.add(call);
        mEvents.add(new Object[]{call, LinphoneCall.State.OutgoingInit, "Starting outgoing call"});
        return call;
    }

    public synchronized void acceptCall(LinphoneCall call) throws LinphoneCoreException
    {
        if (call == null || call.mState != LinphoneCall.State.IncomingReceived || !mCalls.contains(call))
        {
            throw new LinphoneCoreException("No incoming call to accept");
        }
        setCallState(call, LinphoneCall.State.Connected, "Connected");
    }

    // The newest call that has not ended, ringing incoming calls included.
    public synchronized LinphoneCall getCurrentCall()
    {
        for (int i = mCalls.size() - 1; i >= 0; i--)
        {
            if (mCalls.get(i).mState != LinphoneCall.State.CallEnd)
            {
                return mCalls.get(i);
            }
        }
        return null;
    }

    /**
     * The reason is ignored, where liblinphone sends the SIP response that matches it, such as
     * busy.
     */
    public synchronized void declineCall(LinphoneCall call, Reason reason)
    {
        if (call != null && call.mState == LinphoneCall.State.IncomingReceived)
        {
            endCall(call, "Call declined");
        }
    }

    public synchronized void terminateCall(LinphoneCall call)
    {
        endCall(call, "Call terminated");
    }

    public synchronized void terminateAllCalls()
    {
        for (LinphoneCall call : new ArrayList<LinphoneCall>(mCalls))
        {
            endCall(call, "Call terminated");
        }
    }

    public synchronized void sendDtmf(char number)
    {
        // Digits go out only while the call has its audio stream.
        LinphoneCall call = getCurrentCall();
        if (call != null && call.mState == LinphoneCall.State.StreamsRunning)
        {
            synchronized (call.mSentDtmfs)
            {
                call.mSentDtmfs.append(number);
            }
        }
    }

    // Plays no sound: there is no audio device.
    public void playDtmf(char number, int duration) {}

    public synchronized void muteMic(boolean mute)
    {
        mMicMuted = mute;
    }

    public synchronized boolean isMicMuted()
    {
        return mMicMuted;
    }

    public synchronized void enableSpeaker(boolean enable)
    {
        mSpeakerEnabled = enable;
    }

    public synchronized boolean isSpeakerEnabled()
    {
        return mSpeakerEnabled;
    }
}
