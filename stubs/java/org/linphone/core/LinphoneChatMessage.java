// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneChatMessage: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public interface LinphoneChatMessage
{
}
