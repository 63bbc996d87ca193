package com.selbelor.android.ieltsStudio.listeners;

import com.selbelor.android.ieltsStudio.utils.CommonUtilities;

public interface OnWebServiceResult {

    // result is the reply's body, "" when the call failed; isNetworkAvailable tells whether the device was online
    void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isNetworkAvailable);
}
