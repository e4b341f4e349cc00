// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneFriendList: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public interface LinphoneFriendList
{
}
