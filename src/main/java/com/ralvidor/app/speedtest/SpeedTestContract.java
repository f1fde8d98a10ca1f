/*
 * Declares both sides of the speed test: the view receives speeds and phase changes, and the
 * presenter starts and stops the test.
 */
package com.ralvidor.app.speedtest;

import java.util.List;

public class SpeedTestContract {
    interface View extends MvpView {
        void showDownload(Double d);

        void showUpload(Double d);

        void updateMeter();

        void uploadFinished();
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void onGoClick(List<Ping> fastest);

        void stopAll();
    }

}
