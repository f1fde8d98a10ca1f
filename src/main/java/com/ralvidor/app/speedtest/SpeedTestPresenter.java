/*
 * Measures download speed and then upload speed against a list of servers ordered head first, and
 * reports the readings to the view. onGoClick stores the list, and startDownload takes the head
 * server on a worker thread. When that download completes, the same server goes back to the head,
 * the view is told to reset its meter, and a message to the handler starts the upload. A socket
 * error retries the current phase with the next server, because each attempt removes the head. An
 * empty list, or an exception while starting, ends the run through uploadFinished. The shared
 * socket, the list and the isDownloading flag are used by several threads.
 */
package com.ralvidor.app.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.IRepeatListener;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.model.SpeedTestMode;

import java.util.List;

public class SpeedTestPresenter implements SpeedTestContract.Presenter {
    /**
     * Set by attachView; every socket and thread callback reports through it.
     */
    SpeedTestContract.View mView;
    Context context;
    /**
     * One socket is shared by both phases, so each start calls forceStopTask first.
     */
    SpeedTestSocket speedTestSocket;
    Thread downloadThread;
    Thread uploadThread;
    /**
     * Servers still to try, head first; each attempt removes the head, and a finished download
     * puts its server back at the head. It is the caller's list, changed from worker threads.
     */
    private List<Ping> fastest;
    /**
     * Tells the socket's error handler which phase to retry.
     */
    private boolean isDownloading = false;
    private Handler handler;

    public SpeedTestPresenter(Context context) {
        this.context = context;
        speedTestSocket = new SpeedTestSocket();
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
            @Override
            public void onCompletion(SpeedTestReport report) {

            }

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                // Retry the current phase with the next server
                if (isDownloading) {
                    startDownload();
                } else {
                    startUpload();
                }

            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
                int bitsPerSecond = report.getTransferRateBit().intValue();
                // Divides by 2^20, so one unit is 1,048,576 bit/s; for example, 15,728,640 bit/s
                // is reported as 15.0.
                double mbps = (double) bitsPerSecond / (1 << 20);
                // The report's mode chooses the view method, so one listener serves both phases.
                if (report.getSpeedTestMode().equals(SpeedTestMode.UPLOAD)) {
                    mView.showUpload(mbps);
                } else {
                    mView.showDownload(mbps);
                }
            }
        });

        // Built without a Looper argument, so it runs on the thread that creates the presenter,
        // which is the activity's UI thread; a finished download therefore goes through the UI
        // thread before the upload thread starts.
        handler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                // The same what value that a finished download sends.
                if (msg.what == 111112) {
                    startUpload();
                }
            }
        };
    }

    @Override
    public void attachView(SpeedTestContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // The socket is stopped before the view reference is dropped.
        stopAll();
        mView = null;
    }

    private void startDownload() {
        // Runs on a new thread and repeats downloads of the head server's test file for a 10,000
        // ms window.
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (fastest.size() > 0) {
                    try {
                        Ping ping = fastest.get(0);
                        fastest.remove(0);
                        // Set before the transfer starts, so a socket error during it retries the
                        // download.
                        isDownloading = true;
                        TestPointModel model = new TestPointModel("", ping.host, "");
                        Log.d("speedlog", "onGoClick: " + model.getTestPointDownload());
                        // Ends whatever the shared socket was running, such as a failed earlier
                        // attempt.
                        speedTestSocket.forceStopTask();
                        speedTestSocket.startDownloadRepeat(model.getTestPointDownload(), 10000, new IRepeatListener() {
                            @Override
                            public void onCompletion(SpeedTestReport report) {
                                // The server that served the download goes back to the head, so
                                // the upload starts with it.
                                fastest.add(0, ping);
                                // Lets the view reset the gauge for the upload before the handler
                                // message starts it.
                                mView.updateMeter();
                                Message message = Message.obtain();
                                message.what = 111112;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onReport(SpeedTestReport report) {

                            }

                        });
                    } catch (Exception e) {
                        // Any exception while starting the transfer ends the run in the view.
                        mView.onError("Please check your network connection");
                        mView.uploadFinished();
                    }

                } else {
                    // No server is left, either because the list was empty or because every retry
                    // failed, so the run ends.
                    mView.onError("Please check your network connection");
                    mView.uploadFinished();
                }
            }
        });
        downloadThread.start();
    }

    private void startUpload() {
        // Follows the same pattern as the download, uploading 10 * 1024 * 1024 = 10,485,760 bytes
        // per transfer, repeated for 10,000 ms; completion ends the run in the view.
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (fastest.size() > 0) {
                    try {
                        Ping ping = fastest.get(0);
                        fastest.remove(0);
                        // Cleared so that an upload error retries the upload with the next server.
                        isDownloading = false;
                        speedTestSocket.forceStopTask();
                        TestPointModel model = new TestPointModel("", ping.host, "");
                        speedTestSocket.startUploadRepeat(model.getTestPointUpload(), 10000, 10 * 1024 * 1024, new IRepeatListener() {
                            @Override
                            public void onCompletion(SpeedTestReport report) {
                                mView.uploadFinished();
                            }

                            @Override
                            public void onReport(SpeedTestReport report) {

                            }

                        });

                    } catch (Exception e) {
                        mView.onError("Please check your network connection");
                        mView.uploadFinished();
                    }
                } else {
                    mView.onError("Please check your network connection");
                    mView.uploadFinished();
                }
            }
        });
        uploadThread.start();
    }

    @Override
    public void onGoClick(List<Ping> fastest) {
        // Keeps the caller's list, not a copy, and both phases remove items from it.
        this.fastest = fastest;
        startDownload();
    }

    @Override
    public void stopAll() {
        // Without its listeners the socket's repeat task can't start the next transfer once the
        // current one is stopped, and no callback reaches the view.
        speedTestSocket.clearListeners();
        speedTestSocket.forceStopTask();
    }
}
