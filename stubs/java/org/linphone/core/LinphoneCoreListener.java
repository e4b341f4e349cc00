// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneCoreListener: the core's callbacks, all
// delivered from LinphoneCore.iterate(). The stand-in core only calls registrationState and callState.
package org.linphone.core;

import java.nio.ByteBuffer;

public interface LinphoneCoreListener
{
    void show(LinphoneCore lc);
    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);
    void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data);
    void authInfoRequested(LinphoneCore lc, String realm, String username, String domain);
    void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method);
    void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats);
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
    void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken);
    void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message);
    void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf);
    void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress);
    void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size);
    int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size);
    void friendListCreated(LinphoneCore lc, LinphoneFriendList list);
    void friendListRemoved(LinphoneCore lc, LinphoneFriendList list);
    void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);
    void infoReceived(LinphoneCore lc, LinphoneCall call, LinphoneInfoMessage info);
    void isComposingReceived(LinphoneCore lc, LinphoneChatRoom room);
    void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message);
    void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message);
    void networkReachableChanged(LinphoneCore lc, boolean reachable);
    void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend friend, String url);
    void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend friend);
    void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event);
    void notifyReceived(LinphoneCore lc, LinphoneEvent event, String eventName, LinphoneContent content);
    void publishStateChanged(LinphoneCore lc, LinphoneEvent event, PublishState state);
    void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent event, SubscriptionState state);
    void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state);
    void uploadProgressIndication(LinphoneCore lc, int offset, int total);
    void uploadStateChanged(LinphoneCore lc, LinphoneCore.LogCollectionUploadState state, String info);
    void displayMessage(LinphoneCore lc, String message);
    void displayStatus(LinphoneCore lc, String message);
    void displayWarning(LinphoneCore lc, String message);
}
