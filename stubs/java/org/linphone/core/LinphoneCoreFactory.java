// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneCoreFactory: makes the stand-in core,
// addresses and auth infos.
package org.linphone.core;

public class LinphoneCoreFactory
{
    private static final LinphoneCoreFactory sInstance = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance()
    {
        return sInstance;
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context)
    {
        return new LinphoneCore(listener);
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException
    {
        LinphoneAddress linphoneAddress = LinphoneAddress.parse(address);
        if (linphoneAddress == null)
        {
            throw new LinphoneCoreException("Cannot create address from " + address);
        }
        return linphoneAddress;
    }

    public LinphoneAuthInfo createAuthInfo(String userName, String password, String realm, String domain)
    {
        // Password and realm are ignored in this stub, unlike liblinphone, whose auth info keeps
        // both.
        return new LinphoneAuthInfo(userName, domain);
    }
}
