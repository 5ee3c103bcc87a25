/*
 * Declares UI actions a screen provides: loading indicator, alerts, toasts, dialog dismissal,
 * keyboard hiding and file-selection results.
 */
package com.common.callback;

import android.view.View;

import java.io.File;

public interface UiCallback {
	void showLoading(String tip);

	void showAlert(String content, String title);

	void showToast(String content, String title);

	void hideLoading();

	void dismissDialog();

	void hideKeyboard(View view);

	void onFileSelected(File file);
}
