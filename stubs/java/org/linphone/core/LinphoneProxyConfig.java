// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneProxyConfig: one SIP account to register.
package org.linphone.core;

/**
 * A class here that only this package can construct, while in liblinphone 3.x LinphoneProxyConfig
 * is an interface whose instances come from LinphoneCore.createProxyConfig.
 */
public class LinphoneProxyConfig
{
    final LinphoneAddress mIdentity;
    final boolean mRegisterEnabled;
    int mExpires = 3600;
    LinphoneCore.RegistrationState mState = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(LinphoneAddress identity, boolean registerEnabled)
    {
        mIdentity = identity;
        mRegisterEnabled = registerEnabled;
    }

    public void setExpires(int seconds)
    {
        mExpires = seconds;
    }
}
