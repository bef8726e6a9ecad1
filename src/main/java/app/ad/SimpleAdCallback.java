/*
 * On a successful result, marks the record's id as successful in the shared RequestRecordManager;
 * false results and dismissal are ignored.
 */
package app.ad;

import android.content.Context;

import adrecord.RequestRecordManager;
import adrequest.RequestRecord;

public class SimpleAdCallback implements AdCallback {

    @Override
    public void onResult(Context context, RequestRecord highRecord, boolean success) {
        if (success) {
            RequestRecordManager.getInstance().markSuccess(highRecord.getId());
        }
    }

    @Override
    public void onDismiss(Context context, RequestRecord highRecord) {
    }
}
