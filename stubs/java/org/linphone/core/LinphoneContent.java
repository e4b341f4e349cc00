// Stand-in for liblinphone 3.x's org.linphone.core.LinphoneContent: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public interface LinphoneContent
{
}
