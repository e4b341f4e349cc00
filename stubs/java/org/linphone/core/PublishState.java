// Stand-in for liblinphone 3.x's org.linphone.core.PublishState: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public enum PublishState
{
}
