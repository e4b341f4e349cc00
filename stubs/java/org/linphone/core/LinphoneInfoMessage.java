// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneInfoMessage: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public interface LinphoneInfoMessage
{
}
