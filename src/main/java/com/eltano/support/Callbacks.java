/*
 * Defines the callback that receives an asynchronous operation's result code and data.
 */
package com.eltano.support;

public class Callbacks {

    public interface FinishedCallback {
        void finished(int errorCode, String data);
    }

}
