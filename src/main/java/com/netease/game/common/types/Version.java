/*
 * Plain holder of a version as three ints: major, minor and build. Each stays 0 until its setter
 * runs, and there is no parsing or comparison.
 */
package com.netease.game.common.types;

public class Version {
    private int major;
    private int minor;
    private int build;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }
}
