package com.falconroid.comm;

/** Stand-in for the platform library's serial listener. */
public interface ICommListener {
    void onCommDataIn(byte[] data, int start, int length);

    void onExceptionHappen(String msg);
}
