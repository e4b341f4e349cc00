// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneEvent: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public interface LinphoneEvent
{
}
