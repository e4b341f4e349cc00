// Stand-in for liblinphone 3.x's org.linphone.core.SubscriptionState: only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public enum SubscriptionState
{
}
