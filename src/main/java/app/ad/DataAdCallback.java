/*
 * On a true result, stores the record's key/value data through the shared RequestRecordManager;
 * dismissal does nothing.
 */
package app.ad;

import android.content.Context;

import adrecord.RequestRecordManager;
import adrequest.RequestRecord;
import addata.RequestData;

public class DataAdCallback implements AdCallback {

    @Override
    public void onResult(Context context, RequestRecord highRecord, boolean result) {
        if (result) {
            // The cast requires the record's data to be a RequestData, otherwise a
            // ClassCastException is thrown.
            RequestData requestData = (RequestData) highRecord.getData();
            RequestRecordManager.getInstance().saveData(requestData.getKey(), requestData.getValue());
        }
    }

    @Override
    public void onDismiss(Context context, RequestRecord highRecord) {
    }
}
