/*
 * Callbacks for socket connect and disconnect, a ResultData result, command send failure and
 * timeout.
 */
package com.fenvofen.s530.interfac;

import com.fenvofen.dvrlib.module.wifi.ResultData;

public interface SocketListener {

    void onSocketConnected();
    void onSocketDisconnected();
    void result(ResultData resultData);
    void sendCommandFail();
    void timeOutCallBack();
}
