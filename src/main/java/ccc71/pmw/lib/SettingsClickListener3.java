/*
 * Opens pmw_settings from the pmw_sd screen with the boot_settings extra set to true.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class SettingsClickListener3 implements View.OnClickListener {
	final pmw_sd sdCard;
	
	SettingsClickListener3(pmw_sd owner) {
		sdCard = owner;
	}
	@Override public final void onClick(View v) {
		Intent i = new Intent(sdCard, pmw_settings.class);
		i.putExtra("ccc71.pmw.boot_settings", true);
		sdCard.startActivity(i);             		
	}
}
