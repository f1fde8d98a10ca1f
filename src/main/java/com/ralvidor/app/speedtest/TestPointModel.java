/*
 * Holds a test server's name, host and country, and builds its test addresses. Both addresses use
 * plain HTTP on the host under /speedtest/: the download points at a fixed image file and the
 * upload at a script in the same folder.
 */
package com.ralvidor.app.speedtest;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class TestPointModel implements Serializable {
    private String testPointName;
    private String testPointHost;
    private String testCountry;

    public TestPointModel(String testPointName, String testPointHost, String testCountry) {
        this.testPointName = testPointName;
        this.testPointHost = testPointHost;
        this.testCountry = testCountry;
    }

    public String getTestPointName() {
        return testPointName;
    }

    public String getTestCountry() {
        return testCountry;
    }

    public String getTestPointHost() {
        return testPointHost;
    }

    public String getTestPointUpload() {
        return "http://" + testPointHost + "/speedtest/upload.php";
    }

    public String getTestPointDownload() {
        return "http://" + testPointHost + "/speedtest/random4000x4000.jpg";
    }

    @Override
    @NonNull
    public String toString() {
        return testPointName;
    }
}
