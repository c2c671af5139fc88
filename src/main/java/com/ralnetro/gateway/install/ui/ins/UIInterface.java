/*
 * Callbacks a screen exposes around URL requests: executing, completing, errors, dialog dismissal,
 * loading state, resume and back handling.
 */
package com.ralnetro.gateway.install.ui.ins;

public interface UIInterface {
    public boolean isCurrent();

    public void excute(String json);

    public void callBack(String json);

    public void callBackException(String exString);

    public void callbackreset(String exString);

    public boolean isDissmiss(int id);

    public boolean isLoding();

    public void resume();

    public boolean Back();
}
