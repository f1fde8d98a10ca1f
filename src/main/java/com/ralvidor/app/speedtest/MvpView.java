/*
 * Messages and errors reach the screen as ready strings, so the screen only has to show them.
 */
package com.ralvidor.app.speedtest;

/**
 * What every screen of a presenter shows: loading, messages and errors.
 */
public interface MvpView {
    void showLoading();

    void hideLoading();

    void onMessage(String message);

    void onError(String message);
}
