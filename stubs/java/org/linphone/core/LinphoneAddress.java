// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneAddress: a "sip:[user@]host" address.
// It is only text here; nothing ever connects to the host.
package org.linphone.core;

public class LinphoneAddress
{
    public enum TransportType
    {
        LinphoneTransportUdp
    }

    final String mUserName;
    final String mHost;

    private LinphoneAddress(String userName, String host)
    {
        mUserName = userName;
        mHost = host;
    }

    // Returns null when the text is not a sip address. URI parameters are dropped.
    static LinphoneAddress parse(String address)
    {
        // Rejects "sips:" and display-name forms with angle brackets, which liblinphone parses.
        if (address == null || !address.startsWith("sip:"))
        {
            return null;
        }
        String rest = address.substring(4);
        int end = rest.indexOf(';');
        if (end > -1)
        {
            rest = rest.substring(0, end);
        }
        int at = rest.indexOf('@');
        String userName = (at > -1) ? rest.substring(0, at) : null;
        String host = rest.substring(at + 1);
        if (host.length() == 0 || (userName != null && userName.length() == 0))
        {
            return null;
        }
        return new LinphoneAddress(userName, host);
    }

    public void setTransport(TransportType transport)
    {
        // UDP is the only transport and the default one, so the URI gets no transport parameter.
    }

    public String asStringUriOnly()
    {
        return "sip:" + (mUserName != null ? mUserName + "@" : "") + mHost;
    }

    public String asString()
    {
        return asStringUriOnly();
    }
}
