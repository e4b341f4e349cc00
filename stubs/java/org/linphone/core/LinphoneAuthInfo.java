// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneAuthInfo: the credentials of one SIP user.
// There is no server to check a password, so only the user and domain are kept.
package org.linphone.core;

public class LinphoneAuthInfo
{
    final String mUserName;
    final String mDomain;

    LinphoneAuthInfo(String userName, String domain)
    {
        mUserName = userName;
        mDomain = domain;
    }
}
