// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneFriend: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public interface LinphoneFriend
{
}
