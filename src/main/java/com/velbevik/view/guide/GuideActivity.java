/*
 * Hosts the guide screen, whose layout holds a GuideActivityFragment. initialize loads the app
 * config, tags crash reports with the current guide and the locale language, and then inflates
 * that layout. Guide-update callbacks and result code 309 both reach refreshGuideFragment, which
 * makes the fragment restart its list loader. Leaving the screen tears down the map engine and the
 * debug log before the voyage screen opens.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.globaltravel.app.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velbevik.NavigationHelper;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.Profiler;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.update.GuideUpdateDialog;
import com.skobbler.ngx.SKMaps;

public class GuideActivity
		extends BaseMtripActivity
		implements GuideUpdateDialog.Listener{

	/**
	 * Retourne nom de l'écran
	 */
	@Override
	public final String getScreenName() {
		return "Guide";
	}

	// Listener du rafraichissement de la liste
	@Override
	public final void onGuideUpdated() {
		refreshGuideFragment();
	}

    @Override
    public final void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		Context context = getApplicationContext();
		AppLog.d("Guide");
		Profiler profiler = new Profiler();

		// A failure while loading the config or setting Crashlytics keys is swallowed, so
		// setContentView below still runs.
		try {
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			AppConfig.load(context);
			crashlytics.setCustomKey("current", AppConfig.currentGuide);
			crashlytics.setCustomKey("language", AppSettings.getLocale(context).getLanguage());
		} catch(Exception ignore){
		}

	    setContentView(R.layout.guide_activity);
    }

	//On notifie le GuideActivityFragment de la réponse
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Only request code 309 triggers a refresh. Any exception from the refresh is logged
			// and does not reach the activity.
			case 309:
				try {
					refreshGuideFragment();
				} catch (Exception e) {
					ErrorLogger.log(e, false);
				}
				break;
		}
	}

	private void refreshGuideFragment(){
		try {
			// The fragment is found by its layout id. If it is missing, the call on null throws
			// and is only logged, so no refresh happens.
			GuideActivityFragment fragment = (GuideActivityFragment)
					getSupportFragmentManager().findFragmentById(R.id.guideFragment);
			fragment.reloadGuideLoader();

		} catch (Exception e) {
			ErrorLogger.log(e, false);
		}

	}

	// Back: the voyage the guide was opened from (restartApp)
	@Override
	public final void exit() {
		restartApp();
	}

	@Override
	public final void restartApp() {
		// The map engine is destroyed and the debug log is cleared before the voyage screen is
		// opened.
		SKMaps.getInstance().destroySKMaps();
		DebugLog.clear();
		NavigationHelper.openVoyage(true, false,
				this);
	}
}
