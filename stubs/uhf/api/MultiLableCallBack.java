package uhf.api;

/**
 * Stand-in for the UHF module API's callback: gets each whole frame the module sends (answers and
 * tags).
 */
public interface MultiLableCallBack {
    void onData(byte[] data);
}
