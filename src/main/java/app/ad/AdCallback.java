/*
 * Contract for reacting to a request record's result and to its dismissal.
 */
package app.ad;

import android.content.Context;

import adrequest.RequestRecord;

public interface AdCallback {

    void onResult(Context context, RequestRecord highRecord, boolean show);

    void onDismiss(Context context, RequestRecord highRecord);
}
