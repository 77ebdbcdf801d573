// Stand-in for the LeCloud video player SDK's setup listener (com.lecloud.sdk.listener): the
// callbacks LeCloudPlayerConfig reports its start-up through.
package com.lecloud.sdk.listener;

public interface OnInitCmfListener {

	void onCdeStartSuccess();

	void onCdeStartFail();

	void onCmfCoreInitSuccess();

	void onCmfCoreInitFail();

	void onCmfDisconnected();
}
