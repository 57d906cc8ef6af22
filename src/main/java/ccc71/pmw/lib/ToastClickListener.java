/*
 * Click handler that shows a long toast. A view id other than -1 (View.NO_ID) picks a
 * keywordLabels entry; -1 shows the default text.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

final class ToastClickListener implements View.OnClickListener {

	final pmw_process process;
	ToastClickListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		int pos = v.getId();
		
		if (pos != -1) {
			// The view id is used directly as the array index, so it must fall inside
			// keywordLabels.
			String toast = process.keywordLabels[pos];
			Toast t = Toast.makeText(process, toast, Toast.LENGTH_LONG);
			t.show();
		} else {
			Toast t = Toast.makeText(process, StringIds.defaultToast, Toast.LENGTH_LONG);
			t.show();
		}
		
	}
}
