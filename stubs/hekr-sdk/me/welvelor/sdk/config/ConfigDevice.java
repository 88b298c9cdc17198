// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.config;

import org.json.JSONObject;

/**
 * A device found during configuration: the steps it reported, an error, and the cloud's bind result.
 * Device steps: 1 joined the Wi-Fi, 2 reached the cloud, 3 signed in to the cloud. Once the cloud's
 * bind result is in, later step reports no longer change the status.
 */
public class ConfigDevice {
    public enum Status {
        DEVICE_CONFIG_START, DEVICE_CONNECT_ROUTER_SUCCESS, DEVICE_CONNECT_CLOUD_SUCCESS,
        DEVICE_LOGIN_CLOUD_SUCCESS, DEVICE_CONFIG_FAIL, DEVICE_BIND_SUCCESS, DEVICE_BIND_FAIL
    }

    public enum ErrorStatus { NO_ERROR, DEVICE_STEP_ERROR, BIND_ERROR }

    private final String devTid;
    private String ip;
    private JSONObject json;
    private Status currentStatus = Status.DEVICE_CONFIG_START;
    private ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
    private int step, errorCode;

    public ConfigDevice(String devTid) {
        this.devTid = devTid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void next(int step) {
        this.step = step;
        if (!isBound()) currentStatus = Status.values()[Math.max(1, Math.min(3, step))];
    }

    public void error(int step, int code) {
        this.step = step;
        errorCode = code;
        errorStatus = ErrorStatus.DEVICE_STEP_ERROR;
        if (!isBound()) currentStatus = Status.DEVICE_CONFIG_FAIL;
    }

    public void bindComplete(JSONObject json) {
        this.json = json;
        currentStatus = Status.DEVICE_BIND_SUCCESS;
        errorStatus = ErrorStatus.NO_ERROR;
    }

    public void bindError(JSONObject json, int bindResultCode) {
        this.json = json;
        errorCode = bindResultCode;
        currentStatus = Status.DEVICE_BIND_FAIL;
        errorStatus = ErrorStatus.BIND_ERROR;
    }

    private boolean isBound() {
        return currentStatus == Status.DEVICE_BIND_SUCCESS || currentStatus == Status.DEVICE_BIND_FAIL;
    }

    public String getDevTid() {
        return devTid;
    }

    /** The cloud's record of the device (with its ctrlKey once bound), or the last report. */
    public JSONObject getJson() {
        return json;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public ErrorStatus getErrorStatus() {
        return errorStatus;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{devTid=" + devTid + ", ip=" + ip + ", step=" + step + ", status=" + currentStatus
                + ", error=" + errorStatus + ", errorCode=" + errorCode + ", json=" + json + "}";
    }
}
