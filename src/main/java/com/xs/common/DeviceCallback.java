package com.xs.common;

/**
 * Told of every frame the device sends that passes its checksum.
 */
public interface DeviceCallback {
    void onDeviceCallback(Long proId, int err, byte[] data);
}
