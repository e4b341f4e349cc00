// Stand-in for liblinphone 3.x's org.linphone.core.PayloadType: one audio codec of the core.
package org.linphone.core;

public class PayloadType
{
    private final String mMime;
    boolean mEnabled = true;

    PayloadType(String mime)
    {
        mMime = mime;
    }

    public String getMime()
    {
        return mMime;
    }
}
