// Stand-in for the gaea engine's item click callback of its list dialog.
package com.welmerex.gaea.client.mam.html5;

import android.app.Dialog;

public interface DialogItemClickListener {

	void onDialogItemClick(Dialog dialog, int index);
}
