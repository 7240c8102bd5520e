package apps.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Common dialogs.
 */
public class DialogUtil {

	/**
	 * A plain alert with the given title and message and one OK button that only closes it.
	 */
	public static void commonDialog(Context context, String title, String message) {
		// The null listener makes OK only close the dialog. The context must be one that can show
		// windows, such as an Activity.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(android.R.string.ok), null).show();
	}
}
