package com.example.z_android_sdk;

/** Held by each Reader as its _senddata. */
public class MachineSendData {
}
