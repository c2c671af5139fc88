/*
 * Connection lifecycle with start and end, plus setReq to attach a UIInterface.
 */
package com.ralnetro.gateway.install.ui.ins;

public interface ConnectInterface {

    void start();

    void end();
    void setReq(UIInterface req);

}
