// Stand-in for liblinphone 3.x's org.linphone.core.Reason: the reason given when declining a call.
package org.linphone.core;

public enum Reason
{
    Declined
}
