package com.xs.common;

/**
 * Told when the device leaves a frame unanswered.
 */
public interface DeviceOffLineListener {
    void onDeviceOffLine(Long proId, byte[] writedata);
}
