/*
 * Defines the callbacks a download observer receives, each carrying the AudioHearInfo affected:
 * prepare, start, progress, stop, finish, error and delete.
 */
package com.ixvavan.readbook.publics.downbook.pinterface;

import com.ixvavan.readbook.bean.AudioHearInfo;

public interface OnProgressListener {
	public void onProgress(AudioHearInfo  bean);

	void onDelete(AudioHearInfo audioHearInfo);

	void onFinish(AudioHearInfo bean);

	void onError(AudioHearInfo bean);

	void onStop(AudioHearInfo bean);

	void onStart(AudioHearInfo bean);

	public void onPrepare(AudioHearInfo bean);

}
